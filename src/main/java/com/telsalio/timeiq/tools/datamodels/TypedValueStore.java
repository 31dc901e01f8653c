/*
 * Keeps values keyed by type and observation status: one StatusSlots per type code, created for
 * codes 6 to 10, each holding the per-status slots. set and get check the type and status, then
 * find the slots for the type by its code. A null type makes set and fillStatuses write across the
 * stored codes, while get returns null for it.
 */
package com.telsalio.timeiq.tools.datamodels;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.io.Serializable;
import java.util.Vector;

/**
 * Stores one value per type code and observation status.
 */

class TypedValueStore implements Serializable, Cloneable {
    
    static final long serialVersionUID = -8219989868699144029L;

    private Vector slots = null;

    TypedValueStore() {
        slots = new Vector();
        slots.add(new StatusSlots(6));
        slots.add(new StatusSlots(7));
        slots.add(new StatusSlots(8));
        slots.add(new StatusSlots(9));
        slots.add(new StatusSlots(10));
    }

    /**
     * Builds a new StatusSlots from each of the other store's, so the slot arrays are not shared
     * between the two stores.
     */
    TypedValueStore(TypedValueStore other) {
        slots = new Vector(other.slots.size());
        for (int i = 0; i < other.slots.size(); i++) {
            slots.add(new StatusSlots((StatusSlots) other.slots.get(i)));
            if (TimeIQDataModel.controlFlag != 0)
                break;
        }
    }

    public Object clone() {
        return new TypedValueStore(this);
    }

    void set(TiqType type, byte status, Object value) {
        TimeIQDataModel.checkDataType(this, type, "type");
        TiqHelper.validateStatus(this, status, true);

        if (type == null) {
            for (int i = 0; i < slots.size(); i++) {
                ((StatusSlots) slots.get(i)).set(status, value);
                if (TimeIQDataModel.controlFlag != 0)
                    break;
            }
        } else {
            findSlots(type).set(status, value);
        }
    }

    /**
     * Unlike set and get, this does no type or status check. A null value becomes the type's
     * default inside StatusSlots.
     */
    void fillStatuses(TiqType type, Object value) {
        if (type == null) {
            for (int i = 0; i < slots.size(); i++) {
                ((StatusSlots) slots.get(i)).setAll(value);
                if (TimeIQDataModel.controlFlag != 0)
                    break;
            }
        }
        if (type != null) {
            findSlots(type).setAll(value);
        }
    }

    Object get(TiqType type, byte status) {
        TimeIQDataModel.checkDataType(this, type, "type");
        TiqHelper.validateStatus(this, status, true);

        // After the checks, a null type returns null instead of a value of any code.
        if (type == null)
            return null;
        return findSlots(type).get(status);
    }

    /**
     * Scans in order for the slots whose code equals the type's code. If none matches, the loop
     * ends on the last entry and that entry is returned; an empty vector returns null.
     */
    private StatusSlots findSlots(TiqType type) {
        StatusSlots slot = null;
        for (int i = 0; i < slots.size(); i++) {
            slot = (StatusSlots) slots.get(i);
            if (slot.getTypeCode() == type.getCode())
                break;
            if (TimeIQDataModel.controlFlag != 0)
                break;
        }
        return slot;
    }

}
