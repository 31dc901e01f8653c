package com.telsalio.timeiq;

import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;

//Arrays has binarySearch(long[], long)
final class DateRangeList  extends AbstractList implements Serializable {

    static final long serialVersionUID = 2L;

    /**
     * Starts with no array; the first range allocates one chunk.
     */
    DateRangeList(RegularCalendar calendar) {
        capacity = 0;
        length = 0;
        values = null;
        this.calendar = calendar;
    }

    /**
     * Copies the whole capacity, including the Long.MAX_VALUE padding, so the copy stays
     * searchable.
     */
    DateRangeList(DateRangeList aDateRangeList) {
        capacity = aDateRangeList.capacity;
        length = aDateRangeList.length;
        values = new long[capacity];
        calendar = aDateRangeList.calendar;
        if (capacity > 0) {
            System.arraycopy(aDateRangeList.values, 0, values, 0, capacity);
        }
    }

    void addPoint(long date) {
        addRange(date, date);
    }

    /**
     * Adds the inclusive range from..to and merges it with any interval it overlaps or touches.
     * Example: values {10,20,30,40,...} and a stored end of 35. From 15 lands inside interval 0
     * and the end inside interval 2, so length drops to 2 and values become {10,40,...}.
     */
    void addRange(long from, long to) {
        modCount++;
        // The end is stored as the start of the period strictly after it
        to = calendar.startsStrictlyAfter(to);
        if (length == 0) {
            if (capacity == 0) {
                capacity = chunkSize;
                values = new long[capacity];
                // Padding every unused slot with Long.MAX_VALUE keeps the whole array sorted, so
                // binarySearch can run over all of it, not just length.
                for (int i = 2; i < capacity; i++) {
                    values[i] = Long.MAX_VALUE;
                }
            }
            values[0] = from;
            values[1] = to;
            length = 2;
        } else {
            int fromIndexForInsert = Arrays.binarySearch(values, from);
            if (fromIndexForInsert < 0) {
                // One before the insertion point. Even means from lies inside the interval
                // starting there, odd means in the hole after that end, and -1 means before every
                // interval.
                fromIndexForInsert = -fromIndexForInsert - 2;
            } else if (fromIndexForInsert % 2 == 1) {
                // Exactly on an interval end, so point to start of that interval.
                fromIndexForInsert--;
            }
            int toIndexForInsert = Arrays.binarySearch(values, to);
            if (toIndexForInsert < 0) {
                // An exact hit on a start stays even, so a range ending where the next interval
                // begins merges with it.
                toIndexForInsert = -toIndexForInsert - 2;
            }
            int oldLength = length;
            if (fromIndexForInsert % 2 == 0) {
                // Start inside interval, so start index is fromIndexForInsert
                if (toIndexForInsert % 2 == 0) {
                    // End inside interval
                    if (toIndexForInsert == fromIndexForInsert) {
                        // Inside one existing interval
                        return;
                    } else {
                        // Merge into the existing start interval, remove points in between
                        length -= (toIndexForInsert - fromIndexForInsert);
                        if (toIndexForInsert + 1 < oldLength) {
                            System.arraycopy(values, toIndexForInsert + 1,
                                values, fromIndexForInsert + 1,
                                oldLength - (toIndexForInsert + 1));
                        }
                    }
                } else {
                    // Extend the start interval up to the new end
                    values[fromIndexForInsert + 1] = to;
                    if (toIndexForInsert == fromIndexForInsert + 1) {
                        // Nothing else to remove
                        return;
                    } else {
                        // Remove Points
                        length -= (toIndexForInsert - (fromIndexForInsert + 1));
                        if (toIndexForInsert + 1 < oldLength) {
                            System.arraycopy(values, toIndexForInsert + 1,
                                values, fromIndexForInsert + 2,
                                oldLength - (toIndexForInsert + 1));
                        }
                    }
                }
            } else {
                // Start outside existing intervals
                if (toIndexForInsert % 2 == 0) {
                    // Starts outside, ends inside
                    // Extend the next interval down to the new start
                    values[fromIndexForInsert + 1] = from;
                    if (toIndexForInsert == fromIndexForInsert + 1) {
                        // Nothing else to remove
                        return;
                    } else {
                        // Remove Points
                        length -= (toIndexForInsert - (fromIndexForInsert + 1));
                        System.arraycopy(values, toIndexForInsert + 1,
                            values, fromIndexForInsert + 2,
                            oldLength - (toIndexForInsert + 1));
                    }
                } else {
                    // Starts and ends outside existing interval
                    if (toIndexForInsert == fromIndexForInsert) {
                        // Starts and ends in same hole, so add new range
                        length += 2;
                        // Only two slots are needed, so one more chunk is always enough.
                        if (length > capacity) {
                            capacity += chunkSize;
                            // Go to next chunk size;
                            long[] tempValues = new long[capacity];
                            //fill up with good value
                            for (int i = capacity-chunkSize+2; i < capacity; i++) {
                                tempValues[i] = Long.MAX_VALUE;
                            }
                            // A negative from index means the new range goes in front of every
                            // interval, so there is no prefix to copy.
                            if(fromIndexForInsert >= 0) {
                                System.arraycopy(values, 0, tempValues, 0, fromIndexForInsert + 1);               
                            }
                            if(fromIndexForInsert + 1 < oldLength) {
                                System.arraycopy(values, fromIndexForInsert + 1,               
                                    tempValues, fromIndexForInsert + 3, oldLength - (fromIndexForInsert + 1));
                            }
                            values = tempValues;
                        } else if(fromIndexForInsert + 1 < oldLength) {
                            System.arraycopy(values, fromIndexForInsert + 1, values,               
                                fromIndexForInsert + 3, oldLength - (fromIndexForInsert + 1));
                        }
                        values[fromIndexForInsert + 1] = from;
                        values[fromIndexForInsert + 2] = to;
                    } else {
                        // Replace the first covered interval by the new range
                        values[fromIndexForInsert + 1] = from;
                        values[fromIndexForInsert + 2] = to;
                        if (toIndexForInsert == fromIndexForInsert + 2) {
                            return;
                        }
                        // Remove Points
                        length -= (toIndexForInsert - (fromIndexForInsert + 2));
                        if (oldLength > toIndexForInsert + 1) {
                            System.arraycopy(values, toIndexForInsert + 1, values,
                                fromIndexForInsert + 3,
                                oldLength - (toIndexForInsert + 1));
                        }
                    }
                }
            }
            // Slots freed by a merge are padded again so later searches stay correct.
            for (int i = length; i < oldLength; i++) {
                values[i] = Long.MAX_VALUE;
            }
        }
    }

