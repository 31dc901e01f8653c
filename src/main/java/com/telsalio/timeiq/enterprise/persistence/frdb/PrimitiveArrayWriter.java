package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

/**
 * This class extends the ProtocolOutputStream class by overriding methods that
 * write double and float values.  Each value is written as the little-endian
 * bytes of its bit pattern.
 */
class PrimitiveArrayWriter extends ProtocolOutputStream {
    /**
     * This constructor simply calls the superclass's version of this method.
     */
    PrimitiveArrayWriter(FrdbBlockOutputStream low_level_stream, int protocol_level) {
        super(low_level_stream, protocol_level);
    }
    
    /**
     * Write a single-precision floating-point number to the output stream.  However,
     * this is written as an integer, rather than as a float.
     * @param value the value to write.
     */
    final void writeFloat(float value) throws IOException {
        // Bytes go out least significant first. Example: 1.0f has bits 0x3F800000, written as 00
        // 00 80 3F.
        int bits = Float.floatToIntBits(value);
        
        bytes[0] = (byte)(bits & 0xFF);
        bytes[1] = (byte)((bits >>> 8) & 0xFF);
        bytes[2] = (byte)((bits >>> 16) & 0xFF);
        bytes[3] = (byte)((bits >>> 24) & 0xFF);
        
        // The last argument is the element width, 4 here and 8 for doubles.
        outStream.writeData(bytes, 0, 4, 4);
    }
    
    /**
     * Writes an array of single precision float values.  Each is written as if
     * writeFloat were called on it, but the bytes of all floats are written with
     * a single call to writeData.
     */
    final void writeFloats(float[] values) throws IOException {
        // Sized for every element up front; an empty array gives a zero-length write.
        byte batch[] = new byte[4 * values.length];
        
        int output_offset = 0;
        for (int i = 0; i < values.length; ++i) {
            int bits = Float.floatToIntBits(values[i]);
            
            batch[output_offset++] = (byte)(bits & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 8) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 16) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 24) & 0xFF);
        }
        
        // A single writeData call covers the whole array, with element width 4.
        outStream.writeData(batch, 0, batch.length, 4);
    }
    
    /**
     * Write a double-precision floating-point value to the output stream.
     * However, the value itself is written as a long, rather than as a double.
     * @param value the value to write.
     */
    final void writeDouble(double value) throws IOException {
        // Example: 1.0 has bits 0x3FF0000000000000, written as 00 00 00 00 00 00 F0 3F.
        long bits = Double.doubleToLongBits(value);
        
        // Each 0xFF mask keeps exactly eight bits of the long in its byte.
        bytes[0] = (byte)(bits & 0xFF);
        bytes[1] = (byte)((bits >>> 8) & 0xFF);
        bytes[2] = (byte)((bits >>> 16) & 0xFF);
        bytes[3] = (byte)((bits >>> 24) & 0xFF);
        bytes[4] = (byte)((bits >>> 32) & 0xFF);
        bytes[5] = (byte)((bits >>> 40) & 0xFF);
        bytes[6] = (byte)((bits >>> 48) & 0xFF);
        bytes[7] = (byte)((bits >>> 56) & 0xFF);
        
        outStream.writeData(bytes, 0, 8, 8);
    }
    
    /**
     * Write an array of double-precision floating-point numbers to the output
     * stream.  This works the same way as writeFloats, except that it gets doubles.
     * @param values an array of values to write.
     */
    final void writeDoubles(double[] values) throws IOException {
        // Eight bytes per element; more than Integer.MAX_VALUE / 8 values overflows this int size.
        byte batch[] = new byte[8 * values.length];
        
        int output_offset = 0;
        for (int i = 0; i < values.length; ++i) {
            long bits = Double.doubleToLongBits(values[i]);
            
            batch[output_offset++] = (byte)(bits & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 8) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 16) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 24) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 32) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 40) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 48) & 0xFF);
            batch[output_offset++] = (byte)((bits >>> 56) & 0xFF);
        }
        
        // A single writeData call covers the whole array, with element width 8.
        outStream.writeData(batch, 0, batch.length, 8);
    }
}
