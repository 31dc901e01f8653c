/*
 * Converts between the library's value, status, type, class, observation and calendar objects and
 * the small numeric codes that FRDB files store. Status helpers map each value kind's sentinel
 * values to one status byte. The write-side helpers turn that byte back into a sentinel. Calendars
 * are packed into a 16-bit frequency code whose top two bits choose one of three bit layouts.
 * calendarToCode and calendarFromCode are meant to be inverses. The shared static legacyDates flag
 * is read on every call by the frequency, YPP, sub-daily and date-offset paths, so encoding and
 * decoding must run with the same setting.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;

/**
 * The helper class provides miscellaneous static methods that are used in
 * relation to FRDB files.
 */
public final class FrdbHelper implements TiqConstants, FrdbConstants {
    /*------------------------------------------------------------------------*/

    public static boolean legacyDates = false;

    // Read by FrdbDataStore's switches and loops; false lets each case stop and each loop run
    // to its end.
    static final boolean controlFlag = false;

    /**
     * Packs two small numbers into one byte as 110 + 20 * high + low; low must stay in 0..19 to
     * round-trip. Example: high 2, low 3 gives 153, which the byte cast stores as -103.
     */
    static final byte packCode(int high, int low) {
        return (byte) (110 + 20 * high + low);
    }

    /**
     * Reverses packCode. The code must arrive as the unsigned value (153, not -103), or the
     * arithmetic gives a wrong quotient. Example: (153 - 110) / 20 = 2.
     */
    static short unpackHighCode(int code) {
        return (short) ((code - 110) / 20);
    }

    /**
     * Example: (153 - 110) % 20 = 3, the low half packed by packCode.
     */
    static short unpackLowCode(int code) {
        return (short) ((code - 110) % 20);
    }

    /**
     * The range 110..229 is exactly what packCode yields for high 0..5 and low 0..19; the top
     * value is 110 + 100 + 19.
     */
    static boolean isPackedCode(short code) {
        return (code >= 110) && (code <= 229);
    }

    /**
     * Ordinary values lie below doubleNC, so anything at or above it is a sentinel. Equal to
     * doubleNC gives -32; doubleNA gives -64, or -8 when naAlt is set. Any other value above
     * doubleNC gives -96. NaN fails both tests and also yields -96.
     */
    public static byte doubleStatus(double value, boolean naAlt) {
        if (value < doubleNC) return 0;
        if (value == doubleNC) return -32;
        if (value == doubleNA) return (naAlt) ? (byte) -8 : (byte) -64;
        return -96;
    }

    /**
     * Same ordering rule and status bytes as doubleStatus, using the float sentinels.
     */
    public static byte floatStatus(float value, boolean naAlt) {
        if (value < floatNC) return 0;
        if (value == floatNC) return -32;
        if (value == floatNA) return (naAlt) ? (byte) -8 : (byte) -64;
        return -96;
    }

    /**
     * A sentinel string is exactly two bytes with -2 first. The second byte selects the status: 1
     * gives -32, 2 gives NA, 3 and 4..63 give -96. Any other shape, including an empty array, is
     * an ordinary string; a null array throws on .length.
     */
    public static byte stringStatus(byte[] tval, boolean naAlt) {
        if ((tval.length == 2) && (tval[0] == -2)) {
            switch(tval[1]) {
            case 1: return -32;
            case 2: return (naAlt) ? (byte) -8 : (byte) -64;
            case 3: return -96;
            default:
                if ((tval[1] > 0) && (tval[1] <= 63)) return -96;
            }
        }
        return 0;
    }

    /**
     * Booleans are stored as bytes: 0 and 1 are values, -3 and -2 are the sentinels, and every
     * other byte is treated as -96. toFrdbBoolean writes -1, which reads back here as -96.
     */
    public static byte booleanStatus(byte tval, boolean naAlt) {
        switch (tval) {
        case -3: return -32;
        case -2: return (naAlt) ? (byte) -8 : (byte) -64;
        case 0:
        case 1:      return 0;
        }
        return -96;
    }

    /**
     * The top 255 int values, from 2147483393 up to Integer.MAX_VALUE, are reserved. Only
     * 2147483645 and 2147483646 have their own status. These are the values toFrdbDate writes for
     * statuses -32 and NA.
     */
    public static byte dateStatus(int dayIndex, boolean naAlt) {
        if (dayIndex >= 2147483393) {
            if (dayIndex == 2147483645) return -32;
            if (dayIndex == 2147483646) return (naAlt) ? (byte) -8 : (byte) -64;
            return -96;
        }
        return 0;
    }

    static void discardCode(short code) {
        switch(code) {
        default: break;
        }
    }

