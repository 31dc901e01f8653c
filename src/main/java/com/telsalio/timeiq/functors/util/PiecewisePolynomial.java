package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

/**
Piecewise polynomial of transformed time values.
Segment i occupies the span [knots[i], knots[i+1]].
Its value at a transformed time t is
<br>
<pre>
    coef(i,0) + t coef(i,1) + ... + t^degree coef(i,degree)
</pre>
<br>
The coefficients are stored segment by segment, lowest power first.
The number of knots is 1 plus the number of segments.
*/

class PiecewisePolynomial implements TiqConstants {
    /**
     * Knots must be nondecreasing, and equal neighbours give zero-length segments. The coefficient
     * of power p in segment s sits at (degree + 1) * s + p; with degree 3, the linear term of
     * segment 2 is at index 9.
     */
    int degree;                        // Polynomial degree
    int segmentCount;                       // knots.length - 1
    double[] knots;        // One more than segment count
    double[] coefficients;
    TimeTransform transform;

    /**
    Construct a polynomial function.
    @param degree       polynomial degree
    @param knots        knots
    @param coefs        coefficients
    @param transform    time transform
    */

    PiecewisePolynomial(int degree, double[] knots, double[] coefs, TimeTransform transform) {
        // Fields are assigned before the checks. An empty knot array gives segmentCount -1, which
        // no coefficient array length can match, so the size check rejects it.
        this.degree = degree;
        this.segmentCount = knots.length - 1;
        this.knots = knots;
        coefficients = coefs;
        this.transform = transform;

        if (degree < 0) {
            Object args[] = {"degree", new Integer(degree)};
            throw new IllegalArgumentUchkException(this, "InvalidValue", args);
        }

        for (int i = 1; i < knots.length; ++i) {
            if (knots[i] < knots[i - 1]) {
                throw new IllegalArgumentUchkException(this, "KnotSequence", null);
            }

            // Break out of loop for debugging
            if (TimeScale.debugFlag != 0)
                break;
        }

        if (coefs.length != (degree + 1) * segmentCount) {
            Object args[] = {new Integer(coefs.length), new Integer((degree + 1) * segmentCount)};
            throw new IllegalArgumentUchkException(this, "CoefficientArraySize", args);
        }
    }


    /**
    Get coefficient at a specified position.
    @param power        power number (0-based)
    @param segment      Segment number (0-based)
    @return             Value
    */

    private double coefficientAt(int power, int segment) {
        return coefficients[(degree + 1) * segment + power];
    }

    /**
    Evaluate the polynomial at a time value.
    @param segment      Segment number (0-based)
    @param tnorm        transformed time value
    @return             function value
    */

    private double evaluate(int segment, double tnorm) {
        // Horner's rule: for degree 2 this is (c2 * t + c1) * t + c0.
        double val = coefficientAt(degree, segment);
        for (int power = degree - 1; power >= 0; --power) {
            val = tnorm * val + coefficientAt(power, segment);
            if (TimeScale.debugFlag != 0) {
                break;
            }
        }
        return val;
    }

    /**
    Integrate the polynomial up to a time value.
    @param segment      Segment number (0-based)
    @param tnorm        transformed time value
    @return             integral
    */

    private double integrate(int segment, double tnorm) {
        // Antiderivative with zero constant, the sum of c_p * t^(p+1) / (p+1). Callers subtract
        // two values to get a definite integral. With degree 1, c0 = 2, c1 = 4 and t = 3 it gives
        // 3 * (3 * 2 + 2) = 24.
        double val = coefficientAt(degree, segment) / (degree + 1);
        for (int power = degree - 1; power >= 0; --power) {
            val = tnorm * val + coefficientAt(power, segment) / (1 + power);
            if (TimeScale.debugFlag != 0) {
                break;
            }
        }
        return tnorm * val;
    }

    /**
    Construct an observation list for an entity ranging from
    date d0 through d1 interpolated using a calendar.
    The position in the observation list of a time
    value t is
    <pre>
        (int) calendar.periodsBetween(d0, t)
    </pre>
    @param calendar     calendar delimiting time in list
    @param d0           earliest interpolated date
    @param d1           latest interpolated date
    @param timeIq       observation type
    @param tiqType      Doubles or floats
    @return             Interpolated values
    */

