/*
 * Strips leading and trailing blanks from each string the base class hands to calculateString, and
 * always reports a STRING result whose class follows a regular-series or scalar operand.
 */
package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * This Functor performs both right and left trim on String.
 */
public class Trim extends AbstractUnaryElementStringFunctor {
    
 	static final long serialVersionUID = 2L;
   
    public Trim() {
    }
    
    public Trim(Properties options) {
        setOptions(options);
    }
    
    public Trim(TiqView operand){
        super(operand);
    }
   
    public Trim(TiqView operand, Properties options){
        super(operand);
        setOptions(options);
    }
   
    /**
     * Trim holds no settings of its own, so the copy needs only the new operand.
     */
    public Trim copy(TiqView operand){
        return new Trim(operand);
    }
    
    /**
     * {@inheritDoc}
     */
    protected String calculateString(String s){
       	// String.trim drops every leading and trailing char at or below U+0020, control chars
       	// included, so "\t ab \n" gives "ab" and an all-blank input gives "".
       	return s.trim();
    } // calculateString //
    
	protected TiqType getResultTiqType(TiqType s){
		return TiqType.STRING;
	} //getResultTiqType//

	/**
	 * Only regular-series and scalar operands keep their class; every other class maps to
	 * UNDEFINED.
	 */
	protected TiqClass getResultTiqClass(TiqClass c){
		if(c == TiqClass.REGULAR_SERIES)return TiqClass.REGULAR_SERIES;
		else if(c == TiqClass.SCALAR)return TiqClass.SCALAR;
		return TiqClass.UNDEFINED;
	} //getResultTiqClass//

} // Trim //