    /**
     * Several file codes collapse onto AVERAGED, so this is not one-to-one. observedToCode's
     * fallback 99 lands in default and becomes UNDEFINED.
     */
    static TiqObserved observedFromCode(int obCode) {
        switch(obCode) {
        case 2: return TiqObserved.SUMMED;
        case 1: return TiqObserved.END;
        case 6: return TiqObserved.BEGINNING;
        case 3: case 4: case 5: case 9:
	       return TiqObserved.AVERAGED;
        case 7: return TiqObserved.HIGH;
        case 8: return TiqObserved.LOW;
        default: return TiqObserved.UNDEFINED;
        }
    }

    /**
     * The short is sign-extended before the shift, so only codes 0x4000..0x7FFF (top bits 01) give
     * 1. Negative codes give -1 or -2 and are rejected.
     */
    static boolean isCalendarCode(short code) {
        return ((short) (code >> 14) == 1);
    }

    /**
     * Four fixed store-type codes name the scalar types. -15360 and -13312 both read as STRING.
     * Any other code is taken as a date frequency code, except when flags is 2.
     */
    static TiqType typeFromCode(short typeCode, int flags) {
        switch(typeCode) {
        case -14336: return TiqType.BOOLEAN;
        case -10240: return TiqType.FLOAT;
        case -11264: return TiqType.DOUBLE;
        case -15360:
        case -13312: return TiqType.STRING;
        default:
            if (flags != 2) return TiqType.DATE;
        }
        return TiqType.UNDEFINED;
    }

    /**
     * Inverse of typeFromCode. Namelists get -13312, which typeFromCode reads as STRING and
     * classFromCode turns into NAMELIST. Dates store their calendar's frequency code, which is 0
     * when calendarToCode cannot encode it. Unhandled type codes also give 0.
     */
    static short encodeStoreType(TiqClass tioClass, TiqType asType, RegularCalendar calendar) {
        if (tioClass == TiqClass.NAMELIST) return -13312;
        switch(asType.getCode()) {
        case 5: return -10240;
        case 6: return -11264;
        case 7: return -15360;
        case 8: return -14336;
        case 9: return calendarToCode(calendar);
        }
        return 0;
    }

    /**
     * Class code 1 is shared. The store-type code -13312 is what separates a namelist from a
     * scalar.
     */
    static TiqClass classFromCode(int clCode, short typeCode) {
        switch(clCode) {
        case 0:  return TiqClass.REGULAR_SERIES;
        case 1:  return (typeCode == -13312) ? TiqClass.NAMELIST : TiqClass.SCALAR;
        case 2:  return TiqClass.FORMULA;
        default: return TiqClass.UNDEFINED;
        }
    }

    /**
     * Inverse of classFromCode. Class codes 4 and 5 both map to 1. The fallback 15 decodes as
     * UNDEFINED.
     */
    static int classBits(TiqClass tioClass) {
        switch(tioClass.getCode()) {
        case 1: return 0;
        case 4:
        case 5: return 1;
        case 7: return 2;
        }
        return 15;
    }

    /**
     * Widens a 2-bit status (1..3) to the status byte used by the *Status methods. 0 and any other
     * input give 0, the ordinary-value status.
     */
    static byte expandStatusBits(byte code) {
        switch(code) {
        case 1: return -32;
        case 2: return -64;
        case 3: return -96;
        }
        return 0;
    }
    
    /**
     * Narrows a status byte to 2 bits. Only -32, -64 and -96 are mapped; the naAlt byte -8 and
     * every other byte become 0.
     */
    static byte compressStatusBits(byte code) {
        switch(code) {
        case -32: return 1;
        case -64: return 2;
        case -96: return 3;
        }
        return 0;
    }

    /*------------------------------------------------------------------------*/
    /* Returns 0 for codes below the calendar range and for sub-daily
     * frequency codes; other codes are returned unchanged.
     */
    static short sanitizeFrequency(short code) {
        // 49152 is 0xC000, so this tests whether the top two bits are not both set. On either
        // branch such codes end as 0, because a zeroed code has frequency bits 0 in the switch
        // below.
        if ((code & 0xFFFF) < 49152) {
            if (!legacyDates) return 0;
            code = 0;
        }
        // Frequency bits 10, 11 and 12 are the sub-daily kinds in frequencyFromCode. Example:
        // 0xF001 has frequency bits 12 and becomes 0, while the case code -8192 has bits 8 and
        // passes through unchanged.
        switch(extractFrequencyCode(code)) {
        case 10: 
        case 11:
        case 12:
            code = 0;
        }
        return code;
    }

    /*------------------------------------------------------------------------*/
    private static short extractTypeBits(short code)  {
        // Bits 14-15 choose the layout. 0 is a count/phase code, 2 a YPP code, 3 a coded frequency
        // with a unit count. The mask also removes the sign extension that >>> leaves on a
        // negative short.
        return (short) (0x0003 & (code >>> 14));    
    }

