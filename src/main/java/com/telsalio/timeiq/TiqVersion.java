/*
 * Formats an encoded int version as major.minor, followed by a test or revision stage and an
 * optional patch letter.
 */
package com.telsalio.timeiq;

public class TiqVersion {
	protected static final String PATCHES = " abcdefghijklmnopqrstuvwxyz";

	static public final String COPYRIGHT =  "Copyright \u00a9 1999-2000 by Sample Analytics Ltd.";

	/**
	 * Example: 120305 gives major 1, minor 2, stage 3 and patch 5, which formats as "1.2 Alpha
	 * Test 4e". Stages 0-9 are alpha, 10-29 beta, and above 30 revisions; stage 30 adds nothing,
	 * and patches over 26 show as z.
	 */
	static public final String getVersionString(int encodedVersion) {
		Integer major = new Integer((encodedVersion-(encodedVersion % 100000))/100000);
		Integer minor = new Integer(((encodedVersion % 100000)-(encodedVersion % 10000))/10000);
		int t  = (encodedVersion % 10000) - (encodedVersion % 100);
		t      = t / 100;
		int patch = encodedVersion % 100;
		String version = major.toString() + "." + minor.toString() ;

		if (t < 10) { 
			version += " Alpha Test " + new Integer(t+1).toString() ;
		} else if (t < 30) { 
			version += " Beta Test " + new Integer(t-9).toString() ;
		} else if (t > 30) { 
			version += " Revision " + new Integer(t-30).toString();
		}

		if (patch > 0) {
			if (patch > 26) patch = 26;
			version += PATCHES.charAt(patch);
		}
		
		return version;
	}
}
