package com.telsalio.timeiq.messages;

/**
 * One rule of a ClassNameByStringFilter: as ClassNameRule, with the message type given by its
 * name ("*" for every type).
 */
class ClassNameByStringRule extends ClassNameRule {

	String typeName;

	ClassNameByStringRule(boolean allowed, String classname, int level, String typeName) {
		super(allowed, MessageType.allTypes, level, classname);
		this.typeName = typeName;
	}
}
