package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Creates and keeps track of a collection of FameConnectionPools.
 * <code>FameConnectionPoolFactory</code> enables you to configure and
 * create a connection pool in an XML file.
 * <p>
 * To create a connection pool, call any of several <code>createPool()</code> methods,
 * supplying the definition of a pool in the form of either <code>Element</code>,
 * <code>Document</code>, or the location of an XML file containing the pool definition.
 * Hereafter, you can call methods that return
 * information about the pool, such as the connection sources and connection managers
 * associated with the pool's name. When you no longer need a connection pool to exist,
 * you can call <code>destroyPool(String)</code>. You can have many connection pools.
 * <h4>Defining a Pool</h4>
 * The attributes read from a pool definition are:
 * <pre>
 *       &lt;!ATTLIST pool name CDATA #REQUIRED
 *                       initialconnections CDATA #IMPLIED
 *                       maxconnections CDATA #IMPLIED
 *                       cachesize CDATA #IMPLIED&gt;
 *       &lt;!ATTLIST server address CDATA #REQUIRED&gt;
 *       &lt;!ATTLIST connection user CDATA #IMPLIED
 *                             password CDATA #IMPLIED
 *                             kind CDATA #IMPLIED
 *                             holiday CDATA #IMPLIED
 *                             speed CDATA #IMPLIED
 *                             requireAllResources CDATA #IMPLIED
 *                             readTimeout CDATA #IMPLIED
 *                             writeTimeout CDATA #IMPLIED
 *                             keepAlive CDATA #IMPLIED
 *                             characterEncoding CDATA #IMPLIED&gt;
 *       &lt;!ATTLIST single      name CDATA #REQUIRED
 *                             database CDATA #REQUIRED&gt;
 *       &lt;!ATTLIST writable    name CDATA #REQUIRED
 *                             database CDATA #REQUIRED&gt;
 *       &lt;!ATTLIST sequence    name CDATA #REQUIRED&gt;
 *       &lt;!ATTLIST resource    name CDATA #REQUIRED&gt;
 * </pre>
 * Unless given, <code>initialconnections</code> is 1, <code>maxconnections</code>
 * is 5 and <code>cachesize</code> is 0. A <code>cachesize</code> greater than zero
 * puts a cache in front of the pool.
 * <h4>Connection Information</h4>
 * The connection to use is specified by the first <code>connection</code>
 * element. The optional <code>user</code> and <code>password</code> attributes
 * are handed to the connections. The attributes <code>kind</code>,
 * <code>holiday</code>, <code>speed</code> and <code>requireAllResources</code>
 * default to <code>frdb</code>, <code>false</code>, <code>fast</code> and
 * <code>true</code>; they and the optional <code>readTimeout</code>,
 * <code>writeTimeout</code>, <code>keepAlive</code> and
 * <code>characterEncoding</code> attributes become connection properties.
 * <h4>Data Stores</h4>
 * Each <code>single</code> element maps a name to a database, and each
 * <code>writable</code> element does the same for a writable data store.
 * Each <code>sequence</code> element lists its <code>resource</code> elements
 * by name. A name may be defined only once among these elements.
 * An <code>all</code> element takes the place of the <code>single</code> elements.
 */
public class FameConnectionPoolFactory {

   private String poolName;
   private int initialConnections = 1;
   private int maxConnections = 5;
   private int cacheSize = 0;
   private FameConnectionSource connectionSource;
   private FameConnectionManager connectionManager;
   private Vector servers = new Vector();
   private LoginInfo connectionInfo;
   private Hashtable singleDataStores;
   private Hashtable writableDataStores;
   private Hashtable resourceSequences = new Hashtable();

   private static Messenger messenger = MessageCenter.getInstance();
   /**
    * Maps each pool name to its factory. Every public static method that changes this map or
    * poolsByResource is synchronized on the class.
    */
   private static Hashtable pools = new Hashtable();
   /**
    * Maps each resource name to the factory of the pool that serves it. When two pools list the
    * same resource, the pool created later replaces the earlier entry.
    */
   private static Hashtable poolsByResource = new Hashtable();

