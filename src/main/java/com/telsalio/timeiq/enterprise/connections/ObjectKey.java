package com.telsalio.timeiq.enterprise.connections;

/**
 * Key of an object in the <code>MRUcache</code> of a caching pool: the
 * resource name and the object name.
 */
final class ObjectKey {
	private final String resourceName;
	private final String objectName;

	ObjectKey(String resourceName, String objectName) {
		this.resourceName = resourceName;
		this.objectName = objectName;
	}

	String getResourceName() {
		return resourceName;
	}

	String getObjectName() {
		return objectName;
	}

	public int hashCode() {
		return resourceName.hashCode() * 31 + objectName.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof ObjectKey))
			return false;
		ObjectKey other = (ObjectKey)o;
		return resourceName.equals(other.resourceName) && objectName.equals(other.objectName);
	}

	public String toString() {
		return resourceName + "'" + objectName;
	}
}
