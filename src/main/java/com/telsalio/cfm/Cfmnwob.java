/*
 * Copies all seven arguments into matching package-private fields before the native call, which
 * takes no parameters. status is the only public field, and Java never sets it.
 */
package com.telsalio.cfm;

public class Cfmnwob
{
   public int status;
   int dbkey;
   String objnam;
   int clazz;
   int freq;
   int type;
   int basis;
   int observ;
   
   public void cfmnwob(int dbkey, String objnam, int clazz, int freq, int type, int basis, int observ)
   {
   	this.dbkey = dbkey;
   	this.objnam = objnam;
   	this.clazz = clazz;
   	this.freq = freq;
   	this.type = type;
   	this.basis = basis;
	this.observ = observ;
   	ncfmnwob();
   }
   
   private native void ncfmnwob();
}