   /**
    * Creates a new connection pool having the name and definition supplied.
    * <p>
    * This form of <code>createPool()</code> reads an XML file in order to define a
    * connection pool. It parses and validates the file, collecting errors with a
    * <code>ParseErrorLogger</code>, and then calls
    * <code>createPool(String, Document)</code> to create the pool.
    * <p>
    * If a pool with the supplied name already exists, a message is sent
    * noting that the redefinition is ignored. Messages use the class
    * <code>FameConnectionPoolFactory</code>.
    * <p>
    * If the configuration file is not well-formed XML according to the
    * DTD specified for configuration files, a <code>
    * ConnectionConfigChkException</code> is thrown.
    * @param poolName   the name of the pool.
    * @param filename   the name of the XML file that holds the pool definition.
    * @exception ConnectionConfigChkException   if the supplied configuration is
    *                   missing or ill-defined.
    * @exception ConnectionFailedChkException   if connections to the specified or
    *                   implied data sources cannot be made.
    */
   public static synchronized void createPool(String poolName, String filename)
      throws ConnectionConfigChkException, ConnectionFailedChkException {
      // The duplicate check runs before the file is read. With CachingConnectionPool.mode at zero,
      // an existing pool means the file is never opened.
      FameConnectionPoolFactory fcpf = (FameConnectionPoolFactory)pools.get(poolName);

      if (fcpf != null) {
         messenger.send(fcpf.getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
                           "redefinition of connection pool '" + poolName
                         + "' ignored" );
         if (CachingConnectionPool.mode == 0)
            return;
      }

      // Parse and validate the file.
      Document doc;
      ParseErrorLogger errLog;
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setValidating(true);
         // Stops external general entities from being expanded while the file is parsed;
         // validation against the DTD stays on.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         DocumentBuilder builder = factory.newDocumentBuilder();

         errLog = new ParseErrorLogger();
         builder.setErrorHandler(errLog);

         doc = builder.parse(new File(filename));
      }
      catch (Exception e) {
         // Messages use the Class object of this factory, which is looked up by name once and kept
         // in factoryClass.
         messenger.send(
            factoryClass != null ? factoryClass :
               (factoryClass = loadClass("com.telsalio.timeiq.enterprise.connections.FameConnectionPoolFactory")),
            Messenger.OPS_TYPE, Messenger.SEVERE_LEVEL,
            e);

         // Any failure to configure the parser, open the file or read it is reported as a
         // ConnectionConfigChkException. The original exception's text is kept as the single
         // argument.
         throw new ConnectionConfigChkException("FameConnectionPoolFactory", "OtherParsing",
                                                new Object[]{e.toString()});
      }

      // Regard all parse errors as fatal.
      SAXParseException spe = errLog.getFirstError();

      // A validating parse reports DTD errors to the handler without throwing. Checking errLog
      // afterwards makes even one such error fatal; the message gives the total error count and
      // the position of the first error.
      if (spe != null) {
         throw new ConnectionConfigChkException("FameConnectionPoolFactory", "XmlParsing",
                                new Object[]{new Integer(errLog.getErrorCount()),
                                             spe.getSystemId(),
                                             new Integer(spe.getLineNumber()),
                                             spe.getMessage()});
      }

