/*
 * Decodes the reply to request type 38 into a block array whose length the caller fixes at
 * construction. parseReply reads a body that depends on the status and always ends with
 * finishStream, after which getBlocks returns the filled array.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class BlockReadReply extends FrdbReply implements FrdbConstants
{
    private short fieldType;
    private int count;
    private byte[][] blocks;
    
    BlockReadReply(final boolean sync, final int count) {
        this.fieldType = 0;
        this.count = 0;
        this.blocks = null;
        this.requestType = 38;
        this.count = count;
        // Entries start null, and a negative count throws NegativeArraySizeException here.
        this.blocks = new byte[this.count][];
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        // On failure the error string is read, and blocks keeps its null entries.
        if (this.statusCode != 0) {
            this.errorMessage = reader.readString();
        }
        else {
            reader.readByteArrays(this.blocks);
        }
        reader.finishStream();
    }
    
    byte[][] getBlocks() {
        return this.blocks;
    }
}
