/*
 * A certificate request configuration with three public, freely writable fields: a distinguished
 * name, a list of its relative parts, and a list of subject alternate names. Only the
 * alternate-name list starts non-null, so callers can append to it at once, while dn and rdns stay
 * null until assigned.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Configuration information to setup certificates.")
public class SSLCertConfiguration {

  @ApiModelProperty(
    required = false,
    value = "The distinguished name for the certificate.  This is used by the LDAP API to reference " +
    "the LDAP object.  An example value would be \"uid=john.doe,ou=People,dc=example,dc=com\". If " +
    "this value is provided then any values provided for the rdns will be ignored.")
  public String dn;

  @ApiModelProperty(
    required = false,
    value = "List of relative distinguished names that can be combined to create the " +
    "distinguished name (dn).  These values will be ignored if a domain name (dn) is provided.")
  public List<RelativeDistinguishedName> rdns;

  @ApiModelProperty(
    required = false,
    value = "If provided, this will attach a Subject Alternate Name extension to the certificate " +
    "to allow the user to bind additional properties (email address, DNS name, etc) to the " +
    "subject of the certificate.")
  public List<SubjectAlternateName> subjectAlternateNames = new ArrayList<>();
}
