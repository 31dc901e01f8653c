/*
 * Decides which message events pass by checking an ordered list of rules, read one per line,
 * against each event's type name, level code and dotted source class name. The constructors build
 * the rules through parseRule. MessageCenter uses mightPass, which looks only at type and level,
 * to place a listener in its per-type, per-level sets. passes then decides each event by walking
 * the rules in input order and stopping at the first decisive one, so reordering lines changes
 * results.
 */
package com.telsalio.timeiq.messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClassNameByStringFilter
    implements MessageFilter {
    private static final int MATCH_LITERAL = 0;
    private static final int MATCH_ONE = 1;
    private static final int MATCH_ANY = 2;
    private Vector rules = new Vector();

    public ClassNameByStringFilter(BufferedReader br)
	throws IOException {
	super();
	String line;
	ClassNameByStringRule rule;
	// Blank lines and lines starting with '#' give null and are skipped; a malformed line throws,
	// so no filter is built.
	while ((line = br.readLine()) != null) {
	    rule = parseRule(line);
	    if (rule != null) {
		rules.addElement(rule);
		if(MessageCenter.loopOnce) break;
	    }
	}
    }

    public ClassNameByStringFilter(String filename) throws IOException {
	this(ClassNameFilter.readFile(filename));
    }

    /**
     * Reads "[!]class level type"; for example "!com.acme 5 OPS" is a deny rule for com.acme at
     * level 5 for type OPS, and a '!' standing as its own token also works. A non-numeric level
     * throws NumberFormatException.
     */
    private ClassNameByStringRule parseRule(String line) {
	String classNameSpec;
	String typeName;
	int level;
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
	if (classNameSpec.charAt(0) == '!') {
	    allowed = false;
	    classNameSpec = classNameSpec.substring(1);
	    if (classNameSpec.length() == 0 && st.hasMoreTokens()) {
		classNameSpec = st.nextToken();
	    }
	}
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
	String classname = classNameSpec;
	level = Integer.parseInt(st.nextToken());
	typeName = st.nextToken();
	return new ClassNameByStringRule(allowed, classname, level, typeName);
    }

    private void addRule(boolean allowed,
			 String classname, int level, String typeName) {
	rules.addElement(new ClassNameByStringRule(allowed,
						    classname, level, typeName));
    }

    public boolean isSimple() {
	return false;
    }

    /**
     * Ignores class names and deny rules, so it may say yes to events that passes later rejects,
     * but never says no to an event an allow rule could pass.
     */
    public boolean mightPass(MessageType mt, MessageLevel ml) {
	Enumeration e = rules.elements();
	ClassNameByStringRule r;
	String typeName = mt.getName();
	int lvl = ml.getCode();
	while (e.hasMoreElements()) {
            r = (ClassNameByStringRule) e.nextElement();
	    if (r.typeName.equals("*") ||
		r.typeName.equals(typeName)) {
		// matching type (or *)
		if (r.allowed && lvl >= r.level) {
		    // allowed and high enough level:
                    //  this could pass (if classname matches)
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * A matching allow rule accepts at or above its level; a matching deny rule rejects at or
     * below its level. With "!com.acme.Noisy 3 *" before "com.acme.Noisy 0 *", a level 2 event
     * from that class is rejected by the first rule, and a level 5 event skips it and is accepted
     * by the second. If no rule decides, the event is rejected.
     */
    public boolean passes(MessageEvent me) {
	String classname = me.getSourceClass();
	String typeName = me.getMessageType().getName();
	int level = me.getMessageLevel().getCode();
	Enumeration e = rules.elements();
	ClassNameByStringRule r;
	while (e.hasMoreElements()) {
	    r = (ClassNameByStringRule) e.nextElement();
	    // check that the type specifies this or * and the classname matches
	    if (r.typeName.equals("*") ||
		r.typeName.equals(typeName)) {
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
     * Consumes one dot-separated token per rule segment: a literal segment must equal its token,
     * MATCH_ONE takes any single token, and MATCH_ANY accepts all the rest provided at least one
     * token remains. Leftover tokens fail the match, so literal segments com and acme match
     * com.acme but not com.acme.X.
     */
    private boolean matchesClassName(String classname, ClassNameByStringRule rule) {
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

    public Object clone() {
	try {
	    ClassNameByStringFilter tb = (ClassNameByStringFilter) super.clone();
	    tb.rules = (Vector) rules.clone();
	    return tb;
	} catch (CloneNotSupportedException cnse) {
	    // won't happen
	    return null;
	}
    }
}
