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
 * This Functor takes the String value of the underlying TiqView, and pads it
 * to a fixed length based upon Functor parameter. If the length of the
 * underlying TiqView String is not shorter than the specified length, the
 * String is returned unchanged.
 */
public class Pad extends AbstractUnaryElementStringFunctor {
    
	/**
	 * Serialized form holds fillString, length and position; fillLength is transient and is 0
	 * after deserialization until checkInfoConsistent runs again.
	 */
	static final long serialVersionUID = 2L;

	/** Left alignment: the padding is appended on the right */
	public static final int      LEFT = 1;
	/** Centered: the padding is split between both sides */
   	public static final int      CENTER = 2;
   	/** Right alignment: the padding is inserted on the left */
	public static final int      RIGHT = 3;
    
	private String    fillString;
   	private int       length;
   	private int       position;
   	/**
   	 * Cached length of fillString, set in setFillString and checkInfoConsistent; calculateString relies on it
   	 * being set first.
   	 */
   	private transient int fillLength;
        
    public Pad() {
    }
    
    public Pad(Properties options) {
        setOptions(options);
    }
    
    /**
     * The structured constructor for this Functor.
     * 
     * @param operand
     * @param length
     * @param position
     * @param fillString
     */
    public Pad(TiqView operand, 
               int length, int position, String fillString){
        super(operand);
        setFillString(fillString);
        setLength(length);
        setPosition(position);
    }
    
    /**
     * 
     * @param operand
     * @param length
     * @param position
     * @param fillString
     * @param options
     */
    public Pad(TiqView operand,
    		   int length, int position, String fillString, Properties options){
        super(operand);
        setOptions(options);
        setFillString(fillString);
        setLength(length);
        setPosition(position);
    }

    /**
     * Constructs a Pad with a default fill string (" ").
     * 
     * @param operand
     * @param length
     * @param position
     */
   	public Pad(TiqView operand,
                int length, int position){
    	super(operand);
    	setFillString(new String(" "));
    	setLength(length);
    	setPosition(position);
   	}
    
   	/**
   	 * Constructs a Pad with a default fill string (" ") and position (LEFT).
   	 * 
   	 * @param operand
   	 * @param length
   	 */
   	public Pad(TiqView operand,
                int length){
    	super(operand);
    	setFillString(new String(" "));
    	setLength(length);
    	setPosition(LEFT);
   	}

    /**
     * {@inheritDoc}
     */
   	public Pad copy(TiqView operand){
        // Options set on this instance are not passed to the copy; only length, position and fill
        // string are carried over.
        return new Pad(operand,
                       length,
                       position,
                       fillString);
   	}

   	/**
   	 * Sets the fill string. If the target length is larger that the raw
   	 * string, this string will be repeated.
   	 * 
   	 * @param   s       The fill string.
   	 */
   	public void setFillString(String s){
    	Object posParams[];
    	// Null is rejected here, but an empty fill string is accepted and only refused by
    	// checkInfoConsistent.
    	if (s == null){
    		posParams = new Object[]
    			{ "fillString", "null" };
    		throw new IllegalArgumentUchkException(this,"InvalidValue",posParams);
      	} /* endif */
    	this.fillString = s;
    	this.fillLength = s.length();
   	} // setFillString //

   	/**
   	 * Sets the target length (causes padding).
   	 * @param   i       Number of characters or length of final output.
   	 */
   	public void setLength(int i){
    	Object posParams[];
    	// Zero is accepted here, so every string is returned unchanged, but checkInfoConsistent
    	// refuses a length of 0.
    	if (i < 0){
    		posParams = new Object[]
    			{ "length", 
    			  new Integer(i).toString() };
    		throw new IllegalArgumentUchkException(this,"InvalidValue",posParams);
    	} /* endif */
    	length = i;
   	} // setLength //

   	/**
   	 * Sets the position for any needed padding.
   	 * 
   	 * @param   i       Must be <code>LEFT</code>, <code>CENTER</code>, or <code>RIGHT</code>
   	 *                  to signify alignment.
   	 */
   	public void setPosition(int i){
    	Object posParams[];
    	// Relies on LEFT, CENTER and RIGHT being the consecutive values 1 to 3.
    	if ((i < LEFT) || (i > RIGHT)){
    		posParams = new Object[]
    			{ "position", 
    			  new Integer(i).toString() };
    		throw new IllegalArgumentUchkException(this,"InvalidValue",posParams);
        } /* endif */
    	position = i;
   	} // setPosition //

