/*
 * Empty class with no members; DateCaseRange's package constructor takes one as its argument.
 */
package com.telsalio.timeiq.persistence.fame;

class ConstructorToken
{

}