    private static short extractFrequencyCode(short code) {
        // Bits 10-13 of a type-3 code; the same bits hold the start month in a YPP code.
        return (short) (0x000F & (code >>> 10));    
    }

    private static short extractCountField(short frqCode) {
        // Bits 0-8 of a type-0 code hold the periods-per-year count. Nine bits reach 511, enough
        // for 365.
        return (short) (0x01FF & frqCode);
    }

    private static short extractPhase(short frqCode) {
        // Bits 9-13 hold the phase. Example: a quarterly code with phase 0 becomes 12 / 4 = 3,
        // which calendarFromCode turns into RegularCalendar.QUARTERLY; annual phase 0 becomes 12.
        short phase = (short) (0x001F & (frqCode >>> 9));
        if (phase != 0) return phase;
        // A zero phase defaults to 12 / count for counts that divide 12.
        switch(extractCountField(frqCode)) {
        case 1:
        case 2:
        case 4:
        case 6:
        case 12: 
            return (short) (12 / extractCountField(frqCode));
        }
        return phase;
    }

    private static short extractDayField(short frqCode)  {
        // In YPP codes bits 0-4 hold the period step that encodeMonthlyCode writes there.
        return (short) (0x001F & frqCode);
    }

    private static short extractMonthField(short frqCode)  {
        // In YPP codes bits 5-9 hold the start year taken modulo the step.
        return (short) (0x001F & (frqCode >>> 5));
    }

    private static short extractStepField(short frqCode)  {
        // In YPP codes bits 10-13 hold the start month as written by calendarToCode, where 0
        // stands for a January start.
        return (short) (0x000F & (frqCode >>> 10));
    }

    private static short extractUnitsPerPeriod(short frqCode)  {
        // In type-3 codes bits 0-9 hold the unit count, so encodeSubperiodCode rejects counts of
        // 1024 or more.
        return (short) (0x03FF & frqCode);
    }

    static TiqFrequency frequencyFromCode(short frqCode) {
        // Type 0 is looked up by count, and both 261 and 365 read as DAILY. Type 1 has no case, so
        // it falls to null, as do unknown counts and unknown type-3 frequency bits.
        switch(extractTypeBits(frqCode)) {
        case 0: 
            switch(extractCountField(frqCode)) {
            case 1:   return TiqFrequency.ANNUAL;
            case 2:   return TiqFrequency.SEMIANNUAL;
            case 4:   return TiqFrequency.QUARTERLY;
            case 6:   return TiqFrequency.BIMONTHLY;
            case 12:  return TiqFrequency.MONTHLY;
            case 24:  return TiqFrequency.TWICEMONTHLY;
            case 26:  return TiqFrequency.BIWEEKLY;
            case 36:  return TiqFrequency.TENDAY;
            case 52:  return TiqFrequency.WEEKLY;
            case 261:
            case 365: return TiqFrequency.DAILY;
            }
            // Leaving the outer switch here reaches the null return, so unknown type-0 counts are
            // not confused with type 2.
            break;
        case 2: return TiqFrequency.YPP;
        case 3: 
            switch(extractFrequencyCode(frqCode)) {
            case 8:  return TiqFrequency.CASE;
            case 10: return TiqFrequency.SECONDLY;
            case 11: return TiqFrequency.MINUTELY;
            case 12: return TiqFrequency.HOURLY;
            }
        }
        return null;
    }

