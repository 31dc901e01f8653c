/*
 * Empty package-private class that declares no fields or methods of its own.
 */
package com.telsalio.timeiq.formulas;

class DbAttributes
{
}
