/*
 * Turns integer status codes returned by database calls into this unchecked exception, with
 * message key "BadStatus" and arguments holding the readable text, the boxed code and the
 * attempted action. checkStatus accepts codes 0, 18 and 45 and throws for every other code.
 * checkStatusAndRecover accepts the same three codes, but first passes some failure codes to the
 * connection and, for codes 37 and 86, to the store access, before ending in the same throw.
 * getMsg supplies the text for both paths, and getStatus reads the code back from the arguments;
 * the static FameDbConnection.fallbackEnabled flag changes how codes 37 and 86 are routed.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.TiqUncheckedException;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.io.Serializable;

/**
 * Unchecked, so callers of checkStatus need not declare it; the status lives in the argument array
 * rather than a field, which is why getStatus depends on the layout built by the two check
 * methods.
 */
public class CfmStatusUchkException
    extends TiqUncheckedException
    implements Serializable
{
  /**
   * Java serialization compares this value when reading instances back, so changing it makes
   * instances serialized with the old value unreadable.
   */
  static final long serialVersionUID = 2;

  //package methods
  static void checkStatus(Object relatedObject, int status, String action){
    // Codes 0, 18 and 45 pass silently; per getMsg they mean success, truncated data or strings,
    // and an ignored duplicate, so truncation and duplicates are not raised as errors.
    switch (status){
      case 0:
      case 18:
      case 45:
        //success!
        break;
      default:
        // The layout [message, Integer status, action] must stay as is because getStatus casts
        // index 1 to Integer; status 13 with action "delete" gives ["The given object does not
        // exist", 13, "delete"].
        Object[] args = new Object[3];
        args[0] = getMsg(status);
        args[1] = new Integer(status);
        args[2] = action;

        throw new CfmStatusUchkException(
            relatedObject, "BadStatus", args
        );
    }
  }

  /**
   * Uses the same success codes as checkStatus, but reports some failures first to conn, which is
   * cast to CfmConnection without a check, or to access; anything not handled there ends in the
   * same BadStatus throw as checkStatus.
   */
  static void checkStatusAndRecover(Object relatedObject, int status,
      String action, Connection conn, FameDbStoreAccess access)
      throws ObjectAccessChkException, ConnectionLostChkException
  {
    switch (status){
      case 0:
      case 18:
      case 45:
        //success!
        return;

      // Codes 6, 59, 61, 75 and 95 (bad key, cannot connect, server terminated, channel closed,
      // server timeout, per getMsg) go to throwConnectionLost; there is no break, so if that call
      // returns, execution continues into the 37/86 branch.
      case 6:
      case 59:
      case 61:
      case 75:
      case 95:
        ((CfmConnection)conn).throwConnectionLost(status);
      // Codes 37 and 86 (file limit or disk space, unexpected system error) are reported through
      // access.raiseIoError when access is given; with fallbackEnabled false the BadStatus throw
      // follows directly, otherwise, or when access is null, throwConnectionLost is called first.
      case 37:
      case 86:
        if (access != null){
          access.raiseIoError(status);
          if (!FameDbConnection.fallbackEnabled)
            break;
        }
        ((CfmConnection)conn).throwConnectionLost(status);
        break;

      // Every other code, including ones getMsg does not know, skips recovery and goes straight to
      // the BadStatus throw below.
      default:
        break;
    }

    // Reached by break from the switch, and built exactly as in checkStatus so getStatus works on
    // exceptions from either method.
    Object[] args = new Object[3];
    args[0] = getMsg(status);
    args[1] = new Integer(status);
    args[2] = action;

    throw new CfmStatusUchkException(
        relatedObject, "BadStatus", args
    );
  }


  //constructor
  public CfmStatusUchkException(Object relatedObject, String key, Object[] args){
    // Key and arguments go unchanged to the base class; getStatus expects an Integer at index 1,
    // which both check methods supply.
    super(relatedObject, key, args);
  }

  //status value
  public int getStatus(){
    // Reads the status that checkStatus or checkStatusAndRecover stored at index 1 of the
    // arguments.
    return ((Integer)getArguments()[1]).intValue();
  }

  /**
   * Maps a status code to fixed text and never returns null, since every branch assigns msg; codes
   * without a case, such as 7, 11, 12 or 19, give "Unknown error: " plus the code, e.g. "Unknown
   * error: 7".
   */
  public static String getMsg(int status) {
    String msg = null;
    // Platform line separator used to break the longer texts of codes 94, 96 and 97; code 80
    // instead embeds literal "\n" and tabs to lay out a table.
    String nl = System.getProperty("line.separator");

    switch (status) {
      case 0:
        msg = "Success";
        break;
      case 1:
        msg = "HLI has already been initialized";
        break;
      case 2:
        msg = "HLI has not been initialized";
        break;
      case 3:
        msg = "HLI has already been finished and cannot be reinitialized in the same session";
        break;
      case 4:
        msg = "A bad file name was given";
        break;
      case 5:
        msg = "A bad or unauthorized file access mode was given or the given data base is not open for the requested access";
        break;
      case 6:
        msg = "A bad data base key was given";
        break;
      case 8:
        msg = "A bad starting year or period was given for a range";
        break;
      case 9:
        msg = "A bad ending year or period was given for a range";
        break;
      case 10:
        msg = "A bad number of observations was given for a range";
        break;
      case 13:
        msg = "The given object does not exist";
        break;
      case 14:
        msg = "A bad range was given";
        break;
      case 15:
        msg = "The target object already exists";
        break;
      case 16:
        msg = "A bad object type was given or the given object has the wrong type";
        break;
      case 17:
        msg = "A bad frequency was given or the given object has the wrong frequency";
        break;
      // Code 18 has an error-like text, yet both check methods accept it as success.
      case 18:
        msg = "The oldest data has been truncated or a string value has been truncated";
        break;
      case 20:
        msg = "The data base has not been posted or closed";
        break;
      case 21:
        msg = "The file is already in use";
        break;
      case 22:
        msg = "The file is not a FAME data base";
        break;
      case 23:
        msg = "Trying to read or update a file that does not exist";
        break;
      case 24:
        msg = "Trying to create a file that already exists";
        break;
      case 25:
        msg = "The name given is not a legal FAME name or is a FAME reserved word";
        break;
      case 26:
        msg = "A bad object class was given or the given object has the wrong class";
        break;
      case 27:
        msg = "A bad OBSERVED attribute was given";
        break;
      case 28:
        msg = "A bad BASIS attribute was given";
        break;
      case 29:
        msg = "The data object already exists";
        break;
      case 30:
        msg = "A bad month was given";
        break;
      case 31:
        msg = "A bad fiscal year label was given";
        break;
      case 32:
        msg = "A bad missing value type was given";
        break;
      case 33:
        msg = "A bad value index was given";
        break;
      case 34:
        msg = "Wildcarding has not been initialized for the data base or has since been invalidated";
        break;
      case 35:
        msg = "A bad number of characters was given";
        break;
      case 36:
        msg = "A bad growth factor was given";
        break;
      case 37:
        msg = "Maximum # of files already open or no disk space is available";
        break;
      case 38:
        msg = "Can't update or share an old data base";
        break;
      case 39:
        msg = "The data base must be posted";
        break;
      case 40:
        msg = "Can't write to a special data base";
        break;
      case 41:
        msg = "A bad flag was given";
        break;
      case 42:
        msg = "Can't perform operation on packed data base";
        break;
      case 43:
        msg = "The data base is not empty";
        break;
      case 44:
        msg = "A bad attribute name was given";
        break;
      // Code 45 is likewise accepted as success by both check methods.
      case 45:
        msg = "A duplicate was ignored";
        break;
      case 46:
        msg = "A bad year was given";
        break;
      case 47:
        msg = "bad period was given";
        break;
      case 48:
        msg = "bad day was given";
        break;
      case 49:
        msg = "A bad date was given";
        break;
      case 50:
        msg = "bad date selector was given";
        break;
      case 51:
        msg = "bad date relation value was given";
        break;
      case 52:
        msg = "A bad hour, minute or second was given";
        break;
      case 53:
        msg = "nauthorized CPU ID or hardware type";
        break;
      case 54:
        msg = "License expired";
        break;
      case 55:
        msg = "Unauthorized product";
        break;
      case 56:
        msg = "A bad # of units was given";
        break;
      case 57:
        msg = "This operation not allowed in current context";
        break;
      case 58:
        msg = "This object is locked by the FAME session";
        break;
      // This text also covers lost connections, and checkStatusAndRecover routes code 59 to
      // throwConnectionLost.
      case 59:
        msg =
            "Could not connect to specified host to open the data base.  " +
            "Possible reasons include: Bad host name.  Server not running on specified host.  " +
            "Wrong dbback installed for an FRDB service in master config file. " +
            "Also used for lost connection";
        break;
      case 60:
        msg = "FAME process has terminated";
        break;
      case 61:
        msg = "Data base server process on other machine terminated unexpectedly";
        break;
      case 62:
        msg = "Access to a remote data base has been temporarily suspended.  Try again later";
        break;
      case 63:
        msg = "Remote host does not support current intermachine protocol version";
        break;
      case 64:
        msg = "Remote host client limit exceeded";
        break;
      case 65:
        msg = "Bad user name or password in file spec for remote host, or client not authorized to use remote host";
        break;
      case 66:
        msg = "Could not start server process on remote host";
        break;
      case 67:
        msg = "Bad option";
        break;
      case 68:
        msg = "Bad value for this option";
        break;
      case 69:
        msg = "Operation not supported on this data base";
        break;
      case 70:
        msg = "Bad length was given";
        break;
      case 71:
        msg = "A NULL ptr was given";
        break;
      case 72:
        msg = "Invalid for read only hli";
        break;
      case 73:
        msg = "Data base contains new features unknown to this older HLI release.  Link with a newer version of the HLI";
        break;
      case 74:
        msg =
            "An invalid name was specified for a GLNAME or GLFORMULA.  " +
            "Check the %k prefix of the name and the dimension of the data base.  " +
            "For %1 names, the rest of the name must also be a valid name.  " +
            "Also used for invalid alias of a GLNAME or GLFORMULA";
        break;
      case 75:
        msg = "A fatal I/O error or termination of server has caused the channel to be closed";
        break;
      case 76:
        msg = "Call to cfmopre by a client that already has a dbkey for a KIND REMOTE channel to the mcadbs server";
        break;
      case 77:
        msg = "cfmopwk called when a work data base is already open";
        break;
      case 78:
        msg = "FRDB user license cannot be acquired";
        break;
      case 79:
        msg = "Not enough memory for requested operation";
        break;
      case 80:
        msg =
            "Attempt to use obsolete function on an FRDB data base undergoing async changes. " +
            "Use the new replacement function instead according to the following table:" + "\n" +
            "obsolete\t\tuse instead" + "\n" +
            "-----------\t-----------" + "\n" +
            "cfmgali\t\tcfmgtali" + "\n" +
            "cfmgaso\t\tcfmgtaso" + "\n" +
            "cfmgatt\t\tcfmgtatt" + "\n" +
            "cfmrstr\t\tcfmgtstr" + "\n" +
            "cfmrsts\t\tcfmgtsts" + "\n" +
            "cfmrdnl\t\tcfmgtnl";
        break;
      case 81:
        msg = "A bad phase value for posting";
        break;
      case 82:
        msg = "Db already in posted state";
        break;
      case 83:
        msg = "Db must be opened for either READ or UPDATE access";
        break;
      case 84:
        msg = "Phase1 Posting required for this database";
        break;
      case 85:
        msg = "Phase2 Posting required for this database";
        break;
      case 86:
        msg = "Unexpected error condition, check system error number";
        break;
      case 87:
        msg = "The license file does not support this version";
        break;
      case 88:
        msg = "System file table is full";
        break;
      case 89:
        msg = "Too many open files (for this process)";
        break;
      case 90:
        msg = "FRDB server soft client limit exceeded";
        break;
      case 91:
        msg = "FRDB server data base client limit exceeded";
        break;
      case 92:
        msg = "FRDB server system file table full";
        break;
      case 93:
        msg = "FRDB server process has too many open files";
        break;
      case 94:
        msg = "FRDB server could not open reserved file"
            + nl + "descriptor (for some unexpected reason)"
            + nl + "See server log file for more information";
        break;
      case 95:
        msg = "FRDB server did not respond within the time limit";
        break;
      case 96:
        msg = "You have a database open for read access and"
            +nl+ "now want to open the same database for write"
            +nl+ "access.  While you now have permission for"
            +nl+ "write access, you did not have it at the time"
            +nl+ "of the previous open.  In this situation you"
            +nl+ "must first close the channel on which you had"
            +nl+ "read access before you can get write access";
        break;
      case 97:
        msg = "The FAME or TIMEIQ environment variable must be set to"
            +nl+ "the location of TimeIQ license files before"
            +nl+ "starting a TimeIQ application";
        break;
      case 98:
        msg = "A license file was not found in the specified directory";
        break;
      case 99:
        msg = "Unable to acquire a license";
        break;
      case 100:
        msg = "This function is not valid for a remote database open for WRITE access";
        break;
      case 101:
        msg = "A bad connection key was given";
        break;
      case 102:
        msg = "Pending unit of work aborted";
        break;
      case 103:
        msg = "Specified data base key is not open on a connection";
        break;
      case 104:
        msg = "Remote server channel or usage of assertion expression requires connection to an MCADBS server";
        break;
      case 105:
        msg = "A bad assertion type was specified";
        break;
      case 106:
        msg = "A bad assertion was specified";
        break;
      case 107:
        msg = "A bad perspective was specified";
        break;
      case 108:
        msg = "A bad grouping was specified";
        break;
      case 109:
        msg = "A local open of a FRDB writable database is not allowed";
        break;
      case 110:
        msg = "The write server for the database is not running on this host";
        break;
      case 111:
        msg = "Database already open for WRITE access; DIRECT access not allowed";
        break;
      case 112:
        msg = "Database already open for DIRECT access; no other DIRECT or WRITE access allowed";
        break;
      case 113:
        msg = "The FRDB data base is already open in the specified mode and cannot be opened twice";
        break;
      case 114:
        msg = "Password specified without username";
        break;
      case 115:
        msg = "Lost FDPS server REMEVAL sent to";
        break;
      case 116:
        msg = "Lost FDPS server reserved for REMEVAL";
        break;
      // Codes jump from 116 to 511 and 513; every value in between falls to the default text.
      case 511:
        msg = "* HLI internal failure";
        break;
      case 513:
        msg = "Expression evaluation error from a FAME server";
        break;

      default:
        msg = "Unknown error: " + status;
        break;
    }
    return msg;
  }

}
