/*
 * Empty package-private class with no declared fields, methods or constructors.
 */
package com.telsalio.timeiq.persistence.fame;

class PlaceholderStub
{

}