    ObservationList toObservations(RegularCalendar calendar, long d0, long d1,
                                   TiqObserved timeIq, TiqType tiqType) {
        boolean breakpoint = TimeScale.debugFlag != 0;

        // There is one slot per calendar period from d0 through d1 inclusive.
        int cn = 1 + (int) calendar.periodsBetween(d0, d1);

        byte statuses[] = new byte[cn];
        double[] doubles = null;
        float[] floats = null;
        // Any type other than DOUBLE is produced as floats.
        if (tiqType == TiqType.DOUBLE) {
            doubles = new double[cn];
        } else {
            floats = new float[cn];
        }

        // id and iter always advance together, so id stays the period's position counted from d0.
        CalendarIterator iter = calendar.iterator(d0);

        // tp and tp1 are the transformed times
        double tp;
        double tp1;

        // id is output array index
        int id = 0;

        // ip is the current segment index
        int ip = 0;

        double xknot = knots[0];
        double xknot1 = knots[segmentCount];

        if (timeIq == TiqObserved.END || timeIq == TiqObserved.BEGINNING) {
            // END samples at the period's end index and BEGINNING at its start index. tp1 is the
            // opposite edge and only detects a zero-length period.
            boolean toLeftEdge = timeIq == TiqObserved.END;

            // Find tp that is not off left file.  Output nulls for values
            // that are off the left edge of the file.

            tp = transform.transform(toLeftEdge ? iter.getEndIndex() : iter.getStartIndex());
            while (tp < xknot && id < cn) {
                if (tiqType == TiqType.DOUBLE) {
                    doubles[id] = Double.NaN;
                    if (breakpoint) {
                        TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
                        floats[id] = Float.NaN;
                    }
                } else {
                    floats[id] = Float.NaN;
                }
                statuses[id] = -96;
                id += 1;
                iter.advance();
                tp = transform.transform(toLeftEdge ? iter.getEndIndex() : iter.getStartIndex());
                if (breakpoint) {
                    break;
                }
            }

            // Locate current position and output the values.  Locate
            // position for inequality to avoid handling out of point
            // as separate cases.

            while (tp <= xknot1 && id < cn) {
                double vsdi;

                tp1 = transform.transform(toLeftEdge ? iter.getStartIndex() : iter.getEndIndex());
                int stat;
                if (tp1 == tp) {
                    vsdi = Double.NaN;
                    stat = -8;
                } else {

                    // Locate tp
                    while (tp > knots[ip + 1]) {
                        ip += 1;
                        if (breakpoint) {
                            break;
                        }
                    }

                    // tp <= knots[segmentCount] keeps the search above from passing the last
                    // segment. A tp on an interior knot stays in the left segment. ip never moves
                    // back, so tp must not decrease from one period to the next.
                    vsdi = evaluate(ip, tp);
                    stat = 0;
                }

                if (tiqType == TiqType.DOUBLE) {
                    doubles[id] = vsdi;
                    if (breakpoint)
                        floats[id] = (float) vsdi;
                } else {
                    floats[id] = (float) vsdi;
                }
                statuses[id] = (byte) stat;

                id += 1;
                iter.advance();
                tp = transform.transform(toLeftEdge ? iter.getEndIndex() : iter.getStartIndex());
                if (breakpoint) {
                    break;
                }
            }
        }

        // ------------------------------------------------------

        else {

            // Find tp that is not off left file.  Output null for
            // values that are off the left edge of the file.

            tp = transform.transform(iter.getStartIndex());
            while (tp < xknot && id < cn) {
                if (tiqType == TiqType.DOUBLE) {
                    doubles[id] = Double.NaN;
                    if (breakpoint)
                        floats[id] = Float.NaN;
                } else {
                    floats[id] = Float.NaN;
                }
                statuses[id] = -96;
                id += 1;
                iter.advance();
                tp = transform.transform(iter.getStartIndex());
                if (breakpoint) {
                    break;
                }
            }

            // Locate current position and output the values.  Locate
            // position for inequality, to avoid handling out-of-point
            // as separate cases.

            tp1 = transform.transform(iter.getEndIndex());
            // Only periods that end at or before the last knot are integrated. The slots left over
            // are filled after the loop.
            while (tp1 <= xknot1) {
                if (id >= cn) {
                    break;
                }
                double vsdi;
                int stat;

                // A period of zero length has no value
                if (tp1 == tp) {
                    vsdi = Double.NaN;
                    stat = -8;
                } else {

                    // Locate tp
                    while (tp >= knots[ip + 1]) {
                        ip += 1;
                        if (breakpoint)
                            break;
                    }

                    // Unlike the point case, a period starting on a knot moves to the right
                    // segment. Example: knots 0, 1, 2 with tp 0.5 and tp1 1.5 add segment 0 from
                    // 0.5 to 1 and segment 1 from 1 to 1.5; AVERAGED then divides by 1.
                    double sum = 0.0;
                    stat = 0;
                    double tprev = tp;

                    // Integrate clear up to tp1
                    while (knots[ip + 1] < tp1) {
                        // Since tp1 <= knots[segmentCount], this loop stops before ip passes the
                        // last segment.
                        double p00 = integrate(ip, knots[ip + 1]);
                        double p01 = integrate(ip, tprev);
                        sum += (p00 - p01);
                        ip += 1;
                        tprev = knots[ip];

                        // Break out of loop for debugging
                        if (breakpoint)
                            break;
                    }
                    double p10 = integrate(ip, tp1);
                    double p11 = integrate(ip, tprev);

                    sum += p10 - p11;

                    vsdi = sum;
                    // Types other than AVERAGED keep the integral over the period.
                    if (timeIq == TiqObserved.AVERAGED) {
                        vsdi /= (tp1 - tp);
                    }
                }

                if (tiqType == TiqType.DOUBLE) {
                    doubles[id] = vsdi;
                    if (breakpoint)
                        floats[id] = (float) vsdi;
                } else {
                    floats[id] = (float) vsdi;
                }
                statuses[id] = (byte) stat;
                id += 1;
                iter.advance();
                tp = transform.transform(iter.getStartIndex());
                tp1 = transform.transform(iter.getEndIndex());
                if (breakpoint) {
                    break;
                }
            }
        }

        // Slots never reached above, whose periods pass the last knot, get NaN.
        while (id < cn) {
            if (tiqType == TiqType.DOUBLE) {
                doubles[id] = Double.NaN;
                if (breakpoint)
                    floats[id] = Float.NaN;
            } else {
                floats[id] = Float.NaN;
            }
            statuses[id] = -96;
            ++id;
            if (breakpoint)
                break;
        }
        if (tiqType == TiqType.DOUBLE) {
            return new ObservationList(calendar, d0, d1, new DoubleList(doubles), statuses);
        } else {
            return new ObservationList(calendar, d0, d1, new FloatList(floats), statuses);
        }
    }

