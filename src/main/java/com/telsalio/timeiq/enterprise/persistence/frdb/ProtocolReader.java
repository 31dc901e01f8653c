/*
 * Decodes typed values from an FrdbInputStream. Each single read pulls exactly its byte width
 * through readFully, passing that width as alignment, and builds the value most significant byte
 * first. Array variants read every value in one readFully call into a new buffer, then decode from
 * it. Strings are a signed 16-bit length followed by that many bytes decoded as UTF-8. The
 * stream-control methods forward to FrdbInputStream, which holds the chunk state they reset or
 * check.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class ProtocolReader {
   protected FrdbInputStream inStream = null;
   protected int protocolLevel = -1;
   /**
    * Eight-byte scratch space reused by every single-value read, so each result is decoded before
    * the next read overwrites it.
    */
   protected byte[] bytes = null;


   ProtocolReader(FrdbInputStream inStream, int protocolLevel) {
      this.inStream = inStream;
      this.protocolLevel = protocolLevel;
      this.bytes = new byte[8];
   }

   boolean isEndOfStream() {
      return this.inStream.isEndOfStream();
   }

   void resetRemaining() {
      this.inStream.resetRemaining();
   }

   final byte readByte() throws IOException {
      this.inStream.readFully(this.bytes, 0, 1, 1);
      return this.bytes[0];
   }

   final void readBytes(byte[] data) throws IOException {
      this.inStream.readFully(data, 0, data.length, 1);
   }

   final short readShort() throws IOException {
      this.inStream.readFully(this.bytes, 0, 2, 2);
      // Example: bytes 0x12 0x34 give 0x1234; a first byte of 0x80 or more gives a negative short
      // after the cast.
      return (short)(((this.bytes[0] & 255) << 8) + (this.bytes[1] & 255));
   }

   final void readShorts(short[] data) throws IOException {
      int len = data.length * 2;
      byte[] bytes = new byte[len];
      this.inStream.readFully(bytes, 0, len, 2);
      int j = 0;

      for(int i = 0; i < data.length; ++i) {
         data[i] = (short)(((bytes[j++] & 255) << 8) + (bytes[j++] & 255));
      }

   }

   final int readInt() throws IOException {
      this.inStream.readFully(this.bytes, 0, 4, 4);
      return ((this.bytes[0] & 255) << 24) + ((this.bytes[1] & 255) << 16) + ((this.bytes[2] & 255) << 8) + (this.bytes[3] & 255);
   }

   final void readInts(int[] data) throws IOException {
      int len = data.length * 4;
      byte[] bytes = new byte[len];
      this.inStream.readFully(bytes, 0, len, 4);
      int j = 0;

      for(int i = 0; i < data.length; ++i) {
         data[i] = ((bytes[j++] & 255) << 24) + ((bytes[j++] & 255) << 16) + ((bytes[j++] & 255) << 8) + (bytes[j++] & 255);
      }

   }

   final long readLong() throws IOException {
      this.inStream.readFully(this.bytes, 0, 8, 8);
      return ((long)(this.bytes[0] & 255) << 56) + ((long)(this.bytes[1] & 255) << 48) + ((long)(this.bytes[2] & 255) << 40) + ((long)(this.bytes[3] & 255) << 32) + ((long)(this.bytes[4] & 255) << 24) + ((long)(this.bytes[5] & 255) << 16) + ((long)(this.bytes[6] & 255) << 8) + (this.bytes[7] & 255);
   }

   final void readLongs(long[] data) throws IOException {
      int len = data.length * 8;
      byte[] bytes = new byte[len];
      this.inStream.readFully(bytes, 0, len, 8);
      int j = 0;

      for(int i = 0; i < data.length; ++i) {
         data[i] = ((long)(bytes[j++] & 255) << 56) + ((long)(bytes[j++] & 255) << 48) + ((long)(bytes[j++] & 255) << 40) + ((long)(bytes[j++] & 255) << 32) + ((long)(bytes[j++] & 255) << 24) + ((long)(bytes[j++] & 255) << 16) + ((long)(bytes[j++] & 255) << 8) + (bytes[j++] & 255);
      }

   }

   /**
    * Not final, so LittleEndianReader can replace the byte order for floating-point values; this
    * base form reuses the big-endian readInt.
    */
   float readFloat() throws IOException {
      return Float.intBitsToFloat(this.readInt());
   }

   void readFloats(float[] data) throws IOException {
      int len = data.length * 4;
      byte[] bytes = new byte[len];
      this.inStream.readFully(bytes, 0, len, 4);
      int j = 0;

      for(int i = 0; i < data.length; ++i) {
         data[i] = Float.intBitsToFloat(((bytes[j++] & 255) << 24) + ((bytes[j++] & 255) << 16) + ((bytes[j++] & 255) << 8) + (bytes[j++] & 255));
      }

   }

   double readDouble() throws IOException {
      return Double.longBitsToDouble(this.readLong());
   }

   void readDoubles(double[] data) throws IOException {
      int len = data.length * 8;
      byte[] bytes = new byte[len];
      this.inStream.readFully(bytes, 0, len, 8);
      int j = 0;

      for(int i = 0; i < data.length; ++i) {
         data[i] = Double.longBitsToDouble(((long)(bytes[j++] & 255) << 56) + ((long)(bytes[j++] & 255) << 48) + ((long)(bytes[j++] & 255) << 40) + ((long)(bytes[j++] & 255) << 32) + ((long)(bytes[j++] & 255) << 24) + ((long)(bytes[j++] & 255) << 16) + ((long)(bytes[j++] & 255) << 8) + (bytes[j++] & 255));
      }

   }

   final String readString() throws IOException {
      // The length limit from readByteArray applies to the encoded bytes, not to the character
      // count.
      return new String(this.readByteArray(), "UTF8");
   }

   final void readStrings(String[] data) throws IOException {
      for(int i = 0; i < data.length; ++i) {
         data[i] = this.readString();
      }

   }

   final byte[] readByteArray() throws IOException {
      // The length is a signed short, so at most 32767 bytes; a negative length makes the array
      // allocation throw.
      short len = this.readShort();
      byte[] data = new byte[len];
      this.inStream.readFully(data, 0, len, 1);
      return data;
   }

   final void readByteArrays(byte[][] data) throws IOException {
      for(int i = 0; i < data.length; ++i) {
         data[i] = this.readByteArray();
      }

   }

   void resetStream() {
      // Also sets the expected stream id to 0, so later 7-byte headers are accepted only with id 0
      // until setStreamId is called.
      this.inStream.resetAll();
   }

   // A record sent as its own block starts after the bytes left of the current block.
   void startStream() {
      this.inStream.resetRemaining();
   }

   void finishStream() {
      // Throws if bytes of the current chunk are still unread, after discarding them.
      this.inStream.finishStream();
   }

   int getProtocolLevel() {
      return this.protocolLevel;
   }
}
