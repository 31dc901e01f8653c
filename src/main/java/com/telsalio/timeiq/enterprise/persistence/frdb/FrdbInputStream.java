/*
 * Reads a byte stream split into chunks, each led by a header of 3 bytes, or 7 when the protocol
 * level is 5 or more or FrdbHelper.legacyDates is set. The first two header bytes give the chunk
 * length. With 7-byte headers, bytes 3 and 4 hold a stream id; chunks with another nonzero id are
 * skipped, and id 0 marks the end of the stream. readFully first serves bytes left in the internal
 * buffer, then reads whole chunks straight into the caller's array, or a shorter final chunk into
 * the buffer. remaining and readPos carry that leftover between calls, so requests must line up
 * with the chunk layout.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class FrdbInputStream implements FrdbConstants {
   private InputStream source = null;
   private int protocolLevel = 0;
   /**
    * Holds one chunk's payload, sized 8192 minus the header so that a chunk plus its header fits
    * in 8192 bytes.
    */
   private byte[] buffer = null;
   /**
    * Unread payload bytes of the current chunk, found in buffer starting at readPos.
    */
   private int remaining = 0;
   private int readPos = 0;
   private int bufferedCount = 0;
   private byte[] headerBuf = null;
   private int headerLength = 0;
   private short streamId = 1;
   private byte lastFlag = 0;
   private boolean keepOpen = false;
   private boolean endOfStream = false;


   FrdbInputStream(InputStream source, int protocolLevel) {
      this.source = source;
      this.protocolLevel = protocolLevel;
      if(this.protocolLevel < 5) {
         this.headerLength = 3;
         if(FrdbHelper.legacyDates) {
            this.headerLength = 7;
         }
      } else {
         this.headerLength = 7;
      }

      this.buffer = new byte[8192 - this.headerLength];
      this.headerBuf = new byte[this.headerLength];
   }

   void setKeepOpen(boolean val) {
      this.keepOpen = val;
   }

   void readFully(byte[] data, int offset, int max, int align) throws IOException {
      // Each request must be a multiple of align, and align at most 8; for example max 6 with
      // align 4 throws.
      if(max % align != 0 || align > 8) {
         Object[] args = new Object[]{"granularity", String.valueOf(align), "length", String.valueOf(max)};
         throw new IllegalArgumentUchkException(this, "InvalidValuePair", args);
      }

      if(this.remaining > 0) {
         // Only whole aligned values are taken from the leftover; with 6 bytes left and align 4,
         // count is 4. If the request still needs more while bytes remain, the stream is out of
         // step and this throws.
         int count = this.remaining / align * align;
         if(max < count) {
            count = max;
         }

         System.arraycopy(this.buffer, this.readPos, data, offset, count);
         max -= count;
         offset += count;
         this.remaining -= count;
         this.readPos += count;
         if(max > 0 && this.remaining != 0) {
            Object[] args = new Object[]{"read"};
            throw new InternalErrorUchkException(this, "FrdbProtocol", args);
         }
      }

chunks:
      while(max > 0) {
         int n;
         if(max >= 8192 - this.headerLength) {
            // a full chunk goes straight into the caller's array
            this.remaining = this.readChunkHeader();
            // A full chunk must carry exactly the payload size rounded down to align; with a
            // 7-byte header that is 8185, so align 4 needs 8184.
            if((8192 - this.headerLength) / align * align != this.remaining) {
               Object[] args = new Object[]{"read"};
               throw new InternalErrorUchkException(this, "FrdbProtocol", args);
            }

            max -= this.remaining;
            do {
               if(this.remaining <= 0) {
                  continue chunks;
               }

               n = this.source.read(data, offset, this.remaining);
               if(n == -1) {
                  throw new EOFException("read");
               }

               offset += n;
               this.remaining -= n;
            } while(true);
         }

         // A shorter request reads a whole chunk into buffer, copies its front and keeps the tail
         // as remaining from readPos for the next call.
         this.remaining = this.readChunkHeader();
         if(max > this.remaining) {
            Object[] args = new Object[]{"read"};
            throw new InternalErrorUchkException(this, "FrdbProtocol", args);
         }

         n = 0;
         int n1;
         for(int left = this.remaining; left > 0; left -= n1) {
            n1 = this.source.read(this.buffer, n, left);
            if(n1 == -1) {
               throw new EOFException("read");
            }

            n += n1;
         }

         if(this.lastFlag != 0) {
         }

         System.arraycopy(this.buffer, 0, data, offset, max);
         this.readPos = max;
         this.remaining -= max;
         max = 0;
      }

   }

   private int readChunkHeader() throws IOException {
      int length;
      int id;

chunks:
      while(true) {
         int left = this.headerLength;
         int pos = 0;
         while(left > 0) {
            int n = this.source.read(this.headerBuf, pos, left);
            if(n == -1) {
               throw new EOFException("read");
            }

            pos += n;
            left -= n;
         }

         // Payload equals the header value minus headerLength plus 2; for example 261 with a
         // 7-byte header gives 256.
         length = ((this.headerBuf[0] & 255) << 8) + (this.headerBuf[1] & 255) - this.headerLength + 2;
         this.lastFlag = this.headerBuf[2];
         // 3-byte headers carry no stream id, so every chunk is accepted.
         if(this.headerLength != 7) {
            return length;
         }

         id = ((this.headerBuf[3] & 255) << 8) + (this.headerBuf[4] & 255);
         if(id == 0 || id == this.streamId) {
            break;
         }

         // skip a chunk that belongs to another stream
         do {
            if(length <= 0) {
               continue chunks;
            }

            int n = this.source.read(this.buffer, 0, length);
            if(n == -1) {
               throw new EOFException("read");
            }

            length -= n;
         } while(true);
      }

      // Set only here, from the accepted chunk's id, so it never changes while 3-byte headers are
      // in use.
      this.endOfStream = id == 0;
      return length;
   }

   boolean isEndOfStream() {
      return this.endOfStream;
   }

   void setStreamId(short val) {
      this.streamId = val;
   }

   void resetAll() {
      this.remaining = 0;
      this.streamId = 0;
   }

   void resetRemaining() {
      this.remaining = 0;
   }

   /**
    * The count is cleared before throwing, so it is already zero when the exception propagates.
    */
   void finishStream() {
      if(this.remaining > 0) {
         this.remaining = 0;
         Object[] args = new Object[]{"finishStream"};
         throw new InternalErrorUchkException(this, "FrdbProtocol", args);
      }
   }

   public void close() throws IOException {
      this.source.close();
   }

}
