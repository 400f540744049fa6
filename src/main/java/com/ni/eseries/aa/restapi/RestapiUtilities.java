/*
 * Static helpers shared by the REST layer: decoding byte arrays from device data, reading
 * Basic-authentication settings and parsing its header, building log-friendly URLs with credential
 * query parameters masked, and finding the current controller's reference. The class holds no
 * state apart from constants. isBasicAuthEnabled consults stored settings, SAML configuration and
 * JNDI on every call, so callers such as the response filter pay that cost on each request.
 */
package com.ni.eseries.aa.restapi;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.SettingsServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationFactory;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for converting data to another type that the client application
 * expects.
 */

public class RestapiUtilities {

    private static final Logger logger = LoggerFactory.getLogger(RestapiUtilities.class);

    /**
     * These parameter names have their values replaced by MASKED_VALUE in getSanitizedQueryString.
     */
    private static final String[] MASKED_QUERY_STRING_PARAMETERS = {"xsrfToken", "uid", "pwd", "passPhrase"};
    private static final String MASKED_VALUE = "***";

    private static final String BASIC_AUTHENTICATION = "Basic";

    public static int getIntForBytes(byte[] data) {
        int tempIntArray[] = null;
        int i = 0, result = 0;

        // Null input and input longer than four bytes both yield 0, so callers cannot tell a real
        // zero from rejected input.
        if (data == null) {
            return 0;
        } else if (data.length > 4) {
            // error. Currently we can't handle more than 4 bytes
            return 0;
        }

        // Little-endian conversion
        tempIntArray = new int[data.length];

        for (i = 0; i < data.length; i++) {
            tempIntArray[i] = data[i] & 0xFF;
            // Byte i fills bits 8*i to 8*i+7, so {0x01, 0x02} gives 0x0201 = 513; a fourth byte of
            // 0x80 or more makes the result negative.
            result |= (tempIntArray[i] << (i * 8));
        }

        return result;
    }

    public static String getString(byte[] bytes) {

        StringBuffer retVal = new StringBuffer();
        for (int x = 0, length = bytes.length; x < length; x++) {
            retVal.append((char) (bytes[x]));
        }

        return retVal.toString();
    }

    public static String getValidString(byte[] bytes) {

        StringBuffer retVal = new StringBuffer();

        for (int x = 0, length = bytes.length; x < length; x++) {
            // Reading stops at the first zero byte and keeps only bytes 32 through 125; bytes with
            // the high bit set are negative, so they are dropped too. For example, {'A', 7, 'B',
            // 0, 'C'} gives "AB".
            if (bytes[x] == 0) {
                break;
            } else if (bytes[x] < 32 || bytes[x] >= 126) {
                continue;
            }
            retVal.append((char) (bytes[x]));
        }

        return retVal.toString();
    }

    /**
     * Determines if Basic Authentication should be enabled. Starts from the system property
     * (-Dsam.useBasicAuth); it is disabled if the stored settings disable it or SAML is enabled,
     * otherwise the InitialContext setting is used when present.
     */
    public static boolean isBasicAuthEnabled() {
        // Boolean.getBoolean reads a system property and is false when the property is absent. Any
        // exception below, such as an empty settings Optional, leaves the value decided so far and
        // is only logged.
        boolean allowBasicAuth = Boolean.getBoolean("sam.useBasicAuth");
        try {
            if (SettingsServiceFactory.getService().loadConfiguration().get().getAuthentication().disableBasicAuthentication) {
                allowBasicAuth = false;
            } else if (SamlConfigurationFactory.getService().isEnabled()) {
                logger.trace("Saml is enabled, basic auth is not allowed");
                allowBasicAuth = false;
            } else {
                InitialContext initCtx = new InitialContext();
                Object basicAuthObject = initCtx.lookup("enable-basic-auth");
                // A JNDI entry overrides the system property. Its text is parsed with
                // Boolean.valueOf, so any value other than "true" in any letter case disables
                // Basic authentication.
                allowBasicAuth = basicAuthObject == null ? allowBasicAuth : Boolean.valueOf(basicAuthObject.toString()).booleanValue();
            }
        } catch (Throwable t) {
            logger.warn("Unable to determine basic auth support from InitialContext", t);
        }
        return allowBasicAuth;
    }

