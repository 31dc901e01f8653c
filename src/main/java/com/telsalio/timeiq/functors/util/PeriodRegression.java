/*
 * Fits a piecewise polynomial to the observed slots of a calendar-indexed series by solving a
 * banded linear system. A constructor counts the non-missing slots in an inclusive index range,
 * may lower the degree or mark the input degenerate, and converts the range ends into period
 * counts from an origin. fit then picks the band layout and builds a period-to-coordinate
 * transform. It fills the matrix with point or interval rows plus derivative-continuity rows at
 * interior knots, solves it, and wraps the knots and coefficients in a PiecewisePolynomial.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;

import java.io.PrintWriter;

class PeriodRegression {

    private int degree;
    private TiqObserved observed = TiqObserved.UNDEFINED;

    private RegularCalendar calendar;
    private RegularCalendar granularity;
    private int observationCount;
    private PrintWriter trace;
    /**
     * When set, fit returns null without building a matrix; this happens with fewer than two
     * observations, or in the first constructor when every slot is observed and calendar refines
     * the reference calendar.
     */
    private boolean degenerate;
    /**
     * Period counts from originPeriod to the start and end indexes. They stay unset when the first
     * constructor returns early as degenerate, and fit then never reads them.
     */
    private long firstPeriod;
    private long lastPeriod;
    /**
     * Per-slot flags indexed like the value array handed to fit; TiqHelper.isMissing decides which
     * slots become equations.
     */
    private byte[] flags;
    private int startIndex;

    /**
     * trace may be null, which disables row printing. With two or three observations the degree is
     * forced to 1, giving one or two segments in fit.
     */
    PeriodRegression(int degree, TiqObserved observed, RegularCalendar calendar, RegularCalendar refCalendar,
                     RegularCalendar granularity, PrintWriter trace, byte[] flags, long originPeriod,
                     int start, int end) {
        this.degree = degree;
        this.observed = observed;
        this.calendar = calendar;
        this.granularity = granularity;
        this.trace = trace;
        this.flags = flags;
        this.startIndex = start;
        observationCount = 0;
        for (int i = startIndex; i <= end; i++) {
            if (!TiqHelper.isMissing(this.flags[i]))
                observationCount++;
            if (TimeScale.flowFlag != 0)
                break;
        }
        degenerate = false;
        if (observationCount < 2) {
            degenerate = true;
            return;
        }
        if (observationCount < 4)
            this.degree = 1;
        // Full coverage of the range together with a calendar that refines refCalendar also
        // produces no fit.
        if ((observationCount == (end - startIndex) + 1)) {
            if (calendar.refines(refCalendar))
                degenerate = true;
        }
        try {
            firstPeriod = calendar.periodsFrom(originPeriod, startIndex);
            lastPeriod = calendar.periodsFrom(originPeriod, end);
        } catch (DateOverflowChkException ex) {
            Object exceptionFormatArgs[] = {
                ex.toString()
            };
            throw new InternalErrorUchkException(this, "UnexpectedException", exceptionFormatArgs);
        }
    }

    /**
     * Same setup without trace, reference calendar or degenerate path. Fewer than two observations
     * is an internal error here, so fit on an instance from this constructor never takes the
     * degenerate early return.
     */
    PeriodRegression(int degree, TiqObserved observed, RegularCalendar calendar, RegularCalendar granularity, byte[] flags, long originPeriod,int start, int end) {
        this.degree = degree;
        this.observed = observed;
        this.calendar = calendar;
        this.granularity = granularity;
        this.flags = flags;
        this.startIndex = start;
        observationCount = 0;
        for (int i = startIndex; i <= end; i++) {
            if (!TiqHelper.isMissing(this.flags[i]))
                observationCount++;
            if (TimeScale.flowFlag != 0)
                break;
        }

        if (observationCount < 2) {
            throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
        }
        if (observationCount < 4)
            this.degree = 1;
        try {
            firstPeriod = this.calendar.periodsFrom(originPeriod, startIndex);
            lastPeriod = this.calendar.periodsFrom(originPeriod, end);
        } catch (DateOverflowChkException ex) {
            Object exceptionFormatArgs[] = {
                ex.toString()
            };
            throw new InternalErrorUchkException(this, "UnexpectedException", exceptionFormatArgs);
        }
    }

    /**
     * Returns null when degenerate or when the band solve throws FunctorStateException, so callers
     * must handle both cases. Otherwise x holds the knots and vals the coefficients, degree+1 per
     * segment.
     */
    PiecewisePolynomial fit(ObservationList data) throws FunctorConsistencyChkException {
        boolean doOverlap;
        if (TimeScale.flowFlag != 0)
            doOverlap = true;
        else
            doOverlap = false;
        PiecewisePolynomial RC;
        if (degenerate)
            RC = null;
        else {
            // n is the number of polynomial segments and x has n+1 knots; degree 3 with 6
            // observations gives 3 segments and 4 knots.
            int n = observationCount - degree;
            int segmentCount = n + 1;
            int overlapSize = 0;
            int dim = 0;
            int bandCount;
            int size;
            // the cases fall through to the general layout when the flow flag is set
            switch (n) {
            // With one or two segments a single band holds every unknown, and size equals
            // n*(degree+1); one linear segment needs 2.
            case 1:
                bandCount = 1;
                size = degree + 1;
                if (!doOverlap)
                    break;

            case 2:
                bandCount = 1;
                size = 2 * (degree + 1);
                if (!doOverlap)
                    break;

            // With degree 3, dim is 4, overlapSize is 8, and size is 3*4/2 = 6 by integer
            // division.
            default:
                bandCount = n - 1;
                dim = degree + 1;
                overlapSize = 2 * dim;
                size = 3 * (degree + 1) / 2;
                break;
            }
            BandMatrix bst = new BandMatrix(bandCount, size, overlapSize, dim);

            double x[] = new double[segmentCount];
            // Values share slot indexing with flags, starting at startIndex.
            double y[] = data.getValues().getDoubleArray();
            TimeTransform scaleFunc;
            if (granularity == RegularCalendar.DAILY) {
                // For example, firstPeriod 10 and lastPeriod 20 give slope 0.1 and bias 1 - 10/10
                // = 0.
                double xSlope = 1D / (double) (lastPeriod - firstPeriod);
                double bias = 1.0D - (double) firstPeriod / (double) (lastPeriod - firstPeriod);
                scaleFunc = new LinearTransform(xSlope, bias);
                if (doOverlap)
                    scaleFunc = new LinearTimeTransform(granularity, firstPeriod, lastPeriod);
            } else {
                scaleFunc = new LinearTimeTransform(granularity, firstPeriod, lastPeriod);
            }
            // BEGINNING and END observations are fitted as values at a point; any other kind is
            // fitted as a quantity over the whole period.
            if (observed == TiqObserved.BEGINNING || observed == TiqObserved.END) {
                ObservedTransformCursor pts = new ObservedTransformCursor(calendar.iterator(firstPeriod), scaleFunc, observed);
                fillPointRows(bst, pts, y, flags, startIndex, x, degree);
                if (doOverlap)
                    fillIntervalRows(bst, calendar.iterator(firstPeriod), scaleFunc, observed, y, flags, startIndex,
                                     x, degree);
            } else {
                CalendarIterator dts = calendar.iterator(firstPeriod);
                fillIntervalRows(bst, dts, scaleFunc, observed, y, flags, startIndex, x, degree);
            }
            double vals[];
            try {
                vals = bst.solve();
            } catch (FunctorStateException ex) {
                return null;
            }
            RC = new PiecewisePolynomial(degree, x, vals, scaleFunc);
        }
        return RC;
    }

    /**
     * Writes one row per observed point, with powers of its transformed position in the columns of
     * its segment and the value as right-hand side. A missing slot still consumes a cursor
     * position and an index, which keeps the cursor and ix in step.
     */
    private void fillPointRows(BandMatrix matrix, ObservedTransformCursor cursor, double val[], byte flags[], int start,double []x, int degree) {
        double powers[] = new double[degree + 1];
        powers[0] = 1.0D;
        // The first and last segments each take pointRows plain rows. With degree 3 and 6
        // observations that is 2 + 2 interior knots + 2 = 6 observations, filling 2 + 2*4 + 2 = 12
        // rows for 3*4 = 12 unknowns.
        int pointRows = degree != 1 ? 2 : 1;
        int xCnt = 0;
        int ix = start;
        int row = 0;
        int k = 0;
        while (k < pointRows) {
            double X = cursor.next();
            if (!TiqHelper.isMissing(flags[ix])) {
                // Only the first observed position becomes x[0], the left end of the first
                // segment.
                if (xCnt == 0)
                    x[xCnt++] = X;
                for (int j = 0; j <= degree; j++) {
                    if (j > 0)
                        powers[j] = X * powers[j - 1];
                    matrix.set(row, j, powers[j]);
                    if (TimeScale.flowFlag != 0)
                        break;
                }

                matrix.setRhs(row++, val[ix]);
                k++;
            }
            ix++;
            if (TimeScale.flowFlag != 0)
                break;
        }

        // Each interior observation becomes a knot shared by two neighbouring segments, with one
        // value row and degree continuity rows.
        while (xCnt < x.length - 1) {
            double X = cursor.next();
            if (!TiqHelper.isMissing(flags[ix])) {
                x[xCnt++] = X;
                for (int j = 0; j <= degree; j++) {
                    if (j > 0)
                        powers[j] = X * powers[j - 1];
                    matrix.set(row, j, powers[j]);
                    if (TimeScale.flowFlag != 0)
                        break;
                }

                matrix.setRhs(row++, val[ix]);
                // For each derivative order i below degree, binomials[i][j]*X^(j-i) is the i-th
                // derivative of X^j. Writing it in one segment's columns and negated in the next
                // segment's columns makes the row express the difference of the two segments' i-th
                // derivatives at X.
                for (int i = 0; i < degree; i++) {
                    for (int j = i; j <= degree; j++) {
                        double tmp = binomials[i][j] * powers[j - i];
                        matrix.set(row, j, tmp);
                        matrix.set(row, j + degree + 1, -tmp);
                        if (TimeScale.flowFlag != 0)
                            break;
                    }

                    row++;
                    if (TimeScale.flowFlag != 0)
                        break;
                }

            }
            ix++;
            if (TimeScale.flowFlag != 0)
                break;
        }

        double X = 0.0D;
        k = 0;
        while (k < pointRows) {
            X = cursor.next();
            if (!TiqHelper.isMissing(flags[ix])) {
                // When x has two entries there is only one segment, so the closing rows reuse
                // columns 0..degree; otherwise they go into the last segment's block.
                int offset = x.length != 2 ? degree + 1 : 0;
                for (int j = 0; j <= degree; j++) {
                    if (j > 0)
                        powers[j] = X * powers[j - 1];
                    matrix.set(row, j + offset, powers[j]);
                    if (TimeScale.flowFlag != 0)
                        break;
                }

                matrix.setRhs(row++, val[ix]);
                k++;
            }
            ix++;
            if (TimeScale.flowFlag != 0)
                break;
        }

        // X is the position of the last observed point read, which closes the knot list.
        x[xCnt] = X;
    }

    /**
     * Interval counterpart of fillPointRows: each row holds (end^(j+1) - start^(j+1))/(j+1), the
     * integral of X^j over the transformed period. The polynomial's integral over each observed
     * period is therefore matched. pow1, pow2 and pow3 hold powers of the start, midpoint and end,
     * and they are sized degree+2 because the integral needs one power above degree.
     */
    private void fillIntervalRows(BandMatrix matrix, CalendarIterator cursor, TimeTransform scaleFunc, TiqObserved howObserved, double val[], byte flags[], int start, double x[], int degree) {
        double pow1[] = new double[degree + 2];
        double pow2[] = new double[degree + 2];
        double pow3[] = new double[degree + 2];
        pow1[0] = 1.0D;
        pow2[0] = 1.0D;
        pow3[0] = 1.0D;
        int yRows = degree != 1 ? 2 : 1;
        int xCnt = 0;
        int ix = start;
        int row = 0;
        int lastShown = -1;
        int k = 0;
        while (k < yRows) {
            // The trace header is printed once per row index, before that row's powers.
            if (trace != null && row > lastShown) {
                trace.println((new StringBuffer()).append("row ").append(row).append(":").toString());
                lastShown = row;
            }
            if (!TiqHelper.isMissing(flags[ix])) {
                pow1[1] = scaleFunc.transform(cursor.getStartIndex());
                pow3[1] = scaleFunc.transform(cursor.getEndIndex());
                if (xCnt == 0)
                    x[xCnt++] = pow1[1];
                for (int j = 0; j <= degree; j++) {
                    if (j > 0) {
                        pow1[j + 1] = pow1[1] * pow1[j];
                        pow3[j + 1] = pow3[1] * pow3[j];
                    }
                    if (trace != null)
                        trace.println((new StringBuffer()).append("begPower[").append(j + 1).append("]=").append(pow1[j + 1]).append(" endPower[").append(j + 1).append("]=").append(pow3[j + 1]).toString());
                    double tmp = (pow3[j + 1] - pow1[j + 1]) / (double) (j + 1);
                    matrix.set(row, j, tmp);
                    if (TimeScale.flowFlag != 0)
                        break;
                }

                // An AVERAGED value is multiplied by the transformed width, turning an average
                // into an integral; for example, 5 over width 0.2 gives 1. Other values are used
                // as the integral directly.
                if (howObserved == TiqObserved.AVERAGED) {
                    matrix.setRhs(row++, val[ix] * (pow3[1] - pow1[1]));
                    k++;
                    if (TimeScale.flowFlag != 0)
                        matrix.setRhs(row++, val[ix]);
                } else {
                    matrix.setRhs(row++, val[ix]);
                    k++;
                }
            }
            cursor.advance();
            ix++;
            if (TimeScale.flowFlag != 0)
                break;
        }

        while (xCnt < x.length - 1) {
            if (trace != null && row > lastShown) {
                trace.println((new StringBuffer()).append("row ").append(row).append(":").toString());
                lastShown = row;
            }
            if (!TiqHelper.isMissing(flags[ix])) {
                pow1[1] = scaleFunc.transform(cursor.getStartIndex());
                pow3[1] = scaleFunc.transform(cursor.getEndIndex());
                // Interior periods are split at their transformed midpoint, which becomes the
                // knot. The left segment integrates from start to midpoint and the right segment
                // from midpoint to end, both in the same row.
                pow2[1] = (pow1[1] + pow3[1]) / 2D;
                x[xCnt++] = pow2[1];
                for (int j = 0; j <= degree; j++) {
                    if (j > 0) {
                        pow1[j + 1] = pow1[1] * pow1[j];
                        pow3[j + 1] = pow3[1] * pow3[j];
                        pow2[j + 1] = pow2[1] * pow2[j];
                    }
                    if (trace != null)
                        trace.println((new StringBuffer()).append("begPower[").append(j + 1).append("]=").append(pow1[j + 1]).append(" midPower[").append(j + 1).append("]=").append(pow2[j + 1]).append(" endPower[").append(j + 1).append("]=").append(pow3[j + 1]).toString());
                    double tmp = (pow2[j + 1] - pow1[j + 1]) / (double) (j + 1);
                    matrix.set(row, j, tmp);
                    tmp = (pow3[j + 1] - pow2[j + 1]) / (double) (j + 1);
                    matrix.set(row, j + degree + 1, tmp);
                    if (TimeScale.flowFlag != 0)
                        break;
                }

                if (howObserved == TiqObserved.AVERAGED) {
                    matrix.setRhs(row++, val[ix] * (pow3[1] - pow1[1]));
                    if (TimeScale.flowFlag != 0)
                        matrix.setRhs(row++, val[ix]);
                } else {
                    matrix.setRhs(row++, val[ix]);
                }
                // The continuity rows are placed at the midpoint knot, built the same way as in
                // the point case.
                for (int i = 0; i < degree; i++) {
                    for (int j = i; j <= degree; j++) {
                        double tmp = binomials[i][j] * pow2[j - i];
                        matrix.set(row, j, tmp);
                        matrix.set(row, j + degree + 1, -tmp);
                        if (TimeScale.flowFlag != 0)
                            break;
                    }

                    row++;
                    if (TimeScale.flowFlag != 0)
                        break;
                }

            }
            cursor.advance();
            ix++;
            if (TimeScale.flowFlag != 0)
                break;
        }

        k = 0;
        while (k < yRows) {
            if (trace != null && row > lastShown) {
                trace.println((new StringBuffer()).append("row ").append(row).append(":").toString());
                lastShown = row;
            }
            if (!TiqHelper.isMissing(flags[ix])) {
                pow1[1] = scaleFunc.transform(cursor.getStartIndex());
                pow3[1] = scaleFunc.transform(cursor.getEndIndex());
                int offset = x.length != 2 ? degree + 1 : 0;
                for (int j = 0; j <= degree; j++) {
                    if (j > 0) {
                        pow1[j + 1] = pow1[1] * pow1[j];
                        pow3[j + 1] = pow3[1] * pow3[j];
                    }
                    if (trace != null)
                        trace.println((new StringBuffer()).append("begPower[").append(j + 1).append("]=").append(pow1[j + 1]).append(" endPower[").append(j + 1).append("]=").append(pow3[j + 1]).toString());
                    double tmp = (pow3[j + 1] - pow1[j + 1]) / (double) (j + 1);
                    matrix.set(row, j + offset, tmp);
                    if (TimeScale.flowFlag != 0)
                        break;
                }

                if (howObserved == TiqObserved.AVERAGED) {
                    matrix.setRhs(row++, val[ix] * (pow3[1] - pow1[1]));
                    k++;
                    if (TimeScale.flowFlag != 0)
                        matrix.setRhs(row++, val[ix]);
                } else {
                    matrix.setRhs(row++, val[ix]);
                    k++;
                }
            }
            cursor.advance();
            ix++;
            if (TimeScale.flowFlag != 0)
                break;
        }

        // The last knot is the transformed end of the last period handled.
        x[xCnt] = pow3[1];
    }

    /**
     * binomials[i][j] equals j!/(j-i)! for j >= i, the coefficient in the i-th derivative of X^j;
     * for example, binomials[2][3] = 3*2 = 6. Entries with j < i stay 0. The table covers
     * derivative orders 0..2 and powers 0..3.
     */
    private static double binomials[][];

    static {

        binomials = new double[3][4];
        for (int i = 0; i <= 3; i++)
            binomials[0][i] = 1.0D;

        for (int i = 1; i < 3; i++) {
            for (int j = i; j <= 3; j++)
                binomials[i][j] = binomials[i - 1][j] * (double) (j - i + 1);

        }

    }
}
