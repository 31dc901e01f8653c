package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * This Functor performs right trim on String.
 */
public class Rtrim extends AbstractUnaryElementStringFunctor {
    
	static final long serialVersionUID = 2L;

	/**
	 * Null means a single space, and is replaced in checkInfoConsistent.
	 */
	private String trimString;
    /**
     * Built only by checkInfoConsistent, and null after deserialization until it runs again.
     */
    private transient char[] trimChars;
    private transient int    trimLength;
    
    public Rtrim() {
    }

    public Rtrim(Properties options) {
        setOptions(options);
    }
    /**
     * The structured constructor for this Functor.
     * 
     * @param operand The input TiqView.
     * @param trimString The string to trim.
     */
    public Rtrim(TiqView operand, String trimString) {
        super(operand);
        // Assigned directly, so null is accepted here and defaulted later.
        this.trimString = trimString;
    }
    
    /**
     * The structured constructor for this Functor.
     * 
     * @param operand The input TiqView.
     * @param trimString The string to trim.
     */
    public Rtrim(TiqView operand, String trimString, Properties options) {
        super(operand);
        setOptions(options);
        this.trimString = trimString;
    }

    /**
     * {@inheritDoc}
     */
    public Rtrim copy(TiqView operand){
        // Options set on this instance are not passed to the copy.
        return new Rtrim(operand, trimString);
    }

    /**
     * Sets the trim string (if omitted, defaults to a single white space).
     * This String expression can have a variable number of elements and can
     * cope with a dynamically changing value for the string.
     * 
     * @param trimString String.
     */
    public void setTrimString(String trimString){
        this.trimString = trimString;
        resetChecked();
    } // setTrimString //

    /**
     * Returns the trim string (if omitted, defaults to a single white space).
     * This String expression can have a variable number of elements and can
     * cope with a dynamically changing value for the string.
     * 
     * @return String.
     */
    public String getTrimString(){
        return trimString;
    } // getTrimString //

    /**
     * {@inheritDoc}
     */
    protected String calculateString(String s){
      	// Scan from the last character toward the first, stopping at the first character not found
      	// in trimChars.
      	int index=s.length()-1;
      	boolean keep = true;
      	while (index >= 0 && keep) {
           	keep = false;
            for (int i=0; i < trimLength; i++) {
           		if (s.charAt(index) == trimChars[i]){
           			keep = true;
           			break;
               	} // if //
            } // for //
      		// The index is decremented after the test, so on a stop it sits one before the kept
      		// character. That is why the cut below uses index+2.
      		index--;
      	} // while //
        // every character was trimmed (or the string was empty)
        if (index < 0 && keep){
            return "";
        } // if //
       	// For "ab  " with trim " ", the scan stops at 'b' with index 0, giving substring(0, 2),
       	// which is "ab".
       	return s.substring(0,index+2);
    } // calculateString //
  
    /**
     * {@inheritDoc}
     */
	protected void checkInfoConsistent(TimeScaling scaling) throws FunctorConsistencyChkException  {
        super.checkInfoConsistent(scaling);        
        
        // Defaulting here rather than in the constructors is what lets a null trimString reach
        // this point.
        if (trimString == null){
            // defaults to whitespace
            this.trimString = new String(" ");
        } /* endif */
        // Copied into a char array once, so calculateString does not call charAt on trimString for
        // every element.
        trimLength = trimString.length();
        trimChars = new char[trimLength];
        trimString.getChars(0,trimLength,trimChars,0);
         
        Object[] oArr = null;
        // An empty trimString gives nothing to match, so it is refused.
        if (trimLength < 1) { 
            oArr = new Object[] {"Trimlength", new Integer(trimLength).toString()};
            throw new FunctorConsistencyChkException(this, "InvalidValue", oArr);
        } /* endif */
	} //validate//
    
	protected TiqType getResultTiqType(TiqType s){
		return TiqType.STRING;
	} //getResultTiqType//

	protected TiqClass getResultTiqClass(TiqClass c){
		if(c == TiqClass.REGULAR_SERIES)return TiqClass.REGULAR_SERIES;
		else if(c == TiqClass.SCALAR)return TiqClass.SCALAR;
		return TiqClass.UNDEFINED;
	} //getResultTiqClass//

} // Rtrim //
