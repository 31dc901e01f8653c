/*
 * Decodes one attribute record from a reply payload, then serves its fields through read-only
 * getters. readFrom must run first. It reads a fixed header (two date pairs, basis, obsv, two byte
 * arrays, alias and name) and then a tag list that ends at a zero byte. Tags 5 and 6 fill assoc
 * and strlen. A packed tag splits into a high code that picks a value kind and a low code that
 * picks one of 20 slots, and any other tag is skipped by its length. The unique-value getters give
 * the same default for a slot that was never sent as they give when no value of that kind arrived
 * at all.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;
import java.util.Arrays;

/**
 * A read-only set of attributes read from a reply payload, including
 * the unique (user-defined) attribute values
 */

class AttributeDescriptor {

    // Instance variables
    //-------------------------------------
    
    private int basis;
    private int obsv;
    private byte[] desc = null;
    private byte[] doc = null;
    /**
     * The creation and modification times each arrive as two ints, high and low, which
     * getATTcredat and getATTmoddat join.
     */
    private int creditDateHi;
    private int modDateHi;
    private int creditDateLo;
    private int modDateLo;
    /**
     * Each unique-value array stays null until the first value of its kind arrives, then gets 20
     * slots indexed by the low code.
     */
    private byte[][] uniqueStrings = null;
    private float[] uniqueFloats = null;
    private double[] uniqueDoubles = null;
    private byte[] uniqueBooleans = null;
    private short[] uniqueFreq = null;
    private int[] uniqueIndex = null;
    private byte[][] uniqueBinary = null;
    private String alias = null;
    private String name = null;
    private byte[] assoc = null;
    /**
     * Stays 0 unless tag 6 arrives.
     */
    private short strlen = 0;
    private int version;

    
    // Creation
    //-------------------------------------
    
    void readFrom(ProtocolReader payloadReader) throws IOException {
        
        payloadReader.getProtocolLevel();
        
        // Fields are read in wire order, which interleaves the two dates: both high words come
        // first, then both low words. Reordering these reads misaligns every later field.
        creditDateHi = payloadReader.readInt();
        modDateHi = payloadReader.readInt();
        creditDateLo = payloadReader.readInt();
        modDateLo = payloadReader.readInt();
        basis = payloadReader.readInt();
        obsv = payloadReader.readInt();
        desc = payloadReader.readByteArray();
        doc = payloadReader.readByteArray();
        
        alias = payloadReader.readString();
        name = payloadReader.readString();
        
        loop:
        
        while (true) {  
                    
            // Read tag; a zero tag ends the list
            byte readTag = payloadReader.readByte();
            // A zero tag is the normal end of the record, and the method returns with only the
            // slots that were sent filled in.
            if (readTag == (byte) 0) {
                return;
            }
            // Masking with 0xff makes the tag unsigned, 0 to 255, so a byte such as (byte) 0xC8
            // becomes 200 rather than -56.
            short tag = (short) (readTag & 0xff);

            // Tags 5 and 6 are matched before the packed-code test, so in this switch they always
            // mean assoc and strlen.
            switch (tag) {
                
                case (5): {
                    assoc = payloadReader.readByteArray();
                    continue loop;
                    
                }
                 
                case (6): {
                    
                    // The first short of tag 6 is read and dropped; only the second becomes
                    // strlen.
                    payloadReader.readShort();
                    strlen = payloadReader.readShort();
                    continue loop;
                    
                }
                
                // Unique values
                //----------------------------------------------

                default: {
                    
                    // ----------------------------------
                    short high;
                    short low;
                    // ----------------------------------
                    
                    if (!FrdbHelper.isPackedCode(tag)) {
                        /* Tag not recognized: skip its bytes */
                        short length = payloadReader.readShort();
                        // Skips exactly length bytes. With length 3 the loop reads at i = 1, 2 and
                        // 3 and leaves at i = 4, and a length of zero or less reads nothing.
                        int i = 1;
                        do {
                            if (i > length) { continue loop; }
                            payloadReader.readByte();
                            i++;
                        } while (true);
                    }
                    
                    // The high code picks the value kind: 0 strings, 1 floats, 2 doubles, 3
                    // booleans, 4 frequency and index, 5 binary. The low code picks the slot,
                    // which must lie in 0..19 or the store throws ArrayIndexOutOfBoundsException.
                    high = FrdbHelper.unpackHighCode((int) tag);
                    low = FrdbHelper.unpackLowCode((int) tag);
                    
                    switch (high) { 

                        case (5): {
                            byte[] what = payloadReader.readByteArray();

                            // Allocated on first use; slots never filled stay null, the same
                            // result getATTunl gives when no binary value arrived.
                            if (uniqueBinary == null) {
                                uniqueBinary = new byte[20][];
                            }
                            uniqueBinary[low] = what;
                            continue loop;

                        }

                        case (0): {

                            byte[] what = payloadReader.readByteArray();

                            if (uniqueStrings == null) {
                                uniqueStrings = new byte[20][];
                            }
                            uniqueStrings[low] = what;
                            continue loop;
                            
                        }
                        
                        case (1): {
                            float what = payloadReader.readFloat();

                            if (uniqueFloats == null) {
                                uniqueFloats = new float[20];
                                // Slots never sent hold FrdbConstants.floatND, the value
                                // getATTunum returns when the array does not exist, so absent and
                                // unsent slots read alike.
                                Arrays.fill(uniqueFloats, FrdbConstants.floatND);
                            }
                            uniqueFloats[low] = what;
                            continue loop;
                            
                        }
                        
                        case (2): {
                            double what = payloadReader.readDouble();

                            if (uniqueDoubles == null) {
                                uniqueDoubles = new double[20];
                                // Filled with FrdbConstants.doubleND, the same default getATTuprec
                                // returns when no double arrived.
                                Arrays.fill(uniqueDoubles, FrdbConstants.doubleND);
                            }
                            uniqueDoubles[low] = what;
                            continue loop;
                            
                        }

                        case (3): {
                            byte what = payloadReader.readByte();

                            if (uniqueBooleans == null) {
                                uniqueBooleans = new byte[20];
                                // -1 marks a boolean slot that was never sent, matching the
                                // default of getATTubool.
                                Arrays.fill(uniqueBooleans, (byte) -1);
                            }
                            uniqueBooleans[low] = what;
                            continue loop;

                        }
                        
                        case (4): {
                            // Frequency and index arrive together and fill parallel arrays at the
                            // same slot.
                            short freq = payloadReader.readShort();
                            int index = payloadReader.readInt();

                            if (uniqueFreq == null) {
                                uniqueFreq = new short[20];
                                // uniqueIndex is created only here, together with uniqueFreq, so
                                // the two arrays are either both null or both present.
                                uniqueIndex = new int[20];
                                // Both are pre-filled. Freq slots that never arrived read -1,
                                // matching the default from getATTudatFreq when no array
                                // exists.
                                Arrays.fill(uniqueFreq, (short) -1);
                                Arrays.fill(uniqueIndex, Integer.MAX_VALUE);
                            }
                            uniqueFreq[low] = freq;
                            uniqueIndex[low] = index;
                            continue loop;
                            
                        }
                        
                        // Any other high code stops the whole read with InternalErrorUchkException
                        // naming that code.
                        default: {
                            Object args[] = { new Integer(high), "user-defined attribute" };
                            throw new InternalErrorUchkException(this, "BadValue", args);
                        }
                    }
                }
                
            }   /* End switch */
        }  /* End while */
        
    }

    
    // Access to attributes
    //-------------------------------------
    
