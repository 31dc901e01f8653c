package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

/**
 * Executes a request on an instance of FameConnection.
 * @see FameConnectionManager
 */
public interface FameConnectionRequest {

   /**
    * Executes this request on the connection provided.
    * @param    conn                                        the connection to use.
    * @exception    ConnectionFailedChkException   if the connection is unusable.
    * @exception    ObjectAccessChkException       if an error occurs in
    *                         processing the request.
    */
   public abstract void processUsing(FameConnection conn)
      throws ObjectAccessChkException, ConnectionFailedChkException;
}
