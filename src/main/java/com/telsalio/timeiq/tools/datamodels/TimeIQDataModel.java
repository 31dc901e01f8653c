/*
 * Keeps an ordered set of TiqViews, each wrapped in a TimeIQViewCache, and derives from them a
 * shared calendar, an observation index range, labels, time scaling, minimum and maximum values,
 * and tables of values. Setters follow one protocol: check the arguments, call beginUpdate to
 * create a ModelChangeTracker, mutate the state, then call markChanged with a bit flag.
 * applyChanges merges those flags, rebuilds the calendars or only the range as the flags require,
 * invalidates the view caches and accumulates pendingChanges for listeners. Getters call refresh
 * first, which polls the version numbers of the views and of the label series, so edits made to
 * the underlying views outside the model are picked up lazily. suspendUpdates and resumeUpdates
 * nest so that many changes reach listeners as one TimeIQDataModelChangeEvent.
 */
package com.telsalio.timeiq.tools.datamodels;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.ObjectList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.dates.WhichEnd;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.Format;
import java.util.Properties;
import java.util.Vector;

/**
 * Cloning goes through the copy constructor rather than Object.clone, so each view cache is cloned
 * and rebound to the new model instead of being shared between the two models.
 */
public class TimeIQDataModel implements DataModelConstants, TiqConstants, Serializable, Cloneable {
    /**
     * Holds one TimeIQViewCache per added TiqView, in insertion order; every index-based method
     * reaches it through getViewEntry, and setTiqViews and removeAllTiqViews replace the vector
     * wholesale instead of clearing it.
     */
    private Vector views;
    /**
     * When non-null, specifies an alternative basis calendar to override the
     * default basis calendar.
     */
    private RegularCalendar basisCalendar;

    /**
     * Only 0 or 1 pass checkRangeType; when an end is unset, recomputeRange fills it from the
     * union of the series under 0 and from their common part under 1.
     */
    private int rangeType;
    /**
     * Long.MIN_VALUE means unset, and recomputeRange then derives that end from the series;
     * Long.MIN_VALUE + 1 is rejected by the setters through checkIndexDefined, which names it
     * INDEX_UNDEFINED, and the getters return it when series exist but no range could be formed.
     */
    private long firstIndex;
    private long lastIndex;

    /**
     * Under 0 getTimeScaling returns timeScaling as given; under 1 and 2 it builds a TimeScaling
     * from the longest or the shortest date calendar, passing timeScalingOptions.
     */
    private int timeScalingType;
    private TimeScaling timeScaling;
    private Properties timeScalingOptions;
    /**
     * Model-wide placement code from 0 to 3, pushed to every view cache as its fallback placement;
     * recomputeRange reads each cache's computed placement, where 2 and 3 move range ends to
     * centre and last periods.
     */
    private int dataPlacement;
    /**
     * Accepts 1 to 4 through checkScalarTreatment; 4 forbids non-series views, which
     * setScalarTreatment and validateViews both enforce.
     */
    private int scalarTreatment;
    private String title;
    private String tiqViewDimensionLabel;
    private String observationDimensionLabel;
    private boolean descriptionUsedForLabels;
    /**
     * Explicit labels indexed by observation position; the array may be shorter than the
     * observation count or hold nulls, and those positions fall back in computeObservationLabels.
     */
    private String[] observationLabels;
    private Format observationLabelFormat;
    /**
     * Values of this series, read over the model's first to last index, supply labels for
     * observations that have no explicit label; recomputeCalendars drops it when its calendar no
     * longer conforms to the model calendar.
     */
    private TiqView observationLabelSeries;
    /**
     * Replacement values keyed by type and status byte; valueAsDouble reads the DOUBLE entries to
     * turn missing minimum and maximum values into numbers.
     */
    private TypedValueStore missingValues;
    /**
     * When false, applyChanges still accumulates pendingChanges but leaves delivery to explicit
     * calls of notifyListeners, resumeUpdates or resumeAllUpdates.
     */
    private boolean autoNotify;
    /**
     * Transient, so readObject creates an empty vector and a deserialized model starts with no
     * listeners.
     */
    private transient Vector listeners;

    /**
     * This calendar and the caches below are rebuilt by recomputeCalendars or recomputeRange
     * whenever applyChanges sees flag 1, 2, 8 or 4, and getters call refresh before reading them.
     */
    private transient RegularCalendar calendar;
    /**
     * The date calendars with the smallest and the largest period length among the series views;
     * both become RegularCalendar.CASE when every series is case-indexed.
     */
    private transient RegularCalendar shortestCalendar;
    private transient RegularCalendar longestCalendar;
    /**
     * Effective basis: basisCalendar when it is set, otherwise the basis conformed from all scaled
     * series; null for a case-only model.
     */
    private transient RegularCalendar basis;
    /**
     * Cleared by recomputeCalendars and filled lazily by getTimeScaling.
     */
    private transient TimeScaling timeScalingCache;
    /**
     * Null when there is no calendar or when either range end stays undefined; getObservationCount
     * then falls back to one observation for scalars, or zero.
     */
    private transient IndexValueRange indexRange;
    private transient boolean hasScalarValues;
    /**
     * Filled lazily by computeObservationLabels; changes to the explicit labels, the format, the
     * label series or the range set it back to null.
     */
    private transient String[] observationLabelCache;

    /**
     * Computed lazily by computeMinMax across all views and set back to null by applyChanges when
     * the computed flags contain 16.
     */
    private transient TiqValue minValue;
    private transient TiqValue maxValue;

    static final long serialVersionUID = 2L;
    /**
     * Version number of observationLabelSeries at the last check; refreshIfChanged compares the
     * series' current number against it to notice edits made to that series.
     */
    private int seriesVersion;

    /**
     * Nesting depth of suspendUpdates; while it is above zero notifyListeners holds pendingChanges
     * instead of delivering them.
     */
    private transient int updateDepth;
    /**
     * Bitwise OR of the computed change flags not yet delivered; notifyListeners resets it after a
     * delivery, or at once when no listener is registered.
     */
    private transient int pendingChanges;
    /**
     * Created by beginUpdate and set back to null at the end of applyChanges; the placement
     * setters read seriesPlacementsChanged from it, so they must call beginUpdate before mutating.
     */
    private transient ModelChangeTracker updateTracker;

    /**
     * Starts with no views, both index ends unset, time scaling type 0, scalar treatment 1, the
     * title "Data" and automatic notification on; the derived caches stay null until the first
     * applyChanges.
     */
    public TimeIQDataModel() {
        int exitFlag = TimeIQDataModel.suppressLoopExit;
        {

            TimeIQDataModel.this.views = new Vector();
            TimeIQDataModel.this.basisCalendar = null;
            TimeIQDataModel.this.rangeType = 0;
            TimeIQDataModel.this.firstIndex = Long.MIN_VALUE;
            TimeIQDataModel.this.lastIndex = Long.MIN_VALUE;
            TimeIQDataModel.this.timeScalingType = 0;
            TimeIQDataModel.this.timeScaling = null;
            TimeIQDataModel.this.timeScalingOptions = null;
            TimeIQDataModel.this.dataPlacement = 0;
            TimeIQDataModel.this.scalarTreatment = 1;
            TimeIQDataModel.this.title = "Data";
            TimeIQDataModel.this.tiqViewDimensionLabel = null;
            TimeIQDataModel.this.observationDimensionLabel = null;
            TimeIQDataModel.this.descriptionUsedForLabels = true;
            TimeIQDataModel.this.observationLabels = null;
            TimeIQDataModel.this.observationLabelFormat = null;
            TimeIQDataModel.this.observationLabelSeries = null;
            TimeIQDataModel.this.missingValues = new TypedValueStore();
            TimeIQDataModel.this.autoNotify = true;
            TimeIQDataModel.this.listeners = new Vector();
            TimeIQDataModel.this.calendar = null;
            TimeIQDataModel.this.shortestCalendar = null;
            TimeIQDataModel.this.longestCalendar = null;
            TimeIQDataModel.this.basis = null;
            TimeIQDataModel.this.timeScalingCache = null;
            TimeIQDataModel.this.indexRange = null;
            TimeIQDataModel.this.hasScalarValues = false;
            TimeIQDataModel.this.observationLabelCache = null;
            TimeIQDataModel.this.minValue = null;
            TimeIQDataModel.this.maxValue = null;
            TimeIQDataModel.this.seriesVersion = 0;

            TimeIQDataModel.this.updateDepth = 0;
            TimeIQDataModel.this.pendingChanges = 0;
            TimeIQDataModel.this.updateTracker = null;
        }
        if (exitFlag != 0)
            TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
    }

    /**
     * addTiqViews rejects a null or empty array and null entries, and validates each view as it is
     * added.
     */
    public TimeIQDataModel(TiqView[] tiqViews)

            throws FunctorConsistencyChkException {

        this();
        TimeIQDataModel.this.addTiqViews(tiqViews);
    }

    /**
     * Each of the three steps still rebuilds the derived state through applyChanges; the suspend
     * and resume bracket only merges their flags into one pending set, delivered by resumeUpdates.
     */
    public TimeIQDataModel(TiqView[] tiqViews, long firstIndex, long lastIndex)

            throws FunctorConsistencyChkException {

        this();
        TimeIQDataModel.this.suspendUpdates();
        TimeIQDataModel.this.addTiqViews(tiqViews);
        TimeIQDataModel.this.setFirstIndex(firstIndex);
        TimeIQDataModel.this.setLastIndex(lastIndex);
        TimeIQDataModel.this.resumeUpdates();
    }

    /**
     * Builds an independent copy; the source model is only read.
     */
    public TimeIQDataModel(TimeIQDataModel that) {

        this();
        int exitFlag = TimeIQDataModel.suppressLoopExit;
        {
            int i = 0;
            for (; i < that.views.size(); ++i) {

                // Each cache is cloned and then rebound with setModel, so the copy's caches belong
                // to the copy and not to the source.
                TimeIQViewCache entry = (TimeIQViewCache) that.getViewEntry(i).clone();
                entry.setModel(TimeIQDataModel.this);
                TimeIQDataModel.this.views.add(entry);
                if (exitFlag != 0)
                    break;
            }
            // Calendars, time scaling, options and the label series are shared references, while
            // the label array, the format, the listener vector and the missing values are cloned
            // below.
            TimeIQDataModel.this.basisCalendar = that.basisCalendar;
            TimeIQDataModel.this.rangeType = that.rangeType;
            TimeIQDataModel.this.firstIndex = that.firstIndex;
            TimeIQDataModel.this.lastIndex = that.lastIndex;
            TimeIQDataModel.this.timeScalingType = that.timeScalingType;
            TimeIQDataModel.this.timeScaling = that.timeScaling;
            TimeIQDataModel.this.timeScalingOptions = that.timeScalingOptions;
            TimeIQDataModel.this.dataPlacement = that.dataPlacement;
            TimeIQDataModel.this.scalarTreatment = that.scalarTreatment;
            TimeIQDataModel.this.title = that.title;
            TimeIQDataModel.this.tiqViewDimensionLabel = that.tiqViewDimensionLabel;
            TimeIQDataModel.this.observationDimensionLabel = that.observationDimensionLabel;
            TimeIQDataModel.this.descriptionUsedForLabels = that.descriptionUsedForLabels;

            if (that.observationLabels != null) {

                TimeIQDataModel.this.observationLabels = (String[]) that.observationLabels.clone();
            }
            if (that.observationLabelFormat != null) {

                TimeIQDataModel.this.observationLabelFormat = (Format) that.observationLabelFormat.clone();
            }
            TimeIQDataModel.this.observationLabelSeries = that.observationLabelSeries;
            if (TimeIQDataModel.this.observationLabelSeries != null) {

                // Records the shared series' current version, so the first refresh on the copy
                // does not count the series as changed.
                TimeIQDataModel.this.seriesVersion = TimeIQDataModel.this.observationLabelSeries.getVersionNumber();
            }
            TimeIQDataModel.this.autoNotify = that.autoNotify;
            // The copy starts with the same listeners in its own vector, so later registrations on
            // either model do not affect the other.
            TimeIQDataModel.this.listeners = (Vector) that.listeners.clone();
            TimeIQDataModel.this.missingValues = (TypedValueStore) that.missingValues.clone();
            // Flag 1 rebuilds calendars, range and caches from the copied state; false keeps this
            // rebuild from notifying the listeners just copied.
            TimeIQDataModel.this.applyChanges(1, false);
        }
        if (TiqCheckedException.reportingEnabled) {
            exitFlag++;
            TimeIQDataModel.suppressLoopExit = exitFlag;
        }
    }

