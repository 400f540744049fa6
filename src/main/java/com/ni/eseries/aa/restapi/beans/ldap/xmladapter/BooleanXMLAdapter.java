/*
 * Converts Boolean values to and from XML text for JAXB, reading back only the two literals true
 * and false.
 */
package com.ni.eseries.aa.restapi.beans.ldap.xmladapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Custom mapping for booleans
 */
public class BooleanXMLAdapter extends XmlAdapter<String, Boolean> {

	@Override
	public String marshal(Boolean boolVal) throws Exception {

		return boolVal.toString();
	}

	@Override
	public Boolean unmarshal(String boolVal) throws Exception {

		// The check ignores case, so "TRUE" parses to true, while "yes" or "1" falls through to
		// the exception below.
		if (boolVal.compareToIgnoreCase(Boolean.TRUE.toString()) == 0
				|| boolVal.compareToIgnoreCase(Boolean.FALSE.toString()) == 0) {
			return Boolean.parseBoolean(boolVal);
		} else {
			throw new NumberFormatException(boolVal + " is not a valid boolean.");
		}
	}

}
