/*
 * Lazily enumerates objects whose names match a wild card and pass a ScreeningCriteria, reading
 * them from a server cursor in batches of batchSize. The constructor converts the pattern, sets
 * the alias option, initialises the cursor and fills the first batch. nextElement hands out
 * buffered entries and refills through nextCursor when it reaches the last one. Comparing
 * generation with a counter in FameDbStoreAccess detects that the counter moved since this cursor
 * was set up. In that case restartCursor rebuilds the cursor and skips past the last name
 * returned. Cursor calls run under the Server instance lock.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.cfm.Cfmgnam;
import com.telsalio.cfm.Cfminwc;
import com.telsalio.cfm.Cfmnxwc;
import com.telsalio.cfm.Cfmsopt;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.Server;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates, in batches, the data store objects whose names match a wild card
 * and that pass the screening criteria.
 */
final class WildCardSearchEnumeration implements Enumeration
{
    /**
     * Counter value from this enumeration's last cursor initialisation; if
     * FameDbStoreAccess.getCounter() differs, the cursor is rebuilt before the next batch.
     */
    private int generation;

    private int batchSize;

    /**
     * Index of the last valid buffer entry; -1 means an empty or failed search, and nextElement
     * then throws.
     */
    private int lastIndex;

    /**
     * Set when the cursor reports no more names or a refill fails; fillBuffer then returns at
     * once, leaving the buffer and lastIndex untouched.
     */
    private boolean exhausted;

    private int readIndex;

    /**
     * fillBuffer overwrites it from index 0, so nextElement saves the batch's last entry before
     * refilling.
     */
    private CfmObjectInfo[] buffer;

    /**
     * Last entry of the previous batch; restartCursor skips the rebuilt cursor forward to its
     * name.
     */
    private CfmObjectInfo currentEntry;

    private ScreeningCriteria criteria;

    private String wildCardName;

    private final Cfmnxwc nextCursor;

    private final Cfminwc initCursor;

    private final FameDbStoreAccess owner;

    WildCardSearchEnumeration(FameDbStoreAccess owner, String wildCard,
                                     ScreeningCriteria criteria, int batchSize, Cfmnxwc nextCursor, Cfminwc initCursor)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        this.owner = owner;
        this.nextCursor = nextCursor;
        this.initCursor = initCursor;
        this.exhausted = false;

        FameDbStoreAccess.getDataStore(owner).checkDataStoreOpen("matchWildCard");

        // Taking a new counter value makes any enumeration holding an older generation see a
        // mismatch and rebuild its cursor.
        this.generation = FameDbStoreAccess.incrementCounter();
        this.batchSize = batchSize;
        this.wildCardName = toFameWildCard(wildCard);
        this.readIndex = 0;
        this.exhausted = false;
        this.criteria = criteria;
        this.buffer = new CfmObjectInfo[this.batchSize];
        synchronized (Server.getInstance()) {
            Cfmsopt sopt = new Cfmsopt();
            sopt.cfmsopt("ITEM ALIAS",
                         this.criteria.getAllowAliases() ? "ON" : "OFF");
            try {
                CfmStatusUchkException.checkStatusAndRecover(this, sopt.status, "cfmsopt", FameDbStoreAccess.getConnection(owner), owner);
            }
            catch (CfmStatusUchkException caugh) {
                throw caugh;
            }

            this.initCursor.cfminwc(FameDbStoreAccess.readChannelOf(owner), this.wildCardName);

            if (this.initCursor.status != 0) {
                switch (this.initCursor.status) {
                    // With lastIndex -1 and exhausted set, the fillBuffer call below returns at
                    // once, hasMoreElements reports false and nextElement throws
                    // NoSuchElementException.
                    case 25:
                        // nothing to enumerate
                        this.exhausted = true;
                        this.readIndex = 0;
                        this.lastIndex = -1;
                        break;
                    default:
                        CfmStatusUchkException.checkStatusAndRecover(this, this.initCursor.status, "cfminwc",
					FameDbStoreAccess.getConnection(owner), owner);
                        break;
                }

            }
        }

