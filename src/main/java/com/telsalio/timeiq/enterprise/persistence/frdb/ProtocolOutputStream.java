/*
 * Encodes protocol values as big-endian bytes onto a FrdbBlockOutputStream. Fixed-width values go
 * through writeData with their element width, while raw bytes and the bodies of counted arrays go
 * through plain write; strings and blobs carry a 16-bit length prefix. flush, getPosition and the
 * unit-of-work calls forward to the same underlying stream, and the protocol level is only stored
 * for callers to query.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.FilterOutputStream;
import java.io.IOException;

class ProtocolOutputStream extends FilterOutputStream
{
    protected int protocolLevel = -1;
    /**
     * Scratch buffer reused by writeShort, writeInt and writeLong, so single-value writes on one
     * instance must not run concurrently.
     */
    protected byte[] bytes;
    protected FrdbBlockOutputStream outStream;
    
    ProtocolOutputStream(FrdbBlockOutputStream inputStream, int protocolLevel) {
        super(inputStream);
        this.bytes = new byte[8];
        this.protocolLevel = protocolLevel;
        // Kept with its concrete type so that writeData, flush(short) and the unit-of-work methods
        // can be called on it.
        this.outStream = inputStream;
    }
    
    final void writeByte(int b) throws IOException {
        // Masking keeps the low eight bits, so 300 writes 44 and -1 writes 255.
        this.outStream.write(b & 0xFF);
    }
    
    final void writeBytes(final byte[] bytes) throws IOException {
        // No length prefix is written, unlike in writeCountedBytes.
        this.outStream.write(bytes);
    }
    
    final void writeShort(final short value) throws IOException {
        // High byte first: -2 becomes FF FE, because the mask drops the sign-extended bits of the
        // promoted short.
        this.bytes[0] = (byte)(value >>> 8 & 0xFF);
        this.bytes[1] = (byte)(value & 0xFF);
        this.outStream.writeData(this.bytes, 0, 2, 2);
    }
    
    final void writeShorts(final short[] values) throws IOException {
        final byte[] b = new byte[values.length * 2];
        int i = 0;
        int pos = 0;
        while (i < values.length) {
            for (int j = 0; j < 2; ++j) {
                // For j = 0 the shift is 8 and for j = 1 it is 0, so 0x1234 is laid out as 12 34.
                b[pos++] = (byte)(values[i] >>> (1 - j) * 8 & 0xFF);
            }
            ++i;
        }
        this.outStream.writeData(b, 0, b.length, 2);
    }
    
    final void writeInt(final int value) throws IOException {
        this.bytes[0] = (byte)(value >>> 24 & 0xFF);
        this.bytes[1] = (byte)(value >>> 16 & 0xFF);
        this.bytes[2] = (byte)(value >>> 8 & 0xFF);
        this.bytes[3] = (byte)(value & 0xFF);
        this.outStream.writeData(this.bytes, 0, 4, 4);
    }
    
    final void writeInts(final int[] values) throws IOException {
        final byte[] b = new byte[values.length * 4];
        int i = 0;
        int pos = 0;
        while (i < values.length) {
            for (int j = 0; j < 4; ++j) {
                b[pos++] = (byte)(values[i] >>> (3 - j) * 8 & 0xFF);
            }
            ++i;
        }
        this.outStream.writeData(b, 0, b.length, 4);
    }
    
    final void writeLong(final long value) throws IOException {
        this.bytes[0] = (byte)(value >>> 56 & 0xFFL);
        this.bytes[1] = (byte)(value >>> 48 & 0xFFL);
        this.bytes[2] = (byte)(value >>> 40 & 0xFFL);
        this.bytes[3] = (byte)(value >>> 32 & 0xFFL);
        this.bytes[4] = (byte)(value >>> 24 & 0xFFL);
        this.bytes[5] = (byte)(value >>> 16 & 0xFFL);
        this.bytes[6] = (byte)(value >>> 8 & 0xFFL);
        this.bytes[7] = (byte)(value & 0xFFL);
        this.outStream.writeData(this.bytes, 0, 8, 8);
    }
    
    final void writeLongs(final long[] values) throws IOException {
        final byte[] b = new byte[values.length * 8];
        int i = 0;
        int pos = 0;
        while (i < values.length) {
            for (int j = 0; j < 8; ++j) {
                b[pos++] = (byte)(values[i] >>> (7 - j) * 8 & 0xFFL);
            }
            ++i;
        }
        this.outStream.writeData(b, 0, b.length, 8);
    }
    
    void writeFloat(final float value) throws IOException {
        // Float.floatToIntBits maps every NaN to one bit pattern; 1.0f is written as 3F 80 00 00.
        this.writeInt(Float.floatToIntBits(value));
    }
    
    void writeFloats(final float[] floats) throws IOException {
        final byte[] b = new byte[floats.length * 4];
        int i = 0;
        int pos = 0;
        while (i < floats.length) {
            final int value = Float.floatToIntBits(floats[i]);
            for (int j = 0; j < 4; ++j) {
                b[pos++] = (byte)(value >>> (3 - j) * 8 & 0xFF);
            }
            ++i;
        }
        this.outStream.writeData(b, 0, b.length, 4);
    }
    
    void writeDouble(final double value) throws IOException {
        // Double.doubleToLongBits likewise maps every NaN to one pattern; 1.0 is written as 3F F0
        // 00 00 00 00 00 00.
        this.writeLong(Double.doubleToLongBits(value));
    }
    
    void writeDoubles(final double[] doubles) throws IOException {
        final byte[] b = new byte[doubles.length * 8];
        int i = 0;
        int pos = 0;
        while (i < doubles.length) {
            final long value = Double.doubleToLongBits(doubles[i]);
            for (int j = 0; j < 8; ++j) {
                b[pos++] = (byte)(value >>> (7 - j) * 8 & 0xFFL);
            }
            ++i;
        }
        this.outStream.writeData(b, 0, b.length, 8);
    }
    
    final void writeString(final String value) throws IOException {
        // The prefix is the UTF-8 byte length, not the character count, so the two-character
        // string "aé" gets a prefix of 3.
        final byte[] b = value.getBytes("UTF8");
        this.writeCountedBytes(b);
    }
    
    final void writeCountedBytes(final byte[] blob) throws IOException {
        // The cast keeps the low 16 bits, so a 70000-byte blob gets a prefix of 4464, and lengths
        // from 32768 to 65535 read as negative when taken as a signed short.
        this.writeShort((short)blob.length);
        this.outStream.write(blob);
    }
    
    final void writeByteArrays(final byte[][] byteValues) throws IOException {
        int count = 0;
        int i = 0;
        while (i < byteValues.length) {
            // The leading total adds one per element to the byte lengths, so arrays of 3 and 5
            // bytes give 10.
            count = count + byteValues[i].length + 1;
            ++i;
        }
        this.writeInt(count);
        int j = 0;
        while (j < byteValues.length) {
            this.writeCountedBytes(byteValues[j]);
            ++j;
        }
    }
    
    public void flush(final short packetType) throws IOException {
        this.outStream.flush(packetType);
    }
    
    int getPosition() {
        return this.outStream.getBlockCount();
    }
    
    public void saveUnitOfWork() {
        this.outStream.saveUnitOfWork();
    }
    
    public void flushUnitOfWork() throws IOException {
        this.outStream.flushUnitOfWork();
    }
    
    int getProtocolLevel() {
        return this.protocolLevel;
    }
}
