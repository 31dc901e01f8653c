/*
 * Collects SAX parse problems for a messenger. Both error and fatalError count each error and keep
 * the first one; a severe message is sent only for the first ten errors. Warnings are sent only
 * while no error has been counted. After parsing, callers read getErrorCount and getFirstError to
 * decide whether the input was acceptable.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.messages.MessageLevel;
import com.telsalio.timeiq.messages.Messenger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/** 
 * ParseErrorLogger is used to report errors and warnings encountered
 * when parsing XML
 */
class ParseErrorLogger implements ErrorHandler
{
  private Class logClass;

  /** Number of errors */
  int errorCount;
  /** SAXParseException object encountering the first error */
  SAXParseException firstError;

   ParseErrorLogger()
  {
    super();
    logClass = getClass();
  }

  public void error(SAXParseException exception)
  {
      // Errors after the tenth are still counted but not sent. With 12 errors, for example, 10
      // messages go out and errorCount ends at 12.
      if(errorCount < 10) {
          String errorMsg = "Error: " + exception.getPublicId() +
              " line=" + exception.getLineNumber() + ": " +
              exception.getMessage();
          FameConnectionPoolFactory.getMessenger().send(logClass, 
                  Messenger.OPS_TYPE, Messenger.SEVERE_LEVEL, errorMsg);   
      }
    errorCount++;
    if (firstError == null)
      firstError = exception;
  }

  public void fatalError(SAXParseException exception)
  {
    error(exception);
  }

  public void warning(SAXParseException exception)
  {
    // Once any error has been counted, later warnings are dropped: they are neither sent nor
    // counted.
    if (errorCount == 0) { 
        String warningMsg = "Warning: " + exception.getPublicId() +
            " line=" + exception.getLineNumber() + ": " +
            exception.getMessage();
        FameConnectionPoolFactory.getMessenger().send(logClass, 
                Messenger.OPS_TYPE, Messenger.WARNING_LEVEL, warningMsg);   
    }
  }

  private void logEvent(MessageLevel level,SAXParseException exception) {
  }

  /** Obtain the number of parsing errors */
  public int getErrorCount()
  {
    return errorCount;
  }
  /** Obtain the first error encountered */
  public SAXParseException getFirstError()
  {
    return firstError;
  }

};
