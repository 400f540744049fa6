/*
 * Lists the states a SAML login test can be in, from not run and running to its three possible
 * results.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

/**
 * The state of a SAML login test against an identity provider.
 */
public enum SamlTestStatus {
    notRun, running, ok, missingRequiredRoles, failed
}
