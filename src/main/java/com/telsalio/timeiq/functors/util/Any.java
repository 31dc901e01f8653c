package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractAnyAllFunctor;

import java.util.List;
import java.util.Properties;

/**
 * Any -- return true if any of the arguments evaluate to true.
 *
 * @see All
 */
public class Any extends AbstractAnyAllFunctor {
	/**
	 * Changing this value breaks deserialization of instances stored with the current value.
	 */
	static final long serialVersionUID = 2L;

   /**
    *   Default constructor to construct a basic, unattached <TT>Any</TT>.  
    *   Views to have their values assigned later.
    */
   public Any() {  }

   /**
    * Constructor; takes an array of Views.
    *
    * @param views The views to be passed into the new functor.
    */
   public Any(TiqView views[]) {
	   super(views);
   }

   /**
    * Constructor; takes an array of Views.
    *
    * @param views The views to be passed into the new functor.
    * @param options the options for this functor.
    */
   public Any(TiqView views[],Properties options) {
      super(views);
      setOptions(options);
   }
   
   /**
    * Constructor; takes a List of Views.
    *
    * @param views The TiqViews to be passed into the new functor.
    */
   public Any(List views) {
      super(views);
   }

   /**
    * Constructor; takes a List of Views.
    *
    * @param views The TiqViews to be passed into the new functor.
    * @param options the options for this functor.
    */
   public Any(List views, Properties options) {
      super(views);
      setOptions(options);
   }

   /** Create a copy of a functor of the same type replacing
    *  its arguments.    
    */
   public Any copy(TiqView views[]) {
      // Options set on this functor are not passed to the copy.
      return new Any(views);
   }
   
   /** Create a copy of a functor of the same type replacing
    *  its arguments.    
    */
   public Any copy(List views) {
      // As with the array form, only the views are given to the copy, not the options.
      return new Any(views);
   }

}
