package com.telsalio.timeiq.functors.util;

/**
Linear function used to transform time values into the
domain of a piecewise polynomial:
<pre>
   t_out          = scale * t_in + offset
</pre>
*/

final class LinearTransform implements TimeTransform {
    private double scale = 1.0;
    private double offset = 0.0;

    /**
    Get the scale factor within this linear function.
    @return     Scale
    */

    double getScale() {
        return scale;
    }

    /**
    Get the offset within this linear function.
    @return     Offset
    */

    double getOffset() {
        return offset;
    }

    /**
    Construct a linear transformation with a specified scale factor and offset.
    @param scale    scale
    @param offset   offset
    */

    LinearTransform(double scale, double offset) {
        this.scale = scale;
        this.offset = offset;
    }

    /**
    Compute the transformation.
    @param t    value to transform
    @return     transformed value
    */

    public double transform(long t) {
        // The long is widened to double first, so times beyond 2^53 in magnitude can round. For
        // example, scale 0.5 and offset -10 map 40 to 10.
        return scale * t + offset;
    }
}
