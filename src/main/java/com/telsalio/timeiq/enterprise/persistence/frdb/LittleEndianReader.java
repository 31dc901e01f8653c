/*
 * Overrides ProtocolReader's float and double reads to build values least significant byte first,
 * while the inherited integer and string reads stay big-endian. Each read still goes through
 * FrdbInputStream.readFully with the value's size as its alignment.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class LittleEndianReader extends ProtocolReader {
   LittleEndianReader(FrdbInputStream inStream, int protocolLevel) {
      super(inStream, protocolLevel);
   }


   final float readFloat() throws IOException {
      this.inStream.readFully(this.bytes, 0, 4, 4);
      // Example: bytes 00 00 80 3F give bits 0x3F800000, which is 1.0f.
      return Float.intBitsToFloat((this.bytes[0] & 255) + ((this.bytes[1] & 255) << 8) + ((this.bytes[2] & 255) << 16) + ((this.bytes[3] & 255) << 24));
   }

   final void readFloats(float[] data) throws IOException {
      int len = data.length * 4;
      // Filling a fresh buffer in one readFully call keeps chunk checks on whole four-byte values;
      // an empty array reads nothing.
      byte[] bytes = new byte[len];
      this.inStream.readFully(bytes, 0, len, 4);
      int j = 0;

      for(int i = 0; i < data.length; ++i) {
         data[i] = Float.intBitsToFloat((bytes[j++] & 255) + ((bytes[j++] & 255) << 8) + ((bytes[j++] & 255) << 16) + ((bytes[j++] & 255) << 24));
      }

   }

   final double readDouble() throws IOException {
      this.inStream.readFully(this.bytes, 0, 8, 8);
      // Each byte is widened to long before shifting; an int shift of 32 or more would wrap
      // instead of moving into the high half.
      return Double.longBitsToDouble((this.bytes[0] & 255) + ((long)(this.bytes[1] & 255) << 8) + ((long)(this.bytes[2] & 255) << 16) + ((long)(this.bytes[3] & 255) << 24) + ((long)(this.bytes[4] & 255) << 32) + ((long)(this.bytes[5] & 255) << 40) + ((long)(this.bytes[6] & 255) << 48) + ((long)(this.bytes[7] & 255) << 56));
   }

   final void readDoubles(double[] data) throws IOException {
      int len = data.length * 8;
      byte[] bytes = new byte[len];
      this.inStream.readFully(bytes, 0, len, 8);
      int j = 0;

      for(int i = 0; i < data.length; ++i) {
         data[i] = Double.longBitsToDouble((bytes[j++] & 255) + ((long)(bytes[j++] & 255) << 8) + ((long)(bytes[j++] & 255) << 16) + ((long)(bytes[j++] & 255) << 24) + ((long)(bytes[j++] & 255) << 32) + ((long)(bytes[j++] & 255) << 40) + ((long)(bytes[j++] & 255) << 48) + ((long)(bytes[j++] & 255) << 56));
      }

   }
}