    /*------------------------------------------------------------------------*/
    /* Returns the calendar frequency represented by a 16-bit code.  Returns
     * null if the code has no known frequency.
     */
    static RegularCalendar calendarFromCode(short frqCode) {
        // The frequency codes tested below are TiqFrequency codes, not the file's bit fields; the
        // inline labels name each one.
        TiqFrequency frequency = frequencyFromCode(frqCode);
        if (frequency == null) return null;
        switch(frequency.getCode()) {
        case 1: // case
            return RegularCalendar.CASE;
        case 3: // secondly
        case 4: // minutely
        case 5: { // hourly
            // A unit count of 1 uses the shared constants; any other count builds a multi-unit
            // calendar anchored at REF_JANUARY. Example: minutely with 15 units gives
            // SimpleCalendar(MINUTELY, REF_JANUARY, 15).
            short unitCount = extractUnitsPerPeriod(frqCode);
            if (unitCount == 1) {
                switch(frequency.getCode()) {
                case 3:
                    return RegularCalendar.SECONDLY;
                case 4:
                    return RegularCalendar.MINUTELY;
                case 5:
                    return RegularCalendar.HOURLY;
                }
            }
            return new SimpleCalendar(frequency, SimpleCalendar.REF_JANUARY, unitCount);
        }
        case 6: // daily
            // Both 261 and 365 decode as DAILY frequency; only the count tells business days
            // apart.
            if (extractCountField(frqCode) == 261)
                return RegularCalendar.BUSINESS;
            return RegularCalendar.DAILY;
        case 7: // weekly
            // Weekly phases 0..6 name the anchor day starting with Monday. A 52 count does not
            // divide 12, so a zero phase stays 0 and means Monday; phases above 6 throw.
            switch(extractPhase(frqCode)) {
            case 0: return new SimpleCalendar(frequency, SimpleCalendar.REF_MONDAY, 1);
            case 1: return new SimpleCalendar(frequency, SimpleCalendar.REF_TUESDAY, 1);
            case 2: return new SimpleCalendar(frequency, SimpleCalendar.REF_WEDNESDAY, 1);
            case 3: return new SimpleCalendar(frequency, SimpleCalendar.REF_THURSDAY, 1);
            case 4: return new SimpleCalendar(frequency, SimpleCalendar.REF_FRIDAY, 1);
            case 5: return new SimpleCalendar(frequency, SimpleCalendar.REF_SATURDAY, 1);
            case 6: return new SimpleCalendar(frequency, SimpleCalendar.REF_SUNDAY, 1);
            default: throw new InternalErrorUchkException("FrdbHelper", "AlgorithmConsistency", null);
            }
        case 8: // tenday
        case 10: // twice monthly
            return new SimpleCalendar(frequency);
        case 9: // biweekly
            // Phases 0..13 pick one of two alternating week sets. Phase 6 is REF_BSUNDAY and 13 is
            // REF_ASUNDAY, matching the offsets calendarToCode writes.
            switch(extractPhase(frqCode)) {
            case 0: return new SimpleCalendar(frequency, SimpleCalendar.REF_AMONDAY, 1);
            case 1: return new SimpleCalendar(frequency, SimpleCalendar.REF_ATUESDAY, 1);
            case 2: return new SimpleCalendar(frequency, SimpleCalendar.REF_AWEDNESDAY, 1);
            case 3: return new SimpleCalendar(frequency, SimpleCalendar.REF_ATHURSDAY, 1);
            case 4: return new SimpleCalendar(frequency, SimpleCalendar.REF_AFRIDAY, 1);
            case 5: return new SimpleCalendar(frequency, SimpleCalendar.REF_ASATURDAY, 1);
            case 6: return new SimpleCalendar(frequency, SimpleCalendar.REF_BSUNDAY, 1);
            case 7: return new SimpleCalendar(frequency, SimpleCalendar.REF_BMONDAY, 1);
            case 8: return new SimpleCalendar(frequency, SimpleCalendar.REF_BTUESDAY, 1);
            case 9: return new SimpleCalendar(frequency, SimpleCalendar.REF_BWEDNESDAY, 1);
            case 10: return new SimpleCalendar(frequency, SimpleCalendar.REF_BTHURSDAY, 1);
            case 11: return new SimpleCalendar(frequency, SimpleCalendar.REF_BFRIDAY, 1);
            case 12: return new SimpleCalendar(frequency, SimpleCalendar.REF_BSATURDAY, 1);
            case 13: return new SimpleCalendar(frequency, SimpleCalendar.REF_ASUNDAY, 1);
            default: throw new InternalErrorUchkException("FrdbHelper", "AlgorithmConsistency", null);
            }
        case 11: // monthly
            return RegularCalendar.MONTHLY;
        case 12: // bimonthly
        case 13: // quarterly
        case 14: // semiannual
        case 15: // annual
            // Phase is the anchor month counted from January = 12; extractPhase has already turned
            // phase 0 into 12 / count. Quarterly phase 3 and annual phase 12 return the shared
            // constants. Phases above 12 throw.
            switch(extractPhase(frqCode)) {
            case 1: return new SimpleCalendar(frequency, SimpleCalendar.REF_FEBRUARY, 1);
            case 2: return new SimpleCalendar(frequency, SimpleCalendar.REF_MARCH, 1);
            case 3:
                if (frequency == TiqFrequency.QUARTERLY) return RegularCalendar.QUARTERLY;
                return new SimpleCalendar(frequency, SimpleCalendar.REF_APRIL, 1);
            case 4: return new SimpleCalendar(frequency, SimpleCalendar.REF_MAY, 1);
            case 5: return new SimpleCalendar(frequency, SimpleCalendar.REF_JUNE, 1);
            case 6: return new SimpleCalendar(frequency, SimpleCalendar.REF_JULY, 1);
            case 7: return new SimpleCalendar(frequency, SimpleCalendar.REF_AUGUST, 1);
            case 8: return new SimpleCalendar(frequency, SimpleCalendar.REF_SEPTEMBER, 1);
            case 9: return new SimpleCalendar(frequency, SimpleCalendar.REF_OCTOBER, 1);
            case 10: return new SimpleCalendar(frequency, SimpleCalendar.REF_NOVEMBER, 1);
            case 11: return new SimpleCalendar(frequency, SimpleCalendar.REF_DECEMBER, 1);
            case 12:
                if (frequency == TiqFrequency.ANNUAL) return RegularCalendar.ANNUAL;
                return new SimpleCalendar(frequency, SimpleCalendar.REF_JANUARY, 1);
            default: throw new InternalErrorUchkException("FrdbHelper", "AlgorithmConsistency", null);
            }
        case 16: { // YPP
            // Worked example for step 2 with stored year 0 and month 0: pp becomes 1 and yp 1. The
            // year is 1 + 1970 = 1971, giving 1 January 1971, which has the same parity as the
            // encoded start year.
            short step = extractDayField(frqCode);
            int yp = extractMonthField(frqCode);
            int pp = extractStepField(frqCode);
            // Month 0 is calendarToCode's encoding of a January start filed as month 12 of the
            // year before, so the year is bumped back up. Legacy mode pairs this with its month 11
            // encoding.
            if (pp == 0) {
                pp = 1;
                ++yp;
                if (legacyDates) pp = 2;
            }
            else ++pp;
            // (1970 + step - 1) / step * step rounds 1970 up to a multiple of the step. For step 3
            // it gives 1971; adding yp restores the start year's position in the cycle.
            long startRef = DateHelper.ymdToIndex(yp + (1970 + step - 1) / step * step, pp, 1);
            return new SimpleCalendar(frequency, startRef, step);
        }
        }
        return null;
    }

