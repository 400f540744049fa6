/*
 * Parses and builds DN strings with javax.naming LdapName and Rdn. getRdnsFromDn reverses
 * LdapName's right-to-left order and splits each RDN into type and value pairs.
 * getLdapRdnsFromRdns joins them back with escaping, so the output of one can be fed to the other.
 */
package com.ni.eseries.aa.utils;

import com.ni.eseries.aa.devicemgt.model.RelativeDistinguishedName;
import com.ni.eseries.aa.devicemgt.model.RelativeDistinguishedNameAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Converts between distinguished name strings and the RDN lists of the certificate API. Lists are
 * in the order the names are written, so "CN=a,O=b" gives [CN=a, O=b].
 */
public final class DistinguishedNameConverter {
    private DistinguishedNameConverter() {
    }

    public static List<RelativeDistinguishedName> getRdnsFromDn(String dn) throws InvalidNameException {
        // An empty string is a valid name with no RDNs and gives an empty list; a malformed DN
        // throws InvalidNameException here.
        List<Rdn> rdns = new LdapName(dn).getRdns();
        List<RelativeDistinguishedName> ret = new ArrayList<>(rdns.size());
        // LdapName indexes its RDNs from the right.
        for (int i = rdns.size() - 1; i >= 0; i--) {
            List<RelativeDistinguishedNameAttribute> attributes = new ArrayList<>();
            try {
                // A multi-valued RDN such as "CN=a+OU=b" yields one RelativeDistinguishedName that
                // holds both attributes, and the values come back unescaped.
                NamingEnumeration<? extends Attribute> all = rdns.get(i).toAttributes().getAll();
                while (all.hasMore()) {
                    Attribute attribute = all.next();
                    NamingEnumeration<?> values = attribute.getAll();
                    while (values.hasMore()) {
                        attributes.add(new RelativeDistinguishedNameAttribute(attribute.getID(), String.valueOf(values.next())));
                    }
                }
            } catch (NamingException e) {
                // Any failure is rethrown as InvalidNameException naming the whole DN, with the
                // original as its root cause, so callers catch a single type.
                InvalidNameException invalid = new InvalidNameException(dn);
                invalid.setRootCause(e);
                throw invalid;
            }
            ret.add(new RelativeDistinguishedName(attributes));
        }
        return ret;
    }

    /**
     * The DN string of the RDNs, values escaped; attributes of one RDN are joined with '+'.
     */
    public static String getLdapRdnsFromRdns(List<RelativeDistinguishedName> rdns) {
        StringJoiner dn = new StringJoiner(",");
        for (RelativeDistinguishedName rdn : rdns) {
            // The list itself must not be null. Null entries and RDNs with no attributes add
            // nothing, rather than an empty component.
            if (rdn == null || rdn.getAttributes() == null) {
                continue;
            }
            StringJoiner parts = new StringJoiner("+");
            for (RelativeDistinguishedNameAttribute attribute : rdn.getAttributes()) {
                // Only values are escaped: "a,b" is written as "a\,b" so the comma does not split
                // the DN. Types are used as given.
                parts.add(attribute.getType() + "=" + Rdn.escapeValue(attribute.getValue()));
            }
            if (parts.length() > 0) {
                dn.add(parts.toString());
            }
        }
        return dn.toString();
    }
}
