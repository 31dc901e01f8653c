/*
 * Decodes the reply to request type 12 into a block array sized by the constructor's count,
 * reading an error string instead when the status is nonzero.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class BlockWriteReply extends FrdbReply implements FrdbConstants
{
    private short fieldType;
    private int count;
    private byte[][] blocks;
    
    BlockWriteReply(final boolean sync, final int count) {
        this.fieldType = 0;
        this.count = 0;
        this.blocks = null;
        this.requestType = 12;
        this.count = count;
        this.blocks = new byte[this.count][];
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        if (this.statusCode != 0) {
            this.errorMessage = reader.readString();
        }
        else {
            // The array filled here is the one allocated in the constructor, so on failure
            // getBlocks still returns it with every entry null.
            reader.readByteArrays(this.blocks);
        }
        reader.finishStream();
    }
    
    byte[][] getBlocks() {
        return this.blocks;
    }
}