    /*------------------------------------------------------------------------*/
    private static short encodeRegularPhase(short frequencyCode, int refOffset) {
        // Offsets reduce modulo the period length in months for counts dividing 12, otherwise
        // modulo 365 / count days. Examples: quarterly offset 10 gives 1, and 12 gives 0. Weekly
        // keeps 0..6 because 365 / 52 = 7, and biweekly keeps 0..13 because 365 / 26 = 14.
        switch(frequencyCode) {
        case 1:
        case 2:
        case 4:
        case 6:
        case 12:
            refOffset = (refOffset % (12 / frequencyCode));
            break;
        default:
            refOffset = (refOffset % (365 / frequencyCode));
        }
        // The phase goes in bits 9-13 and the count in bits 0-8, leaving type bits 00. Example:
        // weekly Thursday is 3 * 512 + 52 = 1588.
        short frqCode = (short) 0;
        frqCode |= (refOffset << 9);
        frqCode |= frequencyCode;
        return frqCode;
    }

    /*------------------------------------------------------------------------*/
    private static short encodeMonthlyCode(int step, int startYear, int startMonth) {
        // Writes type bits 10 (0x8000), month % 12 in bits 10-13, year % step in bits 5-9 and the
        // step in bits 0-4. The step must be in 1..31 to fit, and a zero step throws
        // ArithmeticException.
        short frqCode = 0;
        startMonth = startMonth % 12;
        startYear = startYear % step;
        frqCode |= 0x8000;
        frqCode |= (startMonth << 10);
        frqCode |= (startYear << 5);
        frqCode |= step;
        return frqCode;
    }

    /*------------------------------------------------------------------------*/
    private static short encodeSubperiodCode(short frequencyCode, int unitsPerPeriod) {
        // unitsPerPeriod must be positive, since zero reaches a modulus below and throws
        // ArithmeticException. Counts of 1024 or more do not fit the 10-bit field.
        if (unitsPerPeriod >= 1024) return 0;
        short frqCode = (short) 0xC000;
        // Convert seconds to minutes if evenly divided
        if (frequencyCode == 10) {
            // Seconds must divide a day evenly. Example: 900 seconds passes and, being a multiple
            // of 60, becomes 15 minutes; 45 seconds stays in seconds.
            if ((86400 % unitsPerPeriod) != 0) return 0;
            if ((unitsPerPeriod % 60) == 0) {
                unitsPerPeriod /= 60;
                frequencyCode = 11;
            }
        }
        // And convert minutes to hours if evenly divided
        if (frequencyCode == 11) {
            if ((1440 % unitsPerPeriod) != 0) return 0;
            // Minute counts that are not whole hours are written as minutes. Example: 15 minutes
            // gives 0xC000 | 0x2C00 | 15 = 0xEC0F.
            if ((unitsPerPeriod % 60) != 0) {
                frqCode |= (frequencyCode << 10);
                frqCode |= unitsPerPeriod;
                return frqCode;
            }
            unitsPerPeriod /= 60;
            frequencyCode = 12;
            // Outside legacy mode, whole-hour minute counts are written as hours at once. Example:
            // 7200 seconds becomes 120 minutes, then 2 hours, giving 0xF002.
            if (!legacyDates) {
                frqCode |= (frequencyCode << 10);
                frqCode |= unitsPerPeriod;
                return frqCode;
            }
        }
        if (frequencyCode == 12) {
            // Hours given directly, or reached in legacy mode, must divide 24 and must be fewer
            // than 24.
            if (((24 % unitsPerPeriod) != 0) || (unitsPerPeriod == 24)) return 0;
        }
        else if (frequencyCode != 10) return 0;
        frqCode |= (frequencyCode << 10);
        frqCode |= unitsPerPeriod;
        return frqCode;
    }