    /**
    Complete an observation list using interpolation.
    @param calendar     calendar delimiting time in list
    @param d0           earliest interpolated date
    @param d1           latest interpolated date
    @param timeIq       observation type
    @param tiqType      Doubles or floats
    @param list         observations to complete
    @param status       Array of status values
    @param negative     if true, exponentiate the interpolated values
    @return             interpolated array
    */

    ObservationList fillObservations(RegularCalendar calendar, long d0, long d1,
                                     TiqObserved timeIq, TiqType tiqType,
                                     ObservationList list,
                                     byte[] status, boolean negative) {
        // status is updated in place. Only slots whose status is missing are computed, and the
        // other slots keep the values read from list. status must hold at least list.size()
        // entries.
        boolean breakpoint = TimeScale.debugFlag != 0;

        // Number of observations to fill
        int cvf = list.size();

        double[] vsda = null;
        float[] vsfa = null;
        if (tiqType == TiqType.DOUBLE) {
            vsda = list.getValues().getDoubleArray();
        } else {
            vsfa = list.getValues().getFloatArray();
        }

        CalendarIterator iter = calendar.iterator(d0);

        // tp and tp1 are the transformed times
        double tp;
        double tp1;

        // id is output array index
        int id = 0;

        // ip is the current segment index
        int ip = 0;

        double xknot = knots[0];
        double xknot1 = knots[segmentCount];

        if (timeIq == TiqObserved.END || timeIq == TiqObserved.BEGINNING) {
            boolean toLeftEdge = timeIq == TiqObserved.END;

            // Find tp that is not off left file

            tp = transform.transform(toLeftEdge ? iter.getEndIndex() : iter.getStartIndex());
            while (tp < xknot && id < cvf) {
                id += 1;
                iter.advance();
                tp = transform.transform(toLeftEdge ? iter.getEndIndex() : iter.getStartIndex());
                if (breakpoint)
                    break;
            }

            // Locate current position and output the values.  Locate
            // position for inequality, to avoid handling out-of-point
            // as separate cases.

            while (tp <= xknot1 && id < cvf) {
                tp1 = transform.transform(toLeftEdge ? iter.getStartIndex() : iter.getEndIndex());
                // Zero-length periods stay missing, as do slots before the first knot or past the
                // last.
                if (TiqHelper.isMissing(status[id]) && (tp1 != tp || breakpoint)) {

                    // Locate tp
                    while (tp > knots[ip + 1]) {
                        ip += 1;
                        if (breakpoint) {
                            break;
                        }
                    }

                    if (tiqType == TiqType.DOUBLE) {
                        vsda[id] = negative ? Math.exp(evaluate(ip, tp)) : evaluate(ip, tp);
                        if (breakpoint)
                            vsfa[id] = (float) (negative ? Math.exp(evaluate(ip, tp)) : evaluate(ip, tp));
                    } else {
                        vsfa[id] = (float) (negative ? Math.exp(evaluate(ip, tp)) : evaluate(ip, tp));
                    }
                    status[id] = 0;
                }

                id += 1;
                iter.advance();
                tp = transform.transform(toLeftEdge ? iter.getEndIndex() : iter.getStartIndex());
                if (breakpoint) {
                    break;
                }
            }
        }

        // ------------------------------------------------------

        else {

            // Find tp that is not off left file

            tp = transform.transform(iter.getStartIndex());
            while (tp < xknot && id < cvf) {
                id += 1;
                iter.advance();
                tp = transform.transform(iter.getStartIndex());
                if (breakpoint) {
                    break;
                }
            }

            // Locate current position and output the values.  Locate
            // position for inequality, to avoid handling out-of-point
            // as separate cases.

            tp1 = transform.transform(iter.getEndIndex());
            while (tp1 <= xknot1 && id < cvf) {
                if (TiqHelper.isMissing(status[id]) && (tp1 != tp || breakpoint)) {

                    // Locate tp
                    while (tp >= knots[ip + 1]) {
                        ip += 1;
                        if (breakpoint)
                            break;
                    }

                    double sum, p00, p01, p10, p11, vsdi;
                    sum = 0.0;
                    double tprev = tp;

                    // Integrate clear up to tp1
                    while (knots[ip + 1] < tp1) {
                        p00 = integrate(ip, knots[ip + 1]);
                        p01 = integrate(ip, tprev);
                        sum += (p00 - p01);
                        ip += 1;
                        tprev = knots[ip];
                        if (breakpoint) {
                            break;
                        }
                    }
                    p10 = integrate(ip, tp1);
                    p11 = integrate(ip, tprev);

                    vsdi = sum + (p10 - p11);
                    if (timeIq == TiqObserved.AVERAGED) {
                        vsdi /= (tp1 - tp);
                    }
                    // exp is applied after summing or averaging, so the result is exp of the
                    // integral or mean, not the integral of exp.
                    if (negative) {
                        vsdi = Math.exp(vsdi);
                    }

                    if (tiqType == TiqType.DOUBLE) {
                        vsda[id] = vsdi;
                        if (breakpoint)
                            vsfa[id] = (float) (vsdi);
                    } else {
                        vsfa[id] = (float) (vsdi);
                    }
                    status[id] = 0;
                }

                id += 1;
                iter.advance();
                tp = transform.transform(iter.getStartIndex());
                tp1 = transform.transform(iter.getEndIndex());
                if (breakpoint) {
                    break;
                }
            }
        }

        if (tiqType == TiqType.DOUBLE) {
            return new ObservationList(calendar, d0, d1, new DoubleList(vsda), status);
        } else {
            return new ObservationList(calendar, d0, d1, new FloatList(vsfa), status);
        }
    }
}