    /**
     * Default deserialization restores the non-transient fields; the transient listeners, caches
     * and update counters are then rebuilt here or left at their defaults.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        in.defaultReadObject();
        TimeIQDataModel.this.listeners = new Vector();
        if (TimeIQDataModel.this.observationLabelSeries != null) {

            // The label series was deserialized along with the model, so its version is read again
            // to keep refreshIfChanged from reporting a change.
            TimeIQDataModel.this.seriesVersion = TimeIQDataModel.this.observationLabelSeries.getVersionNumber();
        }
        // Rebuilds calendars, range and caches, which are transient, without notifying;
        // updateTracker is null after deserialization, so applyChanges creates one first.
        TimeIQDataModel.this.applyChanges(1, false);
    }

    /**
     * The whole array is checked and validated before beginUpdate, so a rejected array leaves the
     * existing views untouched.
     */
    public void setTiqViews(TiqView[] tiqViews)

            throws FunctorConsistencyChkException {

        TimeIQDataModel.this.checkNotEmptyArray(this, tiqViews, "tiqViews");
        TimeIQDataModel.this.validateViews(tiqViews);

        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.views = new Vector();
        int i = 0;
        for (; i < tiqViews.length; ++i) {

            // Each cache is created with this model as its owner; the old caches are dropped
            // together with the old vector.
            TimeIQDataModel.this.views.add(new TimeIQViewCache(this, tiqViews[i]));
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }

        TimeIQDataModel.this.markChanged(1);
    }

    /**
     * Returns null rather than an empty array when the model has no views.
     */
    public TiqView[] getTiqViews() {

        TiqView[] tiqViews = null;
        int view_count = TimeIQDataModel.this.getTiqViewCount();
        if (view_count > 0) {

            tiqViews = new TiqView[view_count];
            int i = 0;
            for (; i < view_count; ++i) {

                tiqViews[i] = TimeIQDataModel.this.getViewEntry(i).getView();
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
            }
        }
        return tiqViews;
    }

    /**
     * Validation runs on a copy of the current views with the replacement slotted in, so a view
     * whose date or case indexing clashes with the others is rejected before the cache is changed.
     */
    public void setTiqView(int tiqViewIndex, TiqView tiqView)

            throws FunctorConsistencyChkException {

        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");
        TimeIQDataModel.this.checkNotNull(this, tiqView, "tiqView");

        TiqView[] views = TimeIQDataModel.this.getTiqViews();
        views[tiqViewIndex] = tiqView;

        TimeIQDataModel.this.validateViews(views);

        TimeIQDataModel.this.beginUpdate();

        // The existing cache entry is kept and only its view is swapped.
        TimeIQDataModel.this.getViewEntry(tiqViewIndex).setView(tiqView);

        TimeIQDataModel.this.markChanged(1);
    }

    public TiqView getTiqView(int tiqViewIndex) {

        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");

        return TimeIQDataModel.this.getViewEntry(tiqViewIndex).getView();
    }

    public int getTiqViewCount() {

        return TimeIQDataModel.this.views.size();
    }

