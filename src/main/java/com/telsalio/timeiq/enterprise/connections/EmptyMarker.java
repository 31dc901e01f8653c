package com.telsalio.timeiq.enterprise.connections;

/**
 * Marker type of the package-visible <code>PooledObjectGetter</code> constructor.
 */
class EmptyMarker {}
