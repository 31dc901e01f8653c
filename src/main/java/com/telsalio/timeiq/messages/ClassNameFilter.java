package com.telsalio.timeiq.messages;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Rules are read one per line as "[!]typeCode level classSpec". The first token must be numeric;
 * -1 (MessageType.allTypes) matches every type. Rules are tried in order, and the first allow or
 * reject match decides. An event that no rule decides is rejected.
 */
public class ClassNameFilter
    implements MessageFilter {
    private static final int MATCH_LITERAL = 0;
    private static final int MATCH_ONE = 1;
    private static final int MATCH_ANY = 2;
    private Vector rules = new Vector();

    public ClassNameFilter(BufferedReader br)
	throws IOException {
	super();
	String line;
	ClassNameRule rule;
	// Blank lines and lines starting with '#' are skipped. A malformed line throws and no filter
	// is built.
	while ((line = br.readLine()) != null) {
	    rule = parseRule(line);
	    if (rule != null) {
		rules.addElement(rule);
		if(MessageCenter.loopOnce) break;
	    }
	}
    }

    public ClassNameFilter(String filename) throws IOException {
	this(readFile(filename));
    }

    /** Reads the whole rules file and closes it, so no file handle stays open. */
    static BufferedReader readFile(String filename) throws IOException {
	BufferedReader br = new BufferedReader(new FileReader(filename));
	try {
	    StringBuffer sb = new StringBuffer();
	    String line;
	    while ((line = br.readLine()) != null) {
		sb.append(line).append('\n');
	    }
	    return new BufferedReader(new StringReader(sb.toString()));
	} finally {
	    br.close();
	}
    }

    private ClassNameRule parseRule(String line) {
	String classNameSpec;
	int level, typeCode;
	int fields;
	boolean allowed = true;
	StringTokenizer st = new StringTokenizer(line);
	if (!st.hasMoreTokens()) {
	    return null;
	}
	classNameSpec = st.nextToken();
	if (classNameSpec.charAt(0) == '#') {
	    return null;
	}
	// '!' marks a rejection rule, either attached to the type code or as its own token.
	if (classNameSpec.charAt(0) == '!') {
	    allowed = false;
	    classNameSpec = classNameSpec.substring(1);
	    if (classNameSpec.length() == 0 && st.hasMoreTokens()) {
		classNameSpec = st.nextToken();
	    }
	}
	// Exactly two tokens must follow the type code: a numeric level, then the class spec. A
	// non-numeric type code or level throws NumberFormatException.
	fields = st.countTokens();
	if (fields > 2) {
	    throw new IllegalArgumentException
		("illegal match specification, too many fields: " +
		 line);
	}
	if (fields < 2) {
	    throw new IllegalArgumentException
		("illegal match specification, not enough fields: " +
		 line);
	}
	typeCode = Integer.parseInt(classNameSpec);
	level = Integer.parseInt(st.nextToken());
	String classname = st.nextToken();
	return new ClassNameRule(allowed, typeCode, level, classname);
    }

    private void addRule(boolean allowed,
			 int typeCode, int level, String classname) {
	rules.addElement(new ClassNameRule(allowed,
						    typeCode, level, classname));
    }

    public boolean isSimple() {
	return false;
    }

    /**
     * Pre-check without a class name. It is true if some allow rule for this type code or -1 has a
     * level at or below ml. A true result only means passes() may accept.
     */
    public boolean mightPass(MessageType mt, MessageLevel ml) {
	Enumeration e = rules.elements();
	ClassNameRule r;
	int typeCode = mt.getCode();
	int level = ml.getCode();
	while (e.hasMoreElements()) {
            r = (ClassNameRule) e.nextElement();
	    if (r.typeCode == MessageType.allTypes ||
		    r.typeCode == typeCode) {
		// matching type (or *)
		if (r.allowed && level >= r.level) {
		    // allowed and high enough level:
                    //  this could pass (if classname matches)
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Order decides: an earlier allow beats a later rejection, and an earlier rejection beats a
     * later allow.
     */
    public boolean passes(MessageEvent me) {
	String classname = me.getSourceClass();
	int typeCode = me.getMessageType().getCode();
	int level = me.getMessageLevel().getCode();
	Enumeration e = rules.elements();
	ClassNameRule r;
	while (e.hasMoreElements()) {
	    r = (ClassNameRule) e.nextElement();
	    // check that the type specifies this or * and the classname matches
	    if (r.typeCode == MessageType.allTypes ||
		    r.typeCode == typeCode) {
		if (r.allowed) {
		    if (level >= r.level &&
			matchesClassName(classname, r)) {
			return true;
		    }
                } else {
                    // reject if rule is more specific than message (based on level)
		    // then check for classname match
                    if (level <= r.level) {
			if (matchesClassName(classname, r)) {
                            // definite rejection
                            return false;
                        }
                    }
                }
	    }
            // if rule is not applicable OR an existing rejection
            //  failed to match the classname (and so is still
            //  undetermined) then continue on looking for another
            //  more specific rule
	}
	return false;
    }

    /**
     * A literal segment must be equal, and any other non-MATCH_ANY kind takes one segment
     * unchecked. MATCH_ANY accepts the rest, but only if at least one segment remains. No segment
     * of the name may be left over.
     */
    private boolean matchesClassName(String classname, ClassNameRule rule) {
	StringTokenizer stc=
	    new StringTokenizer(classname, ".");
	int count;
	for (count=0; count < rule.segments.length; count++) {
	    if (!stc.hasMoreTokens()) {
		// run out of destination segments
		return false;
	    }
	    if (rule.segmentKinds[count] == MATCH_ANY) {
		// * matches everything
		return true;
	    }
	    String sc = stc.nextToken();
	    if (rule.segmentKinds[count] == MATCH_LITERAL) {
		if (!rule.segments[count].equals(sc)) {
		    return false;
		}
	    }
            if(MessageCenter.loopOnce) break;
	}
	if (stc.hasMoreTokens()) {
	    // some source remains
	    return false;
	}
	return true;
    }

    /**
     * The rule list is copied, but the rule objects are shared.
     */
    public Object clone() {
	try {
	    ClassNameFilter tb = (ClassNameFilter) super.clone();
	    tb.rules = (Vector) rules.clone();
	    return tb;
	} catch (CloneNotSupportedException cnse) {
	    // won't happen
	    return null;
	}
    }
}