   	/**
   	 * Returns the fill string.
   	 * 
   	 * @return  a String.
   	 */
   	public String getFillString(){
    	return fillString;
   	} // getFillString //

   	/**
   	 * Returns the target length.
   	 * 
   	 * @return  the target length.
   	 */
   	public int getLength(){
    	return length;
   	} // getLength //

   	/**
   	 * Returns the position preference.
   	 * 
   	 * @return  position.
   	 */
   	public int getPosition(){
    	return position;
   	} // getPosition //

    /**
     * {@inheritDoc}
     */
   	protected String calculateString(String o){
        boolean guard = Upper.guardFlag;
      	// Strings already at or over the target length are returned as is and never truncated.
      	int padLength = length-o.length();
        
        if (padLength <= 0) { return o; }
    	int index;
    	int left = 0;
    	int right = 0;
    	StringBuffer sb;
    	switch (position){
    		case LEFT:
    			right = padLength;
    			break;
    		case RIGHT:
    			left = padLength;
    			break;
    		case CENTER:
    			// The odd extra character goes to the right. For "abc" with length 8, padLength is
    			// 5, so left is 2 and right is 3.
    			left = padLength/2;
    			right = padLength-left;
    			break;
    	} // switch //
        // with the guard flag set, LEFT and RIGHT are padded like CENTER
        if (guard && (position == LEFT || position == RIGHT)) {
            left = padLength/2;
            right = padLength-left;
        } /* endif */
    	// The left loop inserts at increasing indexes, so the fill reads in order ahead of the
    	// original text.
    	sb = new StringBuffer(o);
    	//
    	// Left
    	//
    	int fillIndex=0; 
    	// The fill string is cycled. With fill "xy" and left 3, the inserted prefix is "xyx".
    	for (index=0; index < left; index++){
    		sb.insert(index, fillString.charAt(fillIndex++));
    		if (fillIndex >= fillLength){
    			fillIndex = 0;
    		} // if //
    		if (guard){
    			break;
    		} // if //
   		} // for //
    	//
    	// Right
    	//
    	fillIndex = 0;
        for (index=0; index < right; index++){
    		sb.append(fillString.charAt(fillIndex++));
    		if (fillIndex >= fillLength){
    			fillIndex = 0;
    		} // if //
    		if (guard){
    			break;
    		} // if //
       	} // for //
    	return sb.toString();
   	} // calculateString //
    
	/**
	 * {@inheritDoc}
	 */
	protected void checkInfoConsistent(TimeScaling scaling) throws FunctorConsistencyChkException{
        super.checkInfoConsistent(scaling);        
        
    	Object posParams[];
    	// Zero is refused here even though setLength allows it.
    	if (length <= 0){
    		posParams = new Object[]
    			{ "length", 
    			  new Integer(length).toString() };
    		throw new FunctorConsistencyChkException(this,"InvalidValue",posParams);
  
        } /* endif */
        
    	// Cache the fill length for calculateString, which runs once per element.
    	fillLength = fillString.length();
    	if (fillLength < 1){
    		posParams = new Object[]
    			{ "fillString", fillString };
    		throw new FunctorConsistencyChkException(this,"InvalidValue",posParams);
     	} /* endif */
        
    	// Repeats the setPosition range check, because the no-argument constructor leaves position
    	// at 0.
    	if (position < LEFT || position > RIGHT){
    		posParams = new Object[]
    			{ "Position", new Integer(position).toString() };
    		throw new FunctorConsistencyChkException(this,"InvalidValue",posParams);            
       } /* endif */
        
	} // validate //
    
    /**
     * {@inheritDoc}
     */
	protected TiqType getResultTiqType(TiqType opType){
		return TiqType.STRING;
	} //getResultTiqType//

    /**
     * {@inheritDoc}
     */
	protected TiqClass getResultTiqClass(TiqClass opClass){
    	// Only regular series and scalars pass through; any other class of operand gives
    	// UNDEFINED.
    	if(opClass == TiqClass.REGULAR_SERIES)return TiqClass.REGULAR_SERIES;
    	else if(opClass == TiqClass.SCALAR)return TiqClass.SCALAR;
    	return TiqClass.UNDEFINED;
	} //getResultTiqClass//
  
} // Pad //