    /*------------------------------------------------------------------------*/
    /* Returns the 16-bit FrequencyCode (frqCode) that represents "calendar".
     * If the calendar is not compatible with frqCode, returns 0.
     */
    static short calendarToCode(RegularCalendar calendar) {
        // Only SimpleCalendar instances carry the reference date and unit count needed here;
        // anything else gives 0, which valid4GLFreq reports as not encodable.
        if (!(calendar instanceof SimpleCalendar)) return 0;
        SimpleCalendar simpleCalendar = (SimpleCalendar) calendar;
        // The only calendar with gaps that can be encoded is BUSINESS, written with count 261.
        if (simpleCalendar.hasGaps()) { // Business daily?
            if (simpleCalendar.equals(RegularCalendar.BUSINESS))
                return encodeRegularPhase((short) 261, 0);
            return 0;
        }
        long reference = simpleCalendar.getReferenceDate();
        TiqFrequency frequency = simpleCalendar.getFrequency();
        switch(frequency.getCode()) {
        case 1: // case
            // -8192 is 0xE000: type bits 11 and frequency bits 8, which frequencyFromCode reads as
            // CASE.
            return -8192;
        case 2:
            return 0;
        case 6: // daily
            return encodeRegularPhase((short) 365, 0);
        case 7: // weekly
            if (reference == SimpleCalendar.REF_MONDAY) return encodeRegularPhase((short) 52, 0);
            if (reference == SimpleCalendar.REF_TUESDAY) return encodeRegularPhase((short) 52, 1);
            if (reference == SimpleCalendar.REF_WEDNESDAY) return encodeRegularPhase((short) 52, 2);
            if (reference == SimpleCalendar.REF_THURSDAY) return encodeRegularPhase((short) 52, 3);
            if (reference == SimpleCalendar.REF_FRIDAY) return encodeRegularPhase((short) 52, 4);
            if (reference == SimpleCalendar.REF_SATURDAY) return encodeRegularPhase((short) 52, 5);
            if (reference == SimpleCalendar.REF_SUNDAY) return encodeRegularPhase((short) 52, 6);
            return 0;
        case 8: // tenday
            return encodeRegularPhase((short) 36, 0);
        case 9: // biweekly
            if (reference == SimpleCalendar.REF_AMONDAY) return encodeRegularPhase((short) 26, 0);
            if (reference == SimpleCalendar.REF_ATUESDAY) return encodeRegularPhase((short) 26, 1);
            if (reference == SimpleCalendar.REF_AWEDNESDAY) return encodeRegularPhase((short) 26, 2);
            if (reference == SimpleCalendar.REF_ATHURSDAY) return encodeRegularPhase((short) 26, 3);
            if (reference == SimpleCalendar.REF_AFRIDAY) return encodeRegularPhase((short) 26, 4);
            if (reference == SimpleCalendar.REF_ASATURDAY) return encodeRegularPhase((short) 26, 5);
            if (reference == SimpleCalendar.REF_ASUNDAY) return encodeRegularPhase((short) 26, 13);
            if (reference == SimpleCalendar.REF_BMONDAY) return encodeRegularPhase((short) 26, 7);
            if (reference == SimpleCalendar.REF_BTUESDAY) return encodeRegularPhase((short) 26, 8);
            if (reference == SimpleCalendar.REF_BWEDNESDAY) return encodeRegularPhase((short) 26, 9);
            if (reference == SimpleCalendar.REF_BTHURSDAY) return encodeRegularPhase((short) 26, 10);
            if (reference == SimpleCalendar.REF_BFRIDAY) return encodeRegularPhase((short) 26, 11);
            if (reference == SimpleCalendar.REF_BSATURDAY) return encodeRegularPhase((short) 26, 12);
            if (reference == SimpleCalendar.REF_BSUNDAY) return encodeRegularPhase((short) 26, 6);
            return 0;
        case 10: // twice monthly
            return encodeRegularPhase((short) 24, 0);
        case 11: // monthly
            // Monthly calendars with more than one unit per period have no type-0 code and give 0.
            if (simpleCalendar.getUnitsPerPeriod() == 1)
                return encodeRegularPhase((short) 12, 0);
            return 0;
        case 12: // bimonthly
            if (reference == SimpleCalendar.REF_JANUARY) return encodeRegularPhase((short) 6, 12);
            if (reference == SimpleCalendar.REF_FEBRUARY) return encodeRegularPhase((short) 6, 1);
            return 0;
        case 13: // quarterly
            // The offsets are months counted from January = 12 and are reduced by
            // encodeRegularPhase. Quarterly February 10 % 3 = 1 decodes to REF_FEBRUARY, and
            // January 12 % 3 = 0 decodes to RegularCalendar.QUARTERLY.
            if (reference == SimpleCalendar.REF_JANUARY) return encodeRegularPhase((short) 4, 12);
            if (reference == SimpleCalendar.REF_FEBRUARY) return encodeRegularPhase((short) 4, 10);
            if (reference == SimpleCalendar.REF_MARCH) return encodeRegularPhase((short) 4, 11);
            return 0;
        case 14: // semiannual
            if (reference == SimpleCalendar.REF_JANUARY) return encodeRegularPhase((short) 2, 12);
            if (reference == SimpleCalendar.REF_FEBRUARY) return encodeRegularPhase((short) 2, 7);
            if (reference == SimpleCalendar.REF_MARCH) return encodeRegularPhase((short) 2, 8);
            if (reference == SimpleCalendar.REF_APRIL) return encodeRegularPhase((short) 2, 9);
            if (reference == SimpleCalendar.REF_MAY) return encodeRegularPhase((short) 2, 10);
            if (reference == SimpleCalendar.REF_JUNE) return encodeRegularPhase((short) 2, 11);
            return 0;
        case 15: // annual
            if (reference == SimpleCalendar.REF_JANUARY) return encodeRegularPhase((short) 1, 12);
            if (reference == SimpleCalendar.REF_FEBRUARY) return encodeRegularPhase((short) 1, 1);
            if (reference == SimpleCalendar.REF_MARCH) return encodeRegularPhase((short) 1, 2);
            if (reference == SimpleCalendar.REF_APRIL) return encodeRegularPhase((short) 1, 3);
            if (reference == SimpleCalendar.REF_MAY) return encodeRegularPhase((short) 1, 4);
            if (reference == SimpleCalendar.REF_JUNE) return encodeRegularPhase((short) 1, 5);
            if (reference == SimpleCalendar.REF_JULY) return encodeRegularPhase((short) 1, 6);
            if (reference == SimpleCalendar.REF_AUGUST) return encodeRegularPhase((short) 1, 7);
            if (reference == SimpleCalendar.REF_SEPTEMBER) return encodeRegularPhase((short) 1, 8);
            if (reference == SimpleCalendar.REF_OCTOBER) return encodeRegularPhase((short) 1, 9);
            if (reference == SimpleCalendar.REF_NOVEMBER) return encodeRegularPhase((short) 1, 10);
            if (reference == SimpleCalendar.REF_DECEMBER) return encodeRegularPhase((short) 1, 11);
            return 0;
        case 16: { // YPP
            // Stores the month before the start month, with January filed as month 12 of the
            // previous year. Example: a March 2000 start with step 5 stores month 2 and year 2000
            // % 5 = 0, which decodes to 1 March 1970.
            int startYear = DateHelper.indexToYear(reference);
            int startMonth = DateHelper.indexToMonth(reference);
            if (startMonth == 1) {
                startMonth = 12;
                --startYear;
                if (legacyDates) --startMonth;
            }
            else --startMonth;
            return encodeMonthlyCode(simpleCalendar.getUnitsPerPeriod(), startYear, startMonth);
        }
        default:
            // Sub-daily calendars are encodable only when anchored at REF_JANUARY, which is how
            // calendarFromCode builds them.
            if (reference == SimpleCalendar.REF_JANUARY) {
                int upp = simpleCalendar.getUnitsPerPeriod();
                switch(frequency.getCode()) {
                case 3: // secondly
                    return encodeSubperiodCode((short) 10, upp);
                case 4: // minutely
                    return encodeSubperiodCode((short) 11, upp);
                case 5: // hourly
                    return encodeSubperiodCode((short) 12, upp);
                }
            }
        }
        return 0;
    }

