/*
 * Decodes the reply to request type 1, whose body starts with a kind number that selects its
 * layout. Kind 0 carries a type, a subtype and an index range, followed by one array as long as
 * that range. Kind 1 carries a type, a subtype, a range and either a single scalar or a list of
 * strings. The decoded value goes into whichever field matches the class returned by
 * FrdbHelper.sanitizeFrequency, and the other fields keep their constructor defaults (-1, null or
 * zero), so callers check getKind and getType before choosing a getter.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class GenericValueReply extends FrdbReply implements FrdbConstants
{
    private int kind;
    private short type;
    private short subtype;
    private int start;
    private int end;
    private int flags;
    private float floatValue;
    private double doubleValue;
    private byte byteValue;
    private byte[] extraBytes;
    private String[] names;
    private int singleInt;
    private byte[] byteValues;
    private float[] floats;
    private int[] ints;
    private double[] doubles;
    private byte[][] blobs;
    
    GenericValueReply(final boolean sync) {
        this.kind = -1;
        this.type = -1;
        this.subtype = -1;
        this.start = -1;
        this.end = -1;
        this.flags = -1;
        this.names = null;
        this.singleInt = -1;
        this.byteValues = null;
        this.floats = null;
        this.ints = null;
        this.doubles = null;
        this.blobs = null;
        this.requestType = 1;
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
        // Any kind other than 0 or 1 reads nothing beyond this number before finishStream.
        this.kind = reader.readInt();
        switch (this.kind) {
            case 0: {
                this.type = reader.readShort();
                this.subtype = reader.readShort();
                this.start = reader.readInt();
                this.end = reader.readInt();
                // When start equals 2147483645, no array is read and only the four header fields
                // are set.
                if (this.start != 2147483645) {
                    // The length is computed as a long so that end - start + 1 cannot wrap: start
                    // 5 and end 9 give 5 elements, end 4 gives an empty array, and start 0 with
                    // end Integer.MAX_VALUE gives 2147483648, which is rejected.
                    final long span = (long)this.end - (long)this.start + 1L;
                    if (span < 0L || span > Integer.MAX_VALUE) {
                        throw new InternalErrorUchkException(this, "FrdbProtocol", new Object[] { "read" });
                    }
                    final int count = (int)span;
                    // The sanitized type class picks which array receives the values, and an
                    // unknown class is a protocol error.
                    switch (FrdbHelper.sanitizeFrequency(this.type)) {
                        case -15360: {
                            this.blobs = new byte[count][];
                            reader.readByteArrays(this.blobs);
                            break;
                        }
                        case 0: {
                            this.ints = new int[count];
                            reader.readInts(this.ints);
                            break;
                        }
                        case -10240: {
                            this.floats = new float[count];
                            reader.readFloats(this.floats);
                            break;
                        }
                        case -11264: {
                            this.doubles = new double[count];
                            reader.readDoubles(this.doubles);
                            break;
                        }
                        case -14336: {
                            this.byteValues = new byte[count];
                            reader.readBytes(this.byteValues);
                            break;
                        }
                        default: {
                            throw new InternalErrorUchkException(this, "FrdbProtocol", new Object[] { "read" });
                        }
                    }
                    break;
                }
                break;
            }
            case 1: {
                this.type = reader.readShort();
                this.subtype = reader.readShort();
                // This raw type value, compared before any sanitizing, switches to a string list
                // whose count comes from end rather than from the range.
                if (this.type == -13312) {
                    this.start = reader.readInt();
                    this.end = reader.readInt();
                    this.flags = reader.readInt();
                    // A negative end cannot size the array, so it is rejected before allocation.
                    if (this.end < 0) {
                        throw new InternalErrorUchkException(this, "FrdbProtocol", new Object[] { "read" });
                    }
                    this.names = new String[this.end];
                    reader.readStrings(this.names);
                    break;
                }
                this.start = reader.readInt();
                this.end = reader.readInt();
                // Other types read one scalar after the range and store it in the field matching
                // its class; the -15360 class fills extraBytes.
                switch (FrdbHelper.sanitizeFrequency(this.type)) {
                    case 0: {
                        this.singleInt = reader.readInt();
                        break;
                    }
                    case -10240: {
                        this.floatValue = reader.readFloat();
                        break;
                    }
                    case -11264: {
                        this.doubleValue = reader.readDouble();
                        break;
                    }
                    case -14336: {
                        this.byteValue = reader.readByte();
                        break;
                    }
                    case -15360: {
                        this.extraBytes = reader.readByteArray();
                        break;
                    }
                    default: {
                        throw new InternalErrorUchkException(this, "FrdbProtocol", new Object[] { "read" });
                    }
                }
                break;
            }
        }
        // Reached on every path that does not throw, including unknown kinds.
        reader.finishStream();
    }
    
    int getKind() {
        return this.kind;
    }
    
    short getType() {
        return this.type;
    }
    
    short getSubtype() {
        return this.subtype;
    }
    
    int getStart() {
        return this.start;
    }
    
    int getEnd() {
        return this.end;
    }
    
    /**
     * Set only by a kind 1 reply of class -10240; otherwise 0.
     */
    float getFloatValue() {
        return this.floatValue;
    }
    
    /**
     * Non-null only for a kind 0 reply of class -10240 with an array read.
     */
    float[] getFloats() {
        return this.floats;
    }
    
    double getDoubleValue() {
        return this.doubleValue;
    }
    
    double[] getDoubles() {
        return this.doubles;
    }
    
    byte[] getExtraBytes() {
        return this.extraBytes;
    }
    
    /**
     * Non-null only for a kind 0 reply of class -15360 with an array read.
     */
    byte[][] getBlobs() {
        return this.blobs;
    }
    
    byte getByteValue() {
        return this.byteValue;
    }
    
    byte[] getByteValues() {
        return this.byteValues;
    }
    
    /**
     * Stays -1 unless a kind 1 reply of class 0 was read.
     */
    int getSingleInt() {
        return this.singleInt;
    }
    
    int[] getInts() {
        return this.ints;
    }
    
    /**
     * Non-null only for a kind 1 reply whose raw type is -13312.
     */
    String[] getNames() {
        return this.names;
    }
}
