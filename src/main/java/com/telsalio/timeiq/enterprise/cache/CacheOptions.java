package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.dates.RequestRange;

import java.util.Properties;

/**
 * This class contains options used to control the package of information that is retrieved
 * from a Fame resource.
 *
 */
class CacheOptions {
	/**
	 * Reads the Fame database options from the properties when the getter supports them.
	 */
	CacheOptions(Getter objectGetter, Properties properties, String[] attributes) {
		this.properties = properties;
		this.fameDbOptions = objectGetter.supportsFameDbOptions();
		// Without Fame database options the properties are not read, and the three flags keep
		// their field defaults: true, true and false.
		if (fameDbOptions) {
			this.formulaEvaluation = TiqHelper.getBooleanPropertyUchk(this, properties, "formulaEvaluation", true);
			this.formulaSource = TiqHelper.getBooleanPropertyUchk(this, properties, "formulaSource", true);
			this.minimumInfo = TiqHelper.getBooleanPropertyUchk(this, properties, "minimumInfo", false);
		}
	}

	Properties properties;

	boolean fameDbOptions;

	boolean valid;

	boolean changed;

	boolean formulaEvaluation = true;

	boolean formulaSource = true;

	boolean minimumInfo = false;

	boolean checked;

	boolean hidden = false;

	boolean enabled = false;

	long startTime = -9223372036854775807L;

	long endTime = -9223372036854775807L;

	boolean compressed = false;

	boolean active = false;

	RequestRange range;
}