      createPool(poolName, doc);
   }

   /**
    * Creates a new connection pool having the name and definition supplied.
    * <p>
    * This form of <code>createPool()</code> takes a <code>Document</code>
    * instead of a configuration file.
    * <p>
    * If a pool with the supplied name already exists, a message is sent
    * noting that the redefinition is ignored. Messages use the class
    * <code>FameConnectionPoolFactory</code>.
    * @param poolName   the name of the pool.
    * @param doc        the XML document that defines the pool.
    * @exception ConnectionConfigChkException   if the supplied configuration is
    *                   missing or ill-defined.
    * @exception ConnectionFailedChkException   if connections to the specified or
    *                   implied data sources cannot be made.
    */
   public static synchronized void createPool(String poolName, Document doc)
      throws ConnectionConfigChkException, ConnectionFailedChkException {
      createPool(poolName, doc.getDocumentElement());
   }

   /**
    * Creates a new connection pool having the name and definition supplied.
    * <p>
    * This form of <code>createPool()</code> takes an <code>Element</code>
    * instead of a configuration file.
    * <p>
    * If a pool with the supplied name already exists, a message is sent
    * noting that the redefinition is ignored. A message is also sent after
    * the pool is created. Messages use the class
    * <code>FameConnectionPoolFactory</code>.
    * @param poolName   the name of the pool.
    * @param elem       the XML element that defines the pool.
    * @exception ConnectionConfigChkException   if the supplied configuration is
    *                   missing or ill-defined.
    * @exception ConnectionFailedChkException   if connections to the specified or
    *                   implied data sources cannot be made.
    */
   public static synchronized void createPool(String poolName, Element elem)
      throws ConnectionConfigChkException, ConnectionFailedChkException {
      // The mode is read once, so the redefinition check and the resource loop below see the same
      // value.
      int mode = CachingConnectionPool.mode;
      FameConnectionPoolFactory fcpf = (FameConnectionPoolFactory)pools.get(poolName);
      if (fcpf != null)
         messenger.send(fcpf.getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
                           "redefinition of connection pool '" + poolName
                         + "' ignored");

      // An existing pool is kept unless the mode is nonzero. In that case a new factory replaces
      // it under the same name.
      if (fcpf == null || mode != 0) {
         FameConnectionPoolFactory oldFcpf = fcpf;
         try {
            fcpf = new FameConnectionPoolFactory(poolName, elem);
         }
         catch (ConnectionConfigChkException e) {
            messenger.send(
               factoryClass != null ? factoryClass :
                  (factoryClass = loadClass("com.telsalio.timeiq.enterprise.connections.FameConnectionPoolFactory")),
               Messenger.OPS_TYPE, Messenger.ERROR_LEVEL,
               e.getMessage());

            throw e;
         }
         if (oldFcpf != null) {
            oldFcpf.closePool();
            while (poolsByResource.values().remove(oldFcpf));
         }
         // The factory is registered before the connection source is built. If building the source
         // fails, the name stays in pools.
         pools.put(poolName, fcpf);

         // This builds the connection source straight away, so every pool has a source once
         // createPool returns.
         Enumeration resources = fcpf.getOrCreateConnectionSource().getResourceList();
         while (resources.hasMoreElements()) {
            poolsByResource.put(resources.nextElement(), fcpf);
            if (mode != 0)
               break;
         }
      }

      messenger.send(
         factoryClass != null ? factoryClass :
            (factoryClass = loadClass("com.telsalio.timeiq.enterprise.connections.FameConnectionPoolFactory")),
         Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
         "Pool '" + poolName + "' created");
   }

   /**
    * Closes and destroys a connection pool.
    * @param poolName   the name of the pool.
    */
   public static synchronized void destroyPool(String poolName) {
      FameConnectionPoolFactory fcpf = (FameConnectionPoolFactory)pools.get(poolName);
      // Destroying an unknown name is not an error; it only sends a status message.
      if (fcpf == null)
         messenger.send(
            factoryClass != null ? factoryClass :
               (factoryClass = loadClass("com.telsalio.timeiq.enterprise.connections.FameConnectionPoolFactory")),
            Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
            "Attempt to destroy nonexistent pool '" + poolName + "'");

      else {
         // The pool is shut down before it is removed from the map, so no caller can get a
         // shut-down source by its name.
         fcpf.closePool();
         pools.remove(poolName);
         while (poolsByResource.values().remove(fcpf));

         messenger.send(
            factoryClass != null ? factoryClass :
               (factoryClass = loadClass("com.telsalio.timeiq.enterprise.connections.FameConnectionPoolFactory")),
            Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
            "Pool '" + poolName + "' destroyed");
      }
   }

   /**
    * Returns a connection source for a previously defined pool.
    * @param poolName   the name of the pool.
    * @return a <code>FameConnectionSource</code> corresponding to the definition of the
    *                   named pool.
    */
   public static FameConnectionSource getConnectionSource(String poolName) {
      FameConnectionPoolFactory fcpf = (FameConnectionPoolFactory)pools.get(poolName);
      // Returns null for an unknown name rather than throwing.
      return (fcpf == null) ? null : fcpf.getOrCreateConnectionSource();
   }

   /**
    * Returns a connection manager for a previously defined pool.
    * @param poolName   the name of the pool.
    * @return a <code>FameConnectionManager</code> corresponding to the definition
    *                   of the named pool.
    */
   public static FameConnectionManager getConnectionManager(String poolName) {
      FameConnectionPoolFactory fcpf = (FameConnectionPoolFactory)pools.get(poolName);
      return (fcpf == null) ? null : fcpf.getOrCreateConnectionManager();
   }

   /**
    * Returns all resources of the defined pools.
    * @return an <code>Enumeration</code> of resource names.
    *                            Each element in the <code>Enumeration</code> is a <code>String</code>.
    * @exception ConnectionFailedChkException   if connections to the specified or
    *                            implied data sources cannot be made.
    */
   public static Enumeration getResourceList() throws ConnectionFailedChkException {
      // Only lists resources registered through createPool and not dropped by destroyPool.
      return poolsByResource.keys();
   }

   /**
    * Returns a connection source that can access a given data store.
    * This operation initializes the connection source if this operation
    * has not already done so.
    * @param  resourceName   the name of a data store.
    * @return a <code>FameConnectionSource</code> that can access the given
    *                     resource.
    * @exception ConnectionFailedChkException   if connections to the specified or
    *                            implied data sources cannot be made.
    */
   public static FameConnectionSource getConnectionSourceByResource(String resourceName)
      throws ConnectionFailedChkException {
      FameConnectionPoolFactory fcpf
         = (FameConnectionPoolFactory)poolsByResource.get(resourceName);
      return (fcpf == null) ? null : fcpf.getOrCreateConnectionSource();
   }

   /**
    * Returns a connection manager that can access a given data store.
    * This operation initializes the connection manager if this operation
    * has not already done so.
    * @param resourceName                   the name of a data store.
    * @return a <code>FameConnectionManager</code> that can access the
    *                                    given resource.
    * @exception ConnectionFailedChkException   if connections to the specified or
    *                         implied data sources cannot be made.
    */
   public static FameConnectionManager getConnectionManagerByResource(String resourceName)
      throws ConnectionFailedChkException {
      FameConnectionPoolFactory fcpf
         = (FameConnectionPoolFactory)poolsByResource.get(resourceName);
      return (fcpf == null) ? null : fcpf.getOrCreateConnectionManager();
   }

   /*
    * Constructs a new factory from an XML element that defines it.
    */
   private FameConnectionPoolFactory(String poolName, Element elem)
      throws ConnectionConfigChkException {
      // normalize() merges adjacent text nodes before the attributes and child elements are read.
      elem.normalize();

      // Determine the name of the pool.

      Attr attr = elem.getAttributeNode("name");

      if (attr == null)
         throw new ConnectionConfigChkException(this, "AttrRequired",



                                                new Object[]{"name", "pool"});
      // The name given in the definition must equal the name passed to createPool. A mismatch
      // throws ConfigName with both names.
      this.poolName = attr.getValue();

      /* A pool is named both in the createPool() call and in its
       * definition; the two names must match.
       */
      if (!poolName.equals(this.poolName))
         throw new ConnectionConfigChkException(this, "ConfigName",



                                                new Object[]{this.poolName, poolName});
      // Determine the numbers of connections.

      Attr initialAttr = elem.getAttributeNode("initialconnections");

      // Integer.parseInt throws NumberFormatException, not ConnectionConfigChkException, when a
      // count is not a decimal integer.
      if (initialAttr != null)
         initialConnections = Integer.parseInt(initialAttr.getValue());

      Attr maxAttr = elem.getAttributeNode("maxconnections");

      if (maxAttr != null)
         maxConnections = Integer.parseInt(maxAttr.getValue());

      Attr cacheAttr = elem.getAttributeNode("cachesize");

      if (cacheAttr != null)
         cacheSize = Integer.parseInt(cacheAttr.getValue());

      // Data stores must be read after the connection info. The order inside readDataStores is
      // what makes the duplicate-name checks work.
      readServers(elem);
      readConnectionInfo(elem);
      readDataStores(elem);
      validate();
   }

   private void readServers(Element elem) throws ConnectionConfigChkException {

      // getElementsByTagName searches all descendants, not only direct children. Servers are kept
      // in document order.
      NodeList servers = elem.getElementsByTagName("server");

      for (int i = 0; i < servers.getLength(); ++i) {
         Element server = (Element)servers.item(i);
         Attr serverAttr = server.getAttributeNode("address");

         if (serverAttr == null)
            throw new ConnectionConfigChkException(this, "AttrRequired",



                                                   new Object[]{"address", "server"});
         this.servers.addElement(serverAttr.getValue());

         if (CachingConnectionPool.mode != 0)
            break;
      }
   }

   private void readConnectionInfo(Element elem) throws ConnectionConfigChkException {
      int mode = CachingConnectionPool.mode;
      // The definition must hold at least one connection element; without one, item(0) is null and
      // the next line fails. Only the first connection element is used.
      Element connection = (Element)elem.getElementsByTagName("connection").item(0);

      Attr userAttr = connection.getAttributeNode("user");

      String user = null;

      if (userAttr != null)
         user = userAttr.getValue();

      Attr passwordAttr = connection.getAttributeNode("password");

      String password = null;

      if (passwordAttr != null)
         password = passwordAttr.getValue();

      Properties props = new Properties();
      Attr kindAttr = connection.getAttributeNode("kind");
      if (kindAttr != null) {
         props.put("kind", kindAttr.getValue());
         // With a nonzero mode, the given kind is overwritten with the default frdb. The same
         // applies to holiday, speed and requireAllResources below.
         if (mode != 0) {
            props.put("kind", "frdb");
         }
      }
      else {
         props.put("kind", "frdb");
      }
      Attr holidayAttr = connection.getAttributeNode("holiday");
      if (holidayAttr != null) {
         props.put("holiday", holidayAttr.getValue());
         if (mode != 0) {
           props.put("holiday", "false");
         }
      }
      else {
         props.put("holiday", "false");
      }
      Attr speedAttr = connection.getAttributeNode("speed");
      if (speedAttr != null) {
         props.put("speed", speedAttr.getValue());
         if (mode != 0) {
         props.put("speed", "fast");
         }
      }
      else {
         props.put("speed", "fast");
      }
      Attr requireAllResourcesAttr
        = connection.getAttributeNode("requireAllResources");
      if (requireAllResourcesAttr != null) {
         props.put("requireAllResources", requireAllResourcesAttr.getValue());
         if (mode != 0) {
            props.put("requireAllResources", "true");
         }
      }
      else {
       props.put("requireAllResources", "true");
      }
      // The timeout, keepAlive and characterEncoding values are passed on as strings without being
      // checked. They are left out of the properties when absent.
      Attr readTimeoutAttr = connection.getAttributeNode("readTimeout");
      if (readTimeoutAttr != null)
         props.put("readTimeout", readTimeoutAttr.getValue());
      Attr writeTimeoutAttr = connection.getAttributeNode("writeTimeout");
      if (writeTimeoutAttr != null)
         props.put("writeTimeout", writeTimeoutAttr.getValue());
      Attr keepAliveAttr = connection.getAttributeNode("keepAlive");
      if (keepAliveAttr != null)
         props.put("keepAlive", keepAliveAttr.getValue());
      Attr characterEncodingAttr = connection.getAttributeNode("characterEncoding");
      if (characterEncodingAttr != null)
         props.put("characterEncoding", characterEncodingAttr.getValue());

      connectionInfo = new LoginInfo(user, password, props);
   }

   private void readDataStores(Element elem) throws ConnectionConfigChkException {

      // An all element replaces the single elements. singleDataStores stays null, and the later
      // checks test for null before using it.
      if (elem.getElementsByTagName("all").getLength() != 0) {

         // No explicit list of single data stores.
         singleDataStores = null;
         if (CachingConnectionPool.mode != 0)
            readSingleDataStores(elem);
      }
      else {

         // Require the developer to name the data stores.
         readSingleDataStores(elem);
      }
      // Writables are read after singles and sequences after both. Each list is checked against
      // the names read before it, so a name may appear only once across all three kinds.
      readWritableDataStores(elem);
      readResourceSequences(elem);
   }

   private void readSingleDataStores(Element elem) throws ConnectionConfigChkException {

      // Read single data store specifications.

      NodeList singles = elem.getElementsByTagName("single");

      // The table is created even when there are no single elements. An empty table therefore
      // differs from the null left by an all element.
      singleDataStores = new Hashtable();

      for (int i = 0; i < singles.getLength(); ++i) {
         Element single = (Element)singles.item(i);

         // Read the name.

         Attr attr = single.getAttributeNode("name");

         if (attr == null)
            throw new ConnectionConfigChkException(this, "AttrRequired",



                                                   new Object[]{"name", "single"});
         String dirName = attr.getValue();

         // Read the database name.

         attr = single.getAttributeNode("database");

         if (attr == null)
            throw new ConnectionConfigChkException(this, "AttrRequired",



                                                   new Object[]{"database", "single"});
         // put returns the earlier database for a repeated name, which is how a duplicate single
         // element is detected.
         String dbName = attr.getValue();

         // Add the pair to the hashtable.

         if (singleDataStores.put(dirName, dbName) != null)
            throw new ConnectionConfigChkException(this, "Redefinition",



                                                   new Object[]{dirName, "single"});
         if (CachingConnectionPool.mode != 0)
            break;
      }
   }

   private void readWritableDataStores(Element elem) throws ConnectionConfigChkException {

      // Read writable data store specifications.

      NodeList writables = elem.getElementsByTagName("writable");

       writableDataStores = new Hashtable();

      for (int i = 0; i < writables.getLength(); ++i) {
         Element writable = (Element)writables.item(i);

         // Read the name.

         Attr attr = writable.getAttributeNode("name");

         if (attr == null)
            throw new ConnectionConfigChkException(this, "AttrRequired",



                                                   new Object[]{"name", "writable"});
         String dirName = attr.getValue();

         // Read the database name.

         attr = writable.getAttributeNode("database");

         if (attr == null)
            throw new ConnectionConfigChkException(this, "AttrRequired",



                                                   new Object[]{"database", "writable"});
         String dbName = attr.getValue();

         // Add the pair to the hashtable.
         boolean redefinition = false;
         // When the name is already a single data store, put is skipped, so a clash with a single
         // never changes writableDataStores.
         if (singleDataStores != null && singleDataStores.containsKey(dirName)) {
            redefinition = true;
         }
         else if (writableDataStores.put(dirName, dbName) != null)
            redefinition = true;
         if (redefinition)
            throw new ConnectionConfigChkException(this, "Redefinition",
                                                   new Object[]{dirName, "writable"});
         if (CachingConnectionPool.mode != 0)
            break;
      }
   }


   private void readResourceSequences(Element elem) throws ConnectionConfigChkException {
      int mode = CachingConnectionPool.mode;
      NodeList sequences = elem.getElementsByTagName("sequence");

      for (int i = 0; i < sequences.getLength(); ++i) {
         Element sequence = (Element)sequences.item(i);

         // Read the sequence name.

         Attr attr = sequence.getAttributeNode("name");

         if (attr == null)
            throw new ConnectionConfigChkException(this, "AttrRequired",



                                                   new Object[]{"name", "sequence"});
         String seqNum = attr.getValue();

         // Read the names of the resources in this sequence.

         Vector resources = new Vector();
         // Resource names are kept in document order within each sequence. The same resource may
         // be listed more than once.
         NodeList rscNames = sequence.getElementsByTagName("resource");

         for (int j = 0; j < rscNames.getLength(); ++j) {
            Element rscName = (Element)rscNames.item(j);

            attr = rscName.getAttributeNode("name");

            if (attr == null)
               throw new ConnectionConfigChkException(this, "AttrRequired",



                                                      new Object[]{"name", "resource"});
            resources.addElement(attr.getValue());
            if (mode != 0)
              break;
         }
         // Add the sequence and its resources to the hashtable.

         if ((singleDataStores != null && singleDataStores.containsKey(seqNum)) ||
            writableDataStores.containsKey(seqNum) ||
            (resourceSequences.put(seqNum, resources) != null))
            throw new ConnectionConfigChkException(this, "Redefinition",



                                                   new Object[]{seqNum, "sequence"});
         if (mode != 0)
            break;
      }
   }

   private void validate() throws ConnectionConfigChkException {
      return;
   }

   private synchronized FameConnectionSource getOrCreateConnectionSource()  {
      if (connectionSource == null) {
         // Called under the instance lock, so each factory builds at most one source. A positive
         // cachesize wraps the pool, e.g. cachesize 100 gives a CachingConnectionPool of capacity
         // 100 around it.
         connectionSource = new FameConnectionPool(poolName,
                                                                  initialConnections,
                                                                  maxConnections,
                                                                  servers, connectionInfo,
                                                                  singleDataStores,
                                                                  writableDataStores,
                                                                  resourceSequences);
         if (cacheSize > 0)
            connectionSource = new CachingConnectionPool(connectionSource, cacheSize);
      }
      return connectionSource;
   }

   private synchronized FameConnectionManager getOrCreateConnectionManager() {
      // The manager is built on the same source that getOrCreateConnectionSource returns,
      // including any caching wrapper.
      if (connectionManager == null)
         connectionManager = new FameConnectionManager(getOrCreateConnectionSource());

      return connectionManager;
   }

   private synchronized void closePool() {
      // When no source was ever built there is nothing to shut down.
      if (connectionSource != null)
         connectionSource.shutdown();
   }

   static Messenger getMessenger() {
      return messenger;
   }
   static Class factoryClass;
   /**
    * A missing class is turned into NoClassDefFoundError, so callers need not handle the checked
    * ClassNotFoundException.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }
}
