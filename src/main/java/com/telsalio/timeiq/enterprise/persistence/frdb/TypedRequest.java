package com.telsalio.timeiq.enterprise.persistence.frdb;

/**
 * This class is a subclass of FrdbRequest used to get the request type code from
 * the request object.  The BatchRequest class uses this to combine the other
 * FrdbRequest subclasses.
 */
abstract class TypedRequest extends FrdbRequest implements FrdbConstants {
    /**
     * The code BatchRequest passes to flush after this item's body is written.
     */
    abstract short getCode();
}
