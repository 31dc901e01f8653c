/*
 * Sets a named property on a functor through reflection, trying up to three argument forms until a
 * public setter matches. The first try passes the TiqView itself: scalars, series, functors and
 * linked formulas are typed as TiqView, and any other view is typed as its own class. If no such
 * setter exists, the second try unwraps the view's plain value, applies numeric conversions for a
 * few setter names and retries. If that also finds no setter, a string of the form Class.NAME is
 * turned into a constant of the named class and passed to a setter taking that class. Failures
 * return false, and messages are printed only when diagnose is set.
 */
package com.telsalio.timeiq.formulas;

import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.Series;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functors.date.Shift;
import com.telsalio.timeiq.functorsupport.Functor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>Helper that attempts setting of a property on a functor instance
 * using the corresponding setter method defined by the functor class,
 * coercing the argument value where needed.</p>
 */

final class FunctorSetterInvoker {
	
	static Class tiqViewClass = null;
	
	private boolean diagnose = false;
	/**
	 * Packages searched when the third try resolves the class part of a dotted string value.
	 */
	private ClassFinder classFinder = new ClassFinder(
		new String[] { "com.telsalio.timeiq", "com.telsalio.timeiq.dates", "com.telsalio.timeiq.functors.stats", "com.telsalio.timeiq.functors.util" }
	);
		
	/**
	 * Sets option to display diagnostics (false by default).
	 */
	public void setDiagnose(boolean opt) { diagnose = opt; }
		
	/**
	 * Attempts invocation of method corresponding to a property setter.
	 *
	 * @param functor the functor on which to invoke the setter method
	 * @param setterMethodName the name of the setter method
	 * @param option the argument for the method invocation
	 * @return true on success
	 */
	 	
