/*
 * Lists the support bundle variants a request can name in SupportDataRequest.supportBundleSpec.
 */
package com.ni.eseries.aa.restapi.beans;

public enum SupportBundleType
{
	basic, weekly, event, daily, complete, onDemand, all, coreDump
}
