package com.telsalio.timeiq.messages;

import java.util.StringTokenizer;

/**
 * One rule of a ClassNameFilter: whether matching events are allowed, the message type code it
 * applies to (MessageType.allTypes for every type), the level, and the class name pattern split
 * into dot-separated segments. A segment "*" matches one segment of a class name, "**" the rest.
 */
class ClassNameRule {

	boolean allowed;
	int typeCode;
	int level;
	String[] segments;
	int[] segmentKinds;  //0 = literal, 1 = *, 2 = **

	ClassNameRule(boolean allowed, int typeCode, int level, String classname) {
		this.allowed = allowed;
		this.typeCode = typeCode;
		this.level = level;

		StringTokenizer t = new StringTokenizer(classname, ".");
		segments = new String[t.countTokens()];
		segmentKinds = new int[segments.length];
		for (int i = 0; i < segments.length; i++) {
			segments[i] = t.nextToken();
			if (segments[i].equals("*"))
				segmentKinds[i] = 1;
			else if (segments[i].equals("**"))
				segmentKinds[i] = 2;
		}
	}
}
