/*
 * Holds four values of one type code, one for each observation status, and looks them up by a
 * status byte. A null passed to set or setAll is replaced by the default value that TiqType gives
 * for the stored code.
 */
package com.telsalio.timeiq.tools.datamodels;

import com.telsalio.timeiq.TiqType;

import java.io.Serializable;

class StatusSlots implements Serializable, Cloneable {

    static final long serialVersionUID = 2L;

    private static final int SLOT_ZERO = 0;
    private static final int SLOT_ONE = 1;
    private static final int SLOT_TWO = 2;
    private static final int SLOT_THREE = 3;
    private static final int SLOT_FOUR = 4;

    // the type code of the stored values
    private int typeCode;
    private Object[] values;

    StatusSlots() {
    }

    /**
     * Fills the slots with the default value for the given type code, so a new object reads as
     * defaults before any set.
     */
    StatusSlots(final int code) {
        typeCode = code;
        values = new Object[4];

        for (int i = 0; i < values.length; i++) {
            values[i] = defaultValue();
            if (TimeIQDataModel.controlFlag != 0)
                break;
        }
    }

    /**
     * The slot array itself is copied, so a later set on either object leaves the other unchanged;
     * the stored value objects are still shared.
     */
    StatusSlots(StatusSlots other) {
        typeCode = other.typeCode;
        values = other.values.clone();
    }

    // Returns a copy of this object; the argument is not used.

    Object copy(StatusSlots other) {
        return new StatusSlots(this);
    }

    int getTypeCode() {
        return typeCode;
    }

    Object get(final byte status) {
        return values[slotIndex(status)];
    }

    void set(final byte status, Object value) {
        if (value == null)
            value = defaultValue();
        values[slotIndex(status)] = value;
    }

    void setAll(Object value) {
        if (value == null)
            value = defaultValue();
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
            if (TimeIQDataModel.controlFlag != 0)
                break;
        }
    }

    /**
     * Maps status -64, -32, -96 and -8 to slots 0 to 3. Any other status falls back to slot 0, so
     * a status of 5 reads and writes the same slot as -64.
     */
    private int slotIndex(final byte status) {
        int slotIndex = SLOT_ZERO;

        switch (status) {
        case -64:
            slotIndex = SLOT_ZERO;
            break;
        case -32:
            slotIndex = SLOT_ONE;
            break;
        case -96:
            slotIndex = SLOT_TWO;
            break;
        case -8:
            slotIndex = SLOT_THREE;
            break;
        }
        return slotIndex;
    }

    private Object defaultValue() {
        return TiqType.fromCode(typeCode).defaultValue();
    }

}
