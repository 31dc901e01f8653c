/*
 * Decodes the reply to request type 10 into one typed array whose class and length the caller
 * fixes at construction. The constructor allocates exactly one of four arrays from the sanitized
 * class of valueType. On success parseReply fills that same array in place, and on failure it
 * reads the error string instead.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class TypedValueReply extends FrdbReply implements FrdbConstants
{
    private short valueType;
    private int count;
    private float[] floats;
    private double[] doubles;
    private byte[] bytes;
    private int[] ints;
    
    TypedValueReply(final boolean sync, final short valueType, final int count) {
        this.valueType = 0;
        this.count = 0;
        this.floats = null;
        this.doubles = null;
        this.bytes = null;
        this.ints = null;
        this.requestType = 10;
        this.valueType = valueType;
        this.count = count;
        // Any class other than the four below is rejected here with BadValue, before any reply is
        // parsed.
        final short typeClass = FrdbHelper.sanitizeFrequency(this.valueType);
        // A negative count fails at the allocation in whichever case matches.
        switch (typeClass) {
            case -10240: {
                this.floats = new float[this.count];
                break;
            }
            case -11264: {
                this.doubles = new double[this.count];
                break;
            }
            case -14336: {
                this.bytes = new byte[this.count];
                break;
            }
            case 0: {
                this.ints = new int[this.count];
                break;
            }
            default: {
                throw new InternalErrorUchkException(this, "BadValue", new Object[] { new Integer(typeClass), "TypeClass" });
            }
        }
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        if (this.statusCode != 0) {
            this.errorMessage = reader.readString();
            reader.finishStream();
            return;
        }
        // Given the same valueType as in the constructor, this switch reaches the case that
        // allocated an array, so it has no default.
        switch (FrdbHelper.sanitizeFrequency(this.valueType)) {
            case -10240: {
                reader.readFloats(this.floats);
                break;
            }
            case -11264: {
                reader.readDoubles(this.doubles);
                break;
            }
            case -14336: {
                reader.readBytes(this.bytes);
                break;
            }
            case 0: {
                reader.readInts(this.ints);
                break;
            }
        }
        reader.finishStream();
    }
    
    /**
     * Of the four getters, only the one matching the class returns non-null.
     */
    float[] getFloats() {
        return this.floats;
    }
    
    double[] getDoubles() {
        return this.doubles;
    }
    
    byte[] getBytes() {
        return this.bytes;
    }
    
    int[] getInts() {
        return this.ints;
    }
}
