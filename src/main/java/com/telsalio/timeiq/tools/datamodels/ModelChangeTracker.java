package com.telsalio.timeiq.tools.datamodels;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;

/**
 * Snapshot of a model's properties taken at construction; computeFlags compares the live model
 * against it. The snapshot is never refreshed, so differences are always measured against the
 * construction-time values.
 */
class ModelChangeTracker {
    
    // the accumulated change flags
    private int changeFlags = 0;

    // the listed properties that change at notify time
    private RegularCalendar calendar = null, basisCalendar = null;
        
    private IndexValueRange range = null;
    
    private TimeScaling timeScaling = null;
    
    private String viewDimensionLabel = null, observationDimensionLabel = null;

    private String title = null;

    // the series data placements of the model at construction
    private int[] seriesPlacements = null;
    
    // A reference to the live parent data model to track changes in
    private final TimeIQDataModel model;
    
    ModelChangeTracker(TimeIQDataModel model) {
        
        this.model = model;
        
        // reset and initialize
        changeFlags = 0;

        calendar = null;
        basisCalendar = null;
        range = null;
        timeScaling = null;
        viewDimensionLabel = null;
        observationDimensionLabel = null;
        title = null;

        seriesPlacements = null;

        calendar = model.getCalendar();
        basisCalendar = model.getBasisCalendar();
        range = model.getRange();
        timeScaling = model.getTimeScaling();
        viewDimensionLabel = model.getTiqViewDimensionLabel();
        observationDimensionLabel = model.getObservationDimensionLabel();
        title = model.getTitle();
        
        seriesPlacements = model.getSeriesDataPlacements();

    }
    
    /**
     * Only bits 0x01, 0x10, 0x40 and 0x80 are kept; the others are derived by computeFlags from
     * property comparisons. For example, 0x1F keeps 0x11.
     */
    void addFlags(final int flags) {
        changeFlags |= (flags & 1);
        changeFlags |= (flags & 0x10);
        changeFlags |= (flags & 0x80);
        changeFlags |= (flags & 0x40);
    }

    /**
     * Comparison flags are 0x02 for calendar or basis calendar, 0x04 for range, 0x08 for time
     * scaling, 0x20 for dimension labels and 0x100 for title.
     */
    int computeFlags() {

        // start with any already-accumulated flags
        int changes = changeFlags;
        
        // add the flags of the listed properties that differ from the values
        // seen at construction
        if (valuesDiffer(model.getCalendar(), calendar))
            changes |= 2;
        
        if (valuesDiffer(model.getBasisCalendar(), basisCalendar))
            changes |= 2;
        
        if (valuesDiffer(model.getRange(), range))
            changes |= 4;
        
        if (valuesDiffer(model.getTimeScaling(), timeScaling))
            changes |= 8;
        
        if (valuesDiffer(model.getTiqViewDimensionLabel(), viewDimensionLabel))
            changes |= 0x20;
        
        if (valuesDiffer(model.getObservationDimensionLabel(),
                        observationDimensionLabel))
            changes |= 0x20;
        
        if (valuesDiffer(model.getTitle(), title))
            changes |= 0x100;
        
        // implied changes
        if ((changes & 1) != 0)
            changes |= 0x40;
        
        // A changed range alone yields 0x04 | 0x80 | 0x10 = 0x94. A changed title alone stays
        // 0x100.
        if ((changes & 2) != 0
                        || (changes & 4) != 0)
            changes |= 0x80;
            
        // 0x10 is the flag TimeIQViewCache.invalidate uses to clear its value caches.
        if ((changes & 1) != 0 
            || (changes & 2) != 0 
            || (changes & 4) != 0
            || (changes & 8) != 0) {
            
            changes |= 0x10;            
        }
        
        return changes;
        
    }
    
    /**
     * Tests whether the value of the two components differ, taking care of
     * possible null references in either... 
     */
    private boolean valuesDiffer(Object a, Object b) {
        
        boolean diff = false;
        
        // Values are compared with equals, so distinct but equal objects count as unchanged. Two
        // nulls also count as unchanged.
        if ((a != null) && (b != null)){
            diff = !a.equals(b);
            if (TimeIQDataModel.controlFlag == 0) return diff;
        }
            
        if ((a != null) && (b == null)) {
            diff = true;
            if (TimeIQDataModel.controlFlag == 0) return diff;
        }
        
        if ((a == null) && (b != null)) {
            diff = true;
        }
        
        return diff;
        
    }


    /**
     * Tells whether the model's series data placements differ from those seen
     * at construction
     */
    boolean seriesPlacementsChanged() {

        boolean changed = false;

        // placements used by the model now and at last revision
        int[] placements = model.getSeriesDataPlacements();
        
        // if one of them is null and the other is not, there's been a change
        if (seriesPlacements == null && placements != null) {
            changed = true;
            if (TimeIQDataModel.controlFlag == 0)
                return changed;
        }
        
        if (seriesPlacements != null && placements == null) {
            changed = true;
            if (TimeIQDataModel.controlFlag == 0)
                return changed;
        }
                
        if ((seriesPlacements != null) && (placements != null)) {

            // Differing lengths set changed first, so the loop's !changed test stops it before it
            // indexes past the shorter array.
            if (seriesPlacements.length != placements.length) {
                changed = true;
            }

            for (int i = 0; i < seriesPlacements.length && !changed; i++) {
                changed = (seriesPlacements[i] != placements[i]);
                if (TimeIQDataModel.controlFlag != 0)
                    break;
            }
            
        }
        
        return changed;
        
    }    

}
