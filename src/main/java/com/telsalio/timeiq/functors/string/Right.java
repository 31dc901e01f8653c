package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * Extracts some number of characters from the right end of the source string
 * and returns the resulting substring.
 */
public class Right extends AbstractUnaryElementStringFunctor {
	
	static final long serialVersionUID = 2L;

	/** The character count. */
  	private int count = 0;
 
    public Right() {
    }
    
    public Right(Properties options) {
        setOptions(options);
    }
    
    /**
     * The structured constructor for this Functor.
     * 
     * @param operand   An Operand of TypeSTRING.
     * @param count     The number of characters from the end of the String to
     * 					return
     */
    public Right(TiqView operand,
    				int count) {
        super(operand);
     	setCount(count);
    }
    
    /**
     * 
     * @param operand   An Operand of TypeSTRING.
     * @param count     The number of characters from the end of the String to
     * 					return
     * @param options
     */
    public Right(TiqView operand,
    				int count, Properties options) {
        super(operand);
        setOptions(options);
     	setCount(count);
    }

    /**
     * {@inheritDoc}
     */
    public Right copy(TiqView operand){
        // Options set on this instance are not passed to the copy.
        return new Right(operand, count);
    }
    
    /**
     * Sets the count (number of characters to return).
     * @param i int.
     */
    public void setCount(int i){
        Object posParams[];
        if (i < 0){
            posParams = new Object[]{ "count",
                                      new Integer(i).toString() };
            throw new IllegalArgumentUchkException(this,"InvalidValue",posParams);
        } /* endif */
        count = i;
        // Clears the earlier consistency result so the new count is checked again.
        resetChecked();
    } // setCount //

    /**
     * Returns the count (number of characters to return).
     * @return int.
     */
    public int getCount(){
       	return count;
    } // getCount //

    /**
     * {@inheritDoc}
     */
    protected String calculateString(String s){
        int strLength = s.length();
        // Strings no longer than count come back whole. For "abcdef" and count 2 the result is
        // substring(4, 6), which is "ef".
        if (strLength > count){
            return s.substring(strLength-count,strLength);
        } else {
    		return s;
        } /* endif */
    } // calculateString //
    
    /**
     * {@inheritDoc}
     */
	protected void checkInfoConsistent(TimeScaling scaling) throws FunctorConsistencyChkException{
        super.checkInfoConsistent(scaling);        
        
        Object posParams[];
        // Repeats the setter check, because only setCount guards count.
        if (count < 0){
            posParams = new Object[]{ "count",
                                      new Integer(count).toString() };
            throw new FunctorConsistencyChkException(this,"InvalidValue",posParams);
        } /* endif */        
	}// validate//
    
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

} // Right //
