/*
 * Forwards DELETE, GET, OPTIONS and POST requests addressed to a system id on to that storage
 * device's out-of-band management address. Each verb method delegates to
 * processForwardProxyRequest, which rejects compressed bodies, looks up the device, checks the
 * session user's roles against the method and route, and parses the controller selection.
 * proxyRequest then picks the upstream IP, strips credential and transfer headers, tags the
 * request with a client-type value, and returns HttpServletProxy's response.
 * WebApplicationException propagates, and any other failure becomes a 500.
 */
package com.ni.eseries.aa.restapi.servantsgen.impl;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.restapi.HttpServletProxy;
import com.ni.eseries.aa.restapi.RolePermissions;
import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import com.ni.eseries.aa.restapi.servants.ArrayDataHandlers;
import com.ni.eseries.aa.restapi.servantsgen.ForwardProxyApiService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.http.nio.client.HttpAsyncClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForwardProxyApiServiceImpl extends ForwardProxyApiService {
    /**
     * Client-type value sent upstream when the incoming request carries no client-type header of
     * its own.
     */
    private static final String NETAPP_CLIENT_TYPE_FORWARD_PROXY = "rest-proxy-forwarded";
    private static final Logger LOG = LoggerFactory.getLogger(ForwardProxyApiServiceImpl.class);
    private final ArrayDataHandlers arrayDataHandlers = new ArrayDataHandlers() {};

    public ForwardProxyApiServiceImpl() {
    }

    @Override
    public Response forwardDelete(String systemId, String path, String controller, HttpHeaders httpHeaders, HttpServletRequest httpServletRequest, UriInfo uriInfo) {
        return processForwardProxyRequest(httpHeaders, httpServletRequest, uriInfo, systemId, path, controller);
    }

    @Override
    public Response forwardGet(String systemId, String path, String controller, HttpHeaders httpHeaders, HttpServletRequest httpServletRequest, UriInfo uriInfo) {
        return processForwardProxyRequest(httpHeaders, httpServletRequest, uriInfo, systemId, path, controller);
    }

    @Override
    public Response forwardOptions(String systemId, String path, String controller, HttpHeaders httpHeaders, HttpServletRequest httpServletRequest, UriInfo uriInfo) {
        return processForwardProxyRequest(httpHeaders, httpServletRequest, uriInfo, systemId, path, controller);
    }

    @Override
    public Response forwardPost(String systemId, String path, String controller, HttpHeaders httpServletHeaders, HttpServletRequest httpServletRequest, UriInfo uriInfo) {
        return processForwardProxyRequest(httpServletHeaders, httpServletRequest, uriInfo, systemId, path, controller);
    }

    private Response processForwardProxyRequest(HttpHeaders httpHeaders, HttpServletRequest httpServletRequest, UriInfo uriInfo, String systemId, String route, String controller) {
        try {
            LOG.debug("Received forward {} request to system-id='{}' with route='{}' and controller='{}'",
                    httpServletRequest.getMethod(), systemId, route, controller);

            // Any Content-Encoding header value, even identity, declines the request with 415
            // before the session or device is consulted.
            if (httpHeaders.getHeaderString(HttpHeaders.CONTENT_ENCODING) != null) {
                LOG.debug("Declining request because of compressed content encoding");
                return Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).build();
            }

            // Reads the user name and role list from the existing session; getSession(false) does
            // not create one.
            String user = (String) httpServletRequest.getSession(false).getAttribute("user");
            String method = httpServletRequest.getMethod();
            List<String> userRoles = (List<String>) httpServletRequest.getSession(false).getAttribute("role");

            // Resolves systemId before the permission check, so an unknown system fails here
            // rather than with 403.
            StorageDevice storageDevice = arrayDataHandlers.getDeviceOrThrowException(systemId);

            try {
                if (!RolePermissions.isUserAllowedToForwardPath(user, userRoles, method, route)) {
                    LOG.debug("user={} does not have permissions for route={}", user, route);
                    return Response.status(Response.Status.FORBIDDEN).build();
                }
            } catch (RolePermissions.UnknownForwardRouteException e) {
                LOG.debug("route='{}' is not known to this forward proxy; rejecting with 403 FORBIDDEN", route);
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            ControllerSelection controllerSelection;
            try {
                controllerSelection = ControllerSelection.valueOf(controller);
            } catch (IllegalArgumentException e) {
                LOG.info("Controller selection '{}' is invalid, setting to auto", controller);
                controllerSelection = ControllerSelection.auto;
            }

            return proxyRequest(httpServletRequest, httpHeaders, uriInfo, storageDevice, route, controllerSelection);

        } catch (WebApplicationException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Forward proxy failed the {} request route='{}'", httpServletRequest.getMethod(), route, e);
            return Response.serverError().build();
        }
    }

    private static Response proxyRequest(HttpServletRequest httpServletRequest, HttpHeaders httpServletHeaders, UriInfo uriInfo, StorageDevice storageDevice, String path, ControllerSelection controllerSelection) throws Exception {
        HttpAsyncClient httpAsyncClient = ControllerClientSecurityManager.getInstance().getHttpClient();

        // Built on each call; the controller query parameter only steers routing here and is not
        // passed upstream.
        final Set<String> QUERY_PARAMS_TO_IGNORE = new HashSet<>();
        QUERY_PARAMS_TO_IGNORE.add("controller");

        // Host, cookies, authorization, and the length and encoding headers of the incoming
        // request are not copied to the upstream request; names are stored lower-cased.
        final Set<String> REQUEST_HEADERS_TO_IGNORE = new HashSet<>();
        REQUEST_HEADERS_TO_IGNORE.add(HttpHeaders.HOST.toLowerCase());
        REQUEST_HEADERS_TO_IGNORE.add(HttpHeaders.COOKIE.toLowerCase());
        REQUEST_HEADERS_TO_IGNORE.add(HttpHeaders.AUTHORIZATION.toLowerCase());
        REQUEST_HEADERS_TO_IGNORE.add(HttpHeaders.CONTENT_LENGTH.toLowerCase());
        REQUEST_HEADERS_TO_IGNORE.add(HttpHeaders.ACCEPT_ENCODING.toLowerCase());
        REQUEST_HEADERS_TO_IGNORE.add("transfer-encoding");

        // Content-Encoding and Content-Length of the upstream response are not copied back to the
        // client.
        final Set<String> RESPONSE_HEADERS_TO_IGNORE = new HashSet<>();
        RESPONSE_HEADERS_TO_IGNORE.add(HttpHeaders.CONTENT_ENCODING.toLowerCase());
        RESPONSE_HEADERS_TO_IGNORE.add(HttpHeaders.CONTENT_LENGTH.toLowerCase());

        String upstreamHost = null;
        if (controllerSelection != ControllerSelection.auto) {
            // Select IP address based on controller selection settings
            for (ManagedPath managedPath : storageDevice.getDiscoveredOutOfBandManagementPaths()) {
                if (controllerSelection == ControllerSelection.a && managedPath.getSlot() == ManagedPath.ControllerAlias.a) {
                    upstreamHost = managedPath.getIp().getHostAddress();
                    LOG.debug("Preferring controller a, ip address is {}", upstreamHost);
                    break;
                } else if (controllerSelection == ControllerSelection.b && managedPath.getSlot() == ManagedPath.ControllerAlias.b) {
                    upstreamHost = managedPath.getIp().getHostAddress();
                    LOG.debug("Preferring controller b, ip address is {}", upstreamHost);
                    break;
                }
            }
            if (upstreamHost == null) {
                LOG.info("No match found for the preferred controller");
            }
        } else {
            LOG.debug("No preferred controller");
        }

        final String netappClientType;
        // A present client-type header value x becomes "forwarded-for-x", so a request already
        // tagged "rest-proxy-forwarded" is sent on as "forwarded-for-rest-proxy-forwarded".
        if (httpServletHeaders.getHeaderString("netapp-client-type") != null) {
            // we are being forwarded again
            netappClientType = "forwarded-for-" + httpServletHeaders.getHeaderString("netapp-client-type");
        } else {
            // the request has not been forwarded before
            netappClientType = NETAPP_CLIENT_TYPE_FORWARD_PROXY;
        }

        // Couldn't find a preferred controller
        if (upstreamHost == null) {
            // Falls back to the first discovered path; an empty path list throws here, and
            // processForwardProxyRequest turns that into a 500.
            upstreamHost = storageDevice.getDiscoveredOutOfBandManagementPaths().get(0).getIp().getHostAddress();
            LOG.debug("Using upstream ip address {}", upstreamHost);
        }

        // Uses the device's HTTP context and the shared async client from
        // ControllerClientSecurityManager.
        HttpServletProxy servletProxy = new HttpServletProxy(storageDevice.generateHttpContext(), httpAsyncClient, upstreamHost, QUERY_PARAMS_TO_IGNORE, REQUEST_HEADERS_TO_IGNORE, RESPONSE_HEADERS_TO_IGNORE);
        return servletProxy.proxyRequest(httpServletRequest, httpServletHeaders.getRequestHeaders(), netappClientType, path, uriInfo);
    }
}
