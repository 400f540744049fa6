package com.ni.eseries.aa.restapi.beans.ldap.xmladapter;

import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XML Adapter for converting the regex pattern string to and from its XML representation and the object representation.
 */
public class RegexAdapter extends XmlAdapter<String, Pattern> {

	@Override
	public String marshal(Pattern v) throws Exception {
		return v.pattern();
	}

	@Override
	public Pattern unmarshal(String v) throws Exception {
		// Compiled with default flags, because marshal writes only the pattern text; an invalid
		// expression throws PatternSyntaxException.
		return Pattern.compile(v);
	}

}
