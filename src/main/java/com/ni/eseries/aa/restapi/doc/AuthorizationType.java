/*
 * String constants naming the authorization types. The class is final, so it cannot be subclassed.
 */
package com.ni.eseries.aa.restapi.doc;

public final class AuthorizationType {

    public static final String INTERNAL = "internal";
    public static final String PROXY = "proxy";
    public static final String EMBEDDED = "embedded";
    public static final String BASIC = "basicAuth";
}
