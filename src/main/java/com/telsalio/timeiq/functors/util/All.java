package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractAnyAllFunctor;

import java.util.List;
import java.util.Properties;

/**
 * All -- return true if all of the arguments evaluate to true.
 *
 * @see Any
 */
public class All extends AbstractAnyAllFunctor {
	/**
	 * Changing this value breaks deserialization of instances stored with the current value.
	 */
	static final long serialVersionUID = 2L;

   /**
    *   Default constructor to construct a basic, unattached <TT>All</TT>.  
    *   Views to have their values assigned later.
    */
   public All() {  }
   
   /**
    * Constructor; takes an array of Views.
    *
    * @param views The views to be passed into the new functor.
    */
   public All(TiqView views[]) {
	   super(views);
   }

   /**
    * Constructor; takes an array of Views.
    *
    * @param views The views to be passed into the new functor.
    * @param options the options for this functor.
    */
   public All(TiqView views[],Properties options) {
      super(views);
      setOptions(options);
   }

   /**
    * Constructor; takes a List of Views.
    *
    * @param views The TiqViews to be passed into the new functor.
    */
   public All(List views) {
      super(views);
   }

   /**
    * Constructor; takes a List of Views.
    *
    * @param views The TiqViews to be passed into the new functor.
    * @param options the options for this functor.
    */
   public All(List views, Properties options) {
      super(views);
      setOptions(options);
   }

   /** Create a copy of a functor of the same type replacing
    *  its arguments.    
    */
   public All copy(TiqView views[]) {
      // Options set on this functor are not passed to the copy.
      return new All(views);
   }

   /** Create a copy of a functor of the same type replacing
    *  its arguments.    
    */
   public All copy(List views) {
      // As with the array form, only the views are given to the copy, not the options.
      return new All(views);
   }

}
