/*
 * Decodes the reply to request type 15 into one FieldRecord and one name per column, plus
 * AttributeDescriptors and raw value arrays when the constructor asked for them. parseReply reads
 * these as consecutive sections, each closed by finishStream, in a fixed order: records, names,
 * descriptors, values. Every array is indexed by column position, so entry i of each one describes
 * the same column.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class ColumnListReply extends FrdbReply implements FrdbConstants
{
    int columnCount;
    FieldRecord[] columns;
    String[] columnNames;
    AttributeDescriptor[] descriptors;
    byte[][] values;
    private boolean withDescriptors;
    private boolean withValues;
    private int flags;
    
    ColumnListReply(final boolean sync, final boolean getDescriptors, final boolean getValues, final int flags) {
        this.descriptors = null;
        this.values = null;
        this.flags = -1;
        this.withDescriptors = getDescriptors;
        this.withValues = getValues;
        this.requestType = 15;
        this.flags = flags;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        if (this.statusCode != 0) {
            this.errorMessage = reader.readString();
        }
        this.columnCount = reader.readInt();
        // A negative count cannot size the arrays below, so it is reported as a protocol read
        // error.
        if (this.columnCount < 0) {
            throw new InternalErrorUchkException(this, "FrdbProtocol", new Object[] { "read" });
        }
        // With zero columns the reply ends after one finishStream, and columns, columnNames,
        // descriptors and values all stay null.
        if (this.columnCount == 0) {
            reader.finishStream();
            return;
        }
        this.columns = new FieldRecord[this.columnCount];
        this.columnNames = new String[this.columnCount];
        int i = 0;
        while (i < this.columnCount) {
            // Each record is built with the flags given to the constructor before it reads its own
            // fields.
            this.columns[i] = new FieldRecord(this.flags);
            this.columns[i].read(reader);
            ++i;
        }
        reader.finishStream();
        int j = 0;
        while (j < this.columnCount) {
            this.columnNames[j] = reader.readString();
            // Names arrive in a later section than the records, so each one is copied into its
            // record afterwards.
            this.columns[j].setFieldName(this.columnNames[j]);
            ++j;
        }
        reader.finishStream();
        if (this.withDescriptors) {
            this.descriptors = new AttributeDescriptor[this.columnCount];
            int k = 0;
            while (k < this.columnCount) {
                this.descriptors[k] = new AttributeDescriptor();
                this.descriptors[k].readFrom(reader);
                ++k;
            }
            reader.finishStream();
        }
        if (this.withValues) {
            this.values = new byte[this.columnCount][];
            int l = 0;
            while (l < this.columnCount) {
                final FieldRecord col = this.columns[l];
                final int type = col.getType();
                // Only columns that pass one of these three type tests carry a value; for columns
                // of types 5, 3 and 2 with a range, values[0] is read while values[1] and
                // values[2] stay null.
                if ((type == 1 && col.getTypeCode() == -15360) || type == 5 || (type == 2 && !col.hasRange())) {
                    this.values[l] = reader.readByteArray();
                }
                ++l;
            }
            reader.finishStream();
        }
    }
    
    int getColumnCount() {
        return this.columnCount;
    }
    
    FieldRecord[] getColumns() {
        return this.columns;
    }
    
    String[] getColumnNames() {
        return this.columnNames;
    }
    
    AttributeDescriptor[] getDescriptors() {
        return this.descriptors;
    }
    
    byte[][] getValues() {
        return this.values;
    }
}
