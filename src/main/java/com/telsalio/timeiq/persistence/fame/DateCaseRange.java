/*
 * Holds start and end fields for a date range and a case range, each starting at IN_DB (0).
 */
package com.telsalio.timeiq.persistence.fame;

class DateCaseRange
{
    public static final int IN_DB = 0;
    public static final int REQUESTED = 1;
    public int dateStart = IN_DB;
    public int dateEnd = IN_DB;
    public int caseStart = IN_DB;
    public int caseEnd = IN_DB;


	private DateCaseRange()
	{}


	DateCaseRange(ConstructorToken token)
	{
		this();
	}
}