    /*------------------------------------------------------------------------*/
    public static byte toFrdbBoolean(boolean value, byte status) {
        // Inverse of booleanStatus: sentinels become -3 and -2, and an unrecognised status writes
        // -1, which booleanStatus reads as -96.
        switch (status) {
        case -32: return -3;
        case -64:
        case -8 :   return -2;
        case 0:   return (value) ? (byte)1 : 0;
        default:           return -1; // Invalid or unrecognized status
        }
    }

    public static int toFrdbDate(long value, RegularCalendar cal, byte status) throws DateOverflowChkException {
        // Status sentinels are written before the calendar is touched, so cal is used only for
        // ordinary values.
        switch (status) {
        case -32: return 2147483645;
        case -64:
        case -8 :   return 2147483646;
        case 0:   break;
        default:           return Integer.MAX_VALUE; // Invalid or unrecognized status
        }
        long firstRef = 0;
        switch(cal.getFrequency().getCode()) {
        case 1:
            // Case calendars store the period number directly, narrowed to int.
            return (int) value;
        case 3:
        case 4:
        case 5:
            // Sub-daily frequencies count from January 1, 1980 unless legacyDates is set.
            firstRef = DateHelper.ymdToIndex(1980, 1, 1);
            if (legacyDates) firstRef = cal.startsAfter(DateHelper.ymdToIndex(1850, 1, 1));
            break;
        default:
            firstRef = cal.startsAfter(DateHelper.ymdToIndex(1850, 1, 1));
        }
        // Adding 1 makes the result 1-based, so the base period itself is 1. fromFrdbDate undoes
        // this by stepping day - 1 periods.
        long offset = cal.periodsBetween(firstRef, value);
        offset += 1;
        // Results outside 1..Integer.MAX_VALUE throw, which covers dates before the base and
        // values too large for int.
        if (offset < 1L || offset > 2147483647L)
            throw new DateOverflowChkException("FrdbHelper");
        return (int) offset;
    }

