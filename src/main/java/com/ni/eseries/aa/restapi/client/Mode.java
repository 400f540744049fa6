package com.ni.eseries.aa.restapi.client;

/**
 * API endpoint mode constants
 */
public interface Mode {
	/**
	 * Plain string constants. PROXY and EMBEDDED share values with AuthorizationType.
	 */
	String PROXY = "proxy";
	String EMBEDDED = "embedded";
	String BOTH = "both";
}
