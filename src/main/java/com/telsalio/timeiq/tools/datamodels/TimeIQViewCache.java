package com.telsalio.timeiq.tools.datamodels;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Per-view cache held by a TimeIQDataModel. Only the model, view, description and placement fields
 * are serialized. Every transient cache is rebuilt lazily after loading or a reset, so each getter
 * must cope with a null cache field.
 */
class TimeIQViewCache implements DataModelConstants, TiqConstants,
        Serializable, Cloneable {
    // the enclosing model
    private TimeIQDataModel model = null;

    // state that is set on construction: the defining view, the description
    // if specified, the placement request
    private TiqView view = null;
    private String description = null;
    /**
     * -1 means no placement was requested. The model's data placement or a fallback placement then
     * decides.
     */
    private int requestedPlacement = -1;

    // the data placement that will be/has been applied on the model. this can
    // be a chosen or a default placement
    private int placement = 0;

    static final long serialVersionUID = 2L;

    // the version of the underlying view at the last cache update
    private transient int viewVersion = 0;

    // the cached label
    private transient String cachedLabel = null;

    // the scaled view
    private transient TiqView scaledView = null;

    // the cached minimum and maximum values represented by the view
    private transient TiqValue minValue = null;
    private transient TiqValue maxValue = null;

    // the actual observations represented by the view
    private transient ObservationList observations = null;

    // the values contributed by this view to the model
    private transient ArrayAdapter values = null;

    // the TiqValue carried by the scalar
    private transient TiqValue singleValue = null;

    // the java.lang.Double class, loaded on first use
    static Class doubleClass;

    /**
     * Leaves model and view null. setModel and setView must be called before any getter, since
     * nearly all of them dereference both.
     */
    TimeIQViewCache() {
        // using a default constructor to create a new empty cache
    }

    TimeIQViewCache(TimeIQDataModel model, TiqView view) {
        this.model = model;
        setView(view);
    }

    /**
     * Copies only the defining state; the transient caches start empty and are rebuilt on demand.
     * The model must be assigned first because setRequestedPlacement reads the model's data
     * placement when the request is -1.
     */
    TimeIQViewCache(TimeIQViewCache src) {
        // create a new cache as a clone
        this.model = src.model;
        setView(src.view);
        setDescription(src.description);
        setRequestedPlacement(src.requestedPlacement);
    }

    /**
     * Deserialization
     */

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Restoring the version from the loaded view makes the first updateViewVersion call after
        // loading return false, unless the view changes later.
        in.defaultReadObject();
        if (view != null)
            viewVersion = view.getVersionNumber();
    }

    /**
     * Clones an existing cached object
     */
    @Override public Object clone() {
        return new TimeIQViewCache(this);
    }

    /**
     * Sets a new enclosing model for this cache
     */
    void setModel(TimeIQDataModel model) {
        this.model = model;
    }

    /**
     * Sets a new view to define this cache, and clears all associated caches
     */
    void setView(TiqView view) {
        this.view = view;
        // The view must be non-null. Recording its version here stops updateViewVersion from
        // reporting a change that is already reflected. The label is kept, so a description set
        // earlier still applies.
        viewVersion = view.getVersionNumber();
        resetCaches(false);
    }

    /**
     * Returns the definition view of this cache
     */
    TiqView getView() {
        return view;
    }

    /**
     * Returns the type of this view's data
     */
    TiqType getType() {
        try {
            return view.getTiqType();
        } catch (FunctorConsistencyChkException e) {
            Object[] args = { e.toString() };
            throw new InternalErrorUchkException(this, "UnexpectedException",
                    args);
        }
    }

    /**
     * Returns the display type for this view's data
     */
    TiqType getDisplayType() {
        TiqType type = getType();
        if (type.isNumeric())
            type = TiqType.DOUBLE;
        return type;
    }

    /**
     * Returns the frequency of this view's data (or null if it isn't derived
     * from dates)
     */
    TiqFrequency getFrequency() {
        TiqFrequency freq = null;
        // Only DATE-typed views have a value calendar. Every other type yields null, which
        // createAdapter passes on as the adapter frequency.
        if (getType() == TiqType.DATE) {
            try {
                freq = (view.getValueCalendar()).getFrequency();
            } catch (FunctorConsistencyChkException e) {
                Object[] args = { e.toString() };
                throw new InternalErrorUchkException(this,
                        "UnexpectedException", args);
            }
        }
        return freq;
    }

    /**
     * Returns the view with the model's automatic time scaling applied to it
     */
    TiqView getScaledView() {
        if (scaledView != null)
            return scaledView;

        // Without a model time scaling, the raw view itself is cached as the scaled view. The
        // result stays cached until invalidate with flag 0x08 or a view reset.
        TimeScaling ts = model.getTimeScaling();
        if (ts == null) {
            scaledView = view;
            if (TimeIQDataModel.controlFlag == 0)
                return scaledView;
        }

        try {
            // get a scaled version of the raw view
            scaledView = view.getTiqObjectCopy(ts);
        } catch (FunctorConsistencyChkException e) {
            Object[] args = { e.toString() };
            throw new InternalErrorUchkException(this, "UnexpectedException",
                    args);
        }

        return scaledView;
    }

    /**
     * Sets the requested data placement for this cache
     */
    void setRequestedPlacement(int requested) {
        // -1 means no explicit request, so the model's data placement is used. Value caches are
        // dropped only when the effective placement changes, because observations and values
        // depend on it.
        int placement = requested;
        if (requested == -1)
            placement = model.getDataPlacement();
        if (placement != this.placement)
            clearValueCaches();
        this.requestedPlacement = requested;
        this.placement = placement;
    }

    /**
     * Sets the placement for the cache if unspecified: the fallback placement
     * is used if no requested placement has been set. If the placement changes
     * all value caches are cleared.
     */
    void setFallbackPlacement(int fallback) {
        // An explicit request always wins; the fallback only replaces a placement that was not
        // requested.
        if (requestedPlacement == -1) {
            if (placement != fallback)
                clearValueCaches();
            placement = fallback;
        }
    }

    /**
     * Returns the current placement for this cache
     */
    int getPlacement() {
        return placement;
    }

    /**
     * The method used to compute data placements
     */
    int computePlacement() throws FunctorConsistencyChkException {
        // Placement 0 is chosen from the view's observed code: code 1 gives 1, code 2 gives 3, and
        // anything else gives 2. Any nonzero placement is returned unchanged.
        int p = placement;
        if (p == 0) {
            switch (getView().getObserved().getCode()) {
            case 1:
                p = 1;
                if (TimeIQDataModel.controlFlag == 0)
                    break;
                // falls through
            case 2:
                p = 3;
                if (TimeIQDataModel.controlFlag == 0)
                    break;
                // falls through
            default:
                p = 2;
            }
        }
        return p;
    }

    /**
     * Sets the updated description for the view
     */
    void setDescription(String d) {
        description = d;
        // A non-null description is the label itself. Setting null makes getLabel rebuild the
        // label from attributes, name or index.
        cachedLabel = description;
    }

    /**
     * Returns a label for the view, based upon the description, name or index
     * of the object
     */
    String getLabel(int i) {
        // Once computed, the label is reused whatever index is passed. For example, "Object 3"
        // stays until the label cache is cleared.
        if (cachedLabel != null)
            return cachedLabel;

        // labels have been cleared because description or view have changed:
        // recompute them
        cachedLabel = description;
        if (cachedLabel == null) {
            // An empty attribute description counts as absent and falls through to the view name.
            if (model.getDescriptionUsedForLabels()) {
                cachedLabel = view.getAttributes()
                        .getDescription();
                if ("".equals(cachedLabel))
                    cachedLabel = null;
            }
            if (cachedLabel == null) {
                cachedLabel = view.getName();
            }
            if (cachedLabel == null)
                cachedLabel = "Object " + i;
        }
        return cachedLabel;
    }

    /**
     * Returns the minimum value represented by the view
     */
    TiqValue getMinValue() {
        if (minValue == null)
            computeMinMax();
        return minValue;
    }

    /**
     * Returns the maximum value represented by the view
     */
    TiqValue getMaxValue() {
        if (maxValue == null)
            computeMinMax();
        return maxValue;
    }

    /**
     * Returns the observations represented by the view
     */
    ObservationList getObservations() {
        // With no model observations there is nothing to align against, so callers must handle
        // null. This check runs before the cache check, so it returns null even if observations
        // were cached earlier.
        if (model.getObservationCount() == 0)
            return null;

        // if already cached: done...
        if (observations != null)
            return observations;

        try {
            // Series views are aligned onto the model's indices. Anything else is expanded from
            // its single value according to the model's scalar treatment.
            if (view.isSeries()) {
                // retrieve observations over all of the model...
                observations = getSeriesObservations();
                if (TimeIQDataModel.controlFlag != 0)
                    observations = getScalarObservations();
            } else {
                // presuming for now that this is a scalar...
                observations = getScalarObservations();
            }
            return observations;
        } catch (FunctorConsistencyChkException e) {
            Object[] args = { e.toString() };
            throw new InternalErrorUchkException(this, "UnexpectedException",
                    args);
        }
    }

    /**
     * Returns an ArrayAdapter containing the values represented by the view.
     * When the model has series, this array holds one element per observation
     * of the model, with missing values replaced by the model's missing values;
     * otherwise it holds the view's single value.
     * 
     * The array always uses a double type for numeric views.
     * 
     * This call uses internal caching.
     */
    ArrayAdapter getValues() {
        if (model.getObservationCount() == 0)
            return null;

        // use the cached list of values if already computed...
        if (values != null)
            return values;

        // This widened type is the key for missing values, so every numeric view uses the DOUBLE
        // missing values.
        TiqType type = getType();
        if (type.isNumeric())
            type = TiqType.DOUBLE;

        if (model.hasSeries()) {
            ObservationList obs = getObservations();

            // get the values array
            values = obs.getValues();
            // Numeric arrays are converted to Double elements first, so DOUBLE missing values fit
            // into them.
            if (values.getTiqType().isNumeric()) {
                values = TimeIQDataModel.adaptToClass(values,
                        (doubleClass != null) ? doubleClass
                                : (doubleClass = loadClass("java.lang.Double")));
            }

            // pack all of the missing values according to the corresponding
            // observation missing status
            TiqValue tv;
            for (int i = 0; i < obs.size(); i++) {
                tv = obs.getTiqValue(i);
                if (tv.isMissing()) {
                    Object mv = model.getMissingValue(type, tv.getStatus());
                    // The adapter is retyped to the missing value's class before the set. A null
                    // missing value is stored as it is.
                    if (mv != null)
                        values = TimeIQDataModel
                                .adaptToClass(values, mv.getClass());
                    values.set(i, mv);
                }
                if (TimeIQDataModel.controlFlag != 0)
                    break;
            }
        } else {
            // The scalar case always yields a one-element adapter, whatever the model's
            // observation count.
            TiqValue value = getSingleValue();
            Object val = value.getValue();
            if (value.isMissing())
                val = model.getMissingValue(type, value.getStatus());
            values = createAdapter(1, true);
            if (val != null)
                values = TimeIQDataModel.adaptToClass(values, val.getClass());
            values.add(val);
        }

        return values;
    }

    /**
     * Returns the TiqValue corresponding to the given index for this view. This
     * method accounts for the fact that the view may represent a scalar or a
     * series.
     */
    TiqValue getValue(int i) {
        // For series models i is an observation index. Scalar models return the same value for any
        // i.
        if (model.getObservationCount() == 0)
            return null;
        if (model.hasSeries()) {
            return getObservations().getTiqValue(i);
        } else {
            return getSingleValue();
        }
    }

    /**
     * Invalidates the caches selected by the given change flags: flag 0x08
     * clears the scaled view and flag 0x10 clears the cached values. The
     * cached label is always cleared.
     */
    void invalidate(int flags) {
        // Flag 0x08 is set by ModelChangeTracker when time scaling differs. It implies 0x10
        // whenever flags 1, 2, 4 or 8 are present.
        if ((flags & 8) != 0)
            scaledView = null;
        if ((flags & 0x10) != 0) {
            clearValueCaches();
        }
        
        cachedLabel = null;
        
    }

    /**
     * Compares the version of the view with the locally kept version. If it
     * changed, the kept version is updated, all caches are reset and true is
     * returned.
     */
    boolean updateViewVersion() {
        // Unlike setView, this also clears the label, because a new view version may carry a new
        // name or attribute description.
        int version = view.getVersionNumber();
        if (viewVersion != version) {
            viewVersion = version;
            resetCaches(true);
            return true;
        }
        return false;
    }

    /**
     * Cleans all of the cached fields and values
     */
    private void resetCaches(boolean includeLabel) {
        if (includeLabel)
            cachedLabel = null;
        scaledView = null;
        clearValueCaches();
    }

    /**
     * Clears all of the cached values
     */
    private void clearValueCaches() {
        // The scaled view and label survive; placement changes do not affect them.
        minValue = null;
        maxValue = null;
        observations = null;
        values = null;
        singleValue = null;
    }

    /**
     * Computes the minimum and maximum values represented by this cache. Only
     * numeric-valued views are considered.
     */
    private void computeMinMax() {
        // preset min&max values with doubles so comparisons pass
        minValue = new TiqValue(TiqType.DOUBLE.defaultValue(), (byte) -32);
        maxValue = new TiqValue(TiqType.DOUBLE.defaultValue(), (byte) -32);

        // Non-numeric views and views without observations keep the presets above, so getMinValue
        // and getMaxValue never return null.
        try {
            if (!getType().isNumeric())
                return;

            TiqView view = getScaledView();
            TiqValue tv;
            ObservationList obs;
            // A scalar's own value is both the minimum and the maximum.
            if (!view.isSeries()) {
                minValue = view.getTiqValue();
                maxValue = view.getTiqValue();
                if (TimeIQDataModel.controlFlag == 0)
                    return;
            }
            if (view.getMinIndex() == -9223372036854775807L)
                return; // no observations -> no computation
            obs = getObservations();

            for (int i = 0; i < obs.size(); i++) {
                tv = obs.getTiqValue(i);
                // Missing observations never become a bound. A preset that reports itself missing
                // is replaced by the first present value.
                if (tv.isMissing())
                    continue;
                if (!minValue.isMissing()) {
                    if (tv.getDoubleValue() < minValue.getDoubleValue()) {
                        minValue = tv;
                        if (TimeIQDataModel.controlFlag != 0)
                            minValue = tv;
                    }
                } else {
                    minValue = tv;
                }
                if (!maxValue.isMissing()) {
                    if (tv.getDoubleValue() > maxValue.getDoubleValue()) {
                        maxValue = tv;
                        if (TimeIQDataModel.controlFlag != 0)
                            maxValue = tv;
                    }
                } else {
                    maxValue = tv;
                }

                if (TimeIQDataModel.controlFlag != 0)
                    break;
            }
        } catch (FunctorConsistencyChkException e) {
            Object[] args = { e.toString() };
            throw new InternalErrorUchkException(this, "UnexpectedException",
                    args);
        }
    }

    /**
     * Uses the local TiqView to create a list of observations placed within the
     * range of the global model. Model indices without a matching observation
     * of the view are filled with empty values.
     */
    private ObservationList getSeriesObservations()
            throws FunctorConsistencyChkException {
        // number of objects in this view
        int n = model.getObservationCount();

        // A missing value
        TiqValue missing = new TiqValue(getType().defaultValue(), (byte) -96);

        // first try the view's observations over the model's range; if the
        // counts match they are used as they are
        ObservationList obs = view.getObservations(model.getFirstIndex(),
                model.getLastIndex(), model.getTimeScaling());

        // Equal counts are taken to mean the view already lines up one to one with the model's
        // indices.
        if (obs.size() == n)
            return obs;

        // the counts differ: align each model index on the view's observations
        obs.getValues();

        // use the requested placement to figure out what we'll need
        int p = computePlacement();

        // store the vals under the current calendar...
        ArrayAdapter list = createAdapter(n, false);
        byte[] stats = new byte[n];

        // retrieve the corresponding observations
        IndexValueRange range = model.getRange();
        // Model periods come from the range calendar and view periods from the observations'
        // calendar. last is the end of the view's final period, so whole-period containment can be
        // tested.
        RegularCalendar calendar = range.getCalendar(), scal = obs
                .getCalendar();
        long first = obs.getFirstIndex(), last = scal.endOfPeriod(obs
                .getLastIndex());
        long start, end;
        long s, sEnd;
        long index;
        int match;
        TiqValue tv;

        // examine each index
        for (int i = 0; i < n; i++) {
            match = -1;
            index = range.getLong(i);

            // range of current period
            start = index;
            // A model period is matched only when it lies wholly within the view's span; otherwise
            // it stays missing.
            end = calendar.endOfPeriod(index);

            // check that the index falls within the supplied view's range
            if (index >= first && end <= last) {
                // align the view's calendar to the start of this period (may
                // extend before the period if the periodicities differ)
                s = scal.startsBefore(index);
                sEnd = scal.endOfPeriod(s);

                // create the ObservationList index based on this aligned index
                match = (int) scal.periodsBetween(first, s);

                // For placement 2, an aligned view period 10..19 has midpoint 10 + 9/2 = 14. It
                // matches model period 12..20 but not 15..20, because end is exclusive in the
                // test. Placement 1 needs equal starts and placement 3 equal ends.
                switch (p) {
                case 1:
                    // the aligned period must start at the model's index
                    if (s == start)
                        break;
                    match = -1;
                    if (TimeIQDataModel.controlFlag == 0)
                        break;
                    // falls through
                case 3:
                    // the aligned period must end with the model's period
                    if (sEnd == end)
                        break;
                    match = -1;
                    if (TimeIQDataModel.controlFlag == 0)
                        break;
                    // falls through
                case 2:
                    // the middle of the aligned period must lie within the
                    // model's period
                    long off = s + (sEnd - s) / 2L;
                    if (!(off >= start) || !(off < end)) {
                        match = -1;
                    }
                    break;
                default:
                    break;
                } // alignment switch
            } // match check

            // add the match or a missing value when there was no match
            tv = (match == -1) ? missing : obs.getTiqValue(match);
            // Values and statuses are filled in parallel, so slot i of both describes model index
            // i. Unmatched indices get the missing value with status -96.
            list.add(tv.getValue());
            stats[i] = tv.getStatus();
            if (TimeIQDataModel.controlFlag != 0)
                break;
        } // large switch over indices

        // create the corresponding observations for the new array of values
        return new ObservationList(model.getCalendar(), model.getFirstIndex(),
                model.getLastIndex(), list, stats);
    }

    /**
     * Returns a new object list suitable for storing the values that will be
     * retrieved by the user: the view's scalar value repeated across the
     * model's observations, or placed only at the first or last one depending
     * on the model's scalar treatment
     */
    private ObservationList getScalarObservations() {
        int count = model.getObservationCount();

        TiqValue value = getSingleValue();

        TiqValue missing = new TiqValue(getType().defaultValue(), (byte) -96);

        ArrayAdapter list = createAdapter(count, false);
        TiqValue val;
        byte[] stats = new byte[count];

        // With count 4, treatment 1 gives value, missing, missing, missing. Treatment 2 gives
        // missing, missing, missing, value. Any other treatment repeats the value four times.
        int s = model.getScalarTreatment();

        for (int i = 0; i < count; i++) {
            val = value;
            // treatment 1: value only at the first index, 2: only at the last
            if ((s == 1 && i != 0) || (s == 2 && i != (count - 1))) {
                val = missing;
            }
            list.add(val.getValue());
            stats[i] = val.getStatus();
            if (TimeIQDataModel.controlFlag != 0)
                break;
        }

        return new ObservationList(model.getCalendar(), model.getFirstIndex(),
                model.getLastIndex(), list, stats);
    }

    /**
     * Returns the single TiqValue supplied by this view.
     */
    private TiqValue getSingleValue() {
        // Cached until the value caches are cleared, for example by a placement change or a new
        // view version.
        if (singleValue != null)
            return singleValue;

        try {
            singleValue = view.getTiqValue();
        } catch (FunctorConsistencyChkException e) {
            Object[] args = { e.toString() };
            throw new InternalErrorUchkException(this, "UnexpectedException",
                    args);
        }

        return singleValue;
    }

    /**
     * Creates an empty adapter with the type and frequency of this view's data.
     * If numericAsDouble is set, numeric values are made as doubles.
     */
    private ArrayAdapter createAdapter(int size, boolean numericAsDouble) {
        TiqType t = getType();
        if (numericAsDouble && t.isNumeric())
            t = TiqType.DOUBLE;

        // The frequency is null for non-date views.
        return ArrayAdapter.makeEmptyList(size, t, getFrequency());
    }

    /**
     * Load the named class
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing core class becomes an Error, so callers never handle a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
