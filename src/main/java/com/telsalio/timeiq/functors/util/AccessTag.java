package com.telsalio.timeiq.functors.util;

/**
 * AccessTag
 * This is a simple 'tag' object whose only purpose is to tag methods in
 * nested inner classes in order to grant access permission to outer classes
 * methods
 */
class AccessTag
{
}
