/*
 * Kinds of LDAP domain test: connection, authentication and search.
 */
package com.ni.eseries.aa.devicemgt.model;

public enum LdapDomainTestType {
  connectionTest,
  authenticationTest,
  searchTest
}
