/*
 * Empty marker type; StoreTable's package-visible constructor takes one as its argument.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class AccessTag {}
