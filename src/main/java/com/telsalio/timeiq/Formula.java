/*
 * A TiqObject of class FORMULA and undefined type that carries source code rather than values: its
 * value queries report none, it refuses a value calendar, and saving it writes only attributes.
 */
package com.telsalio.timeiq;

import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

public class Formula extends TiqObject {
    public Formula() {
        super(null, null, null, TiqClass.FORMULA, TiqType.UNDEFINED, null);
    }

    public Formula(GLOID p_gloid, DataStore p_ds, AttributeMap p_attrs) {
        super(p_gloid, p_ds, p_attrs, TiqClass.FORMULA, TiqType.UNDEFINED, null);
    }

    public Formula(Formula copyFrom) {
        super(copyFrom);
    }

    public Object clone() {
        return new Formula(this);
    }

    /**
     * Builds a copy with the same GLOID and data store and only the named attributes, then sets
     * the name and source code and copies the object info; of the arguments, only attributeNames
     * affects the copy.
     */
    public TiqObject getTiqObjectCopy(long timeRange, long timeOrigin, TimeScaling timeScaling, String[] attributeNames) {
        Formula f = new Formula(this.getGLOID(),
                                this.getDataStore(),
                                this.getAttributes(attributeNames));
        f.setName(this.getName());
        String srcCode = getSourceCode();
        f.setSourceCode(srcCode);
        f.copyObjectInfo(this);
        return f;
    }

    void writeChanges() throws ObjectAccessChkException, ConnectionFailedChkException {
        // Only attributes are written, since a formula holds no values here.
        writeAttribs();
    }

    public boolean hasData() {
        return false;
    }

    public boolean hasMoreValues(WhichEnd we) {
       return false;
    }

    public TiqFrequency getValueFrequency() {
        return null;
    }

    public void setValueCalendar(RegularCalendar a_calendar) {
        // Rejects the call with an empty message key and the method name as its only argument.
        throw new UnsupportedOperationUchkException(this, "", new Object[]{"setValueCalendar"});
    }
}
