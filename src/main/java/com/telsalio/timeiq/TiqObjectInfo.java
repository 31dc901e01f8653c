/*
 * Pairs a snapshot of per-object metadata (first and last index, creation and modification dates,
 * true name and a formula flag) with the TiqObject it describes. Name, data store, type,
 * calendars, attributes, basis, observed data and descriptive text are delegated to that object on
 * every call, so they follow its current state. The snapshot fields are fixed when the info is
 * constructed. getTiqClass mixes the two sources. Copying, tracking and deletion are rejected with
 * UnsupportedOperationUchkException.
 */
package com.telsalio.timeiq;

import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.persistence.AbstractDataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;

import java.io.Serializable;
import java.util.Properties;

class TiqObjectInfo extends AbstractDataObjectInfo implements Serializable {
    TiqObjectInfo(TiqObject aTiqObject,
        long firstIndexArg,
        long lastIndexArg,
        TiqDate creationDateArg,
        TiqDate modificationDateArg,
        String trueNameArg,
        boolean isFormulaArg) {
        iTiqObjectDO = aTiqObject; // Needed for extra info like class and type
        firstIndex = firstIndexArg;
        lastIndex = lastIndexArg;
        creationDate = creationDateArg;
        modificationDate = modificationDateArg;
        trueName = trueNameArg;
        isFormula = isFormulaArg;
    }

    /**
     * Takes the snapshot fields from another info but can attach them to a different master
     * object. The date objects and the name string are shared by reference.
     */
    TiqObjectInfo(TiqObject aTiqObject, TiqObjectInfo aTiqObjectDO) {
        // Needed for extra info like class and type
        iTiqObjectDO = aTiqObject;
        firstIndex = aTiqObjectDO.firstIndex;
        lastIndex = aTiqObjectDO.lastIndex;
        creationDate = aTiqObjectDO.creationDate;
        modificationDate = aTiqObjectDO.modificationDate;
        trueName = aTiqObjectDO.trueName;
        isFormula = aTiqObjectDO.isFormula;
    }

    public Object clone() {
        TiqObjectInfo aTiqObjectDO;
        // Goes through the copy constructor instead of Object.clone, so the copy keeps the same
        // master object and shares the same date references.
        aTiqObjectDO = new TiqObjectInfo(iTiqObjectDO, this);
        return (aTiqObjectDO);
    }

    public String getName() {
        return iTiqObjectDO.getName();
    }

    public DataStore getDataStore() {
        return iTiqObjectDO.getDataStore();
    }

    public String getTrueName() {
        return trueName;
    }

    public TiqClass getTiqClass() {
        // The formula flag takes precedence over whatever class the master object reports.
        if (isFormula) {
            return TiqClass.FORMULA;
        } else {
            return iTiqObjectDO.getTiqClass();
        }
    }

    public TiqType getTiqType() {
        return iTiqObjectDO.getTiqType();
    }

    public RegularCalendar getCalendar() {
        return iTiqObjectDO.getCalendar();
    }

    public RegularCalendar getValueCalendar() {
        return iTiqObjectDO.getValueCalendar();
    }

    public long getFirstIndex() {
        return firstIndex;
    }

    public long getLastIndex() {
        return lastIndex;
    }

    public AttributeMap getAttributes(String names[]) {
        return (iTiqObjectDO.getAttributes(names));
    }

    public Attribute getAttribute(String name) {
        return (iTiqObjectDO.getAttribute(name));
    }

    public String getDocumentation() {
        return (iTiqObjectDO.getDocumentation());
    }

    public String getDescription() {
        return (iTiqObjectDO.getDescription());
    }

    public RegularCalendar getBasis() {
        return (iTiqObjectDO.getBasis());
    }

    public TiqObserved getObserved() {
        return (iTiqObjectDO.getObserved());
    }

    public TiqDate getCreationDate() {
        return (creationDate);
    }

    public TiqDate getModificationDate() {
        return (modificationDate);
    }

    /**
     * Both copy forms and the tracking and delete operations throw, each naming the refused method
     * as the message argument.
     */
    public TiqObject getTiqObjectCopy(long from, long to, String[] attributes) {
        throw new UnsupportedOperationUchkException(this, "TiqObjectDOI",
            new Object[]{"getTiqObjectCopy"});
    }

    public TiqObject getTiqObjectCopy(
        RequestRange dateRange, TimeScaling scaling,
        String attributeNames[], Properties properties) {
        throw new UnsupportedOperationUchkException(this, "TiqObjectDOI",
            new Object[]{"getTiqObjectCopy"});
    }

    public TiqObject getTrackedObject() {
        throw new UnsupportedOperationUchkException(this, "TiqObjectDOI",
            new Object[]{"getTrackedObject"});
    }

    public void deleteObject() {
        throw new UnsupportedOperationUchkException(this, "TiqObjectDOI",
            new Object[]{"deleteObject"});
    }

    public int objectSize() {
        // Starts from a fixed 96. The true name's size is added only when there is no gloid, or
        // when the name is a different String instance from the gloid's object name. The test
        // compares references, so an equal but separately built string is still counted.
        int length = 96;
        // Count the true name only when it is not the same instance as the object name
        if (TiqObject.gloidOf(iTiqObjectDO) == null
            || TiqObject.gloidOf(iTiqObjectDO).getObjectName() != trueName) {
            length += TiqHelper.objectSize(trueName);
        }
        return length;
    }

    /**
     * These fields are package-private, so code in this package can read or change the snapshot
     * without the getters.
     */
    long firstIndex;
    long lastIndex;
    TiqDate creationDate;
    TiqDate modificationDate;
    String trueName;
    boolean isFormula;

    static final long serialVersionUID = -5761043282200183275L;
    // Master object is needed in order to get class and type etc.
    private final TiqObject iTiqObjectDO;
}
