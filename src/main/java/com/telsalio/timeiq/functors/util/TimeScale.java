/*
 * Re-expresses a source series, read through xTiqView on xCalendar, on another regular calendar,
 * as a unary functor whose settings sit in a serialized TimeScaling. checkInfoConsistent must run
 * before any Impl method: it resolves the active scaling into transient caches (result calendar,
 * technique, observed type, basis, discrete grouping flags, result type) that every later step
 * reads, and each setter calls resetChecked because those caches came from the old settings.
 * getMinIndexImpl and getMaxIndexImpl turn the source's index bounds into result bounds per
 * technique. getObservationsImpl fetches source observations and hands them to the conform,
 * spline, constant or discrete grouping builder, each returning values plus status bytes, with
 * status -8 where no source data is found.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.DiscreteGrouping;
import com.telsalio.timeiq.DiscreteTieBreaker;
import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqTechnique;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.ObjectList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.PrimitiveIterator;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractUnaryFunctor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;

/**
 * Only timeScaling is written by Java serialization; every transient field below is a cache that
 * checkInfoConsistent fills again, so none of them is meaningful before that check has run on an
 * instance.
 */
public class TimeScale extends AbstractUnaryFunctor
        implements Cloneable, Serializable {
    /**
     * This is used to verify that later versions of the classes are compatable
     * with older Java Serialization output. Never change it.
     */
    static final long serialVersionUID = 2L;

    /**
     * Holds every user setting; each constructor creates or copies one and points it back at this
     * functor with setFunctor, and all the getters and setters below delegate to it.
     */
    private TimeScaling timeScaling;

    /*
     * The following unserialized member variables are for caches
     */
    private transient TimeScaling activeScaling;
    /**
     * Observed type in force for this view: the configured default when forcing is on, otherwise
     * the source view's own type with the default as fallback. It decides edge copying versus
     * combining in every builder.
     */
    private transient TiqObserved observed = TiqObserved.UNDEFINED;
    /**
     * Copied from the active scaling, but it can be lowered to CONSTANT twice: at check time for
     * spline fits over HIGH, LOW or non-numeric data, and in getObservationsImpl when a spline fit
     * fails, which then holds until the next check.
     */
    private transient TiqTechnique technique = TiqTechnique.UNDEFINED;
    /**
     * Result calendar from the active scaling; checkInfoConsistent throws before any use if it is
     * null, and getCalendarImpl returns it as is.
     */
    private transient RegularCalendar calendar;
    /**
     * When true, source values with a missing status other than -8 are skipped while combining or
     * searching for an edge value; when false, such a status is carried into the result period
     * instead.
     */
    private transient boolean ignore;
    /**
     * Calendar used to measure time between indexes with millisBetween: the source view's basis
     * when it has gaps, otherwise the source calendar's own basis. A zero measure marks a stretch
     * with no basis time, which alignment and the builders step over.
     */
    private transient RegularCalendar basis;

    /**
     * Discrete options, read from the active scaling only when the technique is DISCRETE, so for
     * other techniques they keep values from construction or an earlier check. maxOverlap selects
     * the largest-overlap grouping, and discreteUseBasis makes alignment and range cursors measure
     * with basis instead of RegularCalendar.DAILY.
     */
    private transient boolean discreteFill = false;
    private transient boolean discreteUseBasis = false;
    private transient boolean maxOverlap = false;
    /**
     * Decides which side wins in discrete grouping: with maxOverlap it comes from the tie breaker,
     * otherwise it is true only for the CONTAINS_END grouping. Starts true until a DISCRETE check
     * sets it.
     */
    private transient boolean containsEnd = true;

    /**
     * Spline dump target, opened in checkInfoConsistent from the scaling's dump file name and
     * passed to BandMatrix and PeriodRegression; null until a dump file name is given and the file
     * opens.
     */
    private transient PrintWriter dumpWriter = null;

    /**
     * Set by getObservationsImpl and read by extendObservations: true when that end of the
     * requested range was open (Long.MIN_VALUE passed) or a full spline was asked for, so the fit
     * reaches the source's first or last index instead of a window around the range.
     */
    private transient boolean useMinIndex = false;
    private transient boolean useMaxIndex = false;

    // Number of extra source periods read on each side for a spline fit
    private static int splineWindow = 15;

    /**
     * Copied into a local at the top of most methods. At its default of 0 the loops run to
     * completion and the labelled breaks take the paths described in these comments; any other
     * value sends many steps down other branches.
     */
    public static int debugFlag;

    /**
     * Stays 0: a range that continues right after the previous one is not started afresh, and
     * the regression loops run to their end.
     */
    public static int flowFlag = 0;

    /**
     * Shared by the constructors that build a fresh scaling. If the scaling still yields no
     * calendar at check time, checkInfoConsistent throws MissingArgument, so setCalendar must
     * supply one before use in that case.
     */
    private void initScaling(RegularCalendar calendar, Properties propList) {
        timeScaling = new TimeScaling(calendar, propList);
        timeScaling.setFunctor(this);
    }

    public TimeScale() {
        super();
        initScaling(null, null);
    }

    public TimeScale(Properties propList) {
        super();
        initScaling(null, propList);
    }

    public TimeScale(TiqView view, RegularCalendar calendar) {
        super(view);
        initScaling(calendar, null);
    }

    public TimeScale(TiqView view, RegularCalendar calendar,
            Properties propList) {
        super(view);
        initScaling(calendar, propList);
    }

    /**
     * Builds its own TimeScaling from the given one instead of holding the caller's object, then
     * points it at this functor; copy uses this to put the same settings on another view.
     */
    public TimeScale(TiqView view, TimeScaling timeScaling) {
        super(view);
        this.timeScaling = new TimeScaling(timeScaling);
        this.timeScaling.setFunctor(this);
    }

    /**
     * Each setter below also calls resetChecked, because the caches filled by checkInfoConsistent
     * were taken from the old settings and would otherwise be reused.
     */
    public void setCalendar(RegularCalendar calendar) {
        timeScaling.setCalendar(calendar);
        resetChecked();
    }

    /**
     * A null list is ignored; otherwise the superclass takes its options first and the scaling
     * reads the same list.
     */
    public void setOptions(Properties propList) {
        if (propList != null) {
            super.setOptions(propList);
            timeScaling.setOptions(propList);
        }
    }

    /**
     * Merges the scaling's options into the property list built by the superclass, so one list
     * carries both.
     */
    public Properties getOptions() {
        return timeScaling.getOptions(super.getOptions());
    }

    /**
     * Chooses whether missing source statuses are skipped or carried into result periods; see the
     * ignore cache.
     */
    public void setIgnore(boolean ignore) {
        resetChecked();
        timeScaling.setIgnore(ignore);
    }

    public boolean getIgnore() {
        return timeScaling.getIgnore();
    }

    /**
     * The technique set here is what checkInfoConsistent starts from; it may still be lowered to
     * CONSTANT there or after a failed spline fit.
     */
    public void setTechnique(TiqTechnique technique) {
        resetChecked();
        timeScaling.setTechnique(technique);
    }

    public TiqTechnique getTechnique() {
        return timeScaling.getTechnique();
    }

    /**
     * Used when the source view reports an UNDEFINED observed type, or in every case while
     * setForceDefaultObserved(true) is in effect.
     */
    public void setDefaultObserved(TiqObserved observed) {
        resetChecked();
        timeScaling.setDefaultObserved(observed);
    }

    public TiqObserved getDefaultObserved() {
        return timeScaling.getDefaultObserved();
    }

    /**
     * When true, the default observed type replaces the source view's own type at check time.
     */
    public void setForceDefaultObserved(boolean force) {
        resetChecked();
        timeScaling.setForceDefaultObserved(force);
    }

    public boolean getForceDefaultObserved() {
        return timeScaling.getForceDefaultObserved();
    }

    /**
     * A full spline makes getObservationsImpl treat both ends as open, fitting over the source's
     * whole index range and then evaluating only the requested periods.
     */
    public void setFullSpline(boolean fullSpline) {
        resetChecked();
        timeScaling.setFullSpline(fullSpline);
    }

    public boolean getFullSpline() {
        return timeScaling.getFullSpline();
    }

    /**
     * MAX_OVERLAP sets maxOverlap and hands ties to the tie breaker; CONTAINS_END sets
     * containsEnd; any other grouping leaves both false.
     */
    public void setDiscreteGrouping(DiscreteGrouping grouping) {
        resetChecked();
        timeScaling.setDiscreteGrouping(grouping);
    }

    public DiscreteGrouping getDiscreteGrouping() {
        return timeScaling.getDiscreteGrouping();
    }

    /**
     * Only consulted when the grouping is MAX_OVERLAP; then CONTAINS_END here makes containsEnd
     * true.
     */
    public void setDiscreteTieBreaker(DiscreteTieBreaker tieBreaker) {
        resetChecked();
        timeScaling.setDiscreteTieBreaker(tieBreaker);
    }

    public DiscreteTieBreaker getDiscreteTieBreaker() {
        return timeScaling.getDiscreteTieBreaker();
    }

    /**
     * When true and the basis is not RegularCalendar.DAILY, alignment and the discrete range
     * cursors measure overlaps with the basis, so result periods with no basis time are skipped or
     * marked missing.
     */
    public void setDiscreteUseBasis(boolean discreteUseBasis) {
        resetChecked();
        timeScaling.setDiscreteUseBasis(discreteUseBasis);
    }

    public boolean getDiscreteUseBasis() {
        return timeScaling.getDiscreteUseBasis();
    }

    /**
     * When true, a discrete expansion repeats a BEGINNING or END source value over every result
     * period it covers instead of only the edge one, and the index bounds use the full covered
     * span.
     */
    public void setDiscreteFill(boolean discreteFill) {
        resetChecked();
        timeScaling.setDiscreteFill(discreteFill);
    }

    public boolean getDiscreteFill() {
        return timeScaling.getDiscreteFill();
    }

    /**
     * Gives a new functor over another view with the same settings, through the copying
     * constructor.
     */
    public TimeScale copy(TiqView replace) {
        return new TimeScale(replace, timeScaling);
    }

    /*
     * Get result TiqClass, given xTiqView class.
     */
    protected TiqClass getResultTiqClass(TiqClass xClass) {
        // Series become regular series on the result calendar; any other class has no defined
        // result.
        if (xClass.isSeries()) {
            return TiqClass.REGULAR_SERIES;
        } else {
            return TiqClass.UNDEFINED;
        }
    }

    /*
     * Get result TiqType, given xTiqView type.
     */
    protected TiqType getResultTiqType(TiqType xType) {
        // The type is passed through here; checkInfoConsistent later widens resultType to FLOAT or
        // DOUBLE for every technique but CONFORM.
        return xType;
    }

    /*
     * Check this functor's info for consistency, in addition to the checks done
     * by the superclass. Resets the functor's caches.
     */
    protected void checkInfoConsistent(TimeScaling tsOverride) 
            throws FunctorConsistencyChkException {
        int debugFlag = TimeScale.debugFlag;

        // Do superclass first (resets super caches)
        super.checkInfoConsistent(null);

        // A source calendar with CASE frequency cannot be rescaled, so the check fails before any
        // of this class's caches are set.
        if (xTiqView.getCalendar().getFrequency() == TiqFrequency.CASE) {
            throw new FunctorConsistencyChkException(this, "UnsupportedCalendar", null);
        }

        // Grab basis, for later use
        basis = xTiqView.getBasis(null);

        // Without a gapped basis, use the calendar's own basis
        if (basis == null || !basis.hasGaps()) {
            basis = xTiqView.getCalendar().toBasis();
        }

        // A caller-supplied scaling overrides the stored one; activeScaling then serves every
        // later Impl call until the next check, while timeScaling itself is left as it is.
        if (tsOverride != null) {
            activeScaling = tsOverride;
            if (debugFlag != 0) {
                activeScaling = timeScaling;
            }
        } else {
            activeScaling = timeScaling;
        }

        // Every index and observation step maps onto this calendar, so a null one stops the check
        // with MissingArgument.
        calendar = activeScaling.getCalendar();
        if (calendar == null) {
            throw new FunctorConsistencyChkException(this, "MissingArgument", null);
        }

        ignore = activeScaling.getIgnore();

        // Check techniques.

        technique = activeScaling.getTechnique();
        // An UNDEFINED technique raises an unchecked internal error, not a consistency exception.
        if (technique == TiqTechnique.UNDEFINED) {
            throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
        }

        // CONFORM needs conformCalendars to give a non-null result for the result and source
        // calendars; otherwise the check throws CannotConformTo.
        if (technique == TiqTechnique.CONFORM &&
            RegularCalendar.conformCalendars(calendar, xCalendar, false) ==
                                                                        null) {
            throw new FunctorConsistencyChkException(this, "CannotConformTo", null);
        }

        // Discrete flags are refreshed only here; alignToStart, alignToEnd, alignDiscrete and
        // createRangeIterator read them.
        if (technique == TiqTechnique.DISCRETE) {
            discreteFill = activeScaling.getDiscreteFill();
            discreteUseBasis = activeScaling.getDiscreteUseBasis();

            DiscreteGrouping grouping = activeScaling.getDiscreteGrouping();
            maxOverlap = grouping == DiscreteGrouping.MAX_OVERLAP;

            if (maxOverlap) {
                DiscreteTieBreaker tieBreaker =
                        activeScaling.getDiscreteTieBreaker();
                // With maximum overlap, the tie breaker alone decides which side an equal overlap
                // goes to.
                containsEnd = tieBreaker == DiscreteTieBreaker.CONTAINS_END;

                if (debugFlag != 0) {
                    containsEnd = (grouping == DiscreteGrouping.CONTAINS_END);
                }
            } else {
                // Without maximum overlap, only the CONTAINS_END grouping sets containsEnd; every
                // other grouping clears it.
                containsEnd = grouping == DiscreteGrouping.CONTAINS_END;
            }
        }

        // Check observation types for sanity.
        if (activeScaling.getForceDefaultObserved()) {
            // Forcing ignores whatever the source view reports and takes the configured default.
            observed = activeScaling.getDefaultObserved();
            if (debugFlag != 0) {
                observed = xTiqView.getObserved();
                if (observed == TiqObserved.UNDEFINED) {
                    observed = activeScaling.getDefaultObserved();
                }
            }
        } else {
            // Otherwise the source's own type wins, with the default used only when the source
            // reports UNDEFINED.
            observed = xTiqView.getObserved();
            if (observed == TiqObserved.UNDEFINED) {
                observed = activeScaling.getDefaultObserved();
            }
        }
        // Only CONFORM may proceed with an unknown observed type, since it copies values and
        // reports the source's own type from getObservedImpl.
        if (observed == TiqObserved.UNDEFINED &&
            technique != TiqTechnique.CONFORM) {
            throw new FunctorConsistencyChkException(this, "ObservedUnknown", null);
        }

        // Splines are not fitted over HIGH or LOW observations or a non-numeric type, tested on
        // the type before the promotion below; such cases drop to CONSTANT.
        if (technique.isSpline() && (observed == TiqObserved.HIGH ||
                                     observed == TiqObserved.LOW ||
                                     !resultType.isNumeric())) {
            technique = TiqTechnique.CONSTANT;
        }

        // Determine result class or type.
        resultDetermined: {
            // CONFORM keeps the source's class and type and skips both the numeric promotion and
            // the observed-type rule below.
            if (technique == TiqTechnique.CONFORM) {
                resultClass = xTiqView.getTiqClass();
                if (debugFlag == 0) {
                    break resultDetermined;
                }
            }
            nonNumeric: {
                // For every technique but CONFORM, codes 1, 2, 3 and 5 become FLOAT and codes 4
                // and 6 become DOUBLE; the builders read code 5 as float arrays and 6 as double
                // arrays. Any other code is kept and treated as non-numeric.
                switch (resultType.getCode()) {
                case 1:
                case 2:
                case 3:
                case 5:
                    // Promote to float
                    resultType = TiqType.FLOAT;
                    if (debugFlag != 0) {
                        break;
                    }
                    break resultDetermined;
                case 4:
                case 6:
                    break;
                default:
                    break nonNumeric;
                }
                // Promote to double
                resultType = TiqType.DOUBLE;
                if (debugFlag == 0) {
                    break resultDetermined;
                }
            }
            // Non-numeric values are only ever copied, never combined, so only BEGINNING or END,
            // which copy one edge value, are accepted.
            if (observed != TiqObserved.BEGINNING &&
                observed != TiqObserved.END) {
                // Must be one of the allowed then
                throw new FunctorConsistencyChkException(this,
                                                         "ObservedNonNumeric", null);
            }
        }

        // A spline check with a dump file name closes any writer left from an earlier check before
        // opening the new file; an open failure leaves dumpWriter null and the fit runs without a
        // dump.
        if (technique.isSpline()) {
            String fileName = activeScaling.getDumpFileName();
            if (fileName != null) {
                if (dumpWriter != null) {
                    dumpWriter.close();
                    dumpWriter = null;
                }
                try {
                    // Open the dump file.
                    dumpWriter = new PrintWriter(new FileOutputStream(fileName));
                } catch (IOException e) {
                    // Ignore errors; no dump is written
                }
            }
            // The writer is handed to BandMatrix through a static setter, so it is shared by every
            // user of that class until another spline check replaces it.
            BandMatrix.setDebugWriter(dumpWriter);
        }
    }

    /*
     * Compute the result calendar with the scaling.
     * Assumes the scaling has had checkInfoConsistent called (its caches are
     * set up).
     */
    protected RegularCalendar getCalendarImpl(TimeScaling tmpTimeScaling) {
        // The argument is not used; the calendar cached by the last check is the answer.
        return calendar;
    }

    /*
     * Compute the result value calendar with the scaling.
     * The scaling has had checkInfoConsistent called.
     */
    protected RegularCalendar getValueCalendarImpl(TimeScaling tmpTimeScaling)
            throws FunctorConsistencyChkException {
        // An explicit value calendar on this functor takes priority; otherwise the source view is
        // asked, with the same scaling passed along.
        if (valueCalendar != null) {
            return valueCalendar;
        }
        return xTiqView.getValueCalendar(tmpTimeScaling);
    }

    /**
     * Maps a source index to the first result period that should take a value in a discrete
     * expansion, where result periods are shorter than source ones. getMinIndexImpl uses it for
     * the lower bound, and getMaxIndexImpl for the upper bound when only the BEGINNING period of
     * each source run is filled.
     */
    private long alignToStart(long idx) {
        int debugFlag = TimeScale.debugFlag;
        long idx2;

        // Overlaps are measured on RegularCalendar.DAILY unless discreteUseBasis asks for the
        // basis; alignToEnd and alignDiscrete make the same choice.
        RegularCalendar useBasis = RegularCalendar.DAILY;
        if (discreteUseBasis) {
            useBasis = basis;
        }

        chosen: {
            if (maxOverlap) {
                // Look for maximum overlap.
                idx2 = calendar.endsStrictlyAfter(idx);
                // upOverlap is the time from idx to the end of the candidate result period;
                // downOverlap is the time from the candidate's start to the end of the source
                // period found by startsStrictlyBefore(idx), that is, the candidate's overlap with
                // the previous source period.
                long upOverlap = useBasis.millisBetween(idx, calendar.endOfPeriod(idx2));
                long downOverlap = useBasis.millisBetween(idx2,
                        xCalendar.endOfPeriod(xCalendar.startsStrictlyBefore(idx)));

                // The candidate stays when it overlaps this source period more, or equally with
                // containsEnd set; otherwise the next result period is taken. Example: downOverlap
                // 2 days and upOverlap 5 keeps it, 5 and 2 moves on, 3 and 3 keeps it only with
                // containsEnd.
                if (downOverlap <= upOverlap &&
                    (downOverlap != upOverlap || containsEnd)) {
                    break chosen;
                }
                idx2 = calendar.startsStrictlyAfter(idx2);
                if (debugFlag == 0) {
                    break chosen;
                }
            }
            // Without maximum overlap, containsEnd takes the result period from
            // endsStrictlyAfter(idx), otherwise the one from startsAfter(idx).
            if (containsEnd) {
                idx2 = calendar.endsStrictlyAfter(idx);
                if (debugFlag != 0) {
                    idx2 = calendar.startsAfter(idx);
                }
            } else {
                idx2 = calendar.startsAfter(idx);
            }
        }

        // Steps forward past result periods that have no basis time between idx and their end;
        // while debugFlag is 0 this loop ends only through the return.
        if (useBasis != null) {
            do {
                if (useBasis.millisBetween(idx, calendar.endOfPeriod(idx2)) != 0L) {
                    return idx2;
                }
                idx2 = calendar.startsStrictlyAfter(idx2);
            } while (debugFlag == 0);
        }

        return idx2;
    }

    /**
     * Mirror of alignToStart from the end side: finds the last result period that should take a
     * value for the source period at idx. getMaxIndexImpl uses it for the upper bound, and
     * getMinIndexImpl for the lower bound when only END periods are filled.
     */
    private long alignToEnd(long idx) {
        int debugFlag = TimeScale.debugFlag;
        long idx2;

        RegularCalendar useBasis = RegularCalendar.DAILY;
        if (discreteUseBasis) {
            useBasis = basis;
        }

        // Every comparison here is against the end of the source period at idx, not its start.
        long endOfIndexPeriod = xCalendar.endOfPeriod(idx);

        chosen: {
            if (maxOverlap) {
                // Look for maximum overlap.
                idx2 = calendar.endsAfter(endOfIndexPeriod);
                // upOverlap is the candidate's overlap with this source period, from its start to
                // the source end; downOverlap is its overlap with the next source period. A tie
                // keeps the candidate only when containsEnd is false, the reverse of alignToStart;
                // otherwise it steps back one result period.
                long upOverlap = useBasis.millisBetween(idx2, endOfIndexPeriod);
                long downOverlap = useBasis.millisBetween(xCalendar.startsStrictlyAfter(idx),
                        calendar.endOfPeriod(idx2));

                if (downOverlap <= upOverlap &&
                    (downOverlap != upOverlap || !containsEnd)) {
                    break chosen;
                }
                idx2 = calendar.startsStrictlyBefore(idx2);
                if (debugFlag == 0) {
                    break chosen;
                }
            }
            // Without maximum overlap, containsEnd takes the result period from endsBefore of the
            // source end, otherwise the one from startsStrictlyBefore of that end.
            if (containsEnd) {
                idx2 = calendar.endsBefore(endOfIndexPeriod);
                if (debugFlag != 0) {
                    idx2 = calendar.startsStrictlyBefore(endOfIndexPeriod);
                }
            } else {
                idx2 = calendar.startsStrictlyBefore(endOfIndexPeriod);
            }
        }

        // Steps back past result periods that have no basis time between their start and the end
        // of the source period.
        if (useBasis != null) {
            do {
                if (useBasis.millisBetween(idx2, endOfIndexPeriod) != 0L) {
                    return idx2;
                }
                idx2 = calendar.startsStrictlyBefore(idx2);
            } while (debugFlag == 0);
        }

        return idx2;
    }

    /**
     * Alignment used when result periods are at least as long as source periods: picks the result
     * period a single source period at idx is grouped into. Unlike the two helpers above, each gap
     * check here steps at most one result period.
     */
    private long alignDiscrete(long idx) {
        long idx2;

        RegularCalendar useBasis = RegularCalendar.DAILY;
        if (discreteUseBasis) {
            useBasis = basis;
        }

        if (maxOverlap) {
            // Look for maximum overlap.
            long endOfIndexPeriod = xCalendar.endOfPeriod(idx);
            long nextStart = calendar.startsStrictlyBefore(endOfIndexPeriod);

            // A result boundary falls inside the source period only when the result period found
            // from its end starts after idx; then the two result periods it touches are compared.
            // Example: currOverlap 2 days and newOverlap 3 picks the earlier period; at 2 and 2
            // the earlier one wins only when containsEnd is false.
            if (nextStart > idx) {
                long currOverlap =
                        useBasis.millisBetween(nextStart, endOfIndexPeriod);
                long prevStart = calendar.startsStrictlyBefore(nextStart);
                long newOverlap =
                        useBasis.millisBetween(idx,
                                               calendar.endOfPeriod(prevStart));

                if (newOverlap > currOverlap ||
                    newOverlap == currOverlap && !containsEnd) {
                    nextStart = prevStart;
                }
            }
            idx = nextStart;
        } else if (containsEnd) {
            // containsEnd groups the source period into the result period holding its end,
            // stepping back one if that result period has no basis time up to the source end.
            long endOfIndexPeriod = xCalendar.endOfPeriod(idx);
            long nextStart = calendar.startsStrictlyBefore(endOfIndexPeriod);
            if (useBasis.millisBetween(nextStart, endOfIndexPeriod) == 0) {
                idx2 = calendar.startsStrictlyBefore(nextStart);
                nextStart = idx2;
            }
            idx = nextStart;
        } else {
            // Otherwise it groups by the result period holding its start, stepping forward one if
            // there is no basis time from idx to that period's end.
            long nextStart = calendar.endsStrictlyAfter(idx);
            if (useBasis.millisBetween(idx, calendar.endOfPeriod(nextStart)) ==
                                                                           0) {
                idx2 = calendar.startsStrictlyAfter(nextStart);
                nextStart = idx2;
            }
            idx = nextStart;
        }

        return idx;
    }

    /*
     * Compute the largest index in the result.
     * The scaling has had checkInfoConsistent called.
     */
    protected long getMaxIndexImpl(TimeScaling tmpTimeScaling)
            throws FunctorConsistencyChkException {
        // Each technique maps the source's last index to the result calendar by the same rules its
        // builder uses to place data.
        long idx = xTiqView.getMaxIndex();

        // The source's empty marker, one above Long.MIN_VALUE, is passed through;
        // getObservationsImpl returns an empty list when it sees it.
        if (idx == -9223372036854775807L) {
            return -9223372036854775807L;
        }

        // CONFORM keeps only result periods from startsBefore of the source's last index.
        if (technique == TiqTechnique.CONFORM) {
            return calendar.startsBefore(idx);
        }

        // DISCRETE with shorter result periods: BEGINNING without fill only fills the first result
        // period of each source run, so the bound comes from alignToStart, otherwise from
        // alignToEnd. Equal or longer result periods use alignDiscrete.
        if (technique == TiqTechnique.DISCRETE) {
            if (calendar.getPeriodLength() < xCalendar.getPeriodLength()) {
                if (observed == TiqObserved.BEGINNING && !discreteFill) {
                    return alignToStart(idx);
                }
                return alignToEnd(idx);
            }
            return alignDiscrete(idx);
        }

        if (technique == TiqTechnique.CONSTANT) {
            // CONSTANT combining, or any observed type but BEGINNING with ignore off, stops at the
            // result period from endsBefore of the start of the source period after idx. Otherwise
            // the last result period starting before the source's end is used, stepped back once
            // when, under a non-DAILY basis, it has no basis time before that end.
            if (observed != TiqObserved.BEGINNING && !ignore) {
                return calendar.endsBefore(xCalendar.startsStrictlyAfter(idx));
            }
            long endOfIndexPeriod = xCalendar.endOfPeriod(idx);
            long idx2 = calendar.startsStrictlyBefore(endOfIndexPeriod);
            if (basis != RegularCalendar.DAILY &&
                basis.millisBetween(idx2, endOfIndexPeriod) == 0L) {
                idx2 = calendar.startsStrictlyBefore(idx2);
            }
            return idx2;
        }

        // Spline with BEGINNING starts from the result period holding idx and, under a non-DAILY
        // basis, moves forward while the next result start is still zero basis time after idx.
        if (observed == TiqObserved.BEGINNING) {
            long idx2 = calendar.startsBefore(idx);
            if (basis != RegularCalendar.DAILY) {
                long nextStart = calendar.startsStrictlyAfter(idx2);
                do {
                    if (basis.millisBetween(idx, nextStart) != 0L) {
                        return idx2;
                    }
                    idx2 = nextStart;
                    nextStart = calendar.startsStrictlyAfter(idx2);
                } while (debugFlag == 0);
            }
            return idx2;
        }

        // Other spline observed types stop at the result period that ends by the end of the
        // source's last period.
        return calendar.endsBefore(xCalendar.endOfPeriod(idx));
    }

    /*
     * Compute the smallest index in the result.
     * The scaling has had checkInfoConsistent called.
     */
    protected long getMinIndexImpl(TimeScaling tmpTimeScaling)
            throws FunctorConsistencyChkException {
        // Smallest result index, mirroring getMaxIndexImpl with the start and end sides swapped.
        long idx = xTiqView.getMinIndex();

        if (idx == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        if (technique == TiqTechnique.CONFORM) {
            return calendar.startsAfter(idx);
        }

        // DISCRETE with shorter result periods: END without fill only fills the last result period
        // of each source run, so alignToEnd gives the bound, otherwise alignToStart. Equal or
        // longer result periods use alignDiscrete.
        if (technique == TiqTechnique.DISCRETE) {
            if (calendar.getPeriodLength() < xCalendar.getPeriodLength()) {
                if (observed == TiqObserved.END && !discreteFill) {
                    return alignToEnd(idx);
                }
                return alignToStart(idx);
            }
            return alignDiscrete(idx);
        }

        if (technique == TiqTechnique.CONSTANT) {
            // With an observed type other than END and ignore off, CONSTANT starts at the first
            // result period starting after the end of the source period before idx. Otherwise it
            // uses the result period ending strictly after idx, stepped forward once when, under a
            // non-DAILY basis, it has no basis time after idx.
            if (observed != TiqObserved.END && !ignore) {
                return calendar.startsAfter(
                        xCalendar.endOfPeriod(xCalendar.startsStrictlyBefore(idx)));
            }
            long idx2 = calendar.endsStrictlyAfter(idx);
            if (basis != RegularCalendar.DAILY &&
                basis.millisBetween(idx, calendar.endOfPeriod(idx2)) == 0L) {
                idx2 = calendar.startsStrictlyAfter(idx2);
            }
            return idx2;
        }

        // Spline with END starts from the result period ending at or after the source's first
        // period end and, under a non-DAILY basis, moves back while the previous result period's
        // end is zero basis time before that source end.
        if (observed == TiqObserved.END) {
            long endOfIndexPeriod = xCalendar.endOfPeriod(idx);
            long idx2 = calendar.endsAfter(endOfIndexPeriod);
            if (basis != RegularCalendar.DAILY) {
                long prevStart = calendar.startsStrictlyBefore(idx2);
                do {
                    if (basis.millisBetween(calendar.endOfPeriod(prevStart),
                                            endOfIndexPeriod) != 0L) {
                        return idx2;
                    }
                    idx2 = prevStart;
                    prevStart = calendar.startsStrictlyBefore(idx2);
                } while (debugFlag == 0);
            }
            return idx2;
        }

        // Other spline observed types start at the result period from startsAfter(idx).
        return calendar.startsAfter(idx);
    }

    /*
     * Check if the value at index is NIC in this result view.
     * The scaling has had checkInfoConsistent called.
     */
    protected boolean isNicImpl(long index, TimeScaling tmpTimeScaling)
            throws FunctorConsistencyChkException {
        // Technique code 2 tests only the source period starting exactly at the result index,
        // reporting NIC when none starts there. Every other technique scans the source periods
        // overlapping the result period and reports NIC only if all are NIC, so an empty overlap
        // also counts as NIC.
        switch (technique.getCode()) {
        case 2:
            if (xCalendar.startsBefore(index) != index) {
                return true;
            }
            return xTiqView.isNic(index);
        default:
            // The scan runs from the first source period ending after the result start to the last
            // one starting before the result end.
            long idx2 = xCalendar.endsStrictlyAfter(index);
            long endOfIndexPeriod = calendar.endOfPeriod(index);
            long lastIdx = xCalendar.startsStrictlyBefore(endOfIndexPeriod);
            while (idx2 <= lastIdx) {
                if (!xTiqView.isNic(idx2)) {
                    return false;
                }
                idx2 = xCalendar.startsStrictlyAfter(idx2);

                if (debugFlag != 0) {
                    break;
                }
            }
            return true;
        }
    }

    /*
     * Get the observation type of the result view.
     * The scaling has had checkInfoConsistent called.
     */
    protected TiqObserved getObservedImpl(TimeScaling tmpTimeScaling)
            throws FunctorConsistencyChkException {
        // CONFORM reports the source's type, which may be UNDEFINED since checkInfoConsistent lets
        // that through for CONFORM.
        if (technique == TiqTechnique.CONFORM) {
            return xTiqView.getObserved();
        } else {
            return observed;
        }
    }

    /*
     * Compute the result basis calendar with the scaling.
     * The scaling has had checkInfoConsistent called.
     */
    protected RegularCalendar getBasisImpl(TimeScaling tmpTimeScaling)
            throws FunctorConsistencyChkException {
        // A gap-free result calendar reuses the cached basis; a result calendar with gaps supplies
        // its own basis instead.
        if (!calendar.hasGaps()) {
            return basis;
        }

        return calendar.toBasis();
    }

    /*
     * Get the result observations between the two indexes.
     * The scaling has had checkInfoConsistent called.
     */
    protected ObservationList getObservationsImpl(long startIndex,
                                                  long endIndex,
                                                  TimeScaling tmpTimeScaling)
            throws FunctorConsistencyChkException {
        // Resolves open ends, sizes the output and hands the work to the builder for the
        // technique. As side effects it sets useMinIndex and useMaxIndex for extendObservations
        // and may lower technique to CONSTANT.
        int debugFlag = TimeScale.debugFlag;

        long startIdx = startIndex;
        // Long.MIN_VALUE means an open start: the computed minimum result index is used as is and
        // the spline fit later reaches the source's first index.
        if (startIdx == Long.MIN_VALUE) {
            startIdx = getMinIndexImpl(tmpTimeScaling);
            useMinIndex = true;
            if (debugFlag != 0) {
                startIdx = calendar.startsBefore(startIdx);
                useMinIndex = false;
            }
        } else {
            // A given start is moved to the result period start found by startsBefore, so a date
            // inside a period selects that whole period; the end is treated the same way below.
            startIdx = calendar.startsBefore(startIdx);
            useMinIndex = false;
        }

        long endIdx = endIndex;
        if (endIdx == Long.MIN_VALUE) {
            endIdx = getMaxIndexImpl(tmpTimeScaling);
            useMaxIndex = true;
            if (debugFlag != 0) {
                endIdx = calendar.startsBefore(endIdx);
                useMaxIndex = false;
            }
        } else {
            endIdx = calendar.startsBefore(endIdx);
            useMaxIndex = false;
        }

        // An empty source, signalled by the marker from the bound methods, or a reversed range
        // yields an empty list of the result type rather than an exception.
        if (startIdx == -9223372036854775807L || endIdx == -9223372036854775807L ||
            startIdx > endIdx) {
            return new ObservationList(resultType, calendar.getFrequency());
        }

        // Periods are counted inclusively, so equal start and end give 1; a count above
        // Integer.MAX_VALUE cannot size the int-indexed arrays below and throws
        // RangeTooLargeChkException.
        long longTmp = calendar.periodsBetween(startIdx, endIdx) + 1;
        if (longTmp > Integer.MAX_VALUE) {
            throw new RangeTooLargeChkException(this);
        }
        int values = (int) longTmp;

        ObservationList xObs = null;

        if (technique.isSpline()) {
            // Treat full spline as if extended to full range, and then truncated.

            if (activeScaling.getFullSpline()) {
                useMinIndex = true;
                useMaxIndex = true;
            }

            boolean minNeedsCheck = false;
            boolean maxNeedsCheck = false;

            // Source bounds, used to clamp the window read for the spline fit.
            long xMinIdx = xTiqView.getMinIndex();
            long xMaxIdx = xTiqView.getMaxIndex();

            long xStartIdx;

            // An open start reads from the source's first index; minNeedsCheck then makes sure the
            // read still reaches the first requested period.
            if (useMinIndex) {
                xStartIdx = xMinIdx;
                minNeedsCheck = true;

                if (debugFlag != 0) {
                    xStartIdx = xCalendar.endsBefore(startIdx);
                    try {
                        xStartIdx = xCalendar.periodsFrom(xStartIdx, -splineWindow);
                    } catch (DateOverflowChkException e) {
                        xStartIdx = xMinIdx;
                    }
                    if (xStartIdx < xMinIdx) {
                        xStartIdx = xMinIdx;
                        minNeedsCheck = true;
                    }
                }
            } else {
                // A bounded start reads splineWindow (15) source periods before the source period
                // from endsBefore(startIdx), giving the fit context on the left. Example: if that
                // period is the source's 40th and its first is the 30th, stepping back 15 passes
                // the minimum, so the read starts at the 30th. An overflow in periodsFrom also
                // falls back to the minimum.
                xStartIdx = xCalendar.endsBefore(startIdx);
                try {
                    xStartIdx = xCalendar.periodsFrom(xStartIdx, -splineWindow);
                } catch (DateOverflowChkException e) {
                    xStartIdx = xMinIdx;
                }
                if (xStartIdx < xMinIdx) {
                    xStartIdx = xMinIdx;
                    minNeedsCheck = true;
                }
            }

            // When clamped, the read start is capped at the source period from
            // endsStrictlyAfter(startIdx), so it never begins after the first requested result
            // period does.
            if (minNeedsCheck) {
                long before = xCalendar.endsStrictlyAfter(startIdx);
                if (xStartIdx > before) {
                    xStartIdx = before;
                }
            }

            long xEndIdx;

            // An open end reads up to the source's last index.
            if (useMaxIndex) {
                xEndIdx = xMaxIdx;
                maxNeedsCheck = true;

                if (debugFlag != 0) {
                    xEndIdx = xCalendar.startsAfter(calendar.endOfPeriod(endIdx));
                    try {
                        xEndIdx = xCalendar.periodsFrom(xEndIdx, splineWindow);
                    } catch (DateOverflowChkException e) {
                        xEndIdx = xMaxIdx;
                    }
                    if (xEndIdx > xMaxIdx) {
                        xEndIdx = xMaxIdx;
                        maxNeedsCheck = true;
                    }
                }
            } else {
                // The end side mirrors the start: splineWindow source periods after the one
                // covering the last result period's end, clamped to the source's last index, with
                // an overflow also falling back to that last index.
                xEndIdx = xCalendar.startsAfter(calendar.endOfPeriod(endIdx));
                try {
                    xEndIdx = xCalendar.periodsFrom(xEndIdx, splineWindow);
                } catch (DateOverflowChkException e) {
                    xEndIdx = xMaxIdx;
                }
                if (xEndIdx > xMaxIdx) {
                    xEndIdx = xMaxIdx;
                    maxNeedsCheck = true;
                }
            }

            // When clamped, the read end is raised, if needed, to the last source period starting
            // before the end of the last requested result period.
            if (maxNeedsCheck) {
                long after = calendar.endOfPeriod(endIdx);
                after = xCalendar.startsStrictlyBefore(after);
                if (xEndIdx < after) {
                    xEndIdx = after;
                }
            }

            // This one fetch covers the whole fit window; extendObservations fetches again only if
            // it has to widen it.
            xObs = xTiqView.getObservations(xStartIdx, xEndIdx);

            // Fit the spline; fall back to constant if that fails

            ObservationList newObs =
                extendObservations(startIdx, endIdx, xObs, xMinIdx, xMaxIdx);
            if (newObs != null) {
                return newObs;
            }

            // The fall back changes the cached technique, so this and every later call until the
            // next checkInfoConsistent take the CONSTANT path; xObs from the spline read is reused
            // below.
            technique = TiqTechnique.CONSTANT;
        }

        // CONFORM reads its own source range inside observationsConform, so xObs is not needed.
        if (technique == TiqTechnique.CONFORM) {
            return observationsConform(startIdx, endIdx, values);
        }

        // Non-spline techniques read exactly the source periods overlapping the requested result
        // range.
        if (xObs == null) {
            long xStartIdx = xCalendar.endsStrictlyAfter(startIdx);
            long xEndIdx = calendar.endOfPeriod(endIdx);
            xEndIdx = xCalendar.startsStrictlyBefore(xEndIdx);
            xObs = xTiqView.getObservations(xStartIdx, xEndIdx);
        }

        if (technique == TiqTechnique.CONSTANT) {
            return observationsConstant(startIdx, endIdx, values, xObs);
        }

        // Assume grouping or period fill

        return observationsGrouped(startIdx, endIdx, values, xObs);
    }

    /**
     * Copies source values onto result periods whose start coincides with a source index; result
     * periods with no source period starting there get status -8 and the type's default value.
     * Both sequences are walked once in step, which relies on the source indexes ascending.
     */
    private ObservationList observationsConform(long start, long end, int values)
            throws FunctorConsistencyChkException {
        int debugFlag = TimeScale.debugFlag;

        // Only source periods whose starts lie inside the result range are read.
        long startIdx = xCalendar.startsAfter(start);
        long endIdx = xCalendar.startsBefore(end);
        ObservationList xObs = xTiqView.getObservations(startIdx, endIdx);
        ArrayAdapter xValues = xObs.getValues();
        byte[] xStatuses = xObs.getStatuses();

        ArrayAdapter adapterVals =
            ArrayAdapter.makeList(this, values, resultType,
                                  xObs.getFrequency());

        byte[] statusVals = new byte[values];
        // xIter and xIndex track the same source slot; xIndex indexes xValues and xStatuses.
        PrimitiveIterator xIter = xObs.indexIterator();
        long xCurrIndex = xIter.nextLong();
        int xIndex = 0;
        CalendarIterator dateIter = calendar.iterator(start);
        Object tmpValue = TiqHelper.defaultValue(resultType);
        for (int i = 0; i < values; ++i) {
            long dCurrIndex = dateIter.getStartIndex();

            // Advances the source cursor until it is at or past the current result start.
            while (dCurrIndex > xCurrIndex) {
                xCurrIndex = xIter.nextLong();
                ++xIndex;

                if (debugFlag != 0) {
                    break;
                }
            }

            // A source index beyond the result start means no source period begins there.
            if (dCurrIndex < xCurrIndex) {
                statusVals[i] = -8;
                adapterVals.set(i, tmpValue);
                if (debugFlag != 0) {
                    statusVals[i] = xStatuses[xIndex];
                    adapterVals.set(i, xValues.get(xIndex));
                }
            } else {
                statusVals[i] = xStatuses[xIndex];
                adapterVals.set(i, xValues.get(xIndex));
            }

            dateIter.advance();

            if (debugFlag != 0) {
                break;
            }
        }

        return new ObservationList(calendar, start, end, adapterVals, statusVals);
    }

    /**
     * Wraps computed doubles in the list matching resultType: FLOAT results are narrowed element
     * by element into a FloatList, any other type keeps the doubles in a DoubleList.
     */
    private ObservationList observationsFromDoubles(long startIdx, long endIdx,
                                                    double[] values,
                                                    byte[] statuses) {
        int debugFlag = TimeScale.debugFlag;

        ArrayAdapter adapterVals = null;

        if (resultType == TiqType.FLOAT) {
            float[] floatValues = new float[values.length];
            for (int i = 0; i < values.length; ++i) {
                floatValues[i] = (float) values[i];

                if (debugFlag != 0) {
                    break;
                }
            }
            adapterVals = new FloatList(floatValues);
            if (debugFlag != 0) {
                adapterVals = new DoubleList(values);
            }
        } else {
            adapterVals = new DoubleList(values);
        }

        return new ObservationList(calendar, startIdx, endIdx, adapterVals,
                                   statuses);
    }

    // Constant technique: each result period is built from the source
    // periods that fall inside it
    private ObservationList observationsConstant(long start, long end,
                                                 int values,
                                                 ObservationList xObs)
            throws FunctorConsistencyChkException {
        // Observed codes 1 and 2 copy one edge value per result period; every other code combines
        // all values inside it as doubles. Result arrays start as the type's missing fill (NaN,
        // empty string, false, DATE_MISSING, OBJECT_MISSING), so periods that get no value keep
        // it.
        int debugFlag = TimeScale.debugFlag;

        byte[] xStatuses = xObs.getStatuses();
        long xFirstIndex = xObs.getFirstIndex();
        byte[] yStatuses = new byte[values];

        double[] doubleValues = null;
        double[] xDoubleValues = null;

        float[] floatValues = null;
        float[] xFloatValues = null;

        long[] longValues = null;
        long[] xLongValues = null;

        boolean[] booleanValues = null;
        boolean[] xBooleanValues = null;

        String[] stringValues = null;
        String[] xStringValues = null;

        Object[] objectValues = null;
        Object[] xObjectValues = null;

        // Observed codes 1 and 2 keep values in the result type's own array, chosen by type code:
        // 5 float, 6 double, 7 String, 8 boolean, 9 long dates, 10 Object. Every other observed
        // code works on doubles and converts at the end.
        switch (observed.getCode()) {
        case 1:
        case 2:
            switch (resultType.getCode()) {
            case 5:
                xFloatValues = xObs.getValues().getFloatArray();
                floatValues = new float[values];
                Arrays.fill(floatValues, Float.NaN);
                break;
            case 6:
                xDoubleValues = xObs.getValues().getDoubleArray();
                doubleValues = new double[values];
                Arrays.fill(doubleValues, Double.NaN);
                break;
            case 7:
                xStringValues = xObs.getValues().getStringArray();
                stringValues = new String[values];
                Arrays.fill(stringValues, "");
                break;
            case 8:
                xBooleanValues = xObs.getValues().getBooleanArray();
                booleanValues = new boolean[values];
                Arrays.fill(booleanValues, false);
                break;
            case 9:
                xLongValues = xObs.getValues().getLongArray();
                longValues = new long[values];
                Arrays.fill(longValues, TiqConstants.DATE_MISSING);
                break;
            case 10:
                xObjectValues = xObs.getValues().getObjectArray();
                objectValues = new Object[values];
                Arrays.fill(objectValues, TiqConstants.OBJECT_MISSING);
                break;
            default:
                break;
            }
            break;
        default:
            xDoubleValues = xObs.getValues().getDoubleArray();
            doubleValues = new double[values];
            Arrays.fill(doubleValues, Double.NaN);
            break;
        }

        CalendarIterator dIter = calendar.iterator(start);
        for (int i = 0; i < values; ++i) {
            long rangeStart = dIter.getStartIndex();
            long rangeEnd = dIter.getEndIndex();

            // xStart is the first source period ending after the range start, moved forward past
            // periods with no basis time inside the range, so a source period that only touches
            // the range start is not counted.
            long xStart = xCalendar.endsStrictlyAfter(rangeStart);
            while (basis.millisBetween(rangeStart, xCalendar.endOfPeriod(xStart)) ==
                   0) {
                xStart = xCalendar.startsStrictlyAfter(xStart);

                if (debugFlag != 0) {
                    break;
                }
            }

            // xEnd likewise moves back past source periods with no basis time before the range
            // end.
            long xEnd = xCalendar.startsStrictlyBefore(rangeEnd);
            while (basis.millisBetween(xEnd, rangeEnd) ==
                   0) {
                xEnd = xCalendar.startsStrictlyBefore(xEnd);

                if (debugFlag != 0) {
                    break;
                }
            }

            rangeDone: {
                // No source period inside, or a result period with no basis time at all, gives
                // status -8 and keeps the fill value.
                if (xEnd < xStart ||
                    basis.millisBetween(rangeStart, rangeEnd) ==
                    0) {
                    yStatuses[i] = -8;
                    if (debugFlag == 0) {
                        break rangeDone;
                    }
                }

                // Offsets into the xObs arrays; the upper one is clamped to the last slot because
                // the range can reach past the fetched data.
                int xMinIndex = (int) xCalendar.periodsBetween(xFirstIndex, xStart);
                long tmpCount = xCalendar.periodsBetween(xFirstIndex, xEnd);
                int xMaxIndex;
                if (tmpCount >= xStatuses.length) {
                    xMaxIndex = xStatuses.length - 1;
                    if (debugFlag != 0) {
                        xMaxIndex = (int) tmpCount;
                    }
                } else {
                    xMaxIndex = (int) tmpCount;
                }

                // Edge copy: each type case breaks while debugFlag is 0, so at most one copy
                // helper runs; strings go through copyObjectValue, which accepts a String[] as an
                // Object[].
                switch (observed.getCode()) {
                case 1:
                case 2:
                    // Copy a single edge value
                    switch (resultType.getCode()) {
                    case 5:
                        copyFloatValue(xMinIndex, xMaxIndex, i, floatValues,
                                       yStatuses, xFloatValues, xStatuses);
                        if (debugFlag == 0) {
                            break;
                        }
                    case 6:
                        copyDoubleValue(xMinIndex, xMaxIndex, i, doubleValues,
                                        yStatuses, xDoubleValues, xStatuses);
                        if (debugFlag == 0) {
                            break;
                        }
                    case 9:
                        copyLongValue(xMinIndex, xMaxIndex, i, longValues,
                                      yStatuses, xLongValues, xStatuses);
                        if (debugFlag == 0) {
                            break;
                        }
                    case 8:
                        copyBooleanValue(xMinIndex, xMaxIndex, i, booleanValues,
                                         yStatuses, xBooleanValues, xStatuses);
                        if (debugFlag == 0) {
                            break;
                        }
                    case 7:
                        copyObjectValue(xMinIndex, xMaxIndex, i, stringValues,
                                        yStatuses, xStringValues, xStatuses);
                        if (debugFlag == 0) {
                            break;
                        }
                    case 10:
                        copyObjectValue(xMinIndex, xMaxIndex, i, objectValues,
                                        yStatuses, xObjectValues, xStatuses);
                    default:
                        break;
                    }
                    if (debugFlag == 0) {
                        break rangeDone;
                    }
                    break;
                default:
                    break;
                }

                // Combine the source values of the range.
                byte status = 0;
                byte statusMax = 0;
                double value = 0.0;
                int cvalues = 0;
                double weight = 0.0;
                boolean hasBadValue = false;
                CalendarIterator iter = xCalendar.iterator(xStart);

                // iter advances with j, so it always describes the source period at slot j,
                // including slots that are skipped.
                for (int j = xMinIndex; j <= xMaxIndex; ++j) {
                    combine: {
                        // Status -8 slots are skipped outright. Other missing statuses record the
                        // smallest status below 0 and are skipped when ignore is set; otherwise
                        // they set hasBadValue, after which no further values are added and the
                        // period takes the recorded status.
                        if (TiqHelper.isMissing(xStatuses[j])) {
                            if (xStatuses[j] == -8) {
                                break combine;
                            }
                            if (xStatuses[j] < status) {
                                status = xStatuses[j];
                            }
                            if (ignore) {
                                break combine;
                            }
                            hasBadValue = true;
                            if (debugFlag == 0) {
                                break combine;
                            }
                        }

                        if (!hasBadValue) {
                            double partialWeight = 1.0;

                            weighted: {
                                // SUMMED gives full weight to a source period wholly inside the
                                // range and otherwise the share of its basis time inside. Example:
                                // a source period with 5 basis days, 2 of them in the range, adds
                                // 0.4 of its value.
                                if (observed == TiqObserved.SUMMED) {
                                    long xpStart = iter.getStartIndex();
                                    long xpEnd = iter.getEndIndex();
                                    if (xpStart >= rangeStart && xpEnd <= rangeEnd) {
                                        break weighted;
                                    }
                                    long start2 = xpStart > rangeStart ? xpStart : rangeStart;
                                    long end2 = xpEnd < rangeEnd ? xpEnd : rangeEnd;

                                    partialWeight =
                                            (double) basis.millisBetween(start2, end2) /
                                            basis.millisBetween(xpStart, xpEnd);
                                    if (debugFlag == 0) {
                                        break weighted;
                                    }
                                }
                                // AVERAGED weights each value by its basis days inside the range
                                // (8.64E07 ms per day) and totals the weights for the division
                                // below.
                                if (observed == TiqObserved.AVERAGED) {
                                    long xpStart = iter.getStartIndex();
                                    long xpEnd = iter.getEndIndex();
                                    long start2 = xpStart > rangeStart ? xpStart : rangeStart;
                                    long end2 = xpEnd < rangeEnd ? xpEnd : rangeEnd;

                                    // Weight in days
                                    partialWeight =
                                            basis.millisBetween(start2, end2) / 8.64E07;

                                    weight += partialWeight;
                                }
                            }

                            // cvalues counts usable values; statusMax keeps the highest status
                            // among them.
                            ++cvalues;

                            if (xStatuses[j] > statusMax) {
                                statusMax = xStatuses[j];
                            }

                            // The first value seeds the result, weighted for SUMMED and AVERAGED;
                            // HIGH and LOW use weight 1, so the raw value seeds them.
                            if (cvalues == 1) {
                                value = partialWeight * xDoubleValues[j];
                                if (debugFlag == 0) {
                                    break combine;
                                }
                            }

                            // HIGH keeps the largest value and LOW the smallest; other observed
                            // types add the weighted value.
                            if (observed == TiqObserved.HIGH) {
                                if (!(xDoubleValues[j] > value)) {
                                    break combine;
                                }
                                value = xDoubleValues[j];
                                if (debugFlag == 0) {
                                    break combine;
                                }
                            }

                            if (observed == TiqObserved.LOW) {
                                if (xDoubleValues[j] < value) {
                                    value = xDoubleValues[j];
                                    if (debugFlag != 0) {
                                        value += partialWeight * xDoubleValues[j];
                                    }
                                }
                            } else {
                                value += partialWeight * xDoubleValues[j];
                            }
                        }
                    }

                    iter.advance();

                    if (debugFlag != 0) {
                        break;
                    }
                }

                // No usable value, or a bad one with ignore off: the period takes the smallest
                // missing status seen, or -8 when none was below 0.
                if (hasBadValue || cvalues == 0) {
                    if (status == 0) {
                        status = -8;
                    }
                    yStatuses[i] = status;
                    if (debugFlag == 0) {
                        break rangeDone;
                    }
                }

                // A good period takes the highest status among the values used.
                yStatuses[i] = statusMax;

                // AVERAGED divides the weighted sum by the total days. Example: 10 over 3 days and
                // 20 over 2 days gives (30 + 40) / 5 = 14; a zero total gives status -8.
                if (observed == TiqObserved.AVERAGED) {
                    if (weight == 0.0) {
                        yStatuses[i] = -8;
                        if (debugFlag == 0) {
                            break rangeDone;
                        }
                    }

                    doubleValues[i] = value / weight;
                    if (debugFlag != 0) {
                        doubleValues[i] = value;
                    }
                } else {
                    doubleValues[i] = value;
                }
            }

            dIter.advance();

            if (debugFlag != 0) {
                break;
            }
        }

        // Edge copies return the type's own list, dates keeping the source values' frequency, and
        // an unexpected type code is an internal error; combined results go through
        // observationsFromDoubles.
        switch (observed.getCode()) {
        case 1:
        case 2:
            switch (resultType.getCode()) {
            case 5:
                return new ObservationList(calendar, start, end,
                                           new FloatList(floatValues),
                                           yStatuses);
            case 6:
                return new ObservationList(calendar, start, end,
                                           new DoubleList(doubleValues),
                                           yStatuses);
            case 7:
                return new ObservationList(calendar, start, end,
                                           new StringList(stringValues),
                                           yStatuses);
            case 8:
                return new ObservationList(calendar, start, end,
                                           new BooleanList(booleanValues),
                                           yStatuses);
            case 9:
                return new ObservationList(calendar, start, end,
                                           new DateList(longValues,
                                                        xObs.getValues().getFrequency()),
                                           yStatuses);
            case 10:
                return new ObservationList(calendar, start, end,
                                           new ObjectList(objectValues),
                                           yStatuses);
            default:
                throw new InternalErrorUchkException(this,
                                                     "AlgorithmConsistency", null);
            }
        default:
            // Convert back from double to target type
            return observationsFromDoubles(start, end, doubleValues, yStatuses);
        }
    }

    /**
     * Picks one edge value from source slots xMinIndex..xMaxIndex into values[i] and yStatuses[i]:
     * BEGINNING scans forward from the first slot, every other observed type backward from the
     * last. The first slot with a non-missing status wins and the search stops.
     */
    private void copyFloatValue(int xMinIndex, int xMaxIndex, int i,
                                float[] values,
                                byte[] yStatuses, float[] xValues,
                                byte[] xStatuses) {
        int debugFlag = TimeScale.debugFlag;

        boolean exhausted = false;
        byte status = 0;

        int j;
        boolean forward;

        if (observed == TiqObserved.BEGINNING) {
            j = xMinIndex;
            forward = true;
            if (debugFlag != 0) {
                j = xMaxIndex;
                forward = false;
            }
        } else {
            j = xMaxIndex;
            forward = false;
        }

        while (!exhausted) {
            if (!TiqHelper.isMissing(xStatuses[j])) {
                values[i] = xValues[j];
                yStatuses[i] = xStatuses[j];
                if (debugFlag == 0) {
                    break;
                }
            }

            // A missing status other than -8 ends the search when ignore is off, putting that
            // status into the result and leaving the fill value; with ignore on, the smallest such
            // status below 0 is remembered and the scan goes on. Status -8 slots are passed over
            // either way.
            if (xStatuses[j] != -8) {
                if (!ignore) {
                    yStatuses[i] = xStatuses[j];
                    if (debugFlag == 0) {
                        break;
                    }
                }
                if (xStatuses[j] < status) {
                    status = xStatuses[j];
                }
            }

            if (forward) {
                exhausted = ++j > xMaxIndex;
                if (debugFlag == 0) {
                    continue;
                }
            }
            exhausted = --j < xMinIndex;
            if (debugFlag != 0) {
                break;
            }
        }

        // Only a scan that ran past the last slot stores a status here: the remembered one, or -8
        // when none was below 0.
        if (exhausted) {
            // Failed to find data, store error.
            if (status == 0) {
                status = -8;
            }
            yStatuses[i] = status;
        }
    }

    /**
     * Same edge search as copyFloatValue, over double arrays.
     */
    private void copyDoubleValue(int xMinIndex, int xMaxIndex, int i,
                                 double[] values,
                                 byte[] yStatuses, double[] xValues,
                                 byte[] xStatuses) {
        int debugFlag = TimeScale.debugFlag;

        boolean exhausted = false;
        byte status = 0;

        int j;
        boolean forward;

        if (observed == TiqObserved.BEGINNING) {
            j = xMinIndex;
            forward = true;
            if (debugFlag != 0) {
                j = xMaxIndex;
                forward = false;
            }
        } else {
            j = xMaxIndex;
            forward = false;
        }

        while (!exhausted) {
            if (!TiqHelper.isMissing(xStatuses[j])) {
                values[i] = xValues[j];
                yStatuses[i] = xStatuses[j];
                if (debugFlag == 0) {
                    break;
                }
            }

            if (xStatuses[j] != -8) {
                if (!ignore) {
                    yStatuses[i] = xStatuses[j];
                    if (debugFlag == 0) {
                        break;
                    }
                }
                if (xStatuses[j] < status) {
                    status = xStatuses[j];
                }
            }

            if (forward) {
                exhausted = ++j > xMaxIndex;
                if (debugFlag == 0) {
                    continue;
                }
            }
            exhausted = --j < xMinIndex;
            if (debugFlag != 0) {
                break;
            }
        }

        if (exhausted) {
            // Failed to find data, store error.
            if (status == 0) {
                status = -8;
            }
            yStatuses[i] = status;
        }
    }

    /**
     * Same edge search as copyFloatValue, over long arrays holding dates.
     */
    private void copyLongValue(int xMinIndex, int xMaxIndex, int i,
                               long[] values,
                               byte[] yStatuses, long[] xValues,
                               byte[] xStatuses) {
        int debugFlag = TimeScale.debugFlag;

        boolean exhausted = false;
        byte status = 0;

        int j;
        boolean forward;

        if (observed == TiqObserved.BEGINNING) {
            j = xMinIndex;
            forward = true;
            if (debugFlag != 0) {
                j = xMaxIndex;
                forward = false;
            }
        } else {
            j = xMaxIndex;
            forward = false;
        }

        while (!exhausted) {
            if (!TiqHelper.isMissing(xStatuses[j])) {
                values[i] = xValues[j];
                yStatuses[i] = xStatuses[j];
                if (debugFlag == 0) {
                    break;
                }
            }

            if (xStatuses[j] != -8) {
                if (!ignore) {
                    yStatuses[i] = xStatuses[j];
                    if (debugFlag == 0) {
                        break;
                    }
                }
                if (xStatuses[j] < status) {
                    status = xStatuses[j];
                }
            }

            if (forward) {
                exhausted = ++j > xMaxIndex;
                if (debugFlag == 0) {
                    continue;
                }
            }
            exhausted = --j < xMinIndex;
            if (debugFlag != 0) {
                break;
            }
        }

        if (exhausted) {
            // Failed to find data, store error.
            if (status == 0) {
                status = -8;
            }
            yStatuses[i] = status;
        }
    }

    /**
     * Same edge search as copyFloatValue, over boolean arrays.
     */
    private void copyBooleanValue(int xMinIndex, int xMaxIndex, int i,
                                  boolean[] values,
                                  byte[] yStatuses, boolean[] xValues,
                                  byte[] xStatuses) {
        int debugFlag = TimeScale.debugFlag;

        boolean exhausted = false;
        byte status = 0;

        int j;
        boolean forward;

        if (observed == TiqObserved.BEGINNING) {
            j = xMinIndex;
            forward = true;
            if (debugFlag != 0) {
                j = xMaxIndex;
                forward = false;
            }
        } else {
            j = xMaxIndex;
            forward = false;
        }

        while (!exhausted) {
            if (!TiqHelper.isMissing(xStatuses[j])) {
                values[i] = xValues[j];
                yStatuses[i] = xStatuses[j];
                if (debugFlag == 0) {
                    break;
                }
            }

            if (xStatuses[j] != -8) {
                if (!ignore) {
                    yStatuses[i] = xStatuses[j];
                    if (debugFlag == 0) {
                        break;
                    }
                }
                if (xStatuses[j] < status) {
                    status = xStatuses[j];
                }
            }

            if (forward) {
                exhausted = ++j > xMaxIndex;
                if (debugFlag == 0) {
                    continue;
                }
            }
            exhausted = --j < xMinIndex;
            if (debugFlag != 0) {
                break;
            }
        }

        if (exhausted) {
            // Failed to find data, store error.
            if (status == 0) {
                status = -8;
            }
            yStatuses[i] = status;
        }
    }

    /**
     * Same edge search as copyFloatValue, over Object arrays; the builders pass their String
     * arrays here too.
     */
    private void copyObjectValue(int xMinIndex, int xMaxIndex, int i,
                                 Object[] values,
                                 byte[] yStatuses, Object[] xValues,
                                 byte[] xStatuses) {
        int debugFlag = TimeScale.debugFlag;

        boolean exhausted = false;
        byte status = 0;

        int j;
        boolean forward;

        if (observed == TiqObserved.BEGINNING) {
            j = xMinIndex;
            forward = true;
            if (debugFlag != 0) {
                j = xMaxIndex;
                forward = false;
            }
        } else {
            j = xMaxIndex;
            forward = false;
        }

        while (!exhausted) {
            if (!TiqHelper.isMissing(xStatuses[j])) {
                values[i] = xValues[j];
                yStatuses[i] = xStatuses[j];
                if (debugFlag == 0) {
                    break;
                }
            }

            if (xStatuses[j] != -8) {
                if (!ignore) {
                    yStatuses[i] = xStatuses[j];
                    if (debugFlag == 0) {
                        break;
                    }
                }
                if (xStatuses[j] < status) {
                    status = xStatuses[j];
                }
            }

            if (forward) {
                exhausted = ++j > xMaxIndex;
                if (debugFlag == 0) {
                    continue;
                }
            }
            exhausted = --j < xMinIndex;
            if (debugFlag != 0) {
                break;
            }
        }

        if (exhausted) {
            // Failed to find data, store error.
            if (status == 0) {
                status = -8;
            }
            yStatuses[i] = status;
        }
    }

    // Creates the range iterator for discrete grouping.
    private RangeCursor createRangeIterator(RegularCalendar coarse,
                                            RegularCalendar fine,
                                            long min)
            throws FunctorConsistencyChkException {
        // Returns the RangeCursor chosen by three flags: maxOverlap, whether the basis is used
        // (discreteUseBasis with a non-DAILY basis), and containsEnd; the basis-aware cursors also
        // receive this functor. As used below, each nextRange call fills a Range with the first
        // and last fine index of the next coarse period. The fine calendar must not have longer
        // periods than the coarse one.
        if (fine.getPeriodLength() > coarse.getPeriodLength()) {
            throw new InternalErrorUchkException(this, "BadGroupingCalendars", null);
        } else if (maxOverlap) {
            if (discreteUseBasis && basis != RegularCalendar.DAILY) {
                if (containsEnd) {
                    return new NearestStartTieEarlyRanges(this, coarse, fine, min);
                } else {
                    return new NearestStartTieLateRanges(this, coarse, fine, min);
                }
            } else {
                if (containsEnd) {
                    return new NearestStartRawTieEarlyRanges(coarse, fine, min);
                } else {
                    return new NearestStartRawTieLateRanges(coarse, fine, min);
                }
            }
        } else if (discreteUseBasis && basis != RegularCalendar.DAILY) {
            if (containsEnd) {
                return new EndAlignedRanges(this, coarse, fine, min);
            } else {
                return new StartAlignedRanges(this, coarse, fine, min);
            }
        } else {
            if (containsEnd) {
                return new PlainEndRanges(coarse, fine, min);
            } else {
                return new PlainStartRanges(coarse, fine, min);
            }
        }
    }

    // Discrete technique: pick the grouping by relative period length and
    // observed type
    private ObservationList observationsGrouped(long start, long end,
                                                int values,
                                                ObservationList xObs)
            throws FunctorConsistencyChkException {
        // Result periods shorter than source ones spread values out; otherwise BEGINNING and END
        // copy an edge value per result period and all other observed types combine.
        if (calendar.getPeriodLength() < xCalendar.getPeriodLength()) {
            return observationsExpanded(start, end, values, xObs);
        } else if (observed == TiqObserved.BEGINNING ||
            observed == TiqObserved.END) {
            return observationsEdgeAligned(start, end, values, xObs);
        } else {
            return observationsAveraged(start, end, values, xObs);
        }
    }

    // Grouping that takes an edge value of each range.
    private ObservationList observationsEdgeAligned(long start, long end,
                                                    int values,
                                                    ObservationList xObs)
            throws FunctorConsistencyChkException {
        int debugFlag = TimeScale.debugFlag;

        // The cursor walks result periods from start and hands back the source indexes grouped
        // into each.
        RangeCursor edgeIter =
                createRangeIterator(calendar, xCalendar, start);
        byte[] xStatuses = xObs.getStatuses();
        long xFirstIndex = xObs.getFirstIndex();
        byte[] yStatuses = new byte[values];

        double[] doubleValues = null;
        double[] xDoubleValues = null;

        float[] floatValues = null;
        float[] xFloatValues = null;

        long[] longValues = null;
        long[] xLongValues = null;

        boolean[] booleanValues = null;
        boolean[] xBooleanValues = null;

        String[] stringValues = null;
        String[] xStringValues = null;

        Object[] objectValues = null;
        Object[] xObjectValues = null;

        // Fill values mark periods that get no data; the type codes pick the arrays as in
        // observationsConstant.
        switch (resultType.getCode()) {
        case 5:
            xFloatValues = xObs.getValues().getFloatArray();
            floatValues = new float[values];
            Arrays.fill(floatValues, Float.NaN);
            break;
        case 6:
            xDoubleValues = xObs.getValues().getDoubleArray();
            doubleValues = new double[values];
            Arrays.fill(doubleValues, Double.NaN);
            break;
        case 7:
            xStringValues = xObs.getValues().getStringArray();
            stringValues = new String[values];
            Arrays.fill(stringValues, "");
            break;
        case 8:
            xBooleanValues = xObs.getValues().getBooleanArray();
            booleanValues = new boolean[values];
            Arrays.fill(booleanValues, false);
            break;
        case 9:
            xLongValues = xObs.getValues().getLongArray();
            longValues = new long[values];
            Arrays.fill(longValues, TiqConstants.DATE_MISSING);
            break;
        case 10:
            xObjectValues = xObs.getValues().getObjectArray();
            objectValues = new Object[values];
            Arrays.fill(objectValues, TiqConstants.OBJECT_MISSING);
            break;
        default:
            break;
        }

        Range rTmp = new Range(null);
        for (int i = 0; i < values; ++i) {
            filled: {
                // A cursor with no more ranges leaves the period at status -8 with the fill value.
                if (!edgeIter.nextRange(rTmp)) {
                    yStatuses[i] = -8;
                    if (debugFlag == 0) {
                        break filled;
                    }
                }

                // Slot offsets in xObs; the upper one is clamped to the fetched data.
                int xMinIndex = (int) xCalendar.periodsBetween(xFirstIndex, rTmp.first);

                long tmpCount = xCalendar.periodsBetween(xFirstIndex, rTmp.last);
                int xMaxIndex;
                if (tmpCount >= xStatuses.length) {
                    xMaxIndex = xStatuses.length - 1;
                    if (debugFlag != 0) {
                        xMaxIndex = (int) tmpCount;
                    }
                } else {
                    xMaxIndex = (int) tmpCount;
                }

                // One copy helper runs per type code, as in observationsConstant.
                switch (resultType.getCode()) {
                case 5:
                    copyFloatValue(xMinIndex, xMaxIndex, i, floatValues,
                                   yStatuses, xFloatValues, xStatuses);
                    if (debugFlag == 0) {
                        break;
                    }
                case 6:
                    copyDoubleValue(xMinIndex, xMaxIndex, i, doubleValues,
                                    yStatuses, xDoubleValues, xStatuses);
                    if (debugFlag == 0) {
                        break;
                    }
                case 9:
                    copyLongValue(xMinIndex, xMaxIndex, i, longValues,
                                  yStatuses, xLongValues, xStatuses);
                    if (debugFlag == 0) {
                        break;
                    }
                case 8:
                    copyBooleanValue(xMinIndex, xMaxIndex, i, booleanValues,
                                     yStatuses, xBooleanValues, xStatuses);
                    if (debugFlag == 0) {
                        break;
                    }
                case 7:
                    copyObjectValue(xMinIndex, xMaxIndex, i, stringValues,
                                    yStatuses, xStringValues, xStatuses);
                    if (debugFlag == 0) {
                        break;
                    }
                case 10:
                    copyObjectValue(xMinIndex, xMaxIndex, i, objectValues,
                                    yStatuses, xObjectValues, xStatuses);
                default:
                    break;
                }
            }

            if (debugFlag != 0) {
                break;
            }
        }

        // Returns the list for the result type; codes other than 5 to 10 are an internal error.
        switch (resultType.getCode()) {
        case 5:
            return new ObservationList(calendar, start, end,
                                       new FloatList(floatValues), yStatuses);
        case 6:
            return new ObservationList(calendar, start, end,
                                       new DoubleList(doubleValues),
                                       yStatuses);
        case 7:
            return new ObservationList(calendar, start, end,
                                       new StringList(stringValues),
                                       yStatuses);
        case 8:
            return new ObservationList(calendar, start, end,
                                       new BooleanList(booleanValues),
                                       yStatuses);
        case 9:
            return new ObservationList(calendar, start, end,
                                       new DateList(longValues,
                                                    xObs.getFrequency()),
                                       yStatuses);
        case 10:
            return new ObservationList(calendar, start, end,
                                       new ObjectList(objectValues),
                                       yStatuses);
        default:
            throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
        }
    }

    // Grouping that combines the values of each range.
    private ObservationList observationsAveraged(long start, long end,
                                                 int values,
                                                 ObservationList xObs)
            throws FunctorConsistencyChkException {
        // Each result period's grouped source values are combined as doubles: AVERAGED takes the
        // plain mean, HIGH the largest, LOW the smallest, and other observed types the sum, with
        // no time weighting unlike observationsConstant. Example: 2, 4 and 9 average to 5 and sum
        // to 15.
        int debugFlag = TimeScale.debugFlag;

        RangeCursor aveIter =
                createRangeIterator(calendar, xCalendar, start);
        double[] xDoubleValues = xObs.getValues().getDoubleArray();
        byte[] xStatuses = xObs.getStatuses();
        long xFirstIndex = xObs.getFirstIndex();
        double[] doubleValues = new double[values];
        byte[] yStatuses = new byte[values];

        Range rTmp = new Range(null);
        for (int i = 0; i < values; ++i) {
            filled: {
                // A period with no range gets NaN and status -8.
                if (!aveIter.nextRange(rTmp)) {
                    doubleValues[i] = Double.NaN;
                    yStatuses[i] = -8;
                    if (debugFlag == 0) {
                        break filled;
                    }
                }

                int xMinIndex = (int) xCalendar.periodsBetween(xFirstIndex, rTmp.first);

                long tmpCount = xCalendar.periodsBetween(xFirstIndex, rTmp.last);
                int xMaxIndex;
                if (tmpCount >= xStatuses.length) {
                    xMaxIndex = xStatuses.length - 1;
                    if (debugFlag != 0) {
                        xMaxIndex = (int) tmpCount;
                    }
                } else {
                    xMaxIndex = (int) tmpCount;
                }

                byte status = 0;
                byte statusMax = 0;
                double value = 0.0;
                int count = 0;
                boolean hasBadValue = false;

                CalendarIterator iter = xCalendar.iterator(rTmp.first);

                for (int j = xMinIndex; j <= xMaxIndex; ++j) {
                    combine: {
                        // Missing statuses are handled as in observationsConstant: -8 skipped,
                        // others skipped under ignore or else marking the whole period with the
                        // smallest status seen.
                        if (TiqHelper.isMissing(xStatuses[j])) {
                            if (xStatuses[j] == -8) {
                                break combine;
                            }
                            if (xStatuses[j] < status) {
                                status = xStatuses[j];
                            }
                            if (ignore) {
                                break combine;
                            }
                            hasBadValue = true;
                            if (debugFlag == 0) {
                                break combine;
                            }
                        }

                        if (!hasBadValue) {
                            ++count;

                            if (xStatuses[j] > statusMax) {
                                statusMax = xStatuses[j];
                            }

                            if (count == 1) {
                                value = xDoubleValues[j];
                                if (debugFlag == 0) {
                                    break combine;
                                }
                            }

                            if (observed == TiqObserved.HIGH) {
                                if (!(xDoubleValues[j] > value)) {
                                    break combine;
                                }
                                value = xDoubleValues[j];
                                if (debugFlag == 0) {
                                    break combine;
                                }
                            }

                            if (observed == TiqObserved.LOW) {
                                if (xDoubleValues[j] < value) {
                                    value = xDoubleValues[j];
                                    if (debugFlag != 0) {
                                        value += xDoubleValues[j];
                                    }
                                }
                            } else {
                                value += xDoubleValues[j];
                            }
                        }
                    }

                    iter.advance();

                    if (debugFlag != 0) {
                        break;
                    }
                }

                // A bad value or no values gives NaN with the smallest missing status, or -8.
                if (hasBadValue || count == 0) {
                    if (status == 0) {
                        status = -8;
                    }
                    yStatuses[i] = status;
                    doubleValues[i] = Double.NaN;
                    if (debugFlag == 0) {
                        break filled;
                    }
                }

                yStatuses[i] = statusMax;

                // The mean divides by the count of values used, not by the slots in the range, so
                // skipped slots do not lower it.
                if (observed == TiqObserved.AVERAGED) {
                    doubleValues[i] = value / count;
                    if (debugFlag != 0) {
                        doubleValues[i] = value;
                    }
                } else {
                    doubleValues[i] = value;
                }
            }

            if (debugFlag != 0) {
                break;
            }
        }

        // Converted to FLOAT or DOUBLE to match resultType.
        return observationsFromDoubles(start, end, doubleValues, yStatuses);
    }

    // Result calendar has shorter periods than the source: spread each
    // source value over the result periods it covers.
    private ObservationList observationsExpanded(long start, long end,
                                                 int values,
                                                 ObservationList xObs)
            throws FunctorConsistencyChkException {
        // Walks source slots in order, asks the cursor for the run of result periods each covers,
        // and writes result slots i upward, so each run must start at or after the last slot
        // written. A source value is divided over its run (SUMMED), put on one edge period
        // (BEGINNING or END without fill), or repeated across the run.
        int debugFlag = TimeScale.debugFlag;

        byte[] xStatuses = xObs.getStatuses();
        long xFirstIndex = xObs.getFirstIndex();
        byte[] yStatuses = new byte[values];

        float[] floatValues = null;
        float[] xFloatValues = null;
        float vFloat = Float.NaN;

        double[] doubleValues = null;
        double[] xDoubleValues = null;
        double vDouble = Double.NaN;

        long[] longValues = null;
        long[] xLongValues = null;
        long vLong = TiqConstants.DATE_MISSING;

        boolean[] booleanValues = null;
        boolean[] xBooleanValues = null;
        boolean vBoolean = false;

        String[] stringValues = null;
        String[] xStringValues = null;
        String vString = "";

        Object[] objectValues = null;
        Object[] xObjectValues = null;
        Object vObject = TiqConstants.OBJECT_MISSING;

        switch (resultType.getCode()) {
        case 5:
            xFloatValues = xObs.getValues().getFloatArray();
            floatValues = new float[values];
            Arrays.fill(floatValues, Float.NaN);
            break;
        case 6:
            xDoubleValues = xObs.getValues().getDoubleArray();
            doubleValues = new double[values];
            Arrays.fill(doubleValues, Double.NaN);
            break;
        case 7:
            xStringValues = xObs.getValues().getStringArray();
            stringValues = new String[values];
            Arrays.fill(stringValues, "");
            break;
        case 8:
            xBooleanValues = xObs.getValues().getBooleanArray();
            booleanValues = new boolean[values];
            Arrays.fill(booleanValues, false);
            break;
        case 9:
            xLongValues = xObs.getValues().getLongArray();
            longValues = new long[values];
            Arrays.fill(longValues, TiqConstants.DATE_MISSING);
            break;
        case 10:
            xObjectValues = xObs.getValues().getObjectArray();
            objectValues = new Object[values];
            Arrays.fill(objectValues, TiqConstants.OBJECT_MISSING);
            break;
        default:
            break;
        }

        // Here the source calendar is the coarse one, so each range is in result indexes, starting
        // from the first fetched source index.
        RangeCursor naive =
                createRangeIterator(xCalendar, calendar, xFirstIndex);
        RegularCalendar basisCal = null;

        // basisCal is set only when the basis should mark result periods with no basis time as
        // missing.
        if (discreteUseBasis && basis != RegularCalendar.DAILY) {
            basisCal = basis;
        }

        int i = 0;
        Range rTmp = new Range(null);
        int xIndex = 0;
        // xIndex advances once per cursor call, keeping each source slot paired with its range.
        scan: while (xIndex < xStatuses.length) {
            // Ranges ending before the requested start are skipped, and so is a slot for which the
            // cursor gives no range.
            if (naive.nextRange(rTmp) && (rTmp.last >= start ||
                                          debugFlag != 0)) {
                // Past the requested range: mark the rest missing
                if (rTmp.first > end) {
                    // Marks every remaining result slot -8 and leaves the scan.
                    do {
                        if (i >= values) {
                            break scan;
                        }
                        yStatuses[i] = -8;
                        ++i;
                    } while (debugFlag == 0);
                }

                // firstOffset is the run start's position in the output; negative means the run
                // began before start. Example: a run beginning 2 result periods early gives -2, so
                // rTmp.first moves forward 2 periods and writing begins at slot 0.
                int firstOffset = (int) calendar.periodsBetween(start, rTmp.first);
                int pval;

                if (firstOffset < 0) {
                    try {
                        rTmp.first =
                                calendar.periodsFrom(rTmp.first, -firstOffset);
                    } catch (DateOverflowChkException e) {
                        Object[] args = {e.toString()};
                        throw new
                                InternalErrorUchkException(this,
                                                           "UnexpectedException",
                                                           args);
                    }
                    pval = 0;
                    if (debugFlag != 0) {
                        pval = firstOffset;
                    }
                } else {
                    pval = firstOffset;
                }

                // Runs must not overlap: a run starting before the next unwritten slot is an
                // internal error. Slots between runs are set to -8.
                if (i > pval) {
                    throw new InternalErrorUchkException(this, "BadGrouping", null);
                }
                while (i < pval) {
                    yStatuses[i] = -8;
                    ++i;

                    if (debugFlag != 0) {
                        break;
                    }
                }

                // Set endpoints of period in service range
                long pvalEnd = calendar.periodsBetween(start, rTmp.last);
                int maxIndex;
                // lastIndex is the run's last slot, clamped to the output length; maxIndex keeps
                // that value while lastIndex may be lowered for END.
                if (pvalEnd >= values) {
                    maxIndex = values - 1;
                    if (debugFlag != 0) {
                        maxIndex = (int) pvalEnd;
                    }
                } else {
                    maxIndex = (int) pvalEnd;
                }
                int lastIndex = maxIndex;

                // Get the source value
                switch (resultType.getCode()) {
                // Each type case breaks while debugFlag is 0, so only the array matching the
                // result type is read.
                case 5:
                    vFloat = xFloatValues[xIndex];
                    if (debugFlag == 0) {
                        break;
                    }
                case 6:
                    vDouble = xDoubleValues[xIndex];
                    if (debugFlag == 0) {
                        break;
                    }
                case 9:
                    vLong = xLongValues[xIndex];
                    if (debugFlag == 0) {
                        break;
                    }
                case 8:
                    vBoolean = xBooleanValues[xIndex];
                    if (debugFlag == 0) {
                        break;
                    }
                case 7:
                    vString = xStringValues[xIndex];
                    if (debugFlag == 0) {
                        break;
                    }
                case 10:
                    vObject = xObjectValues[xIndex];
                default:
                    break;
                }

                byte vStatus = xStatuses[xIndex];

                adjusted: {
                    // A non-missing SUMMED value is divided evenly over the result periods that
                    // receive it: those with basis time when basisCal is set, otherwise every
                    // in-range period of the run. Example: a sum of 70 over 7 periods gives 10
                    // each; if 2 of them have no basis time, the other 5 get 14.
                    if (observed == TiqObserved.SUMMED &&
                        !TiqHelper.isMissing(vStatus)) {
                        int valuesUsed;

                        counted: {
                            if (basisCal != null) {
                                valuesUsed = 0;
                                CalendarIterator naiveRes =
                                        calendar.iterator(rTmp.first);
                                int j = pval;
                                do {
                                    if (j > lastIndex) {
                                        break counted;
                                    }
                                    if (basisCal.millisBetween(naiveRes.getStartIndex(),
                                                               naiveRes.getEndIndex()) != 0L) {
                                        ++valuesUsed;
                                    }
                                    naiveRes.advance();
                                    ++j;
                                } while (debugFlag == 0);
                            }
                            valuesUsed = lastIndex - pval + 1;
                        }

                        // Only float and double results can be divided; a SUMMED value of any
                        // other type is an internal error. A run with no usable periods leaves the
                        // value undivided.
                        if (valuesUsed > 0) {
                            // Spread the sum over the result periods.
                            unsupported: {
                                switch (resultType.getCode()) {
                                case 5:
                                    vFloat /= valuesUsed;
                                    if (debugFlag != 0) {
                                        break;
                                    }
                                    break adjusted;
                                case 6:
                                    break;
                                default:
                                    break unsupported;
                                }
                                vDouble /= valuesUsed;
                                if (debugFlag == 0) {
                                    break adjusted;
                                }
                            }
                            throw new InternalErrorUchkException(this,
                                                                 "AlgorithmConsistency", null);
                        }
                    } else if (!discreteFill && (observed == TiqObserved.BEGINNING ||
                                                 observed == TiqObserved.END)) {
                        // Only the edge result period gets the value.
                        edge: {
                            // BEGINNING puts the value on the first period of the run only when
                            // the run starts inside the requested range; a run clipped at the
                            // front gets no edge value.
                            if (observed == TiqObserved.BEGINNING && firstOffset >= 0) {
                                // Mark leading periods without basis days as missing.
                                if (basisCal != null) {
                                    CalendarIterator naiveRes =
                                            calendar.iterator(rTmp.first);
                                    do {
                                        if (i > lastIndex ||
                                            basisCal.millisBetween(naiveRes.getStartIndex(),
                                                                   naiveRes.getEndIndex()) != 0L) {
                                            break;
                                        }
                                        yStatuses[i] = -8;
                                        naiveRes.advance();
                                        ++i;
                                    } while (debugFlag == 0);
                                }

                                // If every period of the run lacked basis time there is no slot
                                // left to hold the value.
                                if (i > lastIndex) {
                                    break edge;
                                }

                                switch (resultType.getCode()) {
                                case 5:
                                    floatValues[i] = vFloat;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 6:
                                    doubleValues[i] = vDouble;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 9:
                                    longValues[i] = vLong;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 8:
                                    booleanValues[i] = vBoolean;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 7:
                                    stringValues[i] = vString;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 10:
                                    objectValues[i] = vObject;
                                default:
                                    break;
                                }
                                yStatuses[i] = vStatus;
                                ++i;

                                if (debugFlag == 0) {
                                    break edge;
                                }
                            }

                            // END puts the value on the last period of the run only when the run
                            // ends inside the requested range, working back past trailing periods
                            // that have no basis time.
                            if (observed == TiqObserved.END && pvalEnd < values) {
                                // Mark trailing periods without basis days as missing.
                                if (basisCal != null) {
                                    do {
                                        long start1;
                                        try {
                                            // start1 is the result period at slot lastIndex,
                                            // reached by stepping lastIndex - pval periods from
                                            // the run start.
                                            start1 = calendar.periodsFrom(rTmp.first,
                                                                          lastIndex - pval);
                                        } catch (DateOverflowChkException e) {
                                            Object[] args = {e.toString()};
                                            throw new
                                                    InternalErrorUchkException(this,
                                                                               "UnexpectedException",
                                                                               args);
                                        }
                                        if (basisCal.millisBetween(start1,
                                                                   calendar.endOfPeriod(start1)) > 0L) {
                                            break;
                                        }

                                        yStatuses[lastIndex] = -8;
                                    } while (--lastIndex >= pval);
                                }

                                // lastIndex is lowered after the store so the spread below does
                                // not overwrite the edge value.
                                if (lastIndex >= pval) {
                                    switch (resultType.getCode()) {
                                    case 5:
                                        floatValues[lastIndex] = vFloat;
                                        if (debugFlag == 0) {
                                            break;
                                        }
                                    case 6:
                                        doubleValues[lastIndex] = vDouble;
                                        if (debugFlag == 0) {
                                            break;
                                        }
                                    case 9:
                                        longValues[lastIndex] = vLong;
                                        if (debugFlag == 0) {
                                            break;
                                        }
                                    case 8:
                                        booleanValues[lastIndex] = vBoolean;
                                        if (debugFlag == 0) {
                                            break;
                                        }
                                    case 7:
                                        stringValues[lastIndex] = vString;
                                        if (debugFlag == 0) {
                                            break;
                                        }
                                    case 10:
                                        objectValues[lastIndex] = vObject;
                                    default:
                                        break;
                                    }
                                    yStatuses[lastIndex] = vStatus;
                                    --lastIndex;
                                }
                            }
                        }

                        // The remaining result periods get a missing value.
                        switch (resultType.getCode()) {
                        case 5:
                            vFloat = Float.NaN;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 6:
                            vDouble = Double.NaN;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 9:
                            vLong = TiqConstants.DATE_MISSING;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 8:
                            vBoolean = false;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 7:
                            vString = "";
                            if (debugFlag == 0) {
                                break;
                            }
                        case 10:
                            vObject = TiqConstants.OBJECT_MISSING;
                        default:
                            break;
                        }
                        // Every other period of the run gets the fill value with status -96,
                        // distinct from the -8 given to gaps.
                        vStatus = -96;
                    }
                }

                spread: {
                    // With basisCal, run periods that have no basis time get -8 and the rest get
                    // the current value and status; this pass exits through break spread, so the
                    // plain loop below runs only without basisCal.
                    if (basisCal != null) {
                        // Periods without basis days are missing.
                        long start1 = rTmp.first;

                        // i may already be past pval after the edge store or skipped leading gaps,
                        // so the iterator starts at slot i's period.
                        if (i != pval) {
                            try {
                                start1 = calendar.periodsFrom(rTmp.first, i - pval);
                            } catch (DateOverflowChkException e) {
                                Object[] args = {e.toString()};
                                throw new
                                        InternalErrorUchkException(this,
                                                                   "UnexpectedException",
                                                                   args);
                            }
                        }

                        CalendarIterator naiveRes = calendar.iterator(start1);
                        do {
                            if (i > lastIndex) {
                                break spread;
                            }
                            gap: {
                                if (basisCal.millisBetween(naiveRes.getStartIndex(),
                                                           naiveRes.getEndIndex()) == 0L) {
                                    yStatuses[i] = -8;
                                    if (debugFlag == 0) {
                                        break gap;
                                    }
                                }
                                switch (resultType.getCode()) {
                                case 5:
                                    floatValues[i] = vFloat;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 6:
                                    doubleValues[i] = vDouble;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 9:
                                    longValues[i] = vLong;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 8:
                                    booleanValues[i] = vBoolean;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 7:
                                    stringValues[i] = vString;
                                    if (debugFlag == 0) {
                                        break;
                                    }
                                case 10:
                                    objectValues[i] = vObject;
                                default:
                                    break;
                                }
                                yStatuses[i] = vStatus;
                            }
                            naiveRes.advance();
                            ++i;
                        } while (debugFlag == 0);
                    }

                    // Without basisCal every remaining slot of the run gets the value and status.
                    while (i <= lastIndex) {
                        switch (resultType.getCode()) {
                        case 5:
                            floatValues[i] = vFloat;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 6:
                            doubleValues[i] = vDouble;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 9:
                            longValues[i] = vLong;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 8:
                            booleanValues[i] = vBoolean;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 7:
                            stringValues[i] = vString;
                            if (debugFlag == 0) {
                                break;
                            }
                        case 10:
                            objectValues[i] = vObject;
                        default:
                            break;
                        }
                        yStatuses[i] = vStatus;
                        ++i;

                        if (debugFlag != 0) {
                            break;
                        }
                    }
                }

                // Continues after the run's clamped end, using maxIndex rather than the possibly
                // lowered lastIndex; once the output is full the scan stops.
                i = maxIndex + 1;
                if (i >= values) {
                    // Filled all output values
                    break;
                }
            }

            ++xIndex;
            if (debugFlag != 0) {
                break;
            }
        }

        switch (resultType.getCode()) {
        case 5:
            return new ObservationList(calendar, start, end,
                                       new FloatList(floatValues), yStatuses);
        case 6:
            return new ObservationList(calendar, start, end,
                                       new DoubleList(doubleValues),
                                       yStatuses);
        case 7:
            return new ObservationList(calendar, start, end,
                                       new StringList(stringValues),
                                       yStatuses);
        case 8:
            return new ObservationList(calendar, start, end,
                                       new BooleanList(booleanValues),
                                       yStatuses);
        case 9:
            return new ObservationList(calendar, start, end,
                                       new DateList(longValues,
                                                    xObs.getFrequency()),
                                       yStatuses);
        case 10:
            return new ObservationList(calendar, start, end,
                                       new ObjectList(objectValues),
                                       yStatuses);
        default:
            throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
        }
    }

    // Fits a spline over the source observations; returns null if no fit
    // can be made.
    private ObservationList extendObservations(long dStartIndex,
                                               long dEndIndex,
                                               ObservationList obs,
                                               long xMinIndex,
                                               long xMaxIndex)
            throws FunctorConsistencyChkException {
        // Finds the span of usable source slots for the fit, splitBN on the start side and splitEN
        // on the end side, widening the fetched observations toward the source minimum or maximum
        // when no usable value lies on one side. indexBN and indexEN keep the slot each search
        // started from so it can resume after widening.
        int debugFlag = TimeScale.debugFlag;

        byte[] statuses = obs.getStatuses();
        long leftIndex = obs.getFirstIndex();
        long rightIndex = obs.getLastIndex();
        long xStart = leftIndex;
        long xEnd = rightIndex;

        // Determine the first usable source value

        int splitBN;
        int indexBN;

        beginFound: {
            // Open start: begin at the source minimum's slot and move forward to the first slot
            // with a non-missing status.
            if (useMinIndex) {
                splitBN = (int) xCalendar.periodsBetween(leftIndex, xMinIndex);
                while (splitBN < statuses.length &&
                       TiqHelper.isMissing(statuses[splitBN])) {
                    ++splitBN;

                    if (debugFlag != 0) {
                        break;
                    }
                }
                indexBN = splitBN;
                if (debugFlag == 0) {
                    break beginFound;
                }
            }

            long before;

            // Bounded start: the anchor is the source period from startsBefore of the result
            // start, or for END the source period ending by the end of the first result period;
            // the search then walks back to the nearest usable slot.
            if (observed == TiqObserved.END) {
                before = calendar.endOfPeriod(dStartIndex);
                before = xCalendar.endsBefore(before);
                if (debugFlag != 0) {
                    before = xCalendar.startsBefore(dStartIndex);
                }
            } else {
                before = xCalendar.startsBefore(dStartIndex);
            }

            splitBN = (int) xCalendar.periodsBetween(xStart, before);
            indexBN = splitBN;

            while (splitBN >= 0 && TiqHelper.isMissing(statuses[splitBN])) {
                --splitBN;

                if (debugFlag != 0) {
                    break;
                }
            }

            // No usable value before the anchor: widen to the source minimum if the fetch did not
            // start there, searching again after the refetch, else search forward from the anchor
            // clamped to slot 0.
            if (splitBN < 0) {
                if (xStart > xMinIndex) {
                    xStart = xMinIndex;
                    if (debugFlag == 0) {
                        break beginFound;
                    }
                }
                splitBN = indexBN;
                if (splitBN < 0) {
                    splitBN = 0;
                }
                while (splitBN < statuses.length &&
                       TiqHelper.isMissing(statuses[splitBN])) {
                    ++splitBN;

                    if (debugFlag != 0) {
                        break;
                    }
                }
            }
        }

        // Determine the last usable source value

        int splitEN;
        int indexEN;

        endFound: {
            // Open end: begin at the source maximum's slot and walk back to the last non-missing
            // status.
            if (useMaxIndex) {
                splitEN = (int) xCalendar.periodsBetween(leftIndex, xMaxIndex);
                while (splitEN >= 0 && TiqHelper.isMissing(statuses[splitEN])) {
                    --splitEN;

                    if (debugFlag != 0) {
                        break;
                    }
                }
                indexEN = splitEN;
                if (debugFlag == 0) {
                    break endFound;
                }
            }

            long after;

            // Bounded end: the anchor is the source period from startsAfter of the result end for
            // BEGINNING, else the one from endsAfter of the last result period's end; the search
            // walks forward to the next usable slot.
            if (observed == TiqObserved.BEGINNING) {
                after = xCalendar.startsAfter(dEndIndex);
                if (debugFlag != 0) {
                    after = calendar.endOfPeriod(dEndIndex);
                    after = xCalendar.endsAfter(after);
                }
            } else {
                after = calendar.endOfPeriod(dEndIndex);
                after = xCalendar.endsAfter(after);
            }

            splitEN = (int) xCalendar.periodsBetween(leftIndex, after);
            indexEN = splitEN;

            while (splitEN < statuses.length &&
                   TiqHelper.isMissing(statuses[splitEN])) {
                ++splitEN;

                if (debugFlag != 0) {
                    break;
                }
            }

            // No usable value after the anchor: widen to the source maximum if the fetch stopped
            // short of it, else search backward from the anchor clamped to the last slot.
            if (splitEN >= statuses.length) {
                if (xEnd < xMaxIndex) {
                    xEnd = xMaxIndex;
                    if (debugFlag == 0) {
                        break endFound;
                    }
                }
                splitEN = indexEN;
                if (splitEN >= statuses.length) {
                    splitEN = statuses.length - 1;
                }
                while (splitEN >= 0 && TiqHelper.isMissing(statuses[splitEN])) {
                    --splitEN;

                    if (debugFlag != 0) {
                        break;
                    }
                }
            }
        }

        // Refetches the wider range and shifts every slot offset by the number of periods added at
        // the front, so they address the new arrays.
        if (xStart < leftIndex || xEnd > rightIndex) {
            obs = xTiqView.getObservations(xStart, xEnd);

            // Shift indexes to the widened observations
            long frontValues = xCalendar.periodsBetween(xStart, leftIndex);
            if (frontValues > 0) {
                splitBN = (int) (splitBN + frontValues);
                indexBN = (int) (indexBN + frontValues);
                splitEN = (int) (splitEN + frontValues);
                indexEN = (int) (indexEN + frontValues);
            }

            statuses = obs.getStatuses();
            leftIndex = obs.getFirstIndex();
            obs.getLastIndex();

            // A begin search still walking back (splitBN below its anchor) continues into the
            // newly added slots, falling back to a forward search from the anchor.
            if (splitBN < indexBN) {
                while (splitBN >= 0 && TiqHelper.isMissing(statuses[splitBN])) {
                    --splitBN;

                    if (debugFlag != 0) {
                        break;
                    }
                }

                if (splitBN < 0) {
                    splitBN = indexBN;
                    if (splitBN < 0) {
                        splitBN = 0;
                    }
                    while (splitBN < statuses.length &&
                           TiqHelper.isMissing(statuses[splitBN])) {
                        ++splitBN;

                        if (debugFlag != 0) {
                            break;
                        }
                    }
                }
            }

            // An end search still walking forward continues into the newly added slots, falling
            // back to a backward search from the anchor.
            if (splitEN > indexEN) {
                while (splitEN < statuses.length &&
                       TiqHelper.isMissing(statuses[splitEN])) {
                    ++splitEN;

                    if (debugFlag != 0) {
                        break;
                    }
                }

                if (splitEN >= statuses.length) {
                    splitEN = indexEN;
                    if (splitEN >= statuses.length) {
                        splitEN = statuses.length - 1;
                    }
                    while (splitEN >= 0 && TiqHelper.isMissing(statuses[splitEN])) {
                        --splitEN;

                        if (debugFlag != 0) {
                            break;
                        }
                    }
                }
            }
        }

        // A fit needs a usable slot on both sides; degree 3 for CUBIC, otherwise linear.
        if (splitBN < statuses.length && splitEN >= 0) {
            int degree = technique == TiqTechnique.CUBIC ? 3 : 1;
            PiecewisePolynomial poly =
                new PeriodRegression(degree, observed, xCalendar, calendar,
                                     basis, dumpWriter,
                                     statuses, leftIndex, splitBN, splitEN).fit(obs);

            // A failed fit returns null, which makes getObservationsImpl fall back to CONSTANT.
            if (poly == null) {
                return null;
            }

            // The fitted curve is evaluated only over the requested result periods, in the result
            // type.
            return poly.toObservations(calendar, dStartIndex, dEndIndex, observed, resultType);
        }

        // No usable source values at all also returns null, with the same fall back.
        return null;
    }

    /**
     * Estimated memory use: a fixed 96 for this object plus the sizes of the held settings, name,
     * attributes and value calendar.
     */
    public int objectSize() {
        int result = 24 * 4;

        if (timeScaling != null) {
            result += timeScaling.objectSize();
        }
        // activeScaling is counted only when it is a different object from timeScaling, so a
        // shared scaling is not counted twice.
        if (activeScaling != null && activeScaling != timeScaling) {
            result += activeScaling.objectSize();
        }
        if (name != null) {
            result += TiqHelper.objectSize(name);
        }
        if (attribs != null) {
            result += attribs.objectSize();
        }

        if (valueCalendar != null) {
            result += valueCalendar.objectSize();
        }

        return result;
    }

    /**
     * Lets classes in this package read the basis cached by the last checkInfoConsistent.
     */
    static RegularCalendar basisOf(TimeScale sc) {
        return sc.basis;
    }
}