    /**
     * A single chunk is kept and re-padded; anything larger is released and reallocated by the
     * next add.
     */
    void reset() {
        length = 0;
        // Keep one chunk, else recover the memory
        if(capacity > chunkSize) {
            // Recover our memory
            capacity = 0;
            values = null;            
        } else {
            for(int index = 2 ; index < capacity ; index++) {
                values[index] = Long.MAX_VALUE;
            }
        }
    }

    // Number of periods in all the ranges
    int totalPeriods() {
        int result = 0;
        for (int i = 0; i < length; i += 2) {
            result += calendar.periodsBetween(values[i], values[i + 1]);
        }
        return result;
    }

    boolean covers(long date) {
        if (length == 0) {
            return false;
        } else {
            // An exact hit on an even slot is an inclusive start. On an odd slot it is an
            // exclusive end, so the date is outside.
            int index = Arrays.binarySearch(values, date);
            if (index >= 0) {
                // Have a point.
                if (index % 2 == 0) {
                    // On interval start
                    return true;
                } else {
                    return false;
                }
            } else {
                // No point.
                if ((-index - 1) % 2 == 1) {
                    //Inside interval
                    return true;
                } else {
                    //outside interval
                    return false;
                }
            }
        }
    }

    /**
     * Counts intervals, two slots each.
     */
    public int size() {
        return length / 2;
    }

    public Object get(int index) {
        try {
            // Turns the stored exclusive end back into the last period inside the interval.
            return new IndexValueRange(calendar, values[2 * index],
                calendar.startsStrictlyBefore(values[2 * index + 1]));
        } catch (RangeTooLargeChkException e) {
            Object arguments[] = { e.toString() };
            throw new InternalErrorUchkException(this, "UnexpectedException",
                arguments);
        }
    }

    public int objectSize() {
        int length = 32;
        if(values!=null) {
            length += TiqHelper.objectSize(values);
        }
        return length;
    }

    private RegularCalendar calendar;
    /**
     * One chunk holds four intervals.
     */
    private final int chunkSize = 8;
    private int capacity;
    private int length;
    // Use a sorted array, instead of a balanced tree. The array can contain
    // values that represent range boundaries. Each pair of values [2n,2n+1],
    // is interpreted as an interval from 2n inclusive to 2n+1 exclusive.
    // Unused slots hold Long.MAX_VALUE.
    private long values[];

}
