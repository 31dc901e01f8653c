/*
 * Declares the operations a data store implementation provides against one open database. These
 * cover object lookup and wildcard matching; reading and writing the database's description,
 * documentation, dimension and dates; and setting per-object attributes. They also cover creating,
 * deleting and renaming objects, writing series over a start-to-end index range or single values
 * by type, writing namelists, exposing read and write channels, and closing. Almost every method
 * declares ObjectAccessChkException and ConnectionFailedChkException; storeUserAttrInfo,
 * checkNamelistWriteable and the two channel getters declare no checked exceptions.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;

import java.util.Enumeration;

public interface FameDbDataStoreImpl {
  FameDbObjectInfo getObjectInfo(String objectName, boolean errorIfAbsent)
    throws ObjectAccessChkException, ConnectionFailedChkException;
  
  Enumeration matchWildCard
  (
      String objSpec, 
      ScreeningCriteria screen, 
      int oflags, 
      String since, 
      boolean allowAliases)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  /**
   * Database description and documentation are read back as raw bytes, while setDbDescription and
   * setDbDocumentation take Strings; the per-object setDescription and setDocumentation take
   * bytes.
   */
  byte[] getDbDescription()
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  byte[] getDbDocumentation()
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  int getDbDimension(String loc)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  long getDbCreationDate()
  throws ObjectAccessChkException, ConnectionFailedChkException;  
  
  long getDbModificationDate()
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  boolean exists(String objectName)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  /**
   * Declares no checked exceptions, unlike the setters around it, so any failure it signals by
   * exception must be unchecked.
   */
  void storeUserAttrInfo(String attName, AttributeType atype, byte altConfig);

  void setDbDescription(String dataStr)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void setDbDocumentation(String encodedStr)
  throws ObjectAccessChkException, ConnectionFailedChkException;

  void setDescription(String objectName, byte[] value)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void setDocumentation(String objectName, byte[] value)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void setObserved(String objectName, TiqObserved obs)
  throws ObjectAccessChkException, ConnectionFailedChkException;

  void setBasis(String objectName, RegularCalendar basis)
  throws ObjectAccessChkException, ConnectionFailedChkException;

  void setAssociate(String objectName, byte[] cur)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void setAliases(String objectName, String aliases, boolean invalReset)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  /**
   * Boolean values travel as bytes here, in writeBooleans and in writeBoolean, rather than as Java
   * booleans.
   */
  void setBooAttr(String objectName, String attribute, byte value)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void setDateAttr(String name, String attribute, RegularCalendar cal, int value)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void setStrAttr(
      String objectName, String attrName, boolean frData, byte[] data)
    throws ObjectAccessChkException, ConnectionFailedChkException;

  void setFloatAttr(String objectName, String attrName, float value)
  throws ObjectAccessChkException, ConnectionFailedChkException;

  void setDoubleAttr(String objectName, String attrName, double value)
  throws ObjectAccessChkException, ConnectionFailedChkException;

  void newObject(String objectName, TiqClass objClass, TiqType objType,
      RegularCalendar freq, RegularCalendar start, RegularCalendar end,
      TiqObserved observed, int overwrite, int memo, float modMethod, boolean lite)
  throws ObjectAccessChkException, ConnectionFailedChkException;

  void createGlobalName(String fori, int arr)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void delete(String objectName)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void rename(String objectName, String newName)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  /**
   * Series writes take a calendar plus long start and end indexes, the same index type
   * FameDbConnection.validateIndex checks. writeStrings pairs vals with a parallel missVals byte
   * array, whereas writeString takes a single missingValueCode.
   */
  void writeStrings
  (
      String objectName,
      String[] vals,
      byte[] missVals,
      RegularCalendar freq,
      long start,
      long end,
      String stringName,
      String afterLabel
   )
  throws ObjectAccessChkException, ConnectionFailedChkException;

   /**
    * Takes a second calendar, destClss, besides freq; the single-value writeDate takes only clss.
    */
   void writeDates
   (
       String objectName,
       int[] vals,
       RegularCalendar freq,
       RegularCalendar destClss,
       long start,
       long end
    )
   throws ObjectAccessChkException, ConnectionFailedChkException;
   
   void writeFloats
   (
       String objectName,
       float[] vals,
       RegularCalendar freq,
       long start,
       long end
   )
   throws ObjectAccessChkException, ConnectionFailedChkException;

   void writeDoubles
   (
       String objectName,
       double[] vals,
       RegularCalendar freq,
       long start,
       long end
       )
   throws ObjectAccessChkException, ConnectionFailedChkException;

   void writeBooleans
   (
       String objectName,
       byte[] vals,
       RegularCalendar freq,
       long start,
       long end
       )
   throws ObjectAccessChkException, ConnectionFailedChkException;

  void writeBoolean(String objectName, byte value)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void writeFloat(String objectName, float value)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void writeDouble(String objectName, double value)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void writeDate(
      String objectName,
      int value,
      RegularCalendar clss)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  void writeString(
      String objectName,
      String value,
      byte missingValueCode, 
      String stringName,
      String afterLabel)
  throws ObjectAccessChkException, ConnectionFailedChkException;
  
  /**
   * Declares no checked exception, so any rejection it reports by exception has to be unchecked;
   * writeNamelist takes the same byte flags.
   */
  void checkNamelistWriteable(int mode, byte flags);
  
  void writeNamelist(String objectName, String[] values, byte flags)
  throws ObjectAccessChkException, ConnectionFailedChkException;
      
  /** 
   * Returns the read channel.
   */
  public int getReadChannel();
  
  /** 
   * Returns the write channel.
   */
  public int getWriteChannel();
  
  /**
   * Closes this data store.
   */
  public void close() 
  throws ObjectAccessChkException, ConnectionFailedChkException;

}
