/*
 * Reads and writes the SubDomain parameter and names the known sub-domains. Reading falls back to
 * Assembly when the parameter is absent.
 */
package com.drarator.boeing.model;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;

public class BoeingUtilities {

	public static final String SUB_DOMAIN_PARAM = "SubDomain";
	

	
	
	public interface BoeingDomains {
		public static final String ASSEMBLY = "Assembly";
		public static final String FABRICATION = "Fabrication";
		public static final String BARCHART = "Barchart";
	}
	
	
	/**
	 * Only a null result falls back to ASSEMBLY; any other string, including one not among
	 * BoeingDomains, is returned unchanged.
	 */
	public static String getSubDomain() {
		String subDomain = AuroraUtil.getStrParamRobust(SUB_DOMAIN_PARAM);
		if (subDomain == null) {
			return BoeingDomains.ASSEMBLY;
		}
		return subDomain;
	}
	public static void setSubDomain(ConfigObject config, String subDomain) {
		config.setParam(SUB_DOMAIN_PARAM, subDomain);
	}
	
}
