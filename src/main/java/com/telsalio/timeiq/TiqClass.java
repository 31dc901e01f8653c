package com.telsalio.timeiq;

import java.util.Enumeration;

/** Enumerated class for data object classes.
<p>
The class values are:<ul>
<li> UNDEFINED (code 0) -- undefined
<li> REGULAR_SERIES (code 1) -- regular series
<li> SPARSE_SERIES (code 2) -- sparse series
<li> CHANGE_ONLY_SERIES (code 3) -- change_only series
<li> NAMELIST (code 4) -- namelist
<li> SCALAR (code 5) -- scalar
<li> SERIES (code 6) -- series
<li> FORMULA (code 7) -- formula
</ul>
**/
public final class TiqClass extends AbstractEnumeratedType
{
	/** Constant for undefined class, with code 0. **/
	public static final int UNDEFINED_CLASS				= 0;
	/** Constant for regular time series class, with code 1. 
	**/
	public static final int REGULAR_SERIES_CLASS		= 1;
	/** Constant for sparse time series class, with code 2. 
	**/
	public static final int SPARSE_SERIES_CLASS			= 2;
	/** Constant for change_only regular time series class, with code 3. 
	**/
	public static final int CHANGE_ONLY_SERIES_CLASS	= 3;
	/** Constant for namelist class, with code 4. **/
	public static final int NAMELIST_CLASS				= 4;
	/** Constant for scalar class, with code 5. **/
	public static final int SCALAR_CLASS				= 5;
	/** Constant for series class, with code 6. **/
	public static final int SERIES_CLASS				= 6;
	/** Constant for formula class, with code 7. **/
	public static final int FORMULA_CLASS				= 7;

	/**
	 * Indexed by code, so the order must match the *_CLASS constants (position 0 is UNDEFINED, 7
	 * is FORMULA). A name placed out of order maps fromString to the wrong constant.
	 */
	private static final String [] names =
	{
		"UNDEFINED",
		"REGULAR_SERIES",
		"SPARSE_SERIES",
		"CHANGE_ONLY_SERIES",
		"NAMELIST",
		"SCALAR",
		"SERIES",
		"FORMULA"
	};
	/**
	 * Sized from names, so adding a class means adding a name, a code constant, an instance and a
	 * slot assignment.
	 */
	private static final TiqClass [] values = new TiqClass[names.length];
	/**
	 * Must stay above the constants below. Static fields initialize in textual order, and each
	 * constructor passes helper4 to super; placed lower, it would still be null there.
	 */
	private static EnumeratedTypeHelper helper4 = new EnumeratedTypeHelper(values,names);

	/** Undefined class constant value. **/
	public static final TiqClass UNDEFINED				= new TiqClass(UNDEFINED_CLASS);
	/** Regular time series class constant value. **/
	public static final TiqClass REGULAR_SERIES			= new TiqClass(REGULAR_SERIES_CLASS);
	/** Sparse time series class constant value. **/
	public static final TiqClass SPARSE_SERIES			= new TiqClass(SPARSE_SERIES_CLASS);
	/** Change-only regular time series class constant value. **/
	public static final TiqClass CHANGE_ONLY_SERIES		= new TiqClass(CHANGE_ONLY_SERIES_CLASS);
	/** Namelist class constant value. **/
	public static final TiqClass NAMELIST				= new TiqClass(NAMELIST_CLASS);
	/** Scalar class constant value. **/
	public static final TiqClass SCALAR					= new TiqClass(SCALAR_CLASS);
	/** Series class constant value. **/
	public static final TiqClass SERIES					= new TiqClass(SERIES_CLASS);
	/** Formula class constant value. **/
	public static final TiqClass FORMULA				= new TiqClass(FORMULA_CLASS);

	/**
	 * This runs after every constant above is constructed, so no slot in values is null once
	 * initialization ends. Each slot index equals the constant's code.
	 */
	static
	{
		values[UNDEFINED_CLASS]				= UNDEFINED;
		values[REGULAR_SERIES_CLASS]		= REGULAR_SERIES;
		values[SPARSE_SERIES_CLASS]			= SPARSE_SERIES;
		values[CHANGE_ONLY_SERIES_CLASS]	= CHANGE_ONLY_SERIES;
		values[NAMELIST_CLASS]				= NAMELIST;
		values[SCALAR_CLASS]				= SCALAR;
		values[SERIES_CLASS]				= SERIES;
		values[FORMULA_CLASS]				= FORMULA;
	}

	/** Private constructor, called to initialize class constants, which are the values.
	**/
	private TiqClass(int code)
	{
		// Instances are created only by the constants above, so each code has exactly one
		// instance.
		super (code,helper4);
	}

	/**	Returns an enumeration of the TiqClass values (which are TiqClass objects).
	**/
	public static Enumeration elements()
	{
		return helper4.elements();
	}

	/** Same as fromCode.
	**/
	public static TiqClass getTiqClass(int code)
	{
		// Kept as an alias; it returns the same shared instance as fromCode.
		return fromCode(code);
	}

	/** Return the TiqClass object for given code value.
	**/
	public static TiqClass fromCode(int code)
	{
		return (TiqClass) helper4.fromCode(code);
	}
	/** Return the TiqClass object for given name.
	**/
	public static TiqClass fromString(String name)
	{
		return (TiqClass) helper4.fromString(name);
	}

	/** Return true if the instance is a regular, sparse, change-only, namelist, or series class.
	**/
	public boolean isSeries()
	{
		// UNDEFINED, SCALAR and FORMULA are the only classes for which this returns false.
		switch (getCode())
		{
			case REGULAR_SERIES_CLASS :
			case SPARSE_SERIES_CLASS :
			case CHANGE_ONLY_SERIES_CLASS :
			case NAMELIST_CLASS :
			case SERIES_CLASS :
				return true;
		}
		return false;
	}

	/** Return true if the instance is a regular, change-only, or namelist class.
	**/
	public boolean isRegular()
	{
		// SPARSE_SERIES and the generic SERIES are excluded even though isSeries accepts them.
		switch (getCode())
		{
			case REGULAR_SERIES_CLASS :
			case CHANGE_ONLY_SERIES_CLASS :
			case NAMELIST_CLASS :
				return true;
		}
		return false;
	}
}
