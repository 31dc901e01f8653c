package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.persistence.fame.CfmConnection;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 * A session creates the connections to TimeIQ services. The property "kind" chooses the
 * service: "fame" (the default) reaches databases through the native interface, "frdb" a remote
 * database server.
 *
 * @see Server#getSession
 */
public class Session {

  /**
   * The remote database connection belongs to the enterprise classes, which are looked up by
   * name so that a library without them still serves local databases.
   */
  private static final String FRDB_CONNECTION =
      "com.telsalio.timeiq.enterprise.persistence.frdb.FrdbConnection";

  Session() {
  }

  /** The encoded version of TimeIQ that this session reports to servers. */
  public int getTimeIQVersion() {
    return Server.getTimeIQVersionInt();
  }

  /**
   * Creates a connection to a service.
   * @param service the service, in the form its kind expects ([database@]host)
   * @param props properties of the connection; "kind" is "fame" or "frdb"
   */
  public Connection createConnection(String service, String user, String password,
      Properties props) throws ConnectionFailedChkException, PropertyUnsupportedChkException {
    String kind = props.getProperty("kind", "fame");
    if (kind.equals("fame"))
      return CfmConnection.createConnection(this, service, user, password, null, props);
    if (!kind.equals("frdb"))
      throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[] {kind, "kind"});
    try {
      return (Connection) Class.forName(FRDB_CONNECTION)
          .getMethod("createConnection", new Class[] {Session.class, String.class, String.class,
              String.class, Properties.class})
          .invoke(null, new Object[] {this, service, user, password, props});
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof ConnectionFailedChkException) throw (ConnectionFailedChkException) t;
      if (t instanceof PropertyUnsupportedChkException) throw (PropertyUnsupportedChkException) t;
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {t.toString()});
    } catch (ReflectiveOperationException e) {
      throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[] {kind, "kind"});
    }
  }
}
