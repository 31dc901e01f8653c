package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * This Functor transforms an input String to uppercase.
 */
public class Upper extends AbstractUnaryElementStringFunctor {

	static final long serialVersionUID = 2L;

    /** Shared switch read by Pad and Rtrim; when set, their loops stop after one step. */
    public static boolean guardFlag;

    /** Shared switch read by Ltrim and Mirror; when set, their loops stop after one step. */
    public static boolean dumy;

	public Upper() {
    }
    
    public Upper(Properties options) {
        setOptions(options);
    }
   
    /**
     * The structured constructor for this Functor.
     * 
     * @param operand   An Operand with String-valued elements.
     */
    public Upper(TiqView operand){
        super(operand);
    }

    /**
     * 
     * @param operand   An Operand with String-valued elements.
     * @param options
     */
    public Upper(TiqView operand, Properties options){
        super(operand);
        setOptions(options);
    }
   
    /**
     * {@inheritDoc}
     */
    public Upper copy(TiqView operand){
        return new Upper(operand);
    }
    
    /**
     * {@inheritDoc}
     */
    protected String calculateString(String o){
        // Uses the default locale's case rules, and the result can be longer than the input, as
        // with "ß", which becomes "SS".
        return o.toUpperCase();
    } // calculateString //
  
	protected TiqType getResultTiqType(TiqType s){
		return TiqType.STRING;
	} //getResultTiqType//

	protected TiqClass getResultTiqClass(TiqClass c){
		// Only regular series and scalars pass through; any other class of operand gives
		// UNDEFINED.
		if(c == TiqClass.REGULAR_SERIES)return TiqClass.REGULAR_SERIES;
		else if(c == TiqClass.SCALAR)return TiqClass.SCALAR;
		return TiqClass.UNDEFINED;
	} //getResultTiqClass//

} // Upper //
