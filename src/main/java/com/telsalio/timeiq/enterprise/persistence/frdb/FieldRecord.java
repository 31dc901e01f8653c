/*
 * Holds one field description that read decodes from a ProtocolReader and write encodes to a
 * ProtocolOutputStream. The fixed part comes first: offset, flags, type code, packed flags and
 * attributes. After it come an optional name, a value chosen by type, and optional size, name,
 * pair, server-info and text parts. Which of these parts are present depends on bits of
 * packedFlags and attributes, tested through the has* methods, so those two shorts must be known
 * before the rest is handled. The value branch first switches on the low four bits of packedFlags
 * and, for base type 1, on the type code passed through FrdbHelper.sanitizeFrequency.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

final class FieldRecord implements FrdbConstants {

   /**
    * -1 until it is set by the constructor or by setIndex; it is never read from or written to the
    * stream.
    */
   private int index = -1;
   private int offset;
   private short flags;
   private short typeCode;
   private int valueA;
   private int valueB;
   private int count = 0;
   private float floatValue = 0.0F;
   private double doubleValue = 0.0D;
   private byte byteValue = 0;
   /**
    * These masks match the literal values used in getBaseType, getLevel and the flag tests below.
    */
   static final int KIND_MASK = 15;
   static final int BIT_64 = 64;
   static final int BIT_128 = 128;
   static final int BIT_256 = 256;
   /**
    * 3584 is 0xE00, bits 9 to 11, which getLevel shifts down by NINE to give a value from 0 to 7.
    */
   static final int LENGTH_MASK = 3584;
   static final int NINE = 9;
   /**
    * The low four bits give the base type, 64 and 128 are single flags, and bits 9 to 11 hold the
    * level.
    */
   private short packedFlags;
   static final int WORD_MASK = 65535;
   static final int WORD_LIMIT = 65536;
   static final int BYTE_MASK = 255;
   static final int HIGH_BYTE_MASK = 65280;
   static final int SHIFT_BYTE = 8;
   static final int HIGH_WORD_MASK = -65536;
   static final int SHIFT_WORD = 16;
   private int size;
   static final int FLAG_1 = 1;
   static final int FLAG_2 = 2;
   static final int FLAG_4 = 4;
   static final int FLAG_8 = 8;
   static final int FLAG_16 = 16;
   static final int FLAG_32 = 32;
   static final int FLAG_64 = 64;
   static final int FLAG_128 = 128;
   static final int FLAG_256 = 256;
   /**
    * Bit 1 marks size, 2 the extra flag, 4 a pair, 8 an array, 32 text and 128 a field name; only
    * bit 128 is changed here, by setFieldNameFlag and clearFieldName.
    */
   private short attributes;
   private int firstLong;
   private int secondLong;
   /**
    * Read and written only together with a size, when the base type is 0 and the raw type code is
    * -15360.
    */
   private int extra = -1;
   private String name2 = null;
   private String name1 = null;
   /**
    * Created by read when the array bit is set; write expects it to be non-null whenever that bit
    * is set.
    */
   private FrdbServerInfo array = null;
   private String fieldName;
   private String text;


   FieldRecord(int index) {
      this.index = index;
   }


   void read(ProtocolReader in) throws IOException {
      in.getProtocolLevel();
      // Cleared first so a reused record does not keep an earlier name when the name bit is off.
      this.fieldName = null;
      this.offset = in.readInt();
      this.flags = in.readShort();
      this.typeCode = in.readShort();
      this.packedFlags = in.readShort();
      this.attributes = in.readShort();
      if(this.hasFieldName()) {
         this.fieldName = in.readString();
      }

readValue:
      {
badType:
         {
noValue:
            {
               // Base type 0 carries two ints, and 2, 4 and 5 carry no value. Base type 1 picks
               // its value by type code. Any other type throws after the fixed header has already
               // been consumed.
               switch(this.getBaseType()) {
               case 0:
                  this.valueA = in.readInt();
                  this.valueB = in.readInt();
                  break readValue;
               case 1:
                  break;
               case 2:
               case 4:
               case 5:
                  break noValue;
               default:
                  break badType;
               }

readCount:
               {
readDouble:
                  {
readByte:
                     {
                        // For base type 1, codes -15360 and -13312 hold two ints, -14336 a byte,
                        // -11264 a double and -10240 a float; any other code holds one int count.
                        switch(FrdbHelper.sanitizeFrequency(this.typeCode)) {
                        case -15360:
                        case -13312:
                           this.valueA = in.readInt();
                           this.valueB = in.readInt();
                           break readValue;
                        case -14336:
                           break readByte;
                        case -11264:
                           break readDouble;
                        case -10240:
                           break;
                        default:
                           break readCount;
                        }
                        this.floatValue = in.readFloat();
                        break readValue;
                     }
                     this.byteValue = in.readByte();
                     break readValue;
                  }
                  this.doubleValue = in.readDouble();
                  break readValue;
               }
               this.count = in.readInt();
               break readValue;
            }
            break readValue;
         }
         Object[] args = new Object[]{new Integer(FrdbHelper.sanitizeFrequency(this.typeCode)), "typeClass"};
         throw new InternalErrorUchkException(this, "BadValue", args);
      }

readSize:
      {
         // With the size bit set, size comes first, then extra for the two-int case, then both
         // names if the base type is 2 or the names bit is set; the pair and the plain size are
         // then skipped.
         if(this.hasSize()) {
            this.size = in.readInt();
            // Compares the raw type code, not the sanitized one used in the value switch.
            if(this.getBaseType() == 0 && this.typeCode == -15360) {
               this.extra = in.readInt();
            }

            if(this.getBaseType() != 2 && !this.hasNames()) {
               break readSize;
            }
            this.name1 = in.readString();
            this.name2 = in.readString();
            break readSize;
         }

         // Without the size bit, two ints follow when the pair bit is set, otherwise a single
         // size.
         if(this.hasPair()) {
            this.firstLong = in.readInt();
            this.secondLong = in.readInt();
         } else {
            this.size = in.readInt();
         }
      }

      if(this.hasArray()) {
         this.array = new FrdbServerInfo();
         this.array.type = in.readByte();
         // The count byte bounds the loop below, so it is checked against the fields array length
         // first; being a signed byte, a value above 127 arrives negative and reads no fields.
         if(this.array.type > this.array.fields.length) {
            Object[] args = new Object[]{new Integer(this.array.type), "type"};
            throw new InternalErrorUchkException(this, "BadValue", args);
         }
         this.array.flags = in.readByte();
         this.array.host = in.readString();
         this.array.portName = in.readString();
         int i = 0;

         while(true) {
            if(i >= this.array.type) {
               // Returning here means text is read only when the array bit is clear.
               return;
            }

            this.array.fields[i] = in.readString();
            ++i;
         }
      }

      if(this.hasText()) {
         this.text = in.readString();
      }

   }

   /**
    * Also sets the name bit, so write emits the name at protocol level 6 or above.
    */
   void setFieldName(String name) {
      this.fieldName = name;
      this.setFieldNameFlag();
   }

   void write(ProtocolOutputStream out) throws IOException {
      int l = out.getProtocolLevel();
      out.writeInt(this.offset);
      out.writeShort(this.flags);
      out.writeShort(this.typeCode);
      // Below level 6 the name bit is cleared before attributes are written, so the reader sees no
      // name; this alters this record's own attributes as well as the output.
      if(l < 6) {
         this.clearFieldName();
      }

      out.writeShort(this.packedFlags);
      out.writeShort(this.attributes);
writeName:
      {
         // A set name bit with a null name throws instead of writing a missing string.
         if(l >= 6 && this.hasFieldName()) {
            if(this.fieldName != null) {
               out.writeString(this.fieldName);
               break writeName;
            }

            throw new InternalErrorUchkException(this, "BadValue", new Object[]{"null", "FFoname"});
         }
      }

writeValue:
      {
badType:
         {
noValue:
            {
               switch(this.getBaseType()) {
               case 0:
                  out.writeInt(this.valueA);
                  out.writeInt(this.valueB);
                  break writeValue;
               case 1:
                  break;
               case 2:
               case 4:
               case 5:
                  break noValue;
               default:
                  break badType;
               }

writeCount:
               {
writeByte:
                  {
writeDouble:
                     {
                        switch(FrdbHelper.sanitizeFrequency(this.typeCode)) {
                        case -15360:
                        case -13312:
                           out.writeInt(this.valueA);
                           out.writeInt(this.valueB);
                           break writeValue;
                        case -14336:
                           break writeByte;
                        case -11264:
                           break writeDouble;
                        case -10240:
                           break;
                        default:
                           break writeCount;
                        }
                        out.writeFloat(this.floatValue);
                        break writeValue;
                     }
                     out.writeDouble(this.doubleValue);
                     break writeValue;
                  }
                  out.writeByte(this.byteValue);
                  break writeValue;
               }
               out.writeInt(this.count);
               break writeValue;
            }
            break writeValue;
         }
         Object[] args = new Object[]{new Integer(FrdbHelper.sanitizeFrequency(this.typeCode)), "typeClass"};
         throw new InternalErrorUchkException(this, "BadValue", args);
      }

      // A set size bit returns after the size part and a set pair bit after its two ints, so at
      // most one of size, pair or plain size is written.
      if(this.hasSize()) {
         out.writeInt(this.size);
         if(this.getBaseType() == 0 && this.typeCode == -15360) {
            out.writeInt(this.extra);
         }

         if(this.getBaseType() != 2 && !this.hasNames()) {
            return;
         }
         out.writeString(this.name1);
         out.writeString(this.name2);
         return;
      }

      if(this.hasPair()) {
         out.writeInt(this.firstLong);
         out.writeInt(this.secondLong);
         return;
      }

      // The plain size precedes the array and text parts, which are reached only when neither the
      // size bit nor the pair bit is set; text is written only without an array.
      out.writeInt(this.size);
      if(this.hasArray()) {
         out.writeByte(this.array.type);
         out.writeByte(this.array.flags);
         out.writeString(this.array.host);
         out.writeString(this.array.portName);
         int i = 0;

         while(true) {
            if(i >= this.array.type) {
               return;
            }

            out.writeString(this.array.fields[i]);
            ++i;
         }
      }

      if(this.hasText()) {
         out.writeString(this.text);
      }

   }

   int getType() {
      return this.getBaseType();
   }

   void setFloatValue(float f) {
      this.floatValue = f;
   }

   void setIndex(int idx) {
      this.index = idx;
   }

   short getTypeCode() {
      return this.typeCode;
   }

   short getFlags() {
      return this.flags;
   }

   int getValueA() {
      return this.valueA;
   }

   int getValueB() {
      return this.valueB;
   }

   int getIndex() {
      return this.index;
   }

   float getFloatValue() {
      return this.floatValue;
   }

   double getDoubleValue() {
      return this.doubleValue;
   }

   byte getByteValue() {
      return this.byteValue;
   }

   int getCount() {
      return this.count;
   }

   /**
    * Example: packedFlags 0x0213 gives base type 3.
    */
   int getBaseType() {
      return this.packedFlags & 15;
   }

   /**
    * Example: packedFlags 0x0A00 gives (0x0A00 & 0xE00) >> 9 = 5.
    */
   byte getLevel() {
      return (byte)(((this.packedFlags & 3584) >> 9 & 255));
   }

   boolean hasSize() {
      return (this.attributes & 1) != 0;
   }

   boolean hasPair() {
      return (this.attributes & 4) != 0;
   }

   boolean hasExtraFlag() {
      return (this.attributes & 2) != 0;
   }

   boolean hasBit64() {
      return (this.packedFlags & 64) != 0;
   }

   boolean hasNames() {
      return (this.packedFlags & 128) != 0;
   }

   boolean hasText() {
      return ((this.attributes & 255) & 32) != 0;
   }

   boolean hasFieldName() {
      return (this.attributes & 128) != 0;
   }

   void clearFieldName() {
      // -129 has every bit set except 128, so only the name bit is cleared.
      this.attributes = (short)(this.attributes & -129);
   }

   void setFieldNameFlag() {
      this.attributes = (short)(this.attributes | 128);
   }

   /**
    * True when the size bit (1) or the array bit (8) is set.
    */
   boolean hasRange() {
      return (this.attributes & 9) != 0;
   }

   boolean hasArray() {
      return ((this.attributes & 255) & 8) != 0;
   }

   /**
    * Leaves index at -1 and every flag at zero, so all optional parts are absent until set.
    */
   FieldRecord() {
   }

}