    public static float toFrdbFloat(float value, byte status) {
        switch (status) {
        case -32: return floatNC;
        case -64:
        case -8 :   return floatNA;
        case 0:   return value;
        default:           return floatND; // Invalid or unrecognized status
        }
    }

    public static double toFrdbDouble(double value, byte status) {
        switch (status) {
        case -32: return doubleNC;
        case -64:
        case -8 :   return doubleNA;
        case 0 : return value;
        default:          return doubleND; // Invalid or unrecognized status
        }
    }

    /*------------------------------------------------------------------------*/
    // day is the 1-based FRDB period number in the given calendar
    public static long fromFrdbDate(int day, RegularCalendar cal) {
        // The base period must match toFrdbDate's choice for the same calendar and legacyDates
        // setting, or dates shift on reading.
        long startDate = 0;
        switch(cal.getFrequency().getCode()) {
        case 1:
            return day;
        case 3:
        case 4:
        case 5:
            // Sub-daily frequencies count from January 1, 1980 unless legacyDates is set.
            startDate = DateHelper.ymdToIndex(1980, 1, 1);
            if (legacyDates) startDate = cal.startsAfter(DateHelper.ymdToIndex(1850, 1, 1));
            break;
        default:
            startDate = cal.startsAfter(DateHelper.ymdToIndex(1850, 1, 1));
        }
        try {
            // day 1 maps to startDate itself. A checked overflow here becomes an unchecked
            // internal error.
            return cal.periodsFrom(startDate, day-1);
        } catch (DateOverflowChkException e) {
            throw new InternalErrorUchkException("FrdbHelper", "UnexpectedException", new Object[]{e.toString()});
        }
    }

    /*------------------------------------------------------------------------*/
    static long fromFrdbTime(int day, int secondsPastMidnight) {
        try {
            // Resolves the 1-based day number against the daily calendar, then steps
            // secondsPastMidnight - 1 seconds. A value of 1 is midnight itself.
            long startingDate = fromFrdbDate(day, RegularCalendar.DAILY);
            return RegularCalendar.SECONDLY.periodsFrom(startingDate, secondsPastMidnight-1);
        }
        catch (DateOverflowChkException e) {
            Object chkObj[] = {e.toString()};
            throw new InternalErrorUchkException("Attribs", "UnexpectedException", chkObj);
        }
    }

    /*------------------------------------------------------------------------*/
    public static short calendarToBasis(RegularCalendar calendar) {
        // A null calendar, or any calendar other than DAILY or BUSINESS, gives the fallback 99.
        if (calendar != null) {
            if (calendar.equals(RegularCalendar.DAILY)) return 3;
            if (calendar.equals(RegularCalendar.BUSINESS)) return 1;
        }
        return 99;
    }

    /*------------------------------------------------------------------------*/
    static short observedToCode(TiqObserved observed) {
        // Maps observation codes to file codes; null, code 0 and unknown codes give 99. Example:
        // code 6 writes 3, which observedFromCode reads back as AVERAGED.
        if (observed == null) return 99;
        switch(observed.getCode()) {
        case 0:  return 99;
        case 1:  return 6;
        case 2:  return 1;
        case 3:  return 7;
        case 4:  return 8;
        case 5:  return 2;
        case 6:  return 3;
        }
        return 99;
    }

    public static boolean valid4GLFreq(RegularCalendar calendar) {
      // Relies on calendarToCode returning 0 for every calendar it cannot express as a frequency
      // code.
      return calendarToCode(calendar) != 0;
    }

    static boolean isSpecialCode(short freqCode) {
        // Only the fourteen listed values return true; every other code is not special.
        switch (freqCode) {
        case 23:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 34:
        case 36:
        case 44:
        case 45:
        case 46:
        case 48:
        case 49:
	  return true;
        }
        return false;
    }

} // End of FrdbHelper class.
