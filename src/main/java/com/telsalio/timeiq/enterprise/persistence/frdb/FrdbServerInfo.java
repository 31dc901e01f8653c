/*
 * Plain data holder for a server's port, host, fields, type and flags.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

/**
 * Holds database server information.
 */

class FrdbServerInfo implements FrdbConstants
{ String portName;
  String host;
  /**
   * Always nine slots; unfilled entries stay null.
   */
  String[] fields = new String[ 9 ];
  byte type;
  byte flags;
}
