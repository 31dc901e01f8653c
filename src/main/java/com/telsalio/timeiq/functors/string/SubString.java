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
 * This Functor extracts a substring from an input String. The start and end 
 * Functor parameters indicate the relative position of the first and last
 * characters, respectively, of the source string to include in the output
 * value.
 */
public class SubString extends AbstractUnaryElementStringFunctor {

	static final long serialVersionUID = 2L;

   	/**
   	 * Start is 1-based. Values of 0 and 1 both begin at the first character.
   	 */
   	private int start = 0;
   	/**
   	 * End is 1-based and inclusive, and it is clamped to the string length at calculation time.
   	 */
   	private int end    = 0;

    public SubString() {
    }

    public SubString(Properties options) {
        setOptions(options);
    }
    
    /**
     * The structured constructor for this Functor.
     * 
     * @param operand   An Operand will have String results
     * @param start     the starting position in the String to extract
     * @param end       The last position to include
     */
    public SubString(TiqView operand,
                        int start, int end){
        super(operand);
	 	setStart(start);
	 	setEnd(end);
    }
    
    /**
     * 
     * @param operand   An Operand will have String results
     * @param start     the starting position in the String to extract
     * @param end       The last position to include
     * @param options
     */
    public SubString(TiqView operand,
                        int start, int end, Properties options){
        super(operand);
        setOptions(options);
	 	setStart(start);
	 	setEnd(end);
    }    
    
    /**
     * {@inheritDoc}
     */
    public SubString copy(TiqView operand){
	 	// Options set on this instance are not passed to the copy.
	 	return new SubString(operand,start,end);
    } // copy //
    	
   	/**
   	 * Sets the start of the substring. (1 is first character)
   	 * @param   i       Position of first character to return.
   	 */
  	public void setStart(int i){
    	Object posParams[];
    	if ( i < 0 ){
    		posParams = new Object[]{ "start",
                                      new Integer(i).toString() };
    		throw new IllegalArgumentUchkException(this,"InvalidValue",posParams);
    	} /* endif */
    	start = i;
        // Clears the earlier consistency result so start is checked against end again.
        resetChecked();
  	} // setStart //

   	/**
   	 * Returns the start of the substring. (1 is first character)
   	 * @return  An integer.
   	 */
   	public int getStart(){
    	return start;
   	} // getStart //

  	/**
   	 * Sets the end of the substring.
   	 * @param   i       Position of last character to return.
   	 */
  	public void setEnd(int i){
    	Object posParams[];
     	if (i < 0){
    		posParams = new Object[]{ "end",
                                      new Integer(i).toString() };
    		throw new IllegalArgumentUchkException(this,"InvalidValue",posParams);
    	} /* endif */
    	end = i;
        // Clears the earlier consistency result so end is checked against start again.
        resetChecked();
   	} // setEnd //

   	/**
   	 * Returns the end of the substring.
   	 * @return   An integer.
   	 */
   	public int getEnd(){
    	return end;
   	} // getEnd //

	/**
	 * {@inheritDoc}
	 */
	protected String calculateString(String s){
		int len = s.length();
        int e = end;
        if (len < e) { e = len; }

    	// don't allow a negative start, but does succeed if the end
    	// is greater than the length //

        int s1 = start;
        if (s1 < 1){ s1=1; }
        if (s1 - 1 > e){ return ""; }
	  	// Converts to 0-based, end-exclusive form. For "abcdef" with start 2 and end 4 this is
	  	// substring(1, 4), which is "bcd". A start more than one past the string length gives
	  	// an empty string.
	  	return s.substring(s1-1,e);
	} // calculateString //
   
	/**
	 * {@inheritDoc}
	 */
	protected void checkInfoConsistent(TimeScaling scaling) throws FunctorConsistencyChkException{
        super.checkInfoConsistent(scaling);
		// Start can't be negative, End can't be smaller than Start
		// (Not checking against string length)
    	Object posParams[];
    	if (start < 0){
    		posParams = new Object[]{ "start",
                                      new Integer(start).toString() };
    		throw new FunctorConsistencyChkException(this,"InvalidValue",posParams);
    	} /* endif */
 
    	// Start 0 with end 0 passes and gives an empty string. Start 1 with end 0 is refused.
    	if (end < start){
    		posParams = new Object[]{ "end",
                                      new Integer(end).toString() };
    		throw new FunctorConsistencyChkException(this,"InvalidValue",posParams);
    	} /* endif */
	} //validate//
        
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
  
} // SubString //