        fillBuffer(this.wildCardName, this.criteria, this.batchSize,
                   FameDbStoreAccess.readChannelOf(owner));
    }

    /**
     * Tests whether there are more objects in the enumeration.
     */
    public boolean hasMoreElements() {
	    // A closed data store makes this report false instead of throwing.
	    try {
		    FameDbStoreAccess.getDataStore(owner).checkDataStoreOpen("hasMoreElements");
	    } catch ( ConnectionFailedChkException cfce ) {
			return false;
	    }

        // Once the buffer is used up only exhausted matters, because nextElement refills while
        // handing out a batch's last entry.
        if (readIndex <= lastIndex) {
            return true;
        }

        if (exhausted) {
            return false;
        }

        return true;
    }

    /**
     * Returns the next object in the enumeration.
     */
    public synchronized Object nextElement() throws NoSuchElementException {

	// A closed store is turned into the exhausted, empty state, so the check below throws.
	try {
		FameDbStoreAccess.getDataStore(owner).checkDataStoreOpen("nextElement");
	} catch (ConnectionFailedChkException cfce) {
		lastIndex = -1;
		exhausted = true;
	}
        if (lastIndex == -1) {
            throw new NoSuchElementException();
        }

        // Reached on a batch's last entry. With batchSize 3, the first two calls return buffer[0]
        // and buffer[1]. The third returns buffer[2] after a refill and resets readIndex to 0.
        if (readIndex >= lastIndex) {
            if (exhausted) {
                // Exhausted: the last entry is returned once, and readIndex then passes lastIndex
                // so the next call throws.
                if (readIndex > lastIndex) {
                    throw new NoSuchElementException();
                }
                currentEntry = buffer[lastIndex];
                ++readIndex;
                return currentEntry;
            }

            currentEntry = buffer[lastIndex];

            // Counter unchanged, so the cursor continues where it stopped. A refill failure is
            // attached to the entry being returned and ends the enumeration.
            if (generation == FameDbStoreAccess.getCounter()) {
                try {
                    fillBuffer(wildCardName, criteria, batchSize,
                               FameDbStoreAccess.readChannelOf(owner));
                }
                catch (ConnectionFailedChkException caugh) {
                    currentEntry.setException(caugh);
                    lastIndex = -1;
                    this.exhausted = true;
                }
                catch (ObjectAccessChkException caugh) {
                    currentEntry.setException(caugh);
                    lastIndex = -1;
                    this.exhausted = true;
                }
                readIndex = 0;
                return currentEntry;
            }
            // Counter moved: the cursor is rebuilt and positioned after currentEntry before
            // refilling.
            try {
                restartCursor();
                fillBuffer(wildCardName, criteria, batchSize,
                           FameDbStoreAccess.readChannelOf(owner));
            }
            catch (ConnectionFailedChkException caugh) {
                // Here a failure replaces the saved entry with one carrying the exception.
                currentEntry = new CfmObjectInfo((ConnectionLostChkException) caugh);
                lastIndex = -1;
                this.exhausted = true;
            }
            catch (ObjectAccessChkException caugh) {
                currentEntry = new CfmObjectInfo(caugh);
                lastIndex = -1;
                this.exhausted = true;
            }

            // restartCursor reinitialised the cursor, so this takes a fresh counter value as its
            // generation.
            generation = FameDbStoreAccess.incrementCounter();
            readIndex = 0;
            return currentEntry;
        }
        ++readIndex;
        return buffer[readIndex - 1];
    }

    /**
     * Stops after batchSize matching entries or at status 13, and non-matching names use no slot.
     * With batchSize 3, two matches followed by status 13 give lastIndex 1 and exhausted. Returns
     * false only when this call stored nothing.
     */
    private boolean fillBuffer(String wildCardName, ScreeningCriteria criteria,
                               int batchSize, int cursor)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        if (exhausted == true) {
            return true;
        }

        FameDbStoreAccess.getDataStore(owner).checkDataStoreOpen("matchWildCard");

        lastIndex = batchSize - 1;

        synchronized (Server.getInstance()) {
            int index = 0;
            while (index < batchSize) {
                nextCursor.cfmnxwc(cursor);
                if (nextCursor.status == 13) {
                    lastIndex = index - 1;
                    exhausted = true;
                    break;
                }

                // index is kept across the restart, so entries already stored in this batch
                // remain.
                if (nextCursor.status == 34) { // restart the search and retry
                    restartCursor();
                    continue;
                }

                if (nextCursor.status != 0) {
                    CfmStatusUchkException.checkStatusAndRecover(this, nextCursor.status,
                                                         "cfmnxwc", FameDbStoreAccess.getConnection(owner), owner);
                }

                if (matchesCriteria(nextCursor, criteria)) {
                    buffer[index++] = new CfmObjectInfo(FameDbStoreAccess.getDataStore(owner),
                                                        nextCursor.objnam,
                                                        nextCursor.clazz,
                                                        nextCursor.type,
                                                        nextCursor.freq);
                }
            }
        }

        return (lastIndex < 0) ? false : true;
    }

    /**
     * Reapplies the alias option and pattern, then reads forward until the cursor name no longer
     * sorts before currentEntry's name. With names A, B, C and currentEntry B it stops on B, so
     * fillBuffer's next read yields C. Names passed over here are not screened.
     */
    private void restartCursor()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {

        FameDbStoreAccess.getDataStore(owner).checkDataStoreOpen("matchWildCard");

        synchronized (Server.getInstance()) {
            Cfmsopt sopt = new Cfmsopt();
            sopt.cfmsopt("ITEM ALIAS",
                         criteria.getAllowAliases() ? "ON" : "OFF");
            try {
                CfmStatusUchkException.checkStatusAndRecover(this, sopt.status, "cfmsopt",
                                                     FameDbStoreAccess.getConnection(owner), owner);
            }
            catch (CfmStatusUchkException e) {
                throw e;
            }

            initCursor.cfminwc(FameDbStoreAccess.readChannelOf(owner), wildCardName);

            if (currentEntry != null) {
                do {
                    nextCursor.cfmnxwc(FameDbStoreAccess.readChannelOf(owner));

                    if (nextCursor.status != 0) {
                        CfmStatusUchkException.checkStatusAndRecover(this, nextCursor.status,
                                                             "cfmnxwc", FameDbStoreAccess.getConnection(owner),
                                                             owner);
                    }
                }
                while (currentEntry.getName().compareTo(nextCursor.objnam) > 0);

            }
        }

    }

    /**
     * When getAllowTrueNames is false, a name whose cfmgnam base name equals itself is rejected,
     * as is a frequency low word of 225. Type 2 passes if NAMELIST is allowed; otherwise it needs
     * SERIES or REGULAR_SERIES, STRING and CASE. Other types must pass the class, type and
     * frequency checks.
     */
    private boolean matchesCriteria(Cfmnxwc nextCursor,
                                           ScreeningCriteria criteria)
        throws ObjectAccessChkException, ConnectionLostChkException
    {
        int freq = 0;
        if (!criteria.getAllowTrueNames())
        {
            synchronized (Server.getInstance()) {
                Cfmgnam gnam = new Cfmgnam();
                gnam.cfmgnam(FameDbStoreAccess.readChannelOf(owner), nextCursor.objnam);
                if (gnam.basnam.equals(nextCursor.objnam))
                    return false;
            }
        }

        // freq stays 0 when the cursor reports none, and matchesFrequency accepts 0.
        if (nextCursor.freq != 0) {
            freq = HliCalendarCodes.lowWord(nextCursor.freq);
            if (freq == 225)
                return false;
        }

        if (nextCursor.type == 2) {
            if (criteria.getClass(TiqClass.NAMELIST)) {
                return true;
            }
            if (!(criteria.getClass(TiqClass.REGULAR_SERIES)||criteria.getClass(TiqClass.SERIES))) {
                return false;
            }
            if (!criteria.getType(TiqType.STRING)) {
                return false;
            }
            if (!criteria.getFrequency(TiqFrequency.CASE)) {
                return false;
            }
            return true;
        }

        if (!matchesClass(nextCursor.clazz, criteria)) {
            return false;
        }

        if (!matchesType(nextCursor, criteria)) {
            return false;
        }

        if (!matchesFrequency(freq, criteria)) {
            return false;
        }
        return true;

    }

    /**
     * Codes 1, 2 and 3 need SERIES, SCALAR and FORMULA allowed; 4 to 6 are rejected; other codes
     * pass.
     */
    private boolean matchesClass(int clazz, ScreeningCriteria criteria)
    {
        switch (clazz)
        {
            case 1:
                if (!criteria.getClass(TiqClass.SERIES))
                { return false; }
                break;
            case 2:
                if (!criteria.getClass(TiqClass.SCALAR))
                { return false; }
                break;
            case 3:
                if (!criteria.getClass(TiqClass.FORMULA))
                { return false; }
                break;
            case 4:
            case 5:
            case 6:
                return false;
        }
        return true;
    }

    /**
     * Types 0 and 2 pass unchecked, while 1, 3, 4 and 5 need FLOAT, BOOLEAN, STRING and DOUBLE.
     * Any other code needs DATE and must not fail HliCalendarCodes.isInvalidFreq.
     */
    private boolean matchesType(Cfmnxwc nextCursor, ScreeningCriteria criteria)
    {

        switch (nextCursor.type)
        {

            case 0:
                break;
            case 1:
                if (!criteria.getType(TiqType.FLOAT))
                { return false; }
                break;
            case 2:
                if ( FameDbConnection.fallbackEnabled ) {
                	break;
		}
                break;
            case 4:
                if (!criteria.getType(TiqType.STRING))
                { return false; }
                break;
            case 5:
                if (!criteria.getType(TiqType.DOUBLE))
                { return false; }
                break;
            case 3:
                if (!criteria.getType(TiqType.BOOLEAN))
                { return false; }
                break;
            default:
                if (!criteria.getType(TiqType.DATE))
                { return false; }
                if (HliCalendarCodes.isInvalidFreq(nextCursor.type)) {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Each listed low-word code needs its TiqFrequency allowed, and 225 is always rejected.
     * Unlisted codes pass: 129 needs MONTHLY, while 130 passes whatever the criteria.
     */
    private boolean matchesFrequency(int freq, ScreeningCriteria criteria)
    {
        switch (freq)
        {
            case 225:
                return false;
            case 8:
            case 9:
                if (!criteria.getFrequency(TiqFrequency.DAILY)) {return false;}
                break;
            case 32:
                if (!criteria.getFrequency(TiqFrequency.TENDAY)) {return false;}
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                if (!criteria.getFrequency(TiqFrequency.WEEKLY)) {return false;}
                break;
            case 128:
                if (!criteria.getFrequency(TiqFrequency.TWICEMONTHLY)) {return false;}
                break;
            case 129:
                if (!criteria.getFrequency(TiqFrequency.MONTHLY)) {return false;}
                break;
            case 160:
            case 161:
            case 162:
                if (!criteria.getFrequency(TiqFrequency.QUARTERLY)) {return false;}
                break;
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
                if (!criteria.getFrequency(TiqFrequency.SEMIANNUAL)) {return false;}
                break;
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198:
            case 199:
            case 200:
            case 201:
            case 202:
            case 203:
                if (!criteria.getFrequency(TiqFrequency.ANNUAL)) {return false;}
                break;
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:

                if (!criteria.getFrequency(TiqFrequency.BIWEEKLY)) {return false;}
                break;
            case 144:
            case 145:
                if (!criteria.getFrequency(TiqFrequency.BIMONTHLY)) {return false;}
                break;
            case 224:
                if (!criteria.getFrequency(TiqFrequency.YPP)) {return false;}
                break;
            case 232:
                if (!criteria.getFrequency(TiqFrequency.CASE)) {return false;}
                break;
            case 226:
                if (!criteria.getFrequency(TiqFrequency.SECONDLY)) {return false;}
                break;
            case 227:
                if (!criteria.getFrequency(TiqFrequency.MINUTELY)) {return false;}
                break;
            case 228:
                if (!criteria.getFrequency(TiqFrequency.HOURLY)) {return false;}
                break;
        }

        return true;
    }

    /**
     * Rewrites the pattern for cfminwc: '*' becomes '?', '?' becomes '^', and '^' becomes \^. A
     * trailing backslash is dropped. For example, ab*c?\*^ becomes ab?c^\*\^.
     */
    private String toFameWildCard(String wildCard)
    {
        StringBuffer java_sbuf = new StringBuffer(wildCard);
        StringBuffer fame_sbuf = new StringBuffer(java_sbuf.length() );

        int i = 0;
        while (i < java_sbuf.length())
        {
            nextChar:
            {
                if (java_sbuf.charAt(i) == '\\')
                {
                    // a trailing backslash is dropped
                    if (i >= (java_sbuf.length() - 1))
                    {
                        break nextChar;
                    }
                    // Only an escaped '*' or '?' keeps its backslash; otherwise, even for a second
                    // backslash, just the escaped character is copied, and the extra ++i consumes
                    // both characters.
                    escape:
                    {
                        if (java_sbuf.charAt(i + 1) == '*')
                        {
                            fame_sbuf.append('\\');
                            break escape;
                        }
                        if (java_sbuf.charAt(i + 1) == '?')
                        {
                            fame_sbuf.append('\\');
                        }
                    }
                    fame_sbuf.append(java_sbuf.charAt(i + 1));
                    ++i;
                    break nextChar;
                }
                if (java_sbuf.charAt(i) == '*')
                {
                    fame_sbuf.append('?');
                    break nextChar;
                }
                if (java_sbuf.charAt(i) == '?')
                {
                    fame_sbuf.append('^');
                    break nextChar;
                }
                if (java_sbuf.charAt(i) == '^')
                {
                    fame_sbuf.append('\\');
                    fame_sbuf.append('^');
                }
                else
                {
                    fame_sbuf.append(java_sbuf.charAt(i));
                }
            }
            ++i;
        }
        return new String(fame_sbuf);
    }
}
