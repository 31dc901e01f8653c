/*
 * A checked functor error whose constructor turns its message key into a number stored in the
 * inherited code field. While checkFlag is 0, each key listed below gets a fixed number between
 * 101 and 122, and any other key gets 0. Keys are compared with case-sensitive equals, so
 * "dateAlignment" does not match.
 */
package com.telsalio.timeiq;

import java.io.Serializable;

public class FunctorConsistencyChkException extends FunctorCalculationChkException implements Serializable {
    static final long serialVersionUID = 2L;
    public FunctorConsistencyChkException(Object source, String messageKey, Object[] messageArgs) {
        super(source, messageKey, messageArgs);
        // Read once into a local, so a single constructor run sees one value of this static flag
        // throughout.
        int checkFlag = AbstractEnumeratedType.checkFlag;
        // messageKey must not be null, or equals throws NullPointerException. With checkFlag at 0,
        // the first match sets code and returns; a nonzero flag skips every return, so control
        // goes on to the final assignment.
        if (messageKey.equals("MissingArgument")) {
            code=101;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("MustBeSeries")) {
            code=102;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("CannotConform")) {
            code=104;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("CannotConformTo")) {
            code=105;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("ObservedUnknown")) {
            code=106;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("InvalidValue")) {
            code=107;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("NullView")) {
            code=108;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("UnsupportedClass")) {
            code=109;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("UnsupportedType")) {
            code=110;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("IncompatibleSeries")) {
            code=111;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("NullResultFunctor")) {
            code=112;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("MissingMethod")) {
            code=113;
            if (checkFlag==0) {
                return;
            }
        }
        // For example, "DateAlignment" fails the twelve earlier checks and gets 114 here.
        if (messageKey.equals("DateAlignment")) {
            code=114;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("InvalidCaseIndex")) {
            code=115;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("UnsupportedCalendar")) {
            code=117;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("IncompatibleSortOrder")) {
            code=118;
            if (checkFlag==0) {
                return;
            }
        }
        // Numbered 116 although it is checked after 118; no key in this list takes 103.
        if (messageKey.equals("MustBeCaseSeries")) {
            code=116;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("ObservedNonNumeric")) {
            code=119;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("ValueDateAlignment")) {
            code=120;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("NoValueCalendar")) {
            code=121;
            if (checkFlag==0) {
                return;
            }
        }
        if (messageKey.equals("DatesOutOfOrder")) {
            code=122;
            if (checkFlag==0) {
                return;
            }
        }
        // An unmatched key such as "Foo" ends here with code 0.
        this.code=0;
    }
}
