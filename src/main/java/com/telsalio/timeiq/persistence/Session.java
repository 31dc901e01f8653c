package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbConnection;
import com.telsalio.timeiq.license.LicenseCheck;
import com.telsalio.timeiq.persistence.fame.CfmConnection;

import java.util.Properties;

/**
 * A session creates the connections to TimeIQ services. The property "kind" chooses the
 * service: "fame" (the default) reaches databases through the native interface, "frdb" a remote
 * database server.
 *
 * @see Server#getSession
 */
public class Session {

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
    if (kind.equals("fame")) {
      LicenseCheck.getInstance().verifyNative("TIMEIQ_FAME", new Character('F'));
      return CfmConnection.createConnection(this, service, user, password, null, props);
    }
    if (kind.equals("frdb"))
      return FrdbConnection.createConnection(this, service, user, password, props);
    throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[] {kind, "kind"});
  }
}