    protected int getATTbasis() {
        return basis;
    }

    protected int getATTobsv() {
        return obsv;
    }

    protected byte[] getATTdesc() {
        // Returns the stored array itself, not a copy, so a caller's changes show up in later
        // calls.
        return desc;
    }

    protected byte[]getATTdoc() {
        return doc;
    }

    protected long getATTcredat() {
        // Joins the high and low creation words read in readFrom into one long through
        // FrdbHelper.fromFrdbTime.
        return FrdbHelper.fromFrdbTime(creditDateHi, creditDateLo);
    }

    protected long getATTmoddat() {
        // Joins the modification words the same way as the creation date.
        return FrdbHelper.fromFrdbTime(modDateHi, modDateLo);
    }

    protected String getATTalias() {
        return alias;
    }

    protected byte[] getATTassoc() {
        return assoc;
    }

    protected String getATTname() {
        return name;
    }
    
    protected short getATTstrlen() {
        return strlen;
    }
    
    protected int getATTversion() {
        return version;
    }
    
    
    
    // Unique values
    //-------------------------------------
    
    protected byte[] getATTunl(int uniqueIndex) {

        // uniqueIndex is a slot number from the low code. Null comes back both for an unsent slot
        // and when no binary value arrived.
        if (uniqueBinary != null) {
            return uniqueBinary[uniqueIndex];
        }
        return null;
    }

    protected byte[] getATTustr(int uniqueIndex) {

        if (uniqueStrings != null) { 
            return uniqueStrings[uniqueIndex];
        }
        return null;
    }

    protected float getATTunum(int uniqueIndex) {

        if (uniqueFloats != null) {
            return uniqueFloats[uniqueIndex];
        }
        return FrdbConstants.floatND;
    }

    protected double getATTuprec(int uniqueIndex) {

        if (uniqueDoubles != null) {
            return uniqueDoubles[uniqueIndex];
        }
        return FrdbConstants.doubleND;
    }

    protected byte getATTubool(int uniqueIndex) {

        if (uniqueBooleans != null) {
            return uniqueBooleans[uniqueIndex];
        }
        return (byte) -1;
    }

    protected short getATTudatFreq(int uniqueIndex) {

        if (uniqueFreq != null) {
            return uniqueFreq[uniqueIndex];
        }
        return (short) -1;
    }

    protected int getATTudatIndex(int uniqueIndex) {

        // The parameter shadows the field, hence this.uniqueIndex for the array.
        if (this.uniqueIndex != null) {
            return this.uniqueIndex[uniqueIndex];
        }
        // Integer.MAX_VALUE is the same fill readFrom uses for unsent slots.
        return Integer.MAX_VALUE;
    }
    
}
