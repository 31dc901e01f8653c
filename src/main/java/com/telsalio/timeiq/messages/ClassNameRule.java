package com.telsalio.timeiq.messages;

/**
 * One rule of a ClassNameFilter: whether matching events are allowed, the message type code it
 * applies to (MessageType.allTypes for every type), the level, and the class name pattern, parsed
 * as a WildcardPattern named by it.
 */
class ClassNameRule extends WildcardPattern {

	int typeCode;
	int level;

	ClassNameRule(boolean allowed, int typeCode, int level, String classname) {
		super(allowed, classname, 0, classname);
		this.typeCode = typeCode;
		this.level = level;
	}
}
