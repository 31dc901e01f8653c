package com.telsalio.timeiq;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** 
 * TiqUncheckedException is the base for TIQ runtime exceptions, and does all the 
 * work to get the messages.
 *
 */ 
public abstract class TiqUncheckedException extends RuntimeException implements Serializable {
	static final long serialVersionUID = 2L;

	private String className;
	private String sourceName;
	private String messageKey;
	private Object[] arguments;

	/**
	 * Loaded once for all subclasses. The per-instance messages field is transient.
	 */
	private static ResourceBundle sharedBundle;
	private transient ResourceBundle messages;

	public static boolean verbose;

    static {
        try {
            // If the bundle is missing, the whole JVM exits with status 1.
            sharedBundle = ResourceBundle.getBundle("com.telsalio.timeiq.UncheckedExceptionMessages");
        } catch(MissingResourceException e) {
            System.err.println("TiqCheckedException could not find CheckedExceptionMessages resource");
            e.printStackTrace();
            System.exit(1);
        }

    }

    private void readObject(ObjectInputStream in)
	     throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // messages is transient, so it is looked up again after deserialization.
        messages = get_messages();
    }

	/** Creates the exception from a source object (or its name), a message key
		and an array of values to fill into fields in the message.
	*/
	public TiqUncheckedException(Object source, String code, Object[] arguments) {
		// A String source is used as the name itself; otherwise the source's class name is used. A
		// null source throws NullPointerException.
		if(source instanceof java.lang.String) {
			sourceName = (String) source;
		} else
			sourceName = source.getClass().getName();
		initialize(code, arguments);
	}

	private void initialize(String key, Object[] arguments) {
		className = this.getClass().getName();
		// Example: BadValueUchkException with key "FloatingPoint" gives the message key
		// "BadValue_FloatingPoint".
		int bindex = className.lastIndexOf('.')+1;
		int lindex = className.indexOf("UchkException", bindex);
	
		if(lindex < 0)
			lindex = className.length();

		// key is the simple class name without "UchkException", "_" and the code
		messageKey = className.substring(bindex, lindex)+"_"+key;
		this.arguments = arguments;
		messages = get_messages();
	}


	/**
	 * Called during construction and deserialization, so an override runs before subclass fields
	 * are set.
	 */
	protected ResourceBundle get_messages(){
		return sharedBundle;
	}

	public String toString() {
		return className + ": " + getMessage();
	}

	public String getMessage() {
		// A missing key yields a fallback text naming messageKey instead of throwing.
		try {
			return MessageFormat.format(messages.getString(messageKey),arguments);
		} catch(MissingResourceException e) {
			return "missing resource for error message text key: " + messageKey;
		}
  		catch(java.lang.IndexOutOfBoundsException e) {
			return "missing argument for error message text key: " + messageKey;
		}
	}

	public String getLocalizedMessage() {
		return getMessage();
	}

	public Object[] getArguments() {
		// Returns the stored array itself.
		return arguments;
	}

}  // TiqUncheckedException
