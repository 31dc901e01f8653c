/*
 * Pairs a one-byte code with an AttributeType; both are set in the constructor and returned
 * unchanged by the getters, though the package-visible fields can also be assigned directly.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.data.AttributeType;

// package-level class
final class AttributeEntry
{
    AttributeEntry( byte p_code,
                    AttributeType p_type )
    {
        super();
        _code = p_code;
        _type = p_type;
    } // AttributeEntry

    byte getCode()
    {
        return( _code );
    } // getCode

    AttributeType getAttributeType()
    {
        return( _type );
    } // getAttributeType

    byte _code;
    AttributeType _type;
} // AttributeEntry
