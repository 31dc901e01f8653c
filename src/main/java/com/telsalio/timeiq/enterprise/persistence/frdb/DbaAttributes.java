/*
 * Holds database attributes that readFrom decodes from a protocol stream, including an optional
 * string from an extension block; creation and modification times are combined from their raw and
 * index parts by FrdbHelper on each getter call. The byte-array getters return null until readFrom
 * has run.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

/**
 * This class holds the database attributes
 */
class DbaAttributes implements FrdbConstants {

  private byte[] description = null;
  private byte[] document = null;
  private int createdRaw;
  private int modifiedRaw;
  private int createdIndex;
  private int modifiedIndex;
  private int dimension;
  private int extraDots;
  private String dbaString = null;

  void readFrom(ProtocolReader rdr) throws IOException {
    rdr.startStream();
    description = rdr.readByteArray();
    document = rdr.readByteArray();
    createdRaw = rdr.readInt();
    modifiedRaw = rdr.readInt();
    createdIndex = rdr.readInt();
    modifiedIndex = rdr.readInt();
    int stop;
    byte ext;
    // Extension blocks follow, ended by a zero tag; tag 9 is read as a string, and any other tag
    // is skipped using its short length prefix.
    for (;;) {
      ext = rdr.readByte();
      if (ext == 0) {
        break;
      }
      // Masking reads the tag as unsigned, so byte -1 becomes 255 and is skipped.
      int block = 0xFF & ext;
      switch (block) {
        case 9 : // DBA string block
          {
            dbaString = rdr.readString();
            continue;
          }
        default :
          break;
      }
      {
        // skip the bytes of a block that is not read
        stop = rdr.readShort();
        for (int i = 1; i <= stop; i++) {
          rdr.readByte();
        }
      }
    }
  }

  protected byte[] getDBAdesc() {
    return description;
  }

  protected byte[] getDBAdoc() {
    return document;
  }

  protected long getDBAcredat() {
    return FrdbHelper.fromFrdbTime(createdRaw, createdIndex);
  }

  protected long getDBAmoddat() {
    return FrdbHelper.fromFrdbTime(modifiedRaw, modifiedIndex);
  }

  protected int getDBAdim() {
    return dimension;
  }

  protected int getDBAextradots() {
    return extraDots;
  }
}
