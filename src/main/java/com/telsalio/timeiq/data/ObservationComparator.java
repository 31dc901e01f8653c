package com.telsalio.timeiq.data;

import java.util.Comparator;

/**
 * A comparator to compare Observation objects by their value and then by
 * their index. Used by Observation. 
 */
class ObservationComparator implements Comparator 
{
	Comparator vc;

	ObservationComparator(final Comparator c) {
		this.vc = c;
	}	
	
	public int compare(Object obj1, Object obj2) {		
		Observation o1 = (Observation) obj1;
		Observation o2 = (Observation) obj2;
		
		int cv = vc.compare(o1.getTiqValue(), o2.getTiqValue());
		// Ties are broken by ascending index in all four orders. Comparisons are used instead of
		// subtraction, so indexes far apart cannot overflow.
		return (cv != 0) 
			? cv 
			: (Observation.peekIndex(o1) > Observation.peekIndex(o2)) 
				? 1 : ((Observation.peekIndex(o1) == Observation.peekIndex(o2)) ? 0 : -1);
	}
	
} // class ObservationComparator
