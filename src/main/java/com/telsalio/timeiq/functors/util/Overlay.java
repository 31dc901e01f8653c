package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiElementFunctor;

import java.util.List;
import java.util.Properties;

/** 
 * <code>Overlay</code> overlays Tiq views element by element, taking
 * the value of the first argument.  Missing values are ignored by
 * default.
 *
 * <h5>Overlay: Class And Types</h5>
 *
 * The input type is the promoted type of all arguments, and the
 * result has the input type.
 */
public class Overlay 
    extends AbstractMultiElementFunctor {
    static final long serialVersionUID = 2L;

    /************************************** Construction *****************************************/
    
    /** Construct an <code>Overlay</code>.
     *
     * This constructor has the same effect as the constructor with one
     * argument, passing it a <code>null</code> object. */
    public Overlay() {
	ignoreMissing = true; // this is the default operation mode for this functor
    }

    /** Construct a <code>Overlay</code> and define the functor
        options.
     *
     * This constructor has the same effect as the default
     * constructor followed by a setOptions call on the object. 
     * @param options	Functor options. */
    public Overlay(Properties options) {
	// This is set before setOptions so that the options are applied after the default.
	ignoreMissing = true; 		
	setOptions(options);
    }

    /** Constructor taking the tiq views to be overlaid.
     * @param tiqViews the tiq views to be overlaid. */
    public Overlay(TiqView[] tiqViews) {
	super(tiqViews);
	// Missing values are ignored unless options say otherwise.
	ignoreMissing = true; 		
    }

    public Overlay(List l) {
	super(l);
	ignoreMissing = true;
    }

    /************************************** Construction (cont) *****************************************/

    public Overlay(TiqView[] tiqViews, Properties options) {
	super(tiqViews);
	ignoreMissing = true; 
	setOptions(options);
    }

    public Overlay(List l, Properties options) {
	super(l);
	ignoreMissing = true; 
	setOptions(options);
    }

    /** package scope to allow the functor to be constructed using a reference
        object.*/
    Overlay(TiqView[] tiqViews, Overlay refObj) {
	super(tiqViews);
    	// A copy keeps the missing treatment of the reference object instead of the default.
    	ignoreMissing = refObj.ignoreMissing;
    }

    Overlay(List l, Overlay refObj) {
	super(l);
    	ignoreMissing = refObj.ignoreMissing;
    }
    
    /** Copy this Overlay with new inputs, keeping its missing treatment. */
    public Overlay copy(TiqView[] inputs){
	// Only ignoreMissing is carried over to the copy; other options are not.
	return new Overlay(inputs, this);
    }

    public Overlay copy(List l){
	return new Overlay(l, this);
    }

    /** Calculate the result. Return the first element.
        @param objects List of objects to be overlaid.
        @param status The status used for all inputs.
        @return The first element */
    protected String calculate(String[] objects, int status) {
	// Element 0 is the value of the first argument; the other arguments do not affect the result
	// here.
	return(objects[0]);
    }
        
    /** Calculate the result. Return the first element.
        @param objects List of objects to be overlaid.
        @param status The status used for all inputs.
        @return The first element */
    protected float calculate(float[] objects, int status) {
        return(objects[0]);
    }

    /** Calculate the result. Return the first element.
        @param objects List of objects to be overlaid.
        @param status The status used for all inputs.
        @return The first element */
    protected double calculate(double[] objects, int status) {
        return(objects[0]);
    }
        
    /** Calculate the result. Return the first element.
        @param objects List of objects to be overlaid.
        @return The first element */
    protected int calculate(int[] objects, int status) {
        return(objects[0]);
   }
    
    /** Calculate the result. Return the first element.
        @param objects List of objects to be overlaid.
        @param status The status used for all inputs.
        @return The first element */
    protected long calculate(long[] objects, int status) {
        return(objects[0]);
    }

    /** Calculate the result. Return the first element.
        @param objects List of objects to be overlaid.
        @param status The status used for all inputs.
        @return The first element */
    protected boolean calculate(boolean[] objects, int status) {
        return(objects[0]);
    }

    /** Get the type of the input series.
	*
        @param tiqTypes	Tiq types of the inputs.
	*
        @return The promoted type of the inputs.
    */
    protected TiqType getInputTiqType(TiqType[] tiqTypes) {
	// All inputs are promoted to one common type.
	return promoteType(tiqTypes);
    }

    /** Get the format of the output series.
	*
        @param tiqTypes	Tiq type of the input.
	*
        @return Type of the input series.
    */
    protected TiqType getResultTiqType(TiqType tiqTypes) {
	// The result keeps the promoted input type unchanged.
	return tiqTypes;
    }

}
