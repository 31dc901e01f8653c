package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqObject;

/**
 * Something that holds the transaction in which TiqObjects are written: a Connection, or a
 * wrapper that hands on to one. TiqObject.create and overwrite check that a transaction is open
 * and register the changed object with it.
 */
public interface Transactable {

  /** True while a transaction is open. */
  boolean hasTransaction();

  /** Registers an object changed in the current transaction. */
  void addChangedObject(TiqObject tqo);

  /** Starts a transaction. */
  void begin() throws ConnectionFailedChkException;

  /** Commits the current transaction. */
  void commit() throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException;

  /** Rolls back the current transaction. */
  void rollback() throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException;
}