    /**
     * Determines if a Client supports basic authentication based on the request's HTTP header
     * Clients that know about REST API should specify a request header of netapp-suppress-basicauth:true on all of their requests
     *
     * If the set header is false or not present then we assume the client supports Basic Authentication
     * @param request HTTP request
     * @return true if Basic Authentication should be suggested
     */
    public static boolean isBasicAuthSuggested(HttpServletRequest request){
        // If the header is absent or holds anything other than "true" (case ignored), Basic
        // authentication may be suggested.
        return !Boolean.parseBoolean(request.getHeader("netapp-suppress-basicauth"));
    }

    /**
     * An HttpRequest should contain a header called Authorization that contains
     * the authentication data associated with the request. An empty string
     * indicates a missing header.
     *
     * @param request
     */
    public static String getAuthorizationHeader(HttpServletRequest request) {
        String header = "";
        if (request.getHeader("Authorization") != null) {
            header = request.getHeader("Authorization");
        }
        return header;
    }

    public static String getBasicAuthUserName(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || header.isEmpty()) {
            return null;
        }

        String[] components = header.split(" ");
        // The header must be exactly "Basic <token>" with one space; the scheme is matched
        // ignoring case. Base64 decoding throws IllegalArgumentException on malformed input, and
        // it is not caught here.
        if (components.length != 2 || !components[0].equalsIgnoreCase(BASIC_AUTHENTICATION)) {
            return null;
        }

        String credentials =  new String(Base64.getDecoder().decode(components[1]), StandardCharsets.UTF_8);
        components = credentials.split(":");
        // String.split drops trailing empty parts, so "user:" gives one part and returns null; any
        // value containing a second colon also returns null.
        return components.length == 2 ? components[0] : null;
    }

    public static Optional<String> getSanitizedQueryString(HttpServletRequest request) {
        String queryString = request.getQueryString();
        if (queryString != null && !queryString.isEmpty()) {
            for (String parameter: MASKED_QUERY_STRING_PARAMETERS) {
                // Each listed name's value up to the next & is replaced, so uid=admin&pwd=s3&x=1
                // becomes uid=***&pwd=***&x=1. An empty value such as pwd= is left as is, because
                // the pattern needs at least one character. An empty query string comes back as
                // present.
                queryString = queryString.replaceAll(parameter + "=[^&]+", parameter + "=" + MASKED_VALUE);
            }
        }
        return Optional.fromNullable(queryString);
    }

    public static String getAccessedUrl(HttpServletRequest request, int maximumLength) {
        StringBuffer accessedUrl = request.getRequestURL();
        Optional<String> queryString = getSanitizedQueryString(request);
        if (queryString.isPresent()) {
            accessedUrl.append("?").append(queryString.get());
        }
        // A maximumLength of zero or less means no limit; truncation happens after the masked
        // query string has been appended.
        if (maximumLength > 0 && accessedUrl.length() > maximumLength) {
            accessedUrl.setLength(maximumLength);
        }
        return accessedUrl.toString();
    }

    /**
     * Returns the current controller's SYMbol reference Id
     */
    public static Optional<String> getCurrentControllerRef(StorageDevice device) {
        Optional<ManagedPath.ControllerAlias> path = DeviceManagerFactory.getInstance().getDeviceManager().getCurrentManager();
        String controllerRef = null;
        if (path.isPresent()) {
            // Controller alias a maps to slot 1 and any other alias maps to slot 2. The result is
            // absent when there is no current manager, no object graph, or no controller in that
            // slot.
            int controllerPos = (path.get() == ManagedPath.ControllerAlias.a) ? 1 : 2;
            ObjectBundle graph = device.getGraph();
            if (graph != null) {
                for (Controller c : device.getGraph().getController()) {
                    if (c.getPhysicalLocation().getSlot() == controllerPos) {
                        controllerRef = c.getControllerRef();
                        break;
                    }
                }
            }
        }
        return Optional.fromNullable(controllerRef);
    }
}