	public boolean invokeSetterMethod(Functor functor, String setterMethodName, TiqView option) {
		
		if (diagnose) {
			System.out.println("Tiq View for setter: "+option);
		}
		
		// One-element arrays reused by each try as the parameter types for getMethod and the
		// arguments for invoke.
		Object[] optionValue = new Object[1];
		Class[] optionClass = new Class[1];

		// Scalars, series, functors and linked formulas are passed to a
		// setter declared with a TiqView parameter.
		
		Class methodClass = null;
		
		if (
			(option instanceof Scalar) 		||
			(option instanceof Series)		||
			(option instanceof Functor)		||
			(option instanceof LinkedFormula)
		) {
			methodClass = tiqViewClass != null ? tiqViewClass :
				(tiqViewClass = classForName("com.telsalio.timeiq.TiqView"));
				
		} else {
			methodClass = option.getClass();
		}
		
		// Arguments for getMethod and invoke.
    	
		optionValue[0] = option;
		// getMethod matches parameter types exactly, so wrapper classes are mapped to primitives
		// to find setters declared with int, boolean, float or double.
		optionClass[0] = toPrimitiveClass(methodClass);
		
		try {
			Method method = functor.getClass().getMethod(setterMethodName, optionClass);
			method.invoke(functor, optionValue);
			if (diagnose) {
				System.out.println("invoke successful");
			}
			return true;
				
		} catch (NoSuchMethodException nme) {
			
			Object value;
			try {
				// The second try works on the plain value taken from a copy of the view; any
				// exception while unwrapping ends the call with false.
				value = option.getTiqObjectCopy().getTiqValue().getValue();
				
				if (diagnose) {
					System.out.println("NoSuchMethodException for first try");			
					System.out.println("Try again with value in TiqView: "+value);
				}
			} catch (Exception ex) {
				if (diagnose) {
					System.out.println("retry exception: "+ex);
				}
				return false;
			}
				
			// Float and double values are converted to int for setSpan,
			// and for setOffset on a Shift.

			Class valueClass = toPrimitiveClass(value.getClass());

			// Because && binds tighter than ||, the conversion applies to setSpan on any functor
			// but to setOffset only on a Shift. The cast truncates toward zero, so 2.7f becomes 2
			// and -2.7f becomes -2.
			if (valueClass == float.class) {
				if (diagnose) System.out.println("possible setSpan mod");
				if (setterMethodName.equals("setSpan") 			||
					setterMethodName.equals("setOffset") && 
					(functor instanceof Shift))
				{
					if (diagnose) {
						System.out.println("change FLOAT to int for setSpan or setOffset");
					}
					float fvalue = ((Float) value).floatValue();
					value = new Integer((int) fvalue);
					valueClass = int.class;
				}
			}

			if (valueClass == double.class) {
				if (diagnose) System.out.println("possible setSpan mod");
				if (setterMethodName.equals("setSpan") 			||
					setterMethodName.equals("setOffset") && 
					(functor instanceof Shift))
				{
					if (diagnose) {
						System.out.println("change DOUBLE to int for setSpan or setOffset");
					}
					double dvalue = ((Double) value).doubleValue();
					value = new Integer((int) dvalue);
					valueClass = int.class;
				}
			}
				
			try {
				// An Integer value, including one just converted from float or double, is widened
				// for setSliceIndex, so 3 becomes Long 3 with long.class. toPrimitiveClass does
				// not map Long, so long.class is set directly here.
				if (setterMethodName.equals("setSliceIndex") && (value instanceof Integer)) {
					if (diagnose) {
						System.out.println("coerce int to long for setSliceIndex");
					}
					long lvalue = ((Integer) value).longValue();
					value = new Long(lvalue);
					valueClass = long.class;
				}
					
				optionValue[0] = value;
				optionClass[0] = valueClass;
				Method altMethod = functor.getClass().getMethod(setterMethodName, optionClass);
				altMethod.invoke(functor, optionValue);
				if (diagnose) {
					System.out.println("invoke successful");
				}
				return true;
			} catch (NoSuchMethodException nme2) {
				if (diagnose) {
					System.out.println("Second try also gave NoSuchMethodException");			
				}
				
				String className = null;
				String mappingValue = null;
					
				Object argObject = null;
				// The string is split at its first dot, so "Alignment.NEAR" gives class name
				// "Alignment" and constant name "NEAR". A string with no dot ends the call with
				// false.
				if (value instanceof String) {
					String strValue = (String) value;
						
					int dotIndex = strValue.indexOf(".");
					if (dotIndex < 0) {
						return false;
					}
					className = strValue.substring(0, dotIndex);
					mappingValue = strValue.substring(dotIndex+1);
					if (diagnose) {
						System.out.println("class name: "+className);
						System.out.println("value name: "+mappingValue);
					}
				}
					
				try {
					Class enumClass = classFinder.find(className);
					if (diagnose) {
						System.out.println("enumClass: "+enumClass);
					}

					// RegularCalendar constants are read from a public static field with the given
					// name. Every other class is resolved through its static fromString(String)
					// with the constant name in lower case, so "NEAR" is passed as "near".
					if (className.equals("RegularCalendar")) {
						Field calField = enumClass.getField(mappingValue);
						argObject = calField.get(null);
					} else {
						Method fromStringMethod = enumClass.getMethod("fromString", "".getClass());
						argObject = fromStringMethod.invoke(enumClass, mappingValue.toLowerCase());

						if (diagnose) {
							System.out.println("candidate enum value: "+argObject);
						}
					}
						
					// The setter is looked up with the resolved class as its exact parameter type.
					Method enumMethod = functor.getClass().getMethod(setterMethodName, enumClass);
					enumMethod.invoke(functor, argObject);
					if (diagnose) {
						System.out.println("invoke successful");
					}
					return true;
						
				} catch (java.lang.reflect.InvocationTargetException eex) {
					if (diagnose) {
						System.out.println(eex.getTargetException());
					}
					return false;
		
				} catch (Exception eex) {
					if (diagnose) {
						System.out.println("exception: "+eex);
					}
					return false;
				}
					
			} catch (java.lang.reflect.InvocationTargetException ex) {
				if (diagnose) {
					System.out.println(nme);
				}
				return false;
			} catch (IllegalAccessException ex) {
				if (diagnose) {
					System.out.println(nme);
				}
				return false;
			}
		} catch (java.lang.reflect.InvocationTargetException ex) {
			if (diagnose) {
				System.out.println(ex);
			}
		} catch (IllegalAccessException ex) {
			if (diagnose) {
				System.out.println(ex);
			}
		} catch (Exception ex) {
			if (diagnose) {
				System.out.println("Other exception in FunctorMethodInvoker");
				System.out.println(ex);
			}
		}
		return false;
	}

	/**
	 * Maps the Integer, Boolean, Float and Double wrapper classes to their primitive classes;
	 * every other class, Long included, is returned unchanged.
	 */
	private Class toPrimitiveClass(Class clazz) {
		if (diagnose) {
			System.out.println("Fiddle with Class: "+clazz);
		}
		Class returnClass = null;
		Class integerClass = new Integer(0).getClass();
		Class booleanClass = new Boolean(true).getClass();
		Class floatClass = new Float((float) 1.0).getClass();
		Class doubleClass = new Double(1.0).getClass();
		
		if (clazz == integerClass) {
			returnClass = int.class;
		} else if (clazz == booleanClass) {
			returnClass = boolean.class;
		} else if (clazz == floatClass) {
			returnClass = float.class;
		} else if (clazz == doubleClass) {
			returnClass = double.class;
		} else {
			returnClass = clazz;
		}
		if (diagnose) {
			System.out.println("fiddled: "+returnClass);
		}
		return returnClass;
	}
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
