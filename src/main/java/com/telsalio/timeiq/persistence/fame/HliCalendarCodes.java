/*
 * Translates the library's class, type, attribute and observed enumerations into small integer
 * codes, and converts RegularCalendar objects to and from integer frequency codes. In a frequency
 * code the low 16 bits pick the frequency. The higher bits carry either a unit count for sub-daily
 * codes or, for code 224, packed month, year-offset and units fields. calendarToCode writes the
 * layout that calendarFromCode reads. Both read the shared FameDbConnection.fallbackEnabled flag,
 * which moves the packed month by one and turns off sub-daily encoding. The date helpers pass day
 * indexes through FrdbHelper and find a numbered period within a year.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.DateOverflowUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbConstants;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbHelper;
import com.telsalio.timeiq.persistence.UnsupportedDataTypeUchkException;

final class HliCalendarCodes implements TiqConstants, FrdbConstants {

    /**
     * Bits 0–15 pick the frequency in a calendar code. Every decoder switches on this value, so
     * the upper bits never change which case runs.
     */
    static int lowWord(int i) {
        return i & 0xffff;
    }

    /**
     * True for low word 225 whatever the upper bits hold; calendarFromCode throws for that same
     * value.
     */
    static boolean isInvalidFreq(int i) {
        return lowWord(i) == 225;
    }

    /**
     * Five bits from bit 16 give the units per period of a packed annual code. calendarToCode
     * writes this field only for values up to 30.
     */
    private static int unitsField(int i) {
        return i >> 16 & 0x1f;
    }

    /**
     * Takes all sixteen upper bits as the count for sub-daily codes. Zero reads as one, because
     * calendarToCode stores a count of 1 as 0; (2 << 16) | 227 gives 2.
     */
    private static int unitCount(int i) {
        int i1 = i >> 16 & 0xffff;
        if (i1 == 0)
            i1 = 1;
        return i1;
    }

    /**
     * Bits 21–25 hold the year offset, written by the encoder as year modulo the units per period.
     */
    private static int yearField(int i) {
        return 0x1f & i >> 21;
    }

    /**
     * Bits 26–30 hold the month field. Zero reads as 12, because the encoder stores
     * December-derived month 12 as 12 % 12 = 0.
     */
    private static int monthField(int i) {
        int i1 = 0x1f & i >> 26;
        if (i1 == 0)
            i1 = 12;
        return i1;
    }

    /**
     * Returns {code, start, end}. Both day indexes go through dateToFrdb, so an out-of-range date
     * throws before the array is built.
     */
    static int[] toFrdbTriple(int i, RegularCalendar regularcalendar, long l, long l1) {
        int j = dateToFrdb(l, regularcalendar);
        int k = dateToFrdb(l1, regularcalendar);
        return new int[] {i, j, k};
    }

    /**
     * Codes 4 and 5 share 2; codes 2, 3, 6 and any unlisted code give 0.
     */
    static int classToCode(TiqClass tiqclass) {
        switch (tiqclass.getCode()) {
        case 1:
             return 1;

        case 4:
        case 5:
            return 2;

        case 7:
            return 3;

        case 2:
        case 3:
        case 6:
        default:
            return 0;
        }
    }

    /**
     * NAMELIST returns before tiqtype is read, so tiqtype is not dereferenced in that case. Type
     * code 9 defers to calendarToCode, which may return 0, and any unlisted type code throws.
     */
    static int typeToCode(TiqClass tiqclass, TiqType tiqtype, RegularCalendar regularcalendar) {
        if (tiqclass == TiqClass.NAMELIST)
            return 2;
        switch (tiqtype.getCode()) {
        case 5:
            return 1;

        case 6:
            return 5;

        case 7:
            return 4;

        case 8:
            return 3;

        case 9:
            return calendarToCode(regularcalendar);
        }
        Object aobj[] = {
            tiqtype
        };
        throw new UnsupportedDataTypeUchkException("HliHelper", "", aobj);
    }

    /**
     * The string s only goes into the exception arguments. Codes 0 to 4 and 10 throw, while codes
     * not listed at all fall to default and get 1, the same as code 5.
     */
    static int attributeTypeToCode(AttributeType attributetype, String s) {
        switch (attributetype.getCode()) {
        case 5:
            return 1;

        case 6:
            return 5;

        case 7:
            return 4;

        case 8:
            return 3;

        case 11:
            return 2;

        case 9:
            return 6;

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 10:
            throw new UnsupportedDataTypeUchkException("HliHelper", "AttrSet", new Object[] {
                attributetype.toString(), s
            });

        default:
            return 1;
        }
    }

    /**
     * A null argument and any unlisted code both give 0.
     */
    static int observedToCode(TiqObserved tiqobserved) {
        if (tiqobserved == null)
            return 0;
        switch (tiqobserved.getCode()) {
        case 1:
            return 1;

        case 2:
            return 2;

        case 3:
            return 7;

        case 4:
            return 8;

        case 5:
            return 4;

        case 6:
            return 3;
        }
        return 0;
    }

    /**
     * Calls FrdbHelper with flag byte 0. A checked overflow is swallowed here and rethrown as an
     * unchecked exception that carries the index's year, month and day as strings.
     */
    static int dateToFrdb(long l, RegularCalendar regularcalendar) {
        try {
            return FrdbHelper.toFrdbDate(l, regularcalendar, (byte) 0);
        } catch (DateOverflowChkException dateoverflowchkexception) {
        }
        Object aobj[] = {
            "" + DateHelper.indexToYear(l), "" + DateHelper.indexToMonth(l), "" + DateHelper.indexToDay(l)
        };
        throw new IllegalArgumentUchkException(FrdbHelper.class, "YearMonthDay", aobj);
    }

    /**
     * Finds period number j, counted from 1, of year i. It starts at the period endsStrictlyAfter
     * returns for January 1 of year i and steps j - 1 periods, so j = 1 gives that starting
     * period. A checked overflow becomes unchecked.
     */
    static long toPeriodIndex(int i, int j, RegularCalendar regularcalendar) {
        long l = regularcalendar.endsStrictlyAfter(DateHelper.ymdToIndex(i, 1, 1));
        try {
            return regularcalendar.periodsFrom(l, j - 1);
        } catch (DateOverflowChkException dateoverflowchkexception) {
            throw new DateOverflowUchkException(HliCalendarCodes.class);
        }
    }

    /**
     * Returns null for unknown low words, including 0, and throws for 225. Shared constants come
     * back for single-unit sub-daily, daily, business, 232, monthly, January quarterly and January
     * annual codes. Every other matched case builds a new SimpleCalendar on each call.
     */
    static RegularCalendar calendarFromCode(int i) {
        int j;
        int k;
        switch (lowWord(i)) {
        case 226:
            j = unitCount(i);
            // A count of 1 maps to the shared constant. Larger counts build a calendar anchored at
            // REF_JANUARY, which is the only reference calendarToCode accepts for these
            // frequencies; the same holds for the next two cases.
            return j != 1 ? ((RegularCalendar) (new SimpleCalendar(TiqFrequency.SECONDLY, SimpleCalendar.REF_JANUARY, j))) : RegularCalendar.SECONDLY;

        case 227:
            j = unitCount(i);
            return j != 1 ? ((RegularCalendar) (new SimpleCalendar(TiqFrequency.MINUTELY, SimpleCalendar.REF_JANUARY, j))) : RegularCalendar.MINUTELY;

        case 228:
            j = unitCount(i);
            return j != 1 ? ((RegularCalendar) (new SimpleCalendar(TiqFrequency.HOURLY, SimpleCalendar.REF_JANUARY, j))) : RegularCalendar.HOURLY;

        case 8:
            return RegularCalendar.DAILY;

        case 9:
            return RegularCalendar.BUSINESS;

        case 16:
            return new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_MONDAY, 1);

        case 17:
            return new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_TUESDAY, 1);

        case 18:
            return new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_WEDNESDAY, 1);

        case 19:
            return new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_THURSDAY, 1);

        case 20:
            return new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_FRIDAY, 1);

        case 21:
            return new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_SATURDAY, 1);

        case 22:
            return new SimpleCalendar(TiqFrequency.WEEKLY, SimpleCalendar.REF_SUNDAY, 1);

        case 232:
            return RegularCalendar.CASE;

        case 32:
            return new SimpleCalendar(TiqFrequency.TENDAY);

        case 64:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_AMONDAY, 1);

        case 65:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_ATUESDAY, 1);

        case 66:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_AWEDNESDAY, 1);

        case 67:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_ATHURSDAY, 1);

        case 68:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_AFRIDAY, 1);

        case 69:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_ASATURDAY, 1);

        // The Sunday codes break the A/B order: 70 is the B Sunday and 77 the A Sunday, matching
        // calendarToCode.
        case 70:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_BSUNDAY, 1);

        case 71:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_BMONDAY, 1);

        case 72:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_BTUESDAY, 1);

        case 73:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_BWEDNESDAY, 1);

        case 74:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_BTHURSDAY, 1);

        case 75:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_BFRIDAY, 1);

        case 76:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_BSATURDAY, 1);

        case 77:
            return new SimpleCalendar(TiqFrequency.BIWEEKLY, SimpleCalendar.REF_ASUNDAY, 1);

        case 128:
            return new SimpleCalendar(TiqFrequency.TWICEMONTHLY);

        case 129:
            return RegularCalendar.MONTHLY;

        case 145:
            return new SimpleCalendar(TiqFrequency.BIMONTHLY, SimpleCalendar.REF_JANUARY, 1);

        case 144:
            return new SimpleCalendar(TiqFrequency.BIMONTHLY, SimpleCalendar.REF_FEBRUARY, 1);

        case 162:
            return RegularCalendar.QUARTERLY;

        case 160:
            return new SimpleCalendar(TiqFrequency.QUARTERLY, SimpleCalendar.REF_FEBRUARY, 1);

        case 161:
            return new SimpleCalendar(TiqFrequency.QUARTERLY, SimpleCalendar.REF_MARCH, 1);

        case 203:
            return RegularCalendar.ANNUAL;

        case 192:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_FEBRUARY, 1);

        case 193:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_MARCH, 1);

        case 194:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_APRIL, 1);

        case 195:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_MAY, 1);

        case 196:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_JUNE, 1);

        case 197:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_JULY, 1);

        case 198:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_AUGUST, 1);

        case 199:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_SEPTEMBER, 1);

        case 200:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_OCTOBER, 1);

        case 201:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_NOVEMBER, 1);

        case 202:
            return new SimpleCalendar(TiqFrequency.ANNUAL, SimpleCalendar.REF_DECEMBER, 1);

        case 204:
            return new SimpleCalendar(TiqFrequency.SEMIANNUAL, SimpleCalendar.REF_FEBRUARY, 1);

        case 209:
            return new SimpleCalendar(TiqFrequency.SEMIANNUAL, SimpleCalendar.REF_JANUARY, 1);

        case 205:
            return new SimpleCalendar(TiqFrequency.SEMIANNUAL, SimpleCalendar.REF_MARCH, 1);

        case 206:
            return new SimpleCalendar(TiqFrequency.SEMIANNUAL, SimpleCalendar.REF_APRIL, 1);

        case 207:
            return new SimpleCalendar(TiqFrequency.SEMIANNUAL, SimpleCalendar.REF_MAY, 1);

        case 208:
            return new SimpleCalendar(TiqFrequency.SEMIANNUAL, SimpleCalendar.REF_JUNE, 1);

        case 224:
            // Packed annual calendar: month, year offset and years per period
            int l = monthField(i);
            // Month field 12 (stored as 0) wraps to January of the next year, or to February with
            // fallback enabled. Every other month moves one forward, so field 6 means July.
            k = yearField(i);
            if (l == 12) {
                l = 1;
                k++;
                if (FameDbConnection.fallbackEnabled)
                    l++;
            } else {
                l++;
            }
            // The units field must be nonzero because it is the divisor on the next line.
            j = unitsField(i);
            // Rounds 1970 up to a multiple of j and adds the offset. Example: units 2, offset 1
            // and month field 6 give (1971 / 2) * 2 = 1970, so the year is 1971 and the calendar
            // starts 1971-07-01 with two years per period.
            k += (1970 + j - 1) / j * j;
            return ((new SimpleCalendar(TiqFrequency.ANNUAL, DateHelper.ymdToIndex(k, l, 1), j)));

        case 225:
            {
                Object[] aobj = {"hliFreq", "HAPPY"};
                throw new IllegalArgumentUchkException("HliHelper", "InvalidValue", aobj);
            }

        default:
            return null;
        }
    }

    /**
     * Returns 0 when no code exists: for a non-SimpleCalendar, for any gapped calendar except
     * BUSINESS, and for unmatched frequency, reference or unit combinations. The fallback flag is
     * read once and affects both the packed annual month and whether sub-daily calendars are
     * encoded.
     */
    static int calendarToCode(RegularCalendar regularcalendar) {
        boolean flag = FameDbConnection.fallbackEnabled;
        if (!(regularcalendar instanceof SimpleCalendar)) {
            return 0;
        }
        SimpleCalendar simplecalendar = (SimpleCalendar)regularcalendar;
        int j;
        int k;
        if (simplecalendar.hasGaps()) {
            if (simplecalendar.equals(RegularCalendar.BUSINESS)) {
                return 9;
            }
            return 0;
        }
        TiqFrequency tiqfrequency = simplecalendar.getFrequency();
        // Case labels match by value, not by position. The default below handles every frequency
        // code not listed: YPP is packed, codes 3 to 5 become sub-daily codes, and anything else
        // gives 0.
        switch (tiqfrequency.getCode()) {
        case 1:
            return 232;

        case 2:
            return 0;

        default:
            long l = simplecalendar.getReferenceDate();
            j = simplecalendar.getUnitsPerPeriod();
            // Packs the month, the year offset and the units, and calendarFromCode adds one month
            // back. Example: reference 1971-07-01 with 2 units gives month 6, offset 1971 % 2 = 1
            // and units 2. Units above 30 give 0.
            if (tiqfrequency == TiqFrequency.YPP) {
                int i = DateHelper.indexToYear(l);
                k = DateHelper.indexToMonth(l);
                // January steps back to December of the prior year, which is stored as 12 % 12 =
                // 0. With fallback enabled it becomes 11 instead.
                if (k == 1) {
                    k = 12;
                    i--;
                    if (flag)
                        k--;
                } else {
                    k--;
                }
                return j <= 30 ? (k % 12 & 0xf) << 26 | (i % j & 0x1f) << 21 | (j & 0x1f) << 16 | 224 : 0;
            }
            // Sub-daily frequencies are encoded only when anchored at REF_JANUARY, since the
            // decoder always rebuilds them with that reference.
            if (l != SimpleCalendar.REF_JANUARY)
                return 0;
            int hliFreq;
            switch (tiqfrequency.getCode()) {
            case 3:
                hliFreq = 226;
                break;

            case 4:
                hliFreq = 227;
                break;

            case 5:
                hliFreq = 228;
                break;

            default:
                return 0;
            }
            // With fallback enabled, no sub-daily calendar gets a code.
            if (flag)
                return 0;
            // Carry whole multiples of 60 into the next coarser unit
            if (hliFreq == 226) {
                // A count must divide a day. Example: 120 seconds divides 86400 and is a multiple
                // of 60, so it becomes 2 minutes. Since 1440 % 2 == 0 and 2 is no multiple of 60,
                // it stays in minutes, giving (2 << 16) | 227.
                if (86400 % j != 0)
                    return 0;
                if (j % 60 == 0) {
                    j /= 60;
                    hliFreq = 227;
                }
            }
            if (hliFreq == 227) {
                if (1440 % j != 0)
                    return 0;
                if (j % 60 == 0) {
                    j /= 60;
                    hliFreq = 228;
                }
            }
            // Hours must divide 24 and may not equal 24. Example: 3600 seconds carries to 60
            // minutes and then to 1 hour, which passes this check.
            if (hliFreq == 228 && (24 % j != 0 || j == 24))
                return 0;
            if (j > 1024)
                return 0;
            // A count of 1 is stored as 0, which unitCount reads back as 1. So 3600 seconds ends
            // as the bare code 228, which decodes to HOURLY.
            if (j == 1)
                j = 0;
            return (j & 0xffff) << 16 | hliFreq & 0xffff;

        case 14:
            long l1 = simplecalendar.getReferenceDate();
            if (l1 == SimpleCalendar.REF_JANUARY)
                return 209;
            if (l1 == SimpleCalendar.REF_FEBRUARY)
                return 204;
            if (l1 == SimpleCalendar.REF_MARCH)
                return 205;
            if (l1 == SimpleCalendar.REF_APRIL)
                return 206;
            if (l1 == SimpleCalendar.REF_MAY)
                return 207;
            if (l1 == SimpleCalendar.REF_JUNE)
                return 208;
            return 0;

        case 11:
            // Only one unit per period is encoded; any other unit count gives 0.
            return simplecalendar.getUnitsPerPeriod() != 1 ? 0 : 129;

        case 6:
            // Maps to 8, which calendarFromCode turns into DAILY. The reference date and units are
            // not checked.
            return 8;

        case 12:
            long l2 = simplecalendar.getReferenceDate();
            if (l2 == SimpleCalendar.REF_JANUARY)
                return 145;
            if (l2 == SimpleCalendar.REF_FEBRUARY)
                return 144;
            return 0;

        case 13:
            long l3 = simplecalendar.getReferenceDate();
            if (l3 == SimpleCalendar.REF_JANUARY)
                return 162;
            if (l3 == SimpleCalendar.REF_FEBRUARY)
                return 160;
            if (l3 == SimpleCalendar.REF_MARCH)
                return 161;
            return 0;

        case 10:
            // Neither the reference date nor the units per period is checked, so every such
            // calendar gets 128; the same holds for 32 below.
            return 128;

        case 9:
            long l4 = simplecalendar.getReferenceDate();
            if (l4 == SimpleCalendar.REF_AMONDAY)
                return 64;
            if (l4 == SimpleCalendar.REF_ATUESDAY)
                return 65;
            if (l4 == SimpleCalendar.REF_AWEDNESDAY)
                return 66;
            if (l4 == SimpleCalendar.REF_ATHURSDAY)
                return 67;
            if (l4 == SimpleCalendar.REF_AFRIDAY)
                return 68;
            if (l4 == SimpleCalendar.REF_ASATURDAY)
                return 69;
            if (l4 == SimpleCalendar.REF_ASUNDAY)
                return 77;
            if (l4 == SimpleCalendar.REF_BMONDAY)
                return 71;
            if (l4 == SimpleCalendar.REF_BTUESDAY)
                return 72;
            if (l4 == SimpleCalendar.REF_BWEDNESDAY)
                return 73;
            if (l4 == SimpleCalendar.REF_BTHURSDAY)
                return 74;
            if (l4 == SimpleCalendar.REF_BFRIDAY)
                return 75;
            if (l4 == SimpleCalendar.REF_BSATURDAY)
                return 76;
            if (l4 == SimpleCalendar.REF_BSUNDAY)
                return 70;
            return 0;

        case 7:
            long l5 = simplecalendar.getReferenceDate();
            if (l5 == SimpleCalendar.REF_MONDAY)
                return 16;
            if (l5 == SimpleCalendar.REF_TUESDAY)
                return 17;
            if (l5 == SimpleCalendar.REF_WEDNESDAY)
                return 18;
            if (l5 == SimpleCalendar.REF_THURSDAY)
                return 19;
            if (l5 == SimpleCalendar.REF_FRIDAY)
                return 20;
            if (l5 == SimpleCalendar.REF_SATURDAY)
                return 21;
            if (l5 == SimpleCalendar.REF_SUNDAY)
                return 22;
            return 0;

        case 8:
            return 32;

        case 15:
            long l6 = simplecalendar.getReferenceDate();
            if (l6 == SimpleCalendar.REF_JANUARY)
                return 203;
            if (l6 == SimpleCalendar.REF_FEBRUARY)
                return 192;
            if (l6 == SimpleCalendar.REF_MARCH)
                return 193;
            if (l6 == SimpleCalendar.REF_APRIL)
                return 194;
            if (l6 == SimpleCalendar.REF_MAY)
                return 195;
            if (l6 == SimpleCalendar.REF_JUNE)
                return 196;
            if (l6 == SimpleCalendar.REF_JULY)
                return 197;
            if (l6 == SimpleCalendar.REF_AUGUST)
                return 198;
            if (l6 == SimpleCalendar.REF_SEPTEMBER)
                return 199;
            if (l6 == SimpleCalendar.REF_OCTOBER)
                return 200;
            if (l6 == SimpleCalendar.REF_NOVEMBER)
                return 201;
            if (l6 == SimpleCalendar.REF_DECEMBER)
                return 202;
            return 0;
        }
    }

    /**
     * Compares with equals: DAILY gives 1, BUSINESS gives 2, and null or any other calendar gives
     * 0.
     */
    public static int calendarToBasis(RegularCalendar regularcalendar) {
        if (regularcalendar != null)
            if (regularcalendar.equals(RegularCalendar.DAILY))
                return 1;
            else
            if (regularcalendar.equals(RegularCalendar.BUSINESS))
                return 2;
        return 0;
    }

}
