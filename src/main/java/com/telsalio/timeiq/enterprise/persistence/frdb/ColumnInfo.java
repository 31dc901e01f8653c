/*
 * Pairs a count and a kind with the FrdbDataObjectInfo that owns them.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class ColumnInfo {
   int count;
   short kind;
   private final FrdbDataObjectInfo owner;


   ColumnInfo(FrdbDataObjectInfo owner) {
      this.owner = owner;
   }
}
