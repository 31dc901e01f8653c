/*
 * Implements the FAME database store interface over a request/reply protocol carried by
 * FrdbConnection. The constructor opens the store at once: an OpenRequest is followed by one or
 * two CreateRequests, leaving a read handle, an alternate handle in write mode, and the store's
 * dimension block. Reads such as lookups and database attributes are sent right away on the read
 * handle. Every create, write, rename, delete and attribute change is instead built against the
 * alternate handle and queued on the connection's unit of work. setDataStore must be called before
 * any method that uses the outer store (exists, purgeCache, string encoding).
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.data.BadStatusCodeUchkException;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataStoreAccessChkException;
import com.telsalio.timeiq.persistence.DataStoreAvailabilityChkException;
import com.telsalio.timeiq.persistence.DataStoreLimitChkException;
import com.telsalio.timeiq.persistence.DataStoreOpenChkException;
import com.telsalio.timeiq.persistence.DataTypeChkException;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectClassChkException;
import com.telsalio.timeiq.persistence.PropertyChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.TiqAccess;
import com.telsalio.timeiq.persistence.fame.FameDbDataStore;
import com.telsalio.timeiq.persistence.fame.FameDbDataStoreImpl;
import com.telsalio.timeiq.persistence.fame.FameDbObjectInfo;

import java.util.Enumeration;
import java.util.HashMap;

final class FrdbDataStore implements FameDbDataStoreImpl, TiqConstants,
    FrdbConstants {

  /**
   * Keyed by the string given to storeUserAttrInfo. The set*Attr methods look up the mode under
   * value or unit, not name, so that exact string must be stored first. Otherwise getAttrInfo
   * returns null and getCode throws NullPointerException.
   */
  private HashMap attrInfos = new HashMap();

  private FrdbConnection connection;

  private FameDbDataStore dataStore;

  private static String[] TYPE_NAMES = { "", "NUMERIC", "STRING", "BOOLEAN",
      "NAMELIST", "PRECISION", "RECORD", "CASE", "INTEGER", "DATE" };

  private DbaAttributes dbAttributes;

  /**
   * Dimension block from the first CreateRequest reply in open; getDbDimension reads its dimension
   * count.
   */
  FrdbDbcb dimensions;

  /**
   * Read handle used for lookups, attribute queries and close; in write mode it comes from the
   * second CreateRequest.
   */
  ObjectHandle handle;

  /**
   * Write-target handle for every queued change; set only when open ran with offset 7 and cleared
   * again by closeAltHandle.
   */
  ObjectHandle altHandle;

  /**
   * Resolves object names to object info for exists and getObjectInfo; purgeCacheExcept releases
   * its entries.
   */
  RecordCache objectFinder = new RecordCache(this);

  /**
   * Opening happens in the constructor, so a failed open throws before any instance exists;
   * dataStore is still null until setDataStore runs.
   */
  FrdbDataStore(FrdbConnection connection, String namespace, TiqAccess access)
      throws DataStoreOpenChkException, ObjectAccessChkException,
      ConnectionFailedChkException, PropertyChkException {
    this.connection = connection;
    this.open(namespace, access);
  }

  void setDataStore(FameDbDataStore dataStore) {
    this.dataStore = dataStore;
  }

  /**
   * With FrdbHelper.controlFlag clear, access code 2 selects offset and sequence 7 and code 1
   * selects 4; any other code throws PropertyUnsupportedChkException naming the access value.
   */
  private void open(String namespace, TiqAccess access)
      throws DataStoreOpenChkException, ObjectAccessChkException,
      ConnectionFailedChkException, PropertyChkException {
    boolean cond = FrdbHelper.controlFlag;
    int offset = 4;
    OpenRequest request = new OpenRequest();
    request.setName(namespace);
    int mode = access.getCode();
    switch (mode) {
      case 2:
        offset = 7;
        request.setSequence(7);
        if (!cond) {
          break;
        }
      case 1:
        offset = 4;
        request.setSequence(4);
        if (!cond) {
          break;
        }
      default:
        throw new PropertyUnsupportedChkException(this, "InvalidValue",
            new Object[] { access.toString(), "mode" });
    }
    // A failing open status maps to its own exception and message key; codes not listed end in
    // UnknownError carrying the raw status.
    VersionReply openResponse = (VersionReply)this.connection.sendForDataStore(request);
    if (!openResponse.isSuccess()) {
      int status = openResponse.getStatus();
      switch (status) {
        case 13868:
          throw new DataStoreAvailabilityChkException(this, "ReadOnly",
              new Object[] { namespace });
        case 12412:
        case 29184:
          throw new DataStoreAvailabilityChkException(this,
              "RemoteNonExistent", new Object[] { namespace,
                  this.connection.getService() });
        case 28992:
          throw new DataStoreAvailabilityChkException(this, "OpenOnlyOnce",
              new Object[] { namespace, access.toString() });
        case 28965:
          throw new DataStoreAvailabilityChkException(this, "Suspended",
              new Object[] { namespace });
        case 29178:
          throw new DataStoreAvailabilityChkException(this, "IOError",
              new Object[] { namespace });
        case 29339:
          throw new DataStoreAvailabilityChkException(this, "AlreadyWrite",
              new Object[] { namespace });
        case 29340:
          throw new DataStoreAvailabilityChkException(this, "AlreadyDirect",
              new Object[] { namespace });
        case 12468:
          throw new DataStoreAccessChkException(this, "",
              new Object[] { namespace, access.toString() });
        case 28993:
          throw new DataStoreLimitChkException(this, "",
              new Object[] { namespace });
        default:
          throw new DataStoreAvailabilityChkException(this, "UnknownError",
              new Object[] { String.valueOf(status) });
      }
    }
    // The version from the open reply becomes the length of every CreateRequest below.
    int regLen = openResponse.getVersion();
    CreateRequest create = new CreateRequest();
    // The second name is the namespace only when the connection allows remote evaluation;
    // otherwise the fixed "X" is sent.
    String remote = this.connection.allowsRemEval() ? namespace : "X";
    create.setNames(namespace, remote);
    create.setOffset(offset);
    create.setLength(regLen);
    ConnectionInfoReply createResponse = (ConnectionInfoReply)this.connection.sendForDataStore(create);
    if (!createResponse.isSuccess()) {
      int status = createResponse.getStatus();
      switch (status) {
        case 29280:
          throw new DataStoreAvailabilityChkException(this,
              "WriteServerSyntax", new Object[] { namespace,
                  this.connection.getService() });
        case 29340:
          throw new DataStoreAvailabilityChkException(this, "AlreadyDirect",
              new Object[] { namespace, this.connection.getService() });
        case 29339:
          throw new DataStoreAvailabilityChkException(this, "AlreadyWrite",
              new Object[] { namespace, this.connection.getService() });
        case 29184:
          throw new DataStoreAvailabilityChkException(this,
              "RemoteNonExistent", new Object[] { namespace,
                  this.connection.getService() });
        case 28993:
          throw new DataStoreLimitChkException(this, "",
              new Object[] { namespace, this.connection.getService() });
        case 28965:
          throw new DataStoreAvailabilityChkException(this, "Suspended",
              new Object[] { namespace, this.connection.getService() });
        default:
          throw new DataStoreAvailabilityChkException(this, "UnknownError",
              new Object[] { String.valueOf(status) });
      }
    }
    // Dimensions always come from the first create reply, even in write mode where a second reply
    // follows.
    this.dimensions = createResponse.getDbcb();
    // write access keeps the first handle as altHandle and opens a second one with offset 4
    if (offset == 7) {
      this.altHandle = createResponse.getRcid();
      CreateRequest altCreate = new CreateRequest();
      altCreate.setNames(namespace, remote);
      altCreate.setOffset(4);
      altCreate.setLength(regLen);
      createResponse = (ConnectionInfoReply)this.connection.sendForDataStore(altCreate);
      // The alternate handle is closed before the status is mapped to an exception, so a failed
      // second create does not leave the first one open.
      if (!createResponse.isSuccess()) {
        int status = createResponse.getStatus();
        closeAltHandle();
        switch (status) {
          case 29280:
            throw new DataStoreAvailabilityChkException(this,
                "WriteServerSyntax", new Object[] { namespace,
                    this.connection.getService() });
          case 29340:
            throw new DataStoreAvailabilityChkException(this, "AlreadyDirect",
                new Object[] { namespace, this.connection.getService() });
          case 29339:
            throw new DataStoreAvailabilityChkException(this, "AlreadyWrite",
                new Object[] { namespace, this.connection.getService() });
          case 29184:
            throw new DataStoreAvailabilityChkException(this,
                "RemoteNonExistent", new Object[] { namespace,
                    this.connection.getService() });
          case 28993:
            throw new DataStoreLimitChkException(this, "", new Object[] {
                namespace, this.connection.getService() });
          case 28965:
            throw new DataStoreAvailabilityChkException(this, "Suspended",
                new Object[] { namespace, this.connection.getService() });
          default:
            throw new DataStoreAvailabilityChkException(this, "UnknownError",
                new Object[] { String.valueOf(status) });
        }
      }
    }
    // In read mode this is the only create reply; in write mode it is the offset-4 reply, so
    // handle and altHandle differ.
    this.handle = createResponse.getRcid();
  }

  ObjectHandle getHandle() {
    return this.handle;
  }

  FrdbDbcb getDimensions() {
    return this.dimensions;
  }

  ObjectHandle getAltHandle() {
    return this.altHandle;
  }

  /**
   * Copies the reference count that a status event reports for this store's channel into the
   * handle, so cursors read under the old count are found stale and read again.
   */
  void updateRefCount(ChannelState state, byte status) {
    this.handle.setIndex(state.getIndex());
  }

  /**
   * Only the id is compared: when the given handle's id differs from this store's, the connection
   * entry is refreshed and all cached object and database data is dropped. The dimensions argument
   * is not read.
   */
  void resetIfChanged(ObjectHandle handle, int dimensions) {
    if (this.handle.getId() != handle.getId()) {
      this.connection.refreshEntry(this.handle);
      this.purgeCache();
    }
  }

  /**
   * Does nothing once the connection is closed. A DataStoreOpenChkException from the close request
   * is ignored so the alternate handle is still closed afterwards.
   */
  public void close() throws ObjectAccessChkException,
      ConnectionFailedChkException {
    if (!this.connection.isOpen()) {
      return;
    }
    CloseRequest request = new CloseRequest();
    request.setTarget(this.handle);
    try {
      AckReply closeResponse = (AckReply)this.connection.sendForDataStore(request);
    }
    catch (DataStoreOpenChkException ex) {
      // IGNORE
    }
    if (this.altHandle != null) {
      closeAltHandle();
    }
  }

  /**
   * Closes the alternate handle, swallowing open-state errors, and clears it. A close request's
   * reply is always an AckReply, made by the request itself.
   */
  private void closeAltHandle() throws ObjectAccessChkException, ConnectionFailedChkException {
    CloseRequest request = new CloseRequest();
    request.setTarget(this.altHandle);
    request.useAlternateType();
    try {
      this.connection.sendForDataStore(request);
    }
    catch (DataStoreOpenChkException ex) {
      // IGNORE
    }
    this.altHandle = null;
  }

  /**
   * The name is upper-cased before lookup, and a NotFoundChkException from the finder means false.
   * Other lookup failures still propagate.
   */
  public boolean exists(String name) throws ObjectAccessChkException,
      ConnectionFailedChkException {
    this.dataStore.checkDataStoreOpen("exists");
    name = name.toUpperCase();
    try {
      objectFinder.getOrOpen(name);
    }
    catch (NotFoundChkException ex) {
      return false;
    }
    return true;
  }

  /**
   * Both text getters go through getDbAttributes, so the first call costs one round trip and later
   * calls reuse the cache until the next purge.
   */
  public byte[] getDbDescription() throws ObjectAccessChkException,
      ConnectionFailedChkException {
    return this.getDbAttributes().getDBAdesc();
  }

  public byte[] getDbDocumentation() throws ObjectAccessChkException,
      ConnectionFailedChkException {
    return this.getDbAttributes().getDBAdoc();
  }

  /**
   * The caller string is not used; the count comes from the dimension block captured at open.
   */
  public int getDbDimension(String caller) {
    return this.dimensions.getDimension();
  }

  public long getDbCreationDate() throws ObjectAccessChkException,
      ConnectionFailedChkException {
    return this.getDbAttributes().getDBAcredat();
  }

  public long getDbModificationDate() throws ObjectAccessChkException,
      ConnectionFailedChkException {
    return this.getDbAttributes().getDBAmoddat();
  }

  /**
   * isNew inverts the check: a new name must resolve to TiqClass.UNDEFINED and an existing one
   * must not. Either mismatch throws NotFoundChkException with the name. Unlike exists, the name
   * is passed as given.
   */
  public FameDbObjectInfo getObjectInfo(String name, boolean isNew)
      throws ObjectAccessChkException, ConnectionFailedChkException {
    FameDbObjectInfo fdoi = objectFinder.getOrOpen(name);
    if (isNew) {
      if (fdoi.getTiqClass() != TiqClass.UNDEFINED) {
        throw new NotFoundChkException(this, "", new Object[] { name });
      }
    }
    else if (fdoi.getTiqClass() == TiqClass.UNDEFINED) {
      throw new NotFoundChkException(this, "", new Object[] { name });
    }
    return fdoi;
  }

  /**
   * Returns a lazy MatchEnumerator bound to this store; the matching work happens as it is
   * enumerated.
   */
  public Enumeration matchWildCard(String namespace,
      ScreeningCriteria screeningCriteria, int dimension, String user,
      boolean includeEntities) throws ObjectAccessChkException,
      ConnectionFailedChkException {
    return new MatchEnumerator(this, namespace, screeningCriteria,
        dimension, user, includeEntities);
  }

  /**
   * Returns null for any string never passed to storeUserAttrInfo.
   */
  AttributeEntry getAttrInfo(String name) {
    return (AttributeEntry)this.attrInfos.get(name);
  }

  /**
   * A second call with the same name replaces the earlier entry.
   */
  public void storeUserAttrInfo(String name, AttributeType attrType, byte mode) {
    AttributeEntry attrInfo = new AttributeEntry(mode, attrType);
    this.attrInfos.put(name, attrInfo);
  }

  /**
   * Lazily fetched through sendWithTimeOutCheck and cached until purgeCacheExcept clears it. Any
   * failing status throws the unchecked BadStatusCodeUchkException with the status number, since
   * the switch has only a default arm.
   */
  private DbaAttributes getDbAttributes() throws ObjectAccessChkException,
      ConnectionFailedChkException {
    if (this.dbAttributes != null) {
      return this.dbAttributes;
    }
    DbAttrRequest request = new DbAttrRequest();
    request.setTarget(this.handle);
    EntityReply dbAttrResponse = (EntityReply)this.connection.sendWithTimeOutCheck(request);
    if (!dbAttrResponse.isSuccess()) {
      int status = dbAttrResponse.getStatus();
      switch (status) {
        default:
          throw new BadStatusCodeUchkException(this, "",
              new Object[] { new Integer(status) });
      }
    }
    this.dbAttributes = dbAttrResponse.getEntity();
    return this.dbAttributes;
  }

  /**
   * Passes when both class codes are equal. Otherwise, with FrdbHelper.controlFlag clear, args[1]
   * gets the label for the expected CLASS, and the method throws. A CLASS outside 0 to 5 leaves
   * args[1] null.
   */
  private void checkObjectClass(int TIQCLASS, int CLASS, String name)
      throws ObjectAccessChkException {
    boolean cond = FrdbHelper.controlFlag;
    Object[] args = new Object[2];
    args[0] = name;
    if (TIQCLASS != CLASS) {
      switch (CLASS) {
        case 0:
          args[1] = "SERIES";
          if (!cond) {
            break;
          }
        case 1:
          args[1] = "SCALAR";
          if (!cond) {
            break;
          }
        case 2:
          args[1] = "FORMULA";
          if (!cond) {
            break;
          }
        case 3:
          args[1] = "ITEM";
          if (!cond) {
            break;
          }
        case 4:
          args[1] = "GLNAME";
          if (!cond) {
            break;
          }
        case 5:
          args[1] = "GLFORMULA";
      }
      throw new ObjectClassChkException(this, "", args);
    }
  }

  /**
   * dataType is first reduced with FrdbHelper.sanitizeFrequency, so the found name in the message is the
   * base type's name.
   */
  private void checkDataType(short[] TYPETHIS, short dataType)
      throws ObjectAccessChkException {
    // Returns as soon as any allowed code matches. Otherwise the message lists every allowed name;
    // for example allowed {-10240, -11264} with found -14336 gives expected "FLOAT, DOUBLE" and
    // found "BOOLEAN". An empty TYPETHIS fails on TYPETHIS[0].
    boolean cond = FrdbHelper.controlFlag;
    String expected = "";
    String found = "";
    dataType = FrdbHelper.sanitizeFrequency(dataType);
    for (int i = 0; i < TYPETHIS.length; i++) {
      if (TYPETHIS[i] == dataType) {
        return;
      }
      if (cond) {
        break;
      }
    }
    expected = this.typeName(TYPETHIS[0]);
    for (int i = 1; i < TYPETHIS.length; i++) {
      expected = expected + ", " + this.typeName(TYPETHIS[i]);
      if (cond) {
        break;
      }
    }
    found = this.typeName(dataType);
    throw new DataTypeChkException(this, "", new Object[] { expected, found });
  }

  /**
   * Codes not listed fall back to "DATE", the same name that code 0 gets.
   */
  private String typeName(short TYPE) {
    switch (TYPE) {
      case -10240:
        return "FLOAT";
      case -11264:
        return "DOUBLE";
      case -14336:
        return "BOOLEAN";
      case -13312:
        return "NAMELIST";
      case 0:
        return "DATE";
      case -7168:
        return "INTEGER";
      case -8192:
        return "CASE";
      case -9216:
        return "RECORD";
      case -15360:
        return "STRING";
    }
    return "DATE";
  }

  protected void purgeCache() {
    this.purgeCacheExcept(null);
  }

  /**
   * Passing null through purgeCache releases without exception. The database attributes are also
   * dropped, so the next description, documentation or date getter fetches them again, and the
   * outer store's attribute template is purged.
   */
  protected void purgeCacheExcept(FrdbDataObjectInfo fdoi) {
    this.objectFinder.release(fdoi);
    this.dbAttributes = null;
    this.dataStore.purgeObjectAttributesTemplate();
  }

  /**
   * Only queued on the unit of work; nothing reaches the server here. The method name is the
   * context string given to stringToBytes.
   */
  public void setDbDescription(String value) throws ConnectionFailedChkException {
    SetDbTextRequest request = new SetDbTextRequest();
    request.setContext(this.altHandle);
    request.setIndex((byte)2);
    request.setPayload(dataStore.stringToBytes("setDbDescription", value));
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Same as setDbDescription, but with index 3 instead of 2. This pairs with the type values 2 and
   * 3 used by setDescription and setDocumentation.
   */
  public void setDbDocumentation(String value)
      throws ConnectionFailedChkException {
    SetDbTextRequest request = new SetDbTextRequest();
    request.setContext(this.altHandle);
    request.setIndex((byte)3);
    request.setPayload(dataStore.stringToBytes("setDbDocumentation", value));
    this.connection.addToUnitOfWork(request);
  }

  /**
   * The caller's bytes are sent unchanged as the value; no string encoding happens here.
   */
  public void setDescription(String name, byte[] value) {
    SetAttrRequest request = new SetAttrRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setType((byte)2);
    request.setValue(value);
    this.connection.addToUnitOfWork(request);
  }

  public void setDocumentation(String name, byte[] value) {
    SetAttrRequest request = new SetAttrRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setType((byte)3);
    request.setValue(value);
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Encodes the alias text with "ALIAS(name)" as its context, for example "ALIAS(GDP)" for name
   * GDP. The test flag is not read.
   */
  public void setAliases(String name, String value, boolean test) {
    SetAttrRequest request = new SetAttrRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setType((byte)1);
    request.setValue(dataStore.stringToBytes("ALIAS(" + name + ")", value));
    this.connection.addToUnitOfWork(request);
  }

  /**
   * The observed setting travels as a short code from FrdbHelper.observedToCode in a
   * SetCodeRequest of type 101; setBasis uses the same request shape with type 100.
   */
  public void setObserved(String name, TiqObserved value) {
    short code = FrdbHelper.observedToCode(value);
    SetCodeRequest request = new SetCodeRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setType((byte)101);
    request.setValue(code);
    this.connection.addToUnitOfWork(request);
  }

  public void setBasis(String name, RegularCalendar value) {
    short code = FrdbHelper.calendarToBasis(value);
    SetCodeRequest request = new SetCodeRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setType((byte)100);
    request.setValue(code);
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Uses the fixed unit "ASSOCIATE" and type 5, so no getAttrInfo lookup is needed.
   */
  public void setAssociate(String name, byte[] binary) {
    SetAttrRequest request = new SetAttrRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setUnit("ASSOCIATE");
    request.setValue(binary);
    request.setType((byte)5);
    this.connection.addToUnitOfWork(request);
  }

  public void setBooAttr(String name, String value, byte nature) {
    SetBooAttrRequest request = new SetBooAttrRequest();
    request.setTarget(this.altHandle);
    request.setName(name);
    request.setValue(value);
    request.setKind(nature);
    // The mode packs kind 3 with the stored code for the value string. setDateAttr packs 4,
    // setDoubleAttr 2, setFloatAttr 1 and setStrAttr 5 or 0 with the same lookup.
    request.setMode(FrdbHelper.packCode(3, (int)this.getAttrInfo(
        value).getCode()));
    this.connection.addToUnitOfWork(request);
  }

  public void setDateAttr(String name, String value, RegularCalendar nature,
      int mode) {
    SetDateAttrRequest request = new SetDateAttrRequest();
    request.setTarget(this.altHandle);
    request.setName(name);
    request.setValue(value);
    // The int mode argument goes into the limit field; the packed attribute code goes into level
    // below.
    request.setLimit(mode);
    request.setFlags(FrdbHelper.calendarToCode(nature));
    request.setLevel(FrdbHelper.packCode(4, (int)this.getAttrInfo(
        value).getCode()));
    this.connection.addToUnitOfWork(request);
  }

  public void setDoubleAttr(String name, String unit, double value) {
    SetDoubleAttrRequest request = new SetDoubleAttrRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setUnit(unit);
    request.setValue(value);
    request.setType(FrdbHelper.packCode(2, (int)this.getAttrInfo(
        unit).getCode()));
    this.connection.addToUnitOfWork(request);
  }

  public void setFloatAttr(String name, String unit, float value) {
    SetFloatAttrRequest request = new SetFloatAttrRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setUnit(unit);
    request.setValue(value);
    request.setType(FrdbHelper.packCode(1, (int)this.getAttrInfo(
        unit).getCode()));
    this.connection.addToUnitOfWork(request);
  }

  public void setStrAttr(String name, String unit, boolean advanced,
      byte[] binary) {
    SetAttrRequest request = new SetAttrRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setUnit(unit);
    request.setValue(binary);
    // advanced picks kind 5 over 0 in the packed code, while the lookup key is still the unit
    // string.
    request.setType(FrdbHelper.packCode(
        advanced ? 5 : 0, (int)this.getAttrInfo(unit)
            .getCode()));
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Maps the TIQ class, type and calendars to wire codes through FrdbHelper. The request is always
   * marked unique, and readable becomes the nullable flag.
   */
  public void newObject(String name, TiqClass tiqClass, TiqType dataType,
      RegularCalendar dimCalendar, RegularCalendar typeCalendar,
      RegularCalendar basisCalendar, TiqObserved observed, int totSpace,
      int totValue, float growthRate, boolean readable) {
    NewObjectRequest request = new NewObjectRequest();
    request.setTarget(this.altHandle);
    request.setName(name);
    request.setTableId(FrdbHelper.classBits(tiqClass));
    request.setColumnType(FrdbHelper.encodeStoreType(tiqClass, dataType, typeCalendar));
    request.setColumnFlags(FrdbHelper.calendarToCode(dimCalendar));
    request.setPrecision((int)FrdbHelper.calendarToBasis(basisCalendar));
    request.setScale(FrdbHelper.observedToCode(observed));
    request.setWidth(totSpace);
    request.setSizeLimit(totValue);
    request.setRatio(growthRate);
    request.setUnique(true);
    request.setNullable(readable);
    this.connection.addToUnitOfWork(request);
  }

  public void createGlobalName(String namespace, int dimension) {
    // Dimension must lie in 1 to the store's dimension count, or IllegalArgumentUchkException is
    // thrown at once before anything is queued.
    if (dimension < 1 || dimension > this.getDbDimension("createEntity")) {
      throw new IllegalArgumentUchkException(this, "InvalidValue",
          new Object[] { "dimension", String.valueOf(dimension) });
    }
    NewObjectRequest request = new NewObjectRequest();
    request.setTarget(this.altHandle);
    // The dimension is folded into the name, for example dimension 2 and namespace "ABC" give
    // "%2ABC". Table id 4 matches the code checkObjectClass labels GLNAME.
    request.setName("%" + dimension + namespace);
    request.setTableId(4);
    request.setColumnType((short)-1024);
    request.setColumnFlags((short)-1024);
    request.setPrecision(99);
    request.setScale(99);
    request.setWidth(0);
    request.setSizeLimit(0);
    request.setRatio(0.2f);
    this.connection.addToUnitOfWork(request);
  }

  public void delete(String name) {
    DeleteRequest request = new DeleteRequest();
    request.setTarget(this.altHandle);
    request.setName(name);
    request.setPosition(1);
    this.connection.addToUnitOfWork(request);
  }

  public void rename(String oldName, String newName) {
    RenameRequest request = new RenameRequest();
    request.setContext(this.altHandle);
    request.setName(oldName);
    request.setLabel(newName);
    request.setFirstFlag(false);
    request.setSecondFlag(false);
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Turns DateOverflowChkException into the unchecked IllegalArgumentUchkException, reporting the
   * year, month and day decoded from the input index.
   */
  private int toFrdbDate(long longDate, RegularCalendar calendar) {
    try {
      return FrdbHelper.toFrdbDate(longDate, calendar, (byte)0);
    }
    catch (DateOverflowChkException ex) {
      throw new IllegalArgumentUchkException(this, "YearMonthDay", new Object[] {
          "" + DateHelper.indexToYear(longDate), "" + DateHelper.indexToMonth
              (longDate), "" + DateHelper.indexToDay(longDate) });
    }
  }

  /**
   * Both start and length are converted with toFrdbDate in the given calendar. tos must have an
   * entry for each data element, since each element's status byte chooses its encoding.
   */
  public void writeStrings(String name, String[] data, byte[] tos,
      RegularCalendar calendar, long start, long length, String namespace, String uuid) {
    WriteStringsRequest request = new WriteStringsRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setKind(FrdbHelper.calendarToCode(calendar));
    request.setRowIndex(this.toFrdbDate(start, calendar));
    request.setColIndex(this.toFrdbDate(length, calendar));
    byte[][] strings = new byte[data.length][];
    for (int i = 0; i < data.length; i++) {
      strings[i] = this.encodeString(uuid, data[i], tos[i]);
      if (FrdbHelper.controlFlag) {
        break;
      }
    }
    request.setData(strings);
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Shared setup for the series writers: the calendar code goes in length, and converted start and
   * length go in code and index. Each caller then attaches its own typed array.
   */
  private WriteDataRequest newDateRequest(String name, short dataType,
      RegularCalendar calendar, long start, long length) {
    WriteDataRequest request = new WriteDataRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setType(dataType);
    request.setLength(FrdbHelper.calendarToCode(calendar));
    request.setCode(this.toFrdbDate(start, calendar));
    request.setIndex(this.toFrdbDate(length, calendar));
    request.setFlag(true);
    return request;
  }

  public void writeDates(String name, int[] data, RegularCalendar convention,
      RegularCalendar calendar, long start, long length) {
    // Unlike the numeric writers, the type code comes from the value calendar convention, while
    // calendar still drives the date range.
    WriteDataRequest request = this.newDateRequest(name, FrdbHelper
        .calendarToCode(convention), calendar, start, length);
    request.setInts(data);
    this.connection.addToUnitOfWork(request);
  }

  public void writeFloats(String name, float[] data,
      RegularCalendar calendar, long start, long length) {
    // -10240 is the code typeName reports as FLOAT; writeDoubles and writeBooleans use the DOUBLE
    // and BOOLEAN codes the same way.
    WriteDataRequest request = this.newDateRequest(name, (short)-10240,
        calendar, start, length);
    request.setFloats(data);
    this.connection.addToUnitOfWork(request);
  }

  public void writeDoubles(String name, double[] data,
      RegularCalendar calendar, long start, long length) {
    WriteDataRequest request = this.newDateRequest(name, (short)-11264,
        calendar, start, length);
    request.setDoubles(data);
    this.connection.addToUnitOfWork(request);
  }

  public void writeBooleans(String name, byte[] data,
      RegularCalendar calendar, long start, long length) {
    WriteDataRequest request = this.newDateRequest(name, (short)-14336, calendar,
        start, length);
    request.setBytes(data);
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Single-value variant: the calendar slot is fixed at -1024 and code and index at 0, so no date
   * conversion and no overflow can occur.
   */
  private WriteDataRequest newDefaultDateRequest(String uuid, short dataType) {
    WriteDataRequest request = new WriteDataRequest();
    request.setContext(this.altHandle);
    request.setName(uuid);
    request.setType(dataType);
    request.setLength((short)-1024);
    request.setCode(0);
    request.setIndex(0);
    request.setFlag(true);
    return request;
  }

  public void writeBoolean(String name, byte datum) {
    WriteDataRequest request = this.newDefaultDateRequest(name, (short)-14336);
    request.setBytes(new byte[] { datum });
    this.connection.addToUnitOfWork(request);
  }

  public void writeDouble(String name, double datum) {
    WriteDataRequest request = this.newDefaultDateRequest(name, (short)-11264);
    request.setDoubles(new double[] { datum });
    this.connection.addToUnitOfWork(request);
  }

  public void writeFloat(String name, float datum) {
    WriteDataRequest request = this.newDefaultDateRequest(name, (short)-10240);
    request.setFloats(new float[] { datum });
    this.connection.addToUnitOfWork(request);
  }

  /**
   * As in writeDates, the calendar is used as the type code rather than as a date range.
   */
  public void writeDate(String name, int datum, RegularCalendar calendar) {
    WriteDataRequest request = this.newDefaultDateRequest(name, FrdbHelper
        .calendarToCode(calendar));
    request.setInts(new int[] { datum });
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Scalar form of writeStrings: kind -1024 with zero indexes and one encoded element. namespace
   * is not read; uuid is the encoding context.
   */
  public void writeString(String name, String data, byte tos,
      String namespace, String uuid) {
    WriteStringsRequest request = new WriteStringsRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    request.setKind((short)-1024);
    request.setRowIndex(0);
    request.setColIndex(0);
    byte[] dataBytes = this.encodeString(uuid, data, tos);
    request.setData(new byte[][] { dataBytes });
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Values are attached only when the compressed status is 0. For any other status, the request
   * carries only the type. For data {"A", "BC"} the size is (1+1)+(2+1) = 5, counting one extra
   * per name.
   */
  public void writeNamelist(String name, String[] data, byte tos) {
    WriteNamelistRequest request = new WriteNamelistRequest();
    request.setContext(this.altHandle);
    request.setName(name);
    byte type = FrdbHelper.compressStatusBits(tos);
    request.setType(type);
    if (type == 0) {
      request.setFirst(0);
      request.setSecond(data.length);
      int totalSize = 0;
      for (int i = 0; i < data.length; i++) {
        totalSize += data[i].length() + 1;
        if (FrdbHelper.controlFlag) {
          break;
        }
      }
      request.setThird(totalSize);
      request.setValues(data);
    }
    this.connection.addToUnitOfWork(request);
  }

  /**
   * Rejects only the pairing of dimension 0 with status 0; every other pairing returns normally.
   */
  public void checkNamelistWriteable(int dimension, byte tos) {
    if (dimension == 0 && tos == 0) {
      throw new UnsupportedOperationUchkException(this, "EmptyNamelist", null);
    }
  }

  /**
   * Channels are not exposed by this store; both channel getters always throw.
   */
  public int getReadChannel() {
    throw new UnsupportedOperationUchkException(this, "",
        new Object[] { "getReadChannel" });
  }

  public int getWriteChannel() {
    throw new UnsupportedOperationUchkException(this, "",
        new Object[] { "getWriteChannel" });
  }

  /**
   * A status byte of -64 or -8 yields stringNA, -32 yields stringNC, and 0 encodes the object's
   * text. Any other status yields stringND. The first argument is only the context for
   * stringToBytes.
   */
  private byte[] encodeString(String namespace, Object object, byte tos) {
    byte[] buffer;
    switch (tos) {
      case -64:
      case -8:
        buffer = stringNA;
        break;
      case -32:
        buffer = stringNC;
        break;
      case 0:
        buffer = this.dataStore.stringToBytes(namespace, object
            .toString());
        break;
      default:
        buffer = stringND;
    }
    return buffer;
  }

  /**
   * Static accessors give other package classes the store's private collaborators, for example so
   * MatchEnumerator or RecordCache can use them.
   */
  static FameDbDataStore getDataStore(FrdbDataStore dataStore) {
    return dataStore.dataStore;
  }

  static FrdbConnection getConnection(FrdbDataStore dataStore) {
    return dataStore.connection;
  }
}
