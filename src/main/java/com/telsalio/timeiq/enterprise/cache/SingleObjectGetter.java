package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.TimeOutChkException;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Classe abstrata de implementação parcial da interface Getter. 
 * O objetivo é que o programador só tenha de implementar um método ao usar uma subclasse dessa classe, 
 * ao contrário dos métodos que precisam ser implementados quando usamos a interface Getter.
 */

abstract public class SingleObjectGetter implements Getter {

	/**
	 * Returning false makes MRUcache read objects one at a time, so the bulk methods below are not
	 * reached through the cache.
	 */
	public boolean supportsMultiObject () {

		return false;
		}

	public boolean supportsFameDbOptions () {

		return false;
		}

	/**
	 * Returning false makes MRUcache drop access options and record per-object errors itself.
	 */
	public boolean supportsRel2_2Signatures () {

		return false;
		}

	public TiqObject getTiqObjectCopy (Object oName, RequestRange range,
        boolean eager, Properties options) {

		// Subclasses that can do more override these; the defaults throw.
		throw new UnsupportedOperationUchkException(this, "",
			new Object[] { "getTiqObjectCopy(Object, RequestRange, boolean, Properties)" });
		}

	public TiqObject[] getTiqObjects (ObjectListSelector nameList,
	    RequestRange range, boolean eager)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {

		throw new UnsupportedOperationUchkException(this, "",
			new Object[] { "getTiqObjects" });
		}

	public TiqObject[] getTiqObjects (ObjectListSelector nameList,
        RequestRange range, boolean eager, ArrayList errors, Properties options)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {

		throw new UnsupportedOperationUchkException(this, "",
			new Object[] { "getTiqObjects" });
		}
	}
