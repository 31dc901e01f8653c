package com.telsalio.timeiq.persistence;

/**
 * An ObjectSelector specifies a subset of the items of a database
 * on which selective accesses can be performed.
 */
public interface ObjectSelector {
}