    /**
     * refresh runs first so the calendar reflects edits to the underlying views made since the
     * last change.
     */
    public RegularCalendar getCalendar() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.calendar;
    }

    public RegularCalendar getShortestCalendar() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.shortestCalendar;
    }

    public RegularCalendar getLongestCalendar() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.longestCalendar;
    }

    /**
     * Null removes the override and lets recomputeCalendars fall back to the basis conformed from
     * the series; flag 2 makes applyChanges rebuild the calendars.
     */
    public void setBasisCalendar(RegularCalendar basisCalendar) {

        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.basisCalendar = basisCalendar;

        TimeIQDataModel.this.markChanged(2);
    }

    /**
     * Returns the effective basis rather than the stored override: the override when set,
     * otherwise the basis derived in recomputeCalendars, and null for case-only models or models
     * without series.
     */
    public RegularCalendar getBasisCalendar() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.basis;
    }

    /**
     * True only when the combined calendar exists and is not case-indexed; a model of scalars
     * alone has no calendar and answers false to both isDate and isCase.
     */
    public boolean isDate() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.calendar != null
                && TimeIQDataModel.this.calendar.getFrequency() != TiqFrequency.CASE;
    }

    public boolean isCase() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.calendar != null
                && TimeIQDataModel.this.calendar.getFrequency() == TiqFrequency.CASE;
    }

    /**
     * Set by recomputeCalendars whenever at least one view is not a series.
     */
    public boolean hasScalars() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.hasScalarValues;
    }

    /**
     * A calendar exists exactly when recomputeCalendars found at least one series view.
     */
    public boolean hasSeries() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.calendar != null;
    }

    /**
     * Null when no range could be formed; see recomputeRange.
     */
    public IndexValueRange getRange() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.indexRange;
    }

    /**
     * Flag 4 alone reruns recomputeRange without rebuilding the calendars.
     */
    public void setRangeType(int type) {

        TimeIQDataModel.this.checkRangeType(this, type, "type");
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.rangeType = type;

        TimeIQDataModel.this.markChanged(4);
    }

    public int getRangeType() {

        return TimeIQDataModel.this.rangeType;
    }

    /**
     * Long.MIN_VALUE is accepted and makes this end follow the series again; Long.MIN_VALUE + 1 is
     * rejected.
     */
    public void setFirstIndex(long firstIndex) {

        TimeIQDataModel.this.checkIndexDefined(this, firstIndex, "firstIndex");
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.firstIndex = firstIndex;

        TimeIQDataModel.this.markChanged(4);
    }

    /**
     * Three outcomes: the range's first index; Long.MIN_VALUE + 1 when series exist but no range
     * could be formed; or the stored value, possibly the Long.MIN_VALUE unset marker, for a model
     * without series.
     */
    public long getFirstIndex() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.indexRange != null
                ? TimeIQDataModel.this.indexRange.getFirstIndex()
                : TimeIQDataModel.this.hasSeries()
                ? -9223372036854775807L
                : TimeIQDataModel.this.firstIndex;
    }

    public void setLastIndex(long lastIndex) {

        TimeIQDataModel.this.checkIndexDefined(this, lastIndex, "lastIndex");
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.lastIndex = lastIndex;

        TimeIQDataModel.this.markChanged(4);
    }

    /**
     * Mirrors getFirstIndex for the other end of the range.
     */
    public long getLastIndex() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.indexRange != null
                ? TimeIQDataModel.this.indexRange.getLastIndex()
                : TimeIQDataModel.this.hasSeries()
                ? -9223372036854775807L
                : TimeIQDataModel.this.lastIndex;
    }

    /**
     * Example: a range of 12 periods gives 12; a model holding only scalar views has no range and
     * gives 1; an empty model gives 0.
     */
    public int getObservationCount() {

        TimeIQDataModel.this.refresh();
        int count = 0;
        if (TimeIQDataModel.this.indexRange != null) {

            count =
                    TimeIQDataModel.this.indexRange.size();

            if (TimeIQDataModel.suppressLoopExit == 0)
                return count;

        }
        if (TimeIQDataModel.this.hasScalars()) {

            count = 1;
        }
        return count;
    }

    /**
     * Flag 8 rebuilds the calendars, which clears the cached TimeScaling so getTimeScaling derives
     * it again under the new type.
     */
    public void setTimeScalingType(int type) {

        TimeIQDataModel.this.checkTimeScalingType(this, type, "type");
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.timeScalingType = type;

        TimeIQDataModel.this.markChanged(8);
    }

    public int getTimeScalingType() {

        return TimeIQDataModel.this.timeScalingType;
    }

    /**
     * The options only take effect under time scaling types 1 and 2, which pass them to the
     * TimeScaling they build.
     */
    public void setTimeScalingOptions(Properties options) {

        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.timeScalingOptions = options;

        TimeIQDataModel.this.markChanged(8);
    }

    public Properties getTimeScalingOptions() {

        return TimeIQDataModel.this.timeScalingOptions;
    }

    /**
     * Only used while the time scaling type is 0.
     */
    public void setTimeScaling(TimeScaling scaling) {

        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.timeScaling = scaling;

        TimeIQDataModel.this.markChanged(8);
    }

    /**
     * The result stays cached until recomputeCalendars clears it. Type 0 returns the explicit
     * timeScaling, possibly null; type 1 builds from the longest date calendar and type 2 from the
     * shortest. With no such calendar the cache stays null, so each later call tries again.
     */
    public TimeScaling getTimeScaling() {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        CompilerHack:
        {
            TimeIQDataModel.this.refresh();
            if (TimeIQDataModel.this.timeScalingCache == null) {

                switch (TimeIQDataModel.this.timeScalingType) {
                    case 0:
                        TimeIQDataModel.this.timeScalingCache = TimeIQDataModel.this.timeScaling;

                        if (exitFlag == 0)
                            break CompilerHack;

                    case 1:
                        RegularCalendar longestCalendar = TimeIQDataModel.this.getLongestCalendar();
                        if (longestCalendar != null) {

                            TimeIQDataModel.this.timeScalingCache =
                                    new TimeScaling(longestCalendar, TimeIQDataModel.this.getTimeScalingOptions());
                        } else
                            break CompilerHack;

                        if (exitFlag == 0)
                            break;
                    case 2:
                        RegularCalendar shortestCalendar = TimeIQDataModel.this.getShortestCalendar();
                        if (shortestCalendar != null) {

                            TimeIQDataModel.this.timeScalingCache =
                                    new TimeScaling(shortestCalendar, TimeIQDataModel.this.getTimeScalingOptions());
                        }

                    default: ;
                }

            }
        }
        return TimeIQDataModel.this.timeScalingCache;
    }

    /**
     * Collects each cache's scaled view in model order; null when there are no views.
     */
    public TiqView[] getScaledTiqViews() {

        TimeIQDataModel.this.refresh();

        TiqView[] tiqViews = null;
        int view_count = TimeIQDataModel.this.getTiqViewCount();
        if (view_count > 0) {

            tiqViews = new TiqView[view_count];
            int i = 0;
            for (; i < view_count; ++i) {

                tiqViews[i] = TimeIQDataModel.this.getViewEntry(i).getScaledView();
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
            }
        }
        return tiqViews;
    }

    /**
     * refresh runs before the index check so the scaled view reflects any pending edit to the
     * underlying view.
     */
    public TiqView getScaledTiqView(int index) {

        TimeIQDataModel.this.refresh();

        TimeIQDataModel.this.checkViewIndex(index, "index");

        return TimeIQDataModel.this.getViewEntry(index).getScaledView();
    }

    /**
     * Every cache receives the new code as its fallback; flags 16 and 4 (together 20) are marked
     * only when the tracker reports that some series placement changed, since placements feed the
     * range computed in recomputeRange.
     */
    public void setDataPlacement(int placement) {

        TimeIQDataModel.this.checkPlacement(this, placement, "placement");
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.dataPlacement = placement;

        int view_count = TimeIQDataModel.this.getTiqViewCount();
        int i = 0;
        for (; i < view_count; ++i) {

            TimeIQDataModel.this.getViewEntry(i).setFallbackPlacement(placement);
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }

        if (TimeIQDataModel.this.updateTracker.seriesPlacementsChanged())
            TimeIQDataModel.this.markChanged(20);
    }

    public int getDataPlacement() {

        return TimeIQDataModel.this.dataPlacement;
    }

    /**
     * Example: with three views, {2} gives view 0 the requested placement 2 and resets views 1 and
     * 2 to -1; {1, 2, 3, 0} applies the first three codes and ignores the fourth.
     */
    public void setSeriesDataPlacements(int[] placements) {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        CompilerHack:
        {
            TimeIQDataModel.this.beginUpdate();
            // Null resets the requested placement of every view to -1 and then goes straight to
            // the change check.
            if (placements == null) {

                int count = TimeIQDataModel.this.getTiqViewCount();
                int i = 0;
                do {
                    if (i >= count)
                        break CompilerHack;

                    TimeIQDataModel.this.getViewEntry(i).setRequestedPlacement(-1);
                    ++i;
                } while (exitFlag == 0);
            }

            // Entries beyond the view count are ignored; every used entry is validated before any
            // is applied, so one invalid code leaves all views unchanged.
            int count = Math.min(placements.length, TimeIQDataModel.this.getTiqViewCount());
            {
                int i = 0;
                for (; i < count; ++i) {

                    TimeIQDataModel.this.checkPlacement(this, placements[i], "placements[" + String.valueOf(i) + "]");
                    if (exitFlag != 0)
                        break;
                }
            }

            {
                int i = 0;
                for (; i < count; ++i) {

                    TimeIQDataModel.this.getViewEntry(i).setRequestedPlacement(placements[i]);
                    if (exitFlag != 0)
                        break;
                }
            }

            {
                // Views past the end of a short array are reset to -1, so the array describes the
                // whole model rather than a prefix.
                int i = count;
                for (; i < TimeIQDataModel.this.getTiqViewCount(); ++i) {

                    TimeIQDataModel.this.getViewEntry(i).setRequestedPlacement(-1);
                    if (exitFlag != 0)
                        break;
                }
            }
        }
        // No change is marked when the tracker sees no change in series placements.
        if (TimeIQDataModel.this.updateTracker.seriesPlacementsChanged())
            TimeIQDataModel.this.markChanged(20);
    }

    /**
     * Reads back each cache's placement; null when there are no views.
     */
    public int[] getSeriesDataPlacements() {

        int[] placements = null;
        int view_count = TimeIQDataModel.this.getTiqViewCount();
        if (view_count > 0) {

            placements = new int[view_count];
            int i = 0;
            for (; i < view_count; ++i) {

                placements[i] = TimeIQDataModel.this.getViewEntry(i).getPlacement();
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
            }
        }
        return placements;
    }

    public void setSeriesDataPlacement(int tiqViewIndex, int placement) {

        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");
        TimeIQDataModel.this.checkPlacement(this, placement, "placement");
        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.getViewEntry(tiqViewIndex).setRequestedPlacement(placement);

        if (TimeIQDataModel.this.updateTracker.seriesPlacementsChanged())
            TimeIQDataModel.this.markChanged(20);
    }

    public int getSeriesDataPlacement(int tiqViewIndex) {

        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");

        return TimeIQDataModel.this.getViewEntry(tiqViewIndex).getPlacement();
    }

    /**
     * With scalars present, treatment 4 is refused because it forbids non-series views; without
     * scalars any valid treatment is stored silently, as it changes nothing derived.
     */
    public void setScalarTreatment(int treatment) {

        TimeIQDataModel.this.checkScalarTreatment(this, treatment, "treatment");

        if ((treatment == 4) && TimeIQDataModel.this.hasScalars()) {

            throw new IllegalArgumentUchkException(this, "DataModelScalarError", null);

        } else if (!TimeIQDataModel.this.hasScalars()
                || treatment == TimeIQDataModel.this.scalarTreatment) {

            // Re-setting the current treatment also takes this path, so no change event is sent
            // for it.
            TimeIQDataModel.this.scalarTreatment = treatment;
            if (TimeIQDataModel.suppressLoopExit == 0)
                return;

        }

        // A real change with scalars present marks flag 16, which clears the cached minimum and
        // maximum.
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.scalarTreatment = treatment;

        TimeIQDataModel.this.markChanged(16);
    }

    public int getScalarTreatment() {

        return TimeIQDataModel.this.scalarTreatment;
    }

    /**
     * A null title is stored, but getTitle reports "Data" in its place.
     */
    public void setTitle(String title) {

        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.title = title;

        TimeIQDataModel.this.markChanged(256);
    }

    public String getTitle() {

        TimeIQDataModel.this.refresh();
        String ret = TimeIQDataModel.this.title;
        if (ret == null) {

            ret = "Data";
        }
        return ret;
    }

    public void setTiqViewDimensionLabel(String label) {

        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.tiqViewDimensionLabel = label;

        TimeIQDataModel.this.markChanged(32);
    }

    /**
     * Without an explicit label: "Object" when series and scalars are mixed, "Series" for series
     * alone, "Value" for scalars alone, and null for an empty model.
     */
    public String getTiqViewDimensionLabel() {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        TimeIQDataModel.this.refresh();
        String ret = TimeIQDataModel.this.tiqViewDimensionLabel;
        if (ret == null) {

            if (TimeIQDataModel.this.hasSeries() && TimeIQDataModel.this.hasScalars()) {

                ret = "Object";
                if (exitFlag == 0)
                    return ret;
            }
            if (TimeIQDataModel.this.hasSeries()) {

                ret = "Series";
                if (exitFlag == 0)
                    return ret;
            }
            if (TimeIQDataModel.this.hasScalars()) {

                ret = "Value";
            }
        }
        return ret;
    }

    /**
     * Follows the same scheme as setSeriesDataPlacements: null clears every description, a short
     * array leaves the remaining views without descriptions, and extra entries are ignored.
     */
    public void setTiqViewLabels(String[] labels) {
        int count;
        int exitFlag = TimeIQDataModel.suppressLoopExit;
        {
            TimeIQDataModel.this.beginUpdate();
            if (labels == null) {

                count = TimeIQDataModel.this.getTiqViewCount();
                int i = 0;
                do {
                    if (i >= count) {

                        // Marks the label change itself before returning, since this path skips
                        // the marking at the end of the method.
                        TimeIQDataModel.this.markChanged(64);

                        return;
                    }

                    TimeIQDataModel.this.getViewEntry(i).setDescription((String) null);
                    ++i;
                } while (exitFlag == 0);
            }

            count = Math.min(labels.length, TimeIQDataModel.this.getTiqViewCount());

            {
                int i = 0;
                for (; i < count; ++i) {

                    TimeIQDataModel.this.getViewEntry(i).setDescription(labels[i]);
                    if (exitFlag != 0)
                        break;
                }
            }

            {
                int i = count;
                for (; i < TimeIQDataModel.this.getTiqViewCount(); ++i) {

                    TimeIQDataModel.this.getViewEntry(i).setDescription((String) null);
                    if (exitFlag != 0)
                        break;
                }
            }
        }

        TimeIQDataModel.this.markChanged(64);
    }

    /**
     * Each label comes from the cache's getLabel, which receives the view's position; null when
     * there are no views.
     */
    public String[] getTiqViewLabels() {

        TimeIQDataModel.this.refresh();
        String[] labels = null;
        int view_count = TimeIQDataModel.this.getTiqViewCount();
        if (view_count > 0) {

            labels = new String[view_count];
            int i = 0;
            for (; i < view_count; ++i) {

                labels[i] = TimeIQDataModel.this.getViewEntry(i).getLabel(i);
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
            }
        }
        return labels;
    }

    public void setTiqViewLabel(int tiqViewIndex, String label) {

        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");
        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.getViewEntry(tiqViewIndex).setDescription(label);

        TimeIQDataModel.this.markChanged(64);
    }

    public String getTiqViewLabel(int tiqViewIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");

        return TimeIQDataModel.this.getViewEntry(tiqViewIndex).getLabel(tiqViewIndex);
    }

    /**
     * Only a real change begins an update, so setting the current value sends no event.
     */
    public void setDescriptionUsedForLabels(boolean usesDescription) {

        if (usesDescription != TimeIQDataModel.this.descriptionUsedForLabels) {

            TimeIQDataModel.this.beginUpdate();

            TimeIQDataModel.this.descriptionUsedForLabels = usesDescription;
            TimeIQDataModel.this.markChanged(64);
        }
    }

    public boolean getDescriptionUsedForLabels() {

        return TimeIQDataModel.this.descriptionUsedForLabels;
    }

    public boolean isDescriptionUsedForLabels() {

        return TimeIQDataModel.this.getDescriptionUsedForLabels();
    }

    public void setObservationDimensionLabel(String label) {

        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.observationDimensionLabel = label;

        TimeIQDataModel.this.markChanged(32);
    }

    /**
     * Without an explicit label: "Date" for date-indexed series, "Case" for case-indexed series,
     * "Value" for scalars alone, and null for an empty model.
     */
    public String getObservationDimensionLabel() {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        TimeIQDataModel.this.refresh();
        String ret = TimeIQDataModel.this.observationDimensionLabel;
        if (ret == null) {

            if (TimeIQDataModel.this.isDate()) {

                ret = "Date";
                if (exitFlag == 0)
                    return ret;
            }
            if (TimeIQDataModel.this.isCase()) {

                ret = "Case";
                if (exitFlag == 0)
                    return ret;
            }
            if (TimeIQDataModel.this.hasScalars()) {

                ret = "Value";
            }
        }
        return ret;
    }

    /**
     * Stores the given array itself and drops the cached labels so the next read rebuilds them.
     */
    public void setObservationLabels(String[] labels) {

        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.observationLabels = labels;
        TimeIQDataModel.this.observationLabelCache = null;

        TimeIQDataModel.this.markChanged(128);
    }

    public String[] getObservationLabels() {

        TimeIQDataModel.this.refresh();
        if (TimeIQDataModel.this.observationLabelCache == null)
            TimeIQDataModel.this.computeObservationLabels();

        return TimeIQDataModel.this.observationLabelCache;
    }

    /**
     * The index is checked against the current observation count, so a label cannot be set beyond
     * the range.
     */
    public void setObservationLabel(int observationIndex, String label) {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        CompilerHack:
        {
            TimeIQDataModel.this.checkObservationIndex(observationIndex, "index");
            TimeIQDataModel.this.beginUpdate();

            int observation_count = TimeIQDataModel.this.getObservationCount();

            // Without existing labels an array sized to the observation count is created; its
            // other positions stay null and fall back to the label series or to formatted indexes.
            if (TimeIQDataModel.this.observationLabels == null) {

                TimeIQDataModel.this.observationLabels = new String[observation_count];
                if (exitFlag == 0)
                    break CompilerHack;

            }
            // Example: with 3 stored labels and 5 observations the array grows to 5, keeping the 3
            // labels; an array that is already long enough is kept as it is.
            if (TimeIQDataModel.this.observationLabels.length < observation_count) {

                String[]
                        old_obs_labels =
                        TimeIQDataModel.this.observationLabels;
                TimeIQDataModel.this.observationLabels =
                        new String[observation_count];

                int i = 0;
                for (; i < old_obs_labels.length; ++i) {

                    TimeIQDataModel.this.observationLabels[i] =
                            old_obs_labels[i];
                    if (exitFlag != 0)
                        break;
                }
            }
        }
        TimeIQDataModel.this.observationLabels[observationIndex] = label;
        TimeIQDataModel.this.observationLabelCache = null;
        TimeIQDataModel.this.markChanged(128);
    }

    /**
     * The index check throws when there are no observations, so computeObservationLabels then has
     * a count to fill the cache with.
     */
    public String getObservationLabel(int observationIndex) {

        TimeIQDataModel.this.refresh();
        String label = null;
        TimeIQDataModel.this.checkObservationIndex(observationIndex, "index");
        if (TimeIQDataModel.this.observationLabelCache == null)
            TimeIQDataModel.this.computeObservationLabels();
        if (TimeIQDataModel.this.observationLabelCache != null) {

            label =
                    TimeIQDataModel.this.observationLabelCache[observationIndex];
        }
        return label;
    }

    public void setObservationLabelFormat(Format observationLabelFormat) {

        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.observationLabelFormat = observationLabelFormat;
        TimeIQDataModel.this.observationLabelCache = null;

        TimeIQDataModel.this.markChanged(128);
    }

    /**
     * Falls back to DateHelper's format for the calendar's frequency; with no explicit format and
     * no calendar, returns null.
     */
    public Format getObservationLabelFormat() {

        TimeIQDataModel.this.refresh();
        Format format = TimeIQDataModel.this.observationLabelFormat;
        if (format == null && TimeIQDataModel.this.calendar != null) {

            format =
                    DateHelper.getFormat(TimeIQDataModel.this.calendar.getFrequency(), null);

        }
        return format;
    }

    /**
     * The checks run only when both the series and the model calendar exist; a series set while
     * the model has no calendar is checked later, in recomputeCalendars, which drops it if it does
     * not conform.
     */
    public void setObservationLabelSeries(TiqView labelSeries)

            throws FunctorConsistencyChkException {

        TimeIQDataModel.this.refresh();
        if (labelSeries != null && TimeIQDataModel.this.calendar != null) {

            if (!labelSeries.isSeries() || !labelSeries.isRegular()) {

                Object[] params = {"series"};
                throw new IllegalArgumentUchkException(this,
                        "NotRegularSeries", params);

            }
            // Conformity is tested against the combined calendar, so the label series must line up
            // with the model's observation periods.
            RegularCalendar cal =
                    RegularCalendar.conformCalendars(TimeIQDataModel.this.calendar, labelSeries.getCalendar(), true);
            if (cal == null) {

                Object[] params = {"series"};
                throw new IllegalArgumentUchkException(this,
                        "NonConformingCalendar", params);

            }
        }
        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.observationLabelSeries = labelSeries;
        if (TimeIQDataModel.this.observationLabelSeries != null) {

            // Records the version at assignment so refreshIfChanged reacts only to later edits of
            // the series.
            TimeIQDataModel.this.seriesVersion = labelSeries.getVersionNumber();
        }
        TimeIQDataModel.this.observationLabelCache = null;

        TimeIQDataModel.this.markChanged(128);
    }

    public TiqView getObservationLabelSeries() {

        return TimeIQDataModel.this.observationLabelSeries;
    }

    /**
     * Affects only applyChanges; resumeUpdates and resumeAllUpdates deliver regardless of this
     * setting.
     */
    public void setAutoNotify(boolean autoNotify) {

        TimeIQDataModel.this.autoNotify = autoNotify;
    }

    public boolean getAutoNotify() {

        return TimeIQDataModel.this.autoNotify;
    }

    public boolean isAutoNotify() {

        return TimeIQDataModel.this.getAutoNotify();
    }

    public Object clone() {

        TimeIQDataModel that = new TimeIQDataModel(this);
        return that;

    }

    /**
     * Builds the current views plus the new one and validates them as a set, so a view whose date
     * or case indexing clashes with the existing ones is rejected before the model changes;
     * returns the new view's index.
     */
    public int addTiqView(TiqView newTiqView)

            throws FunctorConsistencyChkException {

        TimeIQDataModel.this.checkNotNull(this, newTiqView, "tiqView");

        int newViewIndex = TimeIQDataModel.this.getTiqViewCount();
        // getTiqViews returns null for an empty model, but the copy loop below does not run then
        // because newViewIndex is 0.
        TiqView[] views = TimeIQDataModel.this.getTiqViews();

        TiqView[] newViews = new TiqView[newViewIndex + 1];

        int i = 0;
        for (; i < newViewIndex; ++i) {

            newViews[i] = views[i];
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }
        newViews[newViewIndex] = newTiqView;

        TimeIQDataModel.this.validateViews(newViews);

        TimeIQDataModel.this.beginUpdate();

        TimeIQDataModel.this.views.add(new TimeIQViewCache(this, newTiqView));

        TimeIQDataModel.this.markChanged(1);

        return newViewIndex;
    }

    /**
     * The three changes are merged into one pending set delivered by resumeUpdates; the finally
     * block restores the depth even when a step throws.
     */
    public int addTiqView(TiqView tiqView, int placement, String description)

            throws FunctorConsistencyChkException {

        try {
            TimeIQDataModel.this.suspendUpdates();

            int viewIndex = TimeIQDataModel.this.addTiqView(tiqView);
            TimeIQDataModel.this.setSeriesDataPlacement(viewIndex, placement);
            TimeIQDataModel.this.setTiqViewLabel(viewIndex, description);
            return viewIndex;
        } finally {
            TimeIQDataModel.this.resumeUpdates();
        }
    }

    /**
     * Each view is validated as it is added, so a view rejected part way through leaves the
     * earlier ones in the model.
     */
    public void addTiqViews(TiqView[] newTiqViews)

            throws FunctorConsistencyChkException {

        TimeIQDataModel.this.checkNotEmptyArray(this, newTiqViews, "tiqViews");
        TimeIQDataModel.this.suspendUpdates();
        try {

            int i = 0;
            for (; i < newTiqViews.length; ++i) {
                TimeIQDataModel.this.addTiqView(newTiqViews[i]);
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
            }
        } finally {
            TimeIQDataModel.this.resumeUpdates();
        }
    }

    public void addTiqViews(
            TiqView[] tiqViewsToAdd,
            int[] placements,
            String[] descriptions)

            throws FunctorConsistencyChkException {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        {
            TimeIQDataModel.this.checkNotEmptyArray(this, tiqViewsToAdd, "tiqViews");
            // Placements are validated first for every position the two arrays share, so an
            // invalid code rejects the call before any view is added.
            if (placements != null) {
                int i = 0;
                for (; i < placements.length && i < tiqViewsToAdd.length; ++i) {

                    TimeIQDataModel.this.checkPlacement(this, placements[i], "placements[" + String.valueOf(i) + "]");
                    if (exitFlag != 0)
                        break;
                }
            }
        }
        TimeIQDataModel.this.suspendUpdates();
        try {

            int i = 0;
            for (; i < tiqViewsToAdd.length; ++i) {

                int viewIndex = TimeIQDataModel.this.addTiqView(tiqViewsToAdd[i]);
                // Shorter placement or description arrays leave the remaining views with their
                // defaults.
                if (placements != null && placements.length > i) {

                    TimeIQDataModel.this.setSeriesDataPlacement(viewIndex, placements[i]);

                }
                if (descriptions != null && descriptions.length > i) {

                    // The description is set on the cache directly, without a label flag of its
                    // own.
                    TimeIQDataModel.this.getViewEntry(viewIndex).setDescription(descriptions[i]);
                }
                if (exitFlag != 0)
                    break;
            }
        } finally {
            TimeIQDataModel.this.resumeUpdates();
        }
    }

    /**
     * Compares by identity, not equals, and removes every entry that holds the given instance.
     */
    public void removeTiqView(TiqView tiqView) {

        TimeIQDataModel.this.beginUpdate();

        // Walks backwards so that removing an entry does not shift the entries still to be
        // visited.
        int i = TimeIQDataModel.this.getTiqViewCount() - 1;
        for (; i >= 0; --i) {

            if (TimeIQDataModel.this.getViewEntry(i).getView() == tiqView)
                TimeIQDataModel.this.views.remove(i);
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }

        // Flag 1 is marked even when nothing matched.
        TimeIQDataModel.this.markChanged(1);
    }

    public void removeTiqView(int viewIndex) {

        TimeIQDataModel.this.checkViewIndex(viewIndex, "index");
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.views.remove(viewIndex);

        TimeIQDataModel.this.markChanged(1);
    }

    /**
     * The new empty vector replaces the old one; the old caches are simply dropped.
     */
    public void removeAllTiqViews() {

        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.views = new Vector();
        TimeIQDataModel.this.markChanged(1);
    }

    /**
     * Identity comparison; returns the first matching position, or -1 when the instance is not in
     * the model.
     */
    public int getTiqViewIndex(TiqView tiqView) {

        int ret = -1;

        int count = TimeIQDataModel.this.getTiqViewCount();
        int i = 0;
        for (; i < count && ret == -1; ++i) {

            if (TimeIQDataModel.this.getViewEntry(i).getView() == tiqView)
                ret = i;
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }

        return ret;
    }

    /**
     * checkDataType refuses numeric types other than DOUBLE, matching getDataType, which reports
     * every numeric view as DOUBLE.
     */
    public void setMissingValue(TiqType type, byte status, Object missingValue) {

        TimeIQDataModel.this.checkDataType(this, type, "type");

        TiqHelper.validateStatus(this, status, true);
        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.missingValues.set(type, status, missingValue);

        // With no observations nothing would change, so no change is marked.
        if (TimeIQDataModel.this.getObservationCount() > 0)
            TimeIQDataModel.this.markChanged(16);
    }

    /**
     * fillStatuses stores the value for every status of the type at once.
     */
    public void setMissingValues(TiqType type, Object missingValue) {

        TimeIQDataModel.this.checkDataType(this, type, "type");

        TimeIQDataModel.this.beginUpdate();
        TimeIQDataModel.this.missingValues.fillStatuses(type, missingValue);
        if (TimeIQDataModel.this.getObservationCount() > 0)
            TimeIQDataModel.this.markChanged(16);
    }

    /**
     * Unlike the setters, a null type is refused here before the data type check.
     */
    public Object getMissingValue(TiqType type, byte status) {

        TimeIQDataModel.this.checkNotNull(this, type, "type");
        TimeIQDataModel.this.checkDataType(this, type, "type");

        TiqHelper.validateStatus(this, status, true);
        return TimeIQDataModel.this.missingValues.get(type, status);
    }

    /**
     * Example: a DOUBLE view with an integer-typed view gives DOUBLE, since numeric types collapse
     * to DOUBLE; a DOUBLE view with a STRING view gives OBJECT. Null when there are no views or no
     * observations.
     */
    public TiqType getDataType() {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        TimeIQDataModel.this.refresh();
        if ((TimeIQDataModel.this.getTiqViewCount() == 0)
                || (TimeIQDataModel.this.getObservationCount() == 0)) {
            return null;
        }

        ArrayAdapter[] data = TimeIQDataModel.this.getData();

        TiqType ret = null;

        int i = 0;
        for (; i < data.length; ++i) {

            TiqType data_type =
                    data[i].getTiqType();
            if (data_type.isNumeric())
                data_type = TiqType.DOUBLE;

            if (ret == null) {

                ret = data_type;
                if (exitFlag == 0)
                    continue;

            }
            if (ret != data_type) {

                ret = TiqType.OBJECT;

            }
            if (exitFlag != 0)
                break;
        }
        return ret;
    }

    /**
     * Returns a clone so that callers cannot alter the cache's values; null when the model has no
     * observations.
     */
    public ArrayAdapter getTiqViewData(int tiqViewIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");
        if (TimeIQDataModel.this.getObservationCount() == 0)
            return
                    null;

        return
                (ArrayAdapter) TimeIQDataModel.this.getViewEntry(tiqViewIndex).getValues().clone();
    }

    /**
     * Observation lists exist only for series, so a model without series is refused even when it
     * holds scalar values.
     */
    public ObservationList getTiqViewDataObservationList(int tiqViewIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");
        if (TimeIQDataModel.this.getObservationCount() == 0)
            return
                    null;

        if (!TimeIQDataModel.this.hasSeries()) {

            throw new UnsupportedOperationUchkException(this,
                    "DataModelMustContainSeries",
                    new Object[]{"getTiqViewDataObservationList"});
        }

        return
                (ObservationList) TimeIQDataModel.this.getViewEntry(tiqViewIndex).getObservations().clone();
    }

    /**
     * Builds the full observation-oriented table through getData with orientation 2 and returns
     * one row of it.
     */
    public ArrayAdapter getObservationData(int observationIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkObservationIndex(observationIndex, "index");

        return TimeIQDataModel.this.getData(2,
                false,
                false)[observationIndex];

    }

    public ArrayAdapter[] getData() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.getData(1, false, false);
    }

    /**
     * Orientation 1 gives one adapter per view and orientation 2 one adapter per observation; the
     * label flags add a header adapter and a leading cell in each adapter. Null when there are no
     * views or no observations.
     */
    public ArrayAdapter[] getData(
            int orientation,
            boolean includeLabels,
            boolean includeObservationLabels) {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkOrientation(this, orientation, "orientation");
        if ((TimeIQDataModel.this.getTiqViewCount() == 0)
                || (TimeIQDataModel.this.getObservationCount() == 0)) {
            return null;
        }

        String[] labels = null;
        String[] obs_labels = null;
        if (includeLabels)
            labels = TimeIQDataModel.this.getTiqViewLabels();
        if (includeObservationLabels)
            obs_labels = TimeIQDataModel.this.getObservationLabels();

        ArrayAdapter[] data = null;

        int tiqview_count = TimeIQDataModel.this.getTiqViewCount();
        int observation_count = TimeIQDataModel.this.getObservationCount();

        // Example for orientation 2 with 2 views, 3 observations and both label flags: 4 adapters,
        // the first holding "", view label 0 and view label 1, each other holding an observation
        // label followed by the two values.
        if (orientation != 1) {

            int view_count = tiqview_count;
            if (includeObservationLabels)
                view_count += 1;
            int observation_length = observation_count;
            if (includeLabels)
                observation_length += 1;
            data = new ArrayAdapter[observation_length];
            int offset = 0;
            if (includeLabels) {

                data[0] = new StringList(labels);
                if (includeObservationLabels)
                    data[0].add(0, "");
                offset = 1;
            }

            // A row holds one value from each view, so it takes the common type; an observation
            // label in the row forces OBJECT unless the values are strings as well.
            TiqType type = TimeIQDataModel.this.getDataType();
            if (includeObservationLabels
                    && type != TiqType.STRING)

                type = TiqType.OBJECT;

            TiqFrequency frequency = null;
            // A date list needs a frequency, and only the first view's frequency is used for all
            // rows.
            if (type == TiqType.DATE) {
                // the frequency of the first view is used for date lists
                frequency = TimeIQDataModel.this.getViewEntry(0).getFrequency();
            }

            // The view-oriented adapters are read once and transposed cell by cell.
            ArrayAdapter[] views_data =
                    TimeIQDataModel.this.getData();
            int i = offset;
            for (; i < observation_length; ++i) {

                int new_i = i - offset;
                data[i] =
                        ArrayAdapter.makeEmptyList(view_count, type, frequency);
                if (includeObservationLabels) {

                    data[i].add(obs_labels[new_i]);
                }
                int j = 0;
                for (; j < tiqview_count; ++j) {

                    data[i].add(views_data[j].get(new_i));
                    if (exitFlag != 0)
                        break;
                }
                if (exitFlag != 0)
                    return data;
            }
            return data;
        }

        // Orientation 1: when observation labels are requested, the first adapter holds them, led
        // by "" when view labels are also present.
        int view_count = observation_count;
        if (includeLabels)
            view_count += 1;
        int observation_length = tiqview_count;
        if (includeObservationLabels)
            observation_length += 1;
        data = new ArrayAdapter[observation_length];

        int offset = 0;
        if (includeObservationLabels) {

            data[0] = new StringList(obs_labels);
            if (includeLabels)
                data[0].add(0, "");
            offset = 1;
        }
        int i = offset;
        for (; i < observation_length; ++i) {

            int new_i = i - offset;
            ArrayAdapter view_data =
                    TimeIQDataModel.this.getViewEntry(new_i).getValues();

            if (includeLabels) {

                // A string view keeps a StringList after gaining its label, while any other type
                // becomes an ObjectList so the label string fits beside the values.
                ListCreated:
                {
                    if (view_data instanceof StringList) {

                        data[i] = new StringList(view_count);
                        if (exitFlag == 0)
                            break ListCreated;
                    }
                    data[i] = new ObjectList(view_count);
                }

                data[i].add(labels[new_i]);
                // The values are copied in after the label, shifted by one position.
                ArrayAdapter.copy(view_data,
                        0,
                        data[i],
                        1,
                        view_data.size());
                if (exitFlag == 0)
                    continue;
            }
            // Without view labels each adapter is a clone of the view's values, so callers cannot
            // alter the cache.
            data[i] =
                    (ArrayAdapter) view_data.clone();
        }
        return data;
    }

    public Object[][] getDataArray() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.getDataArray(1, false, false);
    }

    /**
     * Uses the layout of getData with the same arguments and converts each adapter with
     * getObjectArray.
     */
    public Object[][] getDataArray(
            int orientation,
            boolean includeLabels,
            boolean includeObservationLabels) {

        TimeIQDataModel.this.refresh();
        if ((TimeIQDataModel.this.getTiqViewCount() == 0)
                || (TimeIQDataModel.this.getObservationCount() == 0)) {
            //model has no data!
            return (Object[][]) null;
        }

        ArrayAdapter[] data =
                TimeIQDataModel.this.getData(orientation, includeLabels, includeObservationLabels);
        Object[][] objects = new Object[data.length][];
        int i = 0;
        for (; i < data.length; ++i) {

            objects[i] = (Object[]) data[i].getObjectArray();
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }
        return objects;
    }

    public double[][] getDataArrayDouble() {

        TimeIQDataModel.this.refresh();
        return TimeIQDataModel.this.getDataArrayDouble(1);
    }

    /**
     * Uses the layout of getData without labels and converts each adapter with getDoubleArray.
     */
    public double[][] getDataArrayDouble(int orientation) {

        TimeIQDataModel.this.refresh();
        if ((TimeIQDataModel.this.getTiqViewCount() == 0)
                || (TimeIQDataModel.this.getObservationCount() == 0)) {
            //model has no data!
            return (double[][]) null;
        }

        ArrayAdapter[] data =
                TimeIQDataModel.this.getData(orientation, false, false);
        double[][] values = new double[data.length][];
        int i = 0;
        for (; i < data.length; ++i) {

            values[i] = data[i].getDoubleArray();
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }
        return values;
    }

    /**
     * Clones each view's observation list; refused for models without series, and null when there
     * are no views or no observations.
     */
    public ObservationList[] getDataObservationLists() {

        TimeIQDataModel.this.refresh();
        if ((TimeIQDataModel.this.getTiqViewCount() == 0)
                || (TimeIQDataModel.this.getObservationCount() == 0)) {
            //model has no data!
            return null;
        }
        if (!TimeIQDataModel.this.hasSeries()) {

            throw new UnsupportedOperationUchkException(this,
                    "DataModelMustContainSeries",
                    new Object[]{"getDataObservationLists"});
        }

        int view_count = TimeIQDataModel.this.getTiqViewCount();
        ObservationList[] obs_lists = new ObservationList[view_count];
        int i = 0;
        for (; i < view_count; ++i) {

            obs_lists[i] =
                    (ObservationList) TimeIQDataModel.this.getViewEntry(i).getObservations().clone();
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }
        return obs_lists;
    }

    /**
     * Both indexes are checked first, the observation index against the current observation count.
     */
    public Object getValue(int tiqViewIndex, int observationIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "tiqViewIndex");
        TimeIQDataModel.this.checkObservationIndex(observationIndex, "observationIndex");

        return TimeIQDataModel.this.getViewEntry(tiqViewIndex).getValues().get(observationIndex);
    }

    public byte getStatus(int tiqViewIndex, int observationIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "tiqViewIndex");
        TimeIQDataModel.this.checkObservationIndex(observationIndex, "observationIndex");

        return TimeIQDataModel.this.getViewEntry(tiqViewIndex).getValue(observationIndex).getStatus();
    }

    /**
     * Computed on the first request after a value change cleared it; missing results are turned
     * into numbers by valueAsDouble.
     */
    public double getMinValue() {

        TimeIQDataModel.this.refresh();
        if (TimeIQDataModel.this.minValue == null) {

            TimeIQDataModel.this.computeMinMax();
        }
        return TimeIQDataModel.this.valueAsDouble(TimeIQDataModel.this.minValue);
    }

    public double getMaxValue() {

        TimeIQDataModel.this.refresh();
        if (TimeIQDataModel.this.maxValue == null) {

            TimeIQDataModel.this.computeMinMax();
        }
        return TimeIQDataModel.this.valueAsDouble(TimeIQDataModel.this.maxValue);
    }

    /**
     * Uses the cache's own minimum and converts it the same way as getMinValue.
     */
    public double getMinTiqViewValue(int tiqViewIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");
        return TimeIQDataModel.this.valueAsDouble(TimeIQDataModel.this.getViewEntry(tiqViewIndex).getMinValue());
    }

    public double getMaxTiqViewValue(int tiqViewIndex) {

        TimeIQDataModel.this.refresh();
        TimeIQDataModel.this.checkViewIndex(tiqViewIndex, "index");
        return TimeIQDataModel.this.valueAsDouble(TimeIQDataModel.this.getViewEntry(tiqViewIndex).getMaxValue());
    }

    /**
     * Vector allows duplicates, so a listener registered twice is called twice per event.
     */
    public void addTimeIQDataModelChangeListener(TimeIQDataModelChangeListener listener) {

        TimeIQDataModel.this.checkNotNull(this, listener, "listener");
        TimeIQDataModel.this.listeners.addElement(listener);
    }

    /**
     * removeElement removes only the first occurrence of the listener.
     */
    public void removeTimeIQDataModelChangeListener(TimeIQDataModelChangeListener listener) {

        TimeIQDataModel.this.checkNotNull(this, listener, "listener");
        TimeIQDataModel.this.listeners.removeElement(listener);
    }

    /**
     * Delivers one event carrying all pending flags, only when changes are pending, updates are
     * not suspended and at least one listener exists.
     */
    public void notifyListeners() {

        boolean hasListeners =
                TimeIQDataModel.this.listeners.size() > 0;
        if (TimeIQDataModel.this.pendingChanges != 0
                && TimeIQDataModel.this.updateDepth == 0
                && hasListeners) {

            TimeIQDataModelChangeEvent e =
                    new TimeIQDataModelChangeEvent(this, TimeIQDataModel.this.pendingChanges);
            Vector listeners_copy = null;
            // The listener vector is cloned under the lock so that listeners may register or
            // unregister while the event is being delivered.
            synchronized (this) {
                listeners_copy =
                        (Vector) TimeIQDataModel.this.listeners.clone();
            }

            // iterate over the copy so listeners may (un)register during notification
            int i = 0;
            for (; i < listeners_copy.size(); ++i) {
                ((TimeIQDataModelChangeListener) listeners_copy.elementAt(i))
                        .timeIQDataModelChanged(e);
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
            }
        }
        // Changes are discarded when nobody listens, and kept while updates are suspended so that
        // they arrive with the next delivery.
        if (!hasListeners || TimeIQDataModel.this.updateDepth == 0) {
            TimeIQDataModel.this.pendingChanges = 0;
        }
    }

    /**
     * Each call must be paired with resumeUpdates; the derived state is still recomputed during
     * suspension, only delivery waits.
     */
    public void suspendUpdates() {

        TimeIQDataModel.this.updateDepth += 1;
    }

    /**
     * Extra resumes are harmless because the depth never drops below zero; each resume that
     * reaches zero attempts a delivery.
     */
    public void resumeUpdates() {

        if (TimeIQDataModel.this.updateDepth > 0)
            TimeIQDataModel.this.updateDepth -= 1;
        if (TimeIQDataModel.this.updateDepth == 0) {
            TimeIQDataModel.this.notifyListeners();
        }
    }

    /**
     * Ends every nested suspension at once and attempts a delivery.
     */
    public void resumeAllUpdates() {

        TimeIQDataModel.this.updateDepth = 0;
        TimeIQDataModel.this.notifyListeners();
    }

    private TimeIQViewCache getViewEntry(int i) {

        return (TimeIQViewCache) TimeIQDataModel.this.views.get(i);
    }

    /**
     * Called at the start of getters, so a getter can fire a change event when it discovers an
     * edit made to an underlying view.
     */
    boolean refresh() {

        return TimeIQDataModel.this.refreshIfChanged(true);
    }

    /**
     * Returns whether any view or the label series changed since the last check; each cache's
     * updateViewVersion reports a change of its view's version number.
     */
    boolean refreshIfChanged(boolean notifyListeners) {

        boolean updated = false;

        int size = TimeIQDataModel.this.views.size();
        int i = 0;
        for (; i < size; ++i) {

            TimeIQViewCache cache =
                    TimeIQDataModel.this.getViewEntry(i);

            if (cache.updateViewVersion())
                updated = true;
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }

        if (TimeIQDataModel.this.observationLabelSeries != null
                && TimeIQDataModel.this.observationLabelSeries.getVersionNumber() != TimeIQDataModel.this.seriesVersion) {

            updated = true;
            TimeIQDataModel.this.seriesVersion =
                    TimeIQDataModel.this.observationLabelSeries.getVersionNumber();
            // A changed label series only invalidates the labels; the caller's flag then rebuilds
            // everything else.
            TimeIQDataModel.this.observationLabelCache =
                    null;
        }

        // markChanged with flag 1 rebuilds the calendars and range and may notify; applyChanges
        // passes false and adds flag 1 to its own flags instead.
        if (updated && notifyListeners)
            TimeIQDataModel.this.markChanged(1);

        return updated;
    }

    /**
     * Each call replaces any earlier tracker, so the tracker holds only the current update.
     */
    void beginUpdate() {

        TimeIQDataModel.this.updateTracker = new ModelChangeTracker(this);

    }

    /**
     * Used by setters after their mutation; applyChanges with true may notify listeners, subject
     * to autoNotify.
     */
    void markChanged(int flags) {

        TimeIQDataModel.this.applyChanges(flags, true);
    }

    /**
     * Shared by setters, refresh, the copy constructor and readObject. Works even without a prior
     * beginUpdate, and flag 1 is added whenever any view was edited outside the model.
     */
    void applyChanges(int flags, boolean firePropertyChange) {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        CompilerHack:
        {
            if (TimeIQDataModel.this.updateTracker == null)
                TimeIQDataModel.this.beginUpdate();

            // Views edited outside the model are folded in as a view-set change, so calendars are
            // rebuilt for them too.
            if (TimeIQDataModel.this.refreshIfChanged(false))
                flags |= 1;

            TimeIQDataModel.this.updateTracker.addFlags(flags);

            try {
                // Flags 1, 2 and 8 need the calendars rebuilt, and recomputeCalendars ends with
                // recomputeRange, so a range change alone (flag 4) only reruns the range.
                if (((flags & 1) != 0)
                        || ((flags & 2) != 0)
                        || ((flags & 8) != 0)) {
                    TimeIQDataModel.this.recomputeCalendars(TimeIQDataModel.this.updateTracker);
                    if (exitFlag == 0)
                        break CompilerHack;
                }
                if ((flags & 4) != 0)
                    TimeIQDataModel.this.recomputeRange();
            } catch (TiqCheckedException e) {

                // Checked calendar errors are rethrown unchecked so that setters need not declare
                // them.
                Object[] params = {e.toString()};
                throw new InternalErrorUchkException(this,
                        "UnexpectedException", params);
            }
        }
        // The tracker's computed flags, not the raw flags passed in, drive invalidation and what
        // listeners receive.
        int computed_flags = TimeIQDataModel.this.updateTracker.computeFlags();

        TimeIQDataModel.this.updateTracker = null;

        // Flag 16 marks a value change, so the cached minimum and maximum are dropped and
        // recomputed on next request.
        if ((computed_flags & 16) != 0) {

            TimeIQDataModel.this.minValue = null;
            TimeIQDataModel.this.maxValue = null;
        }

        // Each cache decides from the flags which of its own derived data to drop.
        int i = 0;
        for (; i < TimeIQDataModel.this.views.size(); ++i) {

            ((TimeIQViewCache) TimeIQDataModel.this.views.get(i)).invalidate(computed_flags);
            if (exitFlag != 0)
                break;
        }

        TimeIQDataModel.this.pendingChanges |= computed_flags;

        if (TimeIQDataModel.this.autoNotify && firePropertyChange)
            TimeIQDataModel.this.notifyListeners();

    }

    /**
     * Two passes over the views: the first classifies them and finds the shortest and longest date
     * calendars on the raw calendars; the second combines the scaled views into one calendar and
     * basis. It ends by checking the label series and recomputing the range.
     */
    private void recomputeCalendars(ModelChangeTracker updateTracker)

            throws TiqCheckedException {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        CompilerHack:
        {
            TimeIQDataModel.this.calendar = null;
            TimeIQDataModel.this.shortestCalendar = null;
            TimeIQDataModel.this.longestCalendar = null;
            TimeIQDataModel.this.basis = null;
            TimeIQDataModel.this.indexRange = null;
            TimeIQDataModel.this.observationLabelCache = null;
            // Cleared here so the next getTimeScaling builds from the shortest or longest calendar
            // found below.
            TimeIQDataModel.this.timeScalingCache = null;

            TimeIQDataModel.this.hasScalarValues = false;

            boolean hasSeries = false;
            boolean hasDates = false;

            int i = 0;
            for (; i < TimeIQDataModel.this.views.size(); ++i) {

                TiqView tiqView = TimeIQDataModel.this.getViewEntry(i).getView();
                ViewChecked:
                {
                    // Only date calendars compete for shortest and longest; case series set
                    // neither until the all-case branch below.
                    if (tiqView.isSeries()) {

                        hasSeries = true;
                        RegularCalendar calendar = tiqView.getCalendar();
                        TiqFrequency freq = calendar.getFrequency();
                        if (freq.isDate()) {

                            hasDates = true;

                            double seriesPeriodLength =
                                    calendar.getPeriodLength();
                            ShortestChecked:
                            {
                                if (TimeIQDataModel.this.shortestCalendar == null) {

                                    TimeIQDataModel.this.shortestCalendar = calendar;
                                    if (exitFlag == 0)
                                        break ShortestChecked;
                                }
                                // Strict comparisons keep the first calendar found among equal
                                // period lengths.
                                if (seriesPeriodLength < TimeIQDataModel.this.shortestCalendar.getPeriodLength()) {

                                    TimeIQDataModel.this.shortestCalendar =
                                            calendar;

                                }
                            }
                            if (TimeIQDataModel.this.longestCalendar == null) {

                                TimeIQDataModel.this.longestCalendar = calendar;
                                if (exitFlag == 0)
                                    break ViewChecked;
                            }
                            if (seriesPeriodLength > TimeIQDataModel.this.longestCalendar.getPeriodLength()) {

                                TimeIQDataModel.this.longestCalendar = calendar;
                                if (exitFlag != 0)
                                    TimeIQDataModel.this.hasScalarValues = true;

                            }
                        }
                    } else {

                        // Any non-series view counts as a scalar, whatever the scalar treatment.
                        TimeIQDataModel.this.hasScalarValues = true;
                    }
                }
                if (exitFlag != 0)
                    break;
            }

            // With no series the model stays without calendar and range, returning before the
            // label series check and range computation; scalars alone then give one observation.
            if (!hasSeries) {

                return;
            }
            // Only case-indexed series: the calendar is RegularCalendar.CASE and there is no
            // basis, so the scaled-view pass is skipped.
            if (!hasDates) {

                TimeIQDataModel.this.calendar = RegularCalendar.CASE;
                TimeIQDataModel.this.shortestCalendar =
                        TimeIQDataModel.this.calendar;
                TimeIQDataModel.this.longestCalendar =
                        TimeIQDataModel.this.calendar;
                TimeIQDataModel.this.basis = null;
                if (exitFlag == 0)
                    break CompilerHack;
            }

            // When the tracker reports a time scaling change, every cache is invalidated with flag
            // 8 before the scaled views are read below.
            int computed_flags = updateTracker.computeFlags();
            if ((computed_flags & 8) != 0) {

                int j = 0;
                do {
                    if (j >= TimeIQDataModel.this.views.size())
                        break;

                    ((TimeIQViewCache) TimeIQDataModel.this.views.get(j)).invalidate(8);
                    ++j;
                } while (exitFlag == 0);

            }

            RegularCalendar cal =
                    null;
            RegularCalendar basis = null;
            {
                int j = 0;
                for (; j < TimeIQDataModel.this.views.size(); ++j) {

                    TiqView scaledView =
                            ((TimeIQViewCache) TimeIQDataModel.this.views.get(j)).getScaledView();

                    if (scaledView.isSeries()) {

                        RegularCalendar scaled_calendar =
                                scaledView.getCalendar();

                        RegularCalendar scaled_basis =
                                scaledView.getBasis();

                        // A scaled view without its own basis contributes the basis derived from
                        // its calendar.
                        if (scaled_basis == null)
                            scaled_basis = scaled_calendar.toBasis();
                        if (cal == null) {

                            cal = scaled_calendar;
                            basis = scaled_basis;
                            if (exitFlag == 0)
                                continue;

                        }

                        // Example: a monthly and a quarterly series combine into their common
                        // refinement, and each further series refines the result again.
                        cal = RegularCalendar.commonRefinement(cal, scaled_calendar, true);
                        basis = RegularCalendar.conformBasis(basis, scaled_basis);
                    }
                    if (exitFlag != 0)
                        break;
                }
            }

            // A common calendar with gaps is refined with itself before the basis is applied.
            if (cal.hasGaps()) {

                cal = RegularCalendar.commonRefinement(cal, cal, true);
            }
            // An explicit basisCalendar wins over the basis conformed from the series.
            if (TimeIQDataModel.this.basisCalendar == null) {

                TimeIQDataModel.this.basis = basis;
            } else
                TimeIQDataModel.this.basis = TimeIQDataModel.this.basisCalendar;
            TimeIQDataModel.this.calendar = cal.applyBasis(TimeIQDataModel.this.basis);

        }
        // Runs for date and case models alike; a label series whose calendar no longer conforms is
        // dropped silently rather than raising an error.
        if (TimeIQDataModel.this.observationLabelSeries != null) {
            RegularCalendar
                    cal =
                    RegularCalendar.conformCalendars(TimeIQDataModel.this.calendar, TimeIQDataModel.this.observationLabelSeries.getCalendar(), true);

            if (cal == null) {

                TimeIQDataModel.this.observationLabelSeries = null;
            }
        }
        TimeIQDataModel.this.recomputeRange();
    }

    /**
     * Builds indexRange on the combined calendar from the explicit ends; an unset end is derived
     * from the scaled series according to rangeType, and the range is built only when both ends
     * end up defined.
     */
    private void recomputeRange() throws TiqCheckedException {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        {
            TimeIQDataModel.this.indexRange = null;
            TimeIQDataModel.this.observationLabelCache = null;

            // Without a calendar there are no series, so no range; getObservationCount then relies
            // on the scalar check.
            if (TimeIQDataModel.this.calendar == null) {

                return;

            }

            long range_start = TimeIQDataModel.this.firstIndex;
            long range_end = TimeIQDataModel.this.lastIndex;
            // When both ends are set the series are not scanned and the range is built from them
            // directly.
            if ((range_start == Long.MIN_VALUE)
                    || (range_end == Long.MIN_VALUE)) {

                // keep track of the widest range of all of the series

                boolean started_before = false;

                long series_start =
                        -9223372036854775807L;
                long intersection_start =
                        -9223372036854775807L;
                long intersection_end =
                        -9223372036854775807L;
                long series_end =
                        -9223372036854775807L;
                long common_start =
                        -9223372036854775807L;
                long common_end =
                        -9223372036854775807L;

                int i = 0;
                for (; i < TimeIQDataModel.this.views.size(); ++i) {

                    TiqView tiqView =
                            TimeIQDataModel.this.getViewEntry(i).getScaledView();

                    if (tiqView.isSeries()) {

                        long view_start =
                                tiqView.getMinIndex();

                        long view_end =
                                tiqView.getMaxIndex();

                        // A series with an undefined start is left out of the union and
                        // intersection, and under range type 1 makes both ends undefined.
                        if (view_start == -9223372036854775807L) {

                            started_before = true;
                            if (exitFlag == 0)
                                continue;
                        }

                        RegularCalendar view_calendar =
                                tiqView.getCalendar();

                        // Adjustment only applies when the model calendar is finer than the
                        // view's, so that one view period spans several model periods.
                        if (TimeIQDataModel.this.calendar.getPeriodLength() < view_calendar.getPeriodLength()) {
                            switch (TimeIQDataModel.this.getViewEntry(i).computePlacement()) {
                                // Placement 2 moves each end to the middle model period of its
                                // view period. Example: if 6 model periods lie between the period
                                // holding the view period's start and the one holding its end, the
                                // end moves 3 periods later; integer division turns 5 into 2.
                                case 2: {
                                    // use center periods

                                    long first_target_period =
                                            TimeIQDataModel.this.calendar.startsBefore(view_start);
                                    long first_source_period =
                                            TimeIQDataModel.this.calendar.startsBefore(view_calendar.endOfPeriod(view_start));

                                    long last_target_period =
                                            TimeIQDataModel.this.calendar.startsBefore(view_end);
                                    long last_source_period =
                                            TimeIQDataModel.this.calendar.startsBefore(view_calendar.endOfPeriod(view_end));

                                    long first_offset =
                                            (TimeIQDataModel.this.calendar.periodsBetween(first_target_period, first_source_period)) / 2;
                                    view_start = TimeIQDataModel.this.calendar.periodsFrom(first_target_period, first_offset);

                                    long last_offset =
                                            (TimeIQDataModel.this.calendar.periodsBetween(last_target_period, last_source_period)) / 2;
                                    view_end = TimeIQDataModel.this.calendar.periodsFrom(last_target_period, last_offset);
                                    if (exitFlag == 0)
                                        break;
                                }
                                // Placement 3 moves each end to the last model period that starts
                                // strictly before the end of its view period; other codes keep the
                                // first model period.
                                case 3:
                                    // use last period

                                    view_start = TimeIQDataModel.this.calendar.startsStrictlyBefore(view_calendar.endOfPeriod(view_start));

                                    view_end = TimeIQDataModel.this.calendar.startsStrictlyBefore(view_calendar.endOfPeriod(view_end));
                                    break;
                                default:
                                    ;
                            }
                        }
                        // The first scanned series seeds the union and the intersection; later
                        // ones widen the union and narrow the intersection.
                        RangeUpdated:
                        {
                            if (series_start == -9223372036854775807L) {

                                series_start =
                                        view_start;
                                intersection_start =
                                        view_start;
                                intersection_end =
                                        view_end;
                                series_end =
                                        view_end;
                                if (exitFlag == 0)
                                    break RangeUpdated;
                            }

                            series_start = Math.min(view_start, series_start);
                            intersection_start = Math.max(view_start, intersection_start);
                            intersection_end = Math.min(view_end, intersection_end);
                            series_end = Math.max(view_end, series_end);
                        }

                        // Only series with no values beyond an end bound that end. Example: A over
                        // [5, 20] with nothing before 5 and B over [10, 30] with more values
                        // before 10 give common_start 5 while the intersection starts at 10.
                        if (!tiqView.hasMoreValues(WhichEnd.START)) {

                            if (common_start == -9223372036854775807L) {

                                common_start =
                                        view_start;
                                if (exitFlag != 0)
                                    common_start =
                                            Math.max(view_start, common_start);

                            } else

                                common_start =
                                        Math.max(view_start, common_start);
                        }
                        if (!tiqView.hasMoreValues(WhichEnd.END)) {

                            if (common_end == -9223372036854775807L) {

                                common_end =
                                        view_end;
                                if (exitFlag != 0)
                                    common_end =
                                            Math.min(view_end, common_end);

                            } else

                                common_end =
                                        Math.min(view_end, common_end);
                        }
                    }
                    if (exitFlag != 0)
                        break;
                }

                // Unknown range types leave unset ends undefined, so no range is built.
                switch (TimeIQDataModel.this.getRangeType()) {
                    // Type 0 fills each unset end from the union, so the range covers every
                    // series.
                    case 0:
                        if (range_start == Long.MIN_VALUE) {

                            range_start = series_start;
                        }
                        if (range_end == Long.MIN_VALUE) {

                            range_end = series_end;
                            if (exitFlag == 0)
                                break;
                        } else
                            break;
                    // Type 1 prefers the ends of series that are bounded there and falls back to
                    // the intersection; an undefined series start makes both ends undefined.
                    case 1:

                        if (range_start == Long.MIN_VALUE) {

                            StartChosen:
                            {
                                if (started_before) {

                                    range_start = -9223372036854775807L;
                                    if (exitFlag == 0)
                                        break StartChosen;
                                }
                                if (common_start == -9223372036854775807L) {

                                    range_start = intersection_start;
                                    if (exitFlag != 0)
                                        range_start = common_start;
                                } else
                                    range_start = common_start;
                            }
                        }
                        if (range_end == Long.MIN_VALUE) {

                            EndChosen:
                            {
                                if (started_before) {

                                    range_end = -9223372036854775807L;
                                    if (exitFlag == 0)
                                        break EndChosen;
                                }
                                if (common_end == -9223372036854775807L) {

                                    range_end = intersection_end;
                                    if (exitFlag != 0)
                                        range_end = common_end;
                                } else
                                    range_end = common_end;
                            }
                        }
                        // An empty overlap, start after end, drops the range; getObservationCount
                        // then reports 0 or 1.
                        if (range_start != -9223372036854775807L
                                && range_end != -9223372036854775807L
                                && range_start > range_end) {

                            range_start = -9223372036854775807L;
                        }
                }

            }

            // Example: explicit firstIndex 10 with lastIndex unset under type 0 and series ending
            // at 40 gives a range from 10 to 40.
            if (range_start != -9223372036854775807L
                    && range_end != -9223372036854775807L) {

                TimeIQDataModel.this.indexRange = new IndexValueRange(TimeIQDataModel.this.calendar, range_start, range_end);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for negative indexes and those at or above the view count.
     */
    void checkViewIndex(int viewIndex, String param) {

        int tiqview_count =
                TimeIQDataModel.this.getTiqViewCount();
        if (!(viewIndex >= 0 && viewIndex < tiqview_count)) {

            throw new IndexOutOfBoundsException(
                    "Argument '" + param + "' is out of bounds.");
        }
    }

    /**
     * Bounds come from getObservationCount, so with no range and scalars present only index 0 is
     * valid.
     */
    void checkObservationIndex(int observationIndex, String param) {

        int observation_count =
                TimeIQDataModel.this.getObservationCount();
        if (!(observationIndex >= 0 && observationIndex < observation_count)) {

            throw new IndexOutOfBoundsException(
                    "Argument '" + param + "' is out of bounds.");
        }
    }

    /**
     * Refuses sets that mix date-indexed and case-indexed series, in either order, and any
     * non-series view under scalar treatment 4; a null array passes.
     */
    void validateViews(TiqView[] tiqViews) throws FunctorConsistencyChkException {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        {
            if (tiqViews == null) {

                return;
            }

            boolean dates = false;
            boolean cases = false;

            int i = 0;
            for (; i < tiqViews.length; ++i) {

                CompilerHack:
                {

                    // A series never reaches the scalar check below, and a frequency that is
                    // neither date nor case sets neither flag.
                    if (tiqViews[i].getTiqClass().isSeries()) {

                        TiqFrequency freq = tiqViews[i].getCalendar().getFrequency();
                        if ((freq.isDate() && cases)
                                || (freq.isCase() && dates)) {

                            throw
                                    new IllegalArgumentUchkException(this, "DataModelMixedIndex", null);
                        }
                        if (freq.isDate()) {

                            dates = true;
                            if (exitFlag == 0)
                                break CompilerHack;
                        }
                        if (!freq.isCase())
                            break CompilerHack;

                        cases = true;
                        if (exitFlag == 0)
                            break CompilerHack;

                    }
                    // Reached only by non-series views.
                    if (TimeIQDataModel.this.scalarTreatment == 4) {

                        throw
                                new IllegalArgumentUchkException(this, "DataModelScalarError", null);
                    }
                }
                if (exitFlag != 0)
                    break;
            }
        }
    }

    /**
     * Reports the parameter name in an IllegalArgumentUchkException with the key "Null".
     */
    static void checkNotNull(Object source, Object param, String name) {

        if (param == null) {

            Object[] params = {name};
            throw
                    new IllegalArgumentUchkException(source, "Null", params);
        }
    }

    /**
     * Null, empty and null-entry arrays are refused with distinct keys, the last one naming the
     * index of the first null entry.
     */
    static void checkNotEmptyArray(Object source, Object[] param, String name) {

        if (param == null) {

            Object[] params = {name};
            throw
                    new IllegalArgumentUchkException(source, "Null", params);
        }

        if (param.length == 0) {

            Object[] params = {name};
            throw
                    new IllegalArgumentUchkException(source, "EmptyArray", params);
        }

        int i = 0;
        for (; i < param.length; ++i) {

            if (param[i] == null) {

                Object[]
                        params = {name, String.valueOf(i)};

                throw
                        new IllegalArgumentUchkException(source, "NullEntry", params);
            }
            if (TimeIQDataModel.suppressLoopExit != 0)
                break;
        }
    }

    /**
     * Only orientations 1 and 2 pass; anything else is refused with the name and the rejected
     * value.
     */
    static void checkOrientation(Object source, int
            orientation, String
                                         name) {

        switch (orientation) {
            case 1:
            case 2:
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
                return;
            default:
                break;
        }

        Object[] params = {name, String.valueOf(orientation)};

        throw
                new IllegalArgumentUchkException(source, "InvalidValue", params);
    }

    /**
     * Accepts placement codes 0 through 3; the reset value -1 used by the placement setters is not
     * accepted here.
     */
    static void checkPlacement(Object source, int placement, String name) {

        switch (placement) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
                return;
            default:
                break;
        }

        Object[] params = {name, String.valueOf(placement)};

        throw
                new IllegalArgumentUchkException(source, "InvalidValue", params);
    }

    /**
     * Accepts range types 0 and 1.
     */
    static void checkRangeType(Object source, int type, String name) {

        switch (type) {
            case 0:
            case 1:
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
                return;
            default:
                break;
        }

        Object[] params = {name, String.valueOf(type)};

        throw
                new IllegalArgumentUchkException(source, "InvalidValue", params);
    }

    /**
     * A null type passes this check; only numeric types other than DOUBLE are refused.
     */
    static void checkDataType(Object source, TiqType type, String name) {

        if (type != null
                && type.isNumeric()
                && type != TiqType.DOUBLE) {

            Object[] params = {name, type.toString()};
            throw
                    new IllegalArgumentUchkException(source, "InvalidValue", params);
        }
    }

    /**
     * Accepts time scaling types 0, 1 and 2, the cases handled in getTimeScaling.
     */
    static void checkTimeScalingType(Object source, int type, String name) {

        switch (type) {
            case 0:
            case 1:
            case 2:
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
                return;
            default:
                break;
        }

        Object[] params = {name, String.valueOf(type)};
        throw
                new IllegalArgumentUchkException(source, "InvalidValue", params);
    }

    /**
     * Accepts treatments 1 to 4; 0 is refused.
     */
    static void checkScalarTreatment(Object source, int treatment, String name) {

        switch (treatment) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (TimeIQDataModel.suppressLoopExit != 0)
                    break;
                return;
            default:
                break;
        }

        Object[] params = {name, String.valueOf(treatment)};
        throw
                new IllegalArgumentUchkException(source, "InvalidValue", params);
    }

    /**
     * Only Long.MIN_VALUE + 1 is refused; Long.MIN_VALUE passes and means unset in recomputeRange.
     */
    static void checkIndexDefined(Object source, long index, String name) {

        if (index == -9223372036854775807L) {

            Object[]
                    params = {name, "INDEX_UNDEFINED"};

            throw
                    new IllegalArgumentUchkException(source, "InvalidValue", params);
        }
    }

    /**
     * A non-missing numeric value converts directly; otherwise the DOUBLE missing value registered
     * for the value's status is used when it is a Number, and NaN otherwise.
     */
    private double valueAsDouble(TiqValue value) {

        double d = Double.NaN;
        if ((value.getTiqType().isNumeric())
                && !value.isMissing()) {

            d = value.getDoubleValue();
            if (TimeIQDataModel.suppressLoopExit == 0)
                return d;

        }
        Object obj = TimeIQDataModel.this.missingValues.get(TiqType.DOUBLE, value.getStatus());
        if (obj instanceof Number) {

            d = ((Number) obj).doubleValue();
        }
        return d;
    }

    /**
     * Starts from DOUBLE default values with status -32, and each view's non-missing minimum or
     * maximum replaces the running value when the running value is missing or is beaten.
     */
    private void computeMinMax() {

        int exitFlag = TimeIQDataModel.suppressLoopExit;
        TimeIQDataModel.this.minValue = new TiqValue(TiqType.DOUBLE.defaultValue(),

                (byte) -32);
        TimeIQDataModel.this.maxValue = new TiqValue(TiqType.DOUBLE.defaultValue(),

                (byte) -32);

        int tiqview_count =
                TimeIQDataModel.this.getTiqViewCount();
        int i = 0;
        for (; i < tiqview_count; ++i) {

            TiqValue value =
                    TimeIQDataModel.this.getViewEntry(i).getMinValue();
            // Example: view minimums 4.0, missing and 2.5 give 2.5; the missing one is skipped.
            if (!value.isMissing()) {
                if (!TimeIQDataModel.this.minValue.isMissing()) {
                    if (value.getDoubleValue() < TimeIQDataModel.this.minValue.getDoubleValue()) {
                        TimeIQDataModel.this.minValue = value;
                        if (exitFlag != 0)
                            TimeIQDataModel.this.minValue = value;
                    }
                } else
                    TimeIQDataModel.this.minValue = value;
            }

            TiqValue maxCandidate = TimeIQDataModel.this.getViewEntry(i).getMaxValue();
            if (!maxCandidate.isMissing()) {
                if (!TimeIQDataModel.this.maxValue.isMissing()) {
                    if (maxCandidate.getDoubleValue() > TimeIQDataModel.this.maxValue.getDoubleValue()) {

                        TimeIQDataModel.this.maxValue = maxCandidate;
                        if (exitFlag != 0)
                            TimeIQDataModel.this.maxValue = maxCandidate;

                    }

                } else

                    TimeIQDataModel.this.maxValue = maxCandidate;
            }
            if (exitFlag != 0)
                break;
        }
    }

    /**
     * With no observations the cache stays null. A model without a range has one label: the first
     * explicit label, or "". For series the order of precedence is explicit label, then label
     * series value, then the index formatted with getObservationLabelFormat.
     */
    private void computeObservationLabels() {

        // Only fills an empty cache, and leaves it null when there are no observations.
        int exitFlag = TimeIQDataModel.suppressLoopExit;
        {
            int observation_count =
                    TimeIQDataModel.this.getObservationCount();
            if (TimeIQDataModel.this.observationLabelCache == null
                    && observation_count != 0) {
                if (TimeIQDataModel.this.indexRange == null) {

                    TimeIQDataModel.this.observationLabelCache = new String[1];

                    if (TimeIQDataModel.this.observationLabels != null
                            && TimeIQDataModel.this.observationLabels.length > 0) {

                        TimeIQDataModel.this.observationLabelCache[0] =
                                TimeIQDataModel.this.observationLabels[0];
                        if (exitFlag == 0)
                            return;
                    }

                    TimeIQDataModel.this.observationLabelCache[0] = "";
                    return;

                }


                ObservationList
                        label_overrides = null;
                // The label series is read over the model's first to last index, so its element i
                // lines up with observation i.
                if (TimeIQDataModel.this.observationLabelSeries != null) {
                    try {
                        label_overrides = TimeIQDataModel.this.observationLabelSeries.getObservations(TimeIQDataModel.this.getFirstIndex(), TimeIQDataModel.this.getLastIndex());
                    } catch (FunctorConsistencyChkException e) {
                        // The label series was checked when it was set, so a consistency error
                        // here is rethrown as an internal error.
                        Object[] params = {e.toString()};

                        throw
                                new InternalErrorUchkException(this, "UnexpectedException", params);
                    }
                }
                Format format = TimeIQDataModel.this.getObservationLabelFormat();

                TimeIQDataModel.this.observationLabelCache = new String[observation_count];

                int i = 0;
                for (; i < observation_count; ++i) {

                    String
                            label = null;
                    // Example: explicit labels {"A", null} over 3 observations give "A", then the
                    // label series value or the formatted index for positions 1 and 2.
                    if (TimeIQDataModel.this.observationLabels != null && TimeIQDataModel.this.observationLabels.length > i) {

                        label = TimeIQDataModel.this.observationLabels[i];
                    }
                    if (label == null && label_overrides != null) {

                        label = label_overrides.getTiqValue(i).toString();

                    }
                    if (label == null) {

                        label = DateHelper.indexToString(TimeIQDataModel.this.indexRange.getLong(i), format);
                    }
                    TimeIQDataModel.this.observationLabelCache[i] =
                            label;
                    if (exitFlag != 0)
                        break;
                }
            }
        }
    }

    /**
     * Returns the adapter itself when it already holds values usable as the requested class, and
     * otherwise a copy in a fitting list. Example: a numeric list that is not a DoubleList
     * requested as Integer.class is copied into a new DoubleList.
     */
    static ArrayAdapter adaptToClass(ArrayAdapter adapter, Class cls) {
        boolean isNumeric = adapter.getTiqType().isNumeric();
        // The Class objects are loaded on first use and cached in the static fields below.
        boolean isNumber = (TimeIQDataModel.numberClass == null ? (TimeIQDataModel.numberClass = TimeIQDataModel.loadClass("java.lang.Number")) : TimeIQDataModel.numberClass).
                isAssignableFrom(cls);
        // An ObjectList serves any class and is returned unchanged.
        if (adapter instanceof ObjectList) {

            return adapter;
        }
        if (adapter instanceof DoubleList
                && isNumber) {

            return adapter;
        }
        if (isNumeric && isNumber) {

            DoubleList new_adapter = new DoubleList(adapter.capacity());
            ArrayAdapter.copy(adapter,
                    0,
                    new_adapter,
                    0,
                    adapter.size());

            return new_adapter;
        }
        if (adapter instanceof BooleanList
                && cls == (TimeIQDataModel.booleanClass == null ? (TimeIQDataModel.booleanClass = TimeIQDataModel.loadClass("java.lang.Boolean")) : TimeIQDataModel.booleanClass)) {

            return adapter;
        }
        if (adapter instanceof DateList
                && cls == (TimeIQDataModel.longClass == null ? (TimeIQDataModel.longClass = TimeIQDataModel.loadClass("java.lang.Long")) : TimeIQDataModel.longClass)) {

            return adapter;
        }
        if (adapter instanceof DateList
                && cls == (TimeIQDataModel.tiqDateClass == null ? (TimeIQDataModel.tiqDateClass = TimeIQDataModel.loadClass("com.telsalio.timeiq.dates.TiqDate")) : TimeIQDataModel.tiqDateClass)) {

            return adapter;
        }
        if (adapter instanceof StringList
                && cls == (TimeIQDataModel.stringClass == null ? (TimeIQDataModel.stringClass = TimeIQDataModel.loadClass("java.lang.String")) : TimeIQDataModel.stringClass)) {

            return adapter;
        }
        // Anything not matched above is copied into an ObjectList sized to the adapter's capacity.
        ArrayAdapter ret = new ObjectList(adapter.capacity());
        ArrayAdapter.copy(adapter,
                0,
                ret,
                0,
                adapter.size());
        return ret;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, an Error, so callers need no checked
     * exception handling.
     */
    static Class loadClass(String classname) {

        Class cls = null;
        try {
            cls = Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw
                    new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }

    /**
     * Caches for adaptToClass, filled on first use.
     */
    static Class numberClass = null;
    static Class booleanClass = null;
    static Class longClass = null;
    static Class tiqDateClass = null;
    static Class stringClass = null;
    /**
     * The loops and early exits in this class test this value, directly or through a local copy
     * taken on entry; at zero the loops run to completion and the early returns and breaks are
     * taken.
     */
    public static int suppressLoopExit = 0;
    /**
     * Read by the helper classes of this package. At zero their loops run to completion and their
     * early returns and breaks are taken, as their comments describe.
     */
    static final int controlFlag = 0;
}
