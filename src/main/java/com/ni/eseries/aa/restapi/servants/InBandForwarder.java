/*
 * Forwards HTTP GET, POST and DELETE requests for a storage system to one of its controllers
 * through the FTClient "tunnelHttpCall" call, then copies the reply's HTTP status, Content-Type
 * header and body back to the servlet response. A pre-matching filter rewrites paths under
 * storage-systems/{id}/ROOT/ to this resource and saves the path that was asked for.
 * populateSymbolRequest builds each tunnel request from the servlet request: a URL with the ROOT
 * prefix removed, the headers, the method, a context id from a shared counter, the local address,
 * the session's user and roles, and sequence number 1. GET repeats the call, incrementing the
 * sequence number, until a reply is marked last. POST splits the body into chunks no larger than
 * the controller's maximum API buffer size. DELETE makes one call.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.restapi.beans.ControllerSelection;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.IpAddressType;
import devmgr.api.symbol.IpVxAddress;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SymbolTunnelReply;
import devmgr.api.symbol.SymbolTunnelRequest;
import devmgr.api.symbol.SystemAttributeDefaultsReturned;
import devmgr.api.symbol.TunnelKeyValue;

import io.swagger.annotations.Api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(hidden = true) // keep out of public swagger documentation
@Path("storage-systems/{system-id}/in-band-forwarder")
public class InBandForwarder extends ArrayDataHandlers {

    private static final Logger LOG = LoggerFactory.getLogger(InBandForwarder.class);

    /**
     * Looked up from the path's system id in the constructor; every handler borrows an FTClient
     * from this device's connection pool.
     */
    private final StorageDevice device;
    private final ContainerRequestContext requestContext;
    /**
     * Stays null when resolveController returns null, and is then passed as is to getFTClient.
     */
    private String controllerRef = null;

    /**
     * user and roles are filled only by populateSymbolRequest, from session attributes; with no
     * session they stay as they are.
     */
    private String user;
    private List<String> roles;
    /**
     * Static, so every instance shares it; incrementAndGet hands each tunnel request a distinct
     * context id, starting at 1, even under concurrent requests.
     */
    private static AtomicLong transactionId = new AtomicLong(0);
    /**
     * GET and POST reset this from getSystemAttributeDefaults before sending; only the POST
     * chunking reads it, and DELETE never updates it.
     */
    private int maxDataBufferSize = 1024 * 1024; //default 1MB but will be overwritten on actual request
    /**
     * Matches the full servlet request URI; group 2 is the path after ROOT, slash included, so
     * "/devmgr/v2/storage-systems/abc/ROOT/api/x" forwards "/api/x". A URI that does not match is
     * forwarded whole.
     */
    private static final Pattern ROOT_PATTERN = Pattern.compile("/devmgr/v2/storage-systems/([^/]+)/ROOT(/.*)");

    /**
     * Runs per resource instance: it resolves the device and the optional controller query
     * parameter before any handler method is called.
     */
    public InBandForwarder(@Context ContainerRequestContext requestContext, @PathParam("system-id") String systemId,
            @Context HttpServletRequest req, @Context HttpServletResponse res,
            @QueryParam("controller") ControllerSelection controller) {
        this.device = getDeviceOrThrowException(systemId);
        final Controller controller1 = resolveController(this.device, controller);
        if (controller1 != null) {
            this.controllerRef = controller1.getControllerRef();
        }
        this.requestContext = requestContext;
    }

    @GET
    @Consumes({ "*/*" })
    public Response handleGet() {
        // Streams the reply body chunk by chunk: each reply's body goes to the output as it
        // arrives, so large bodies are never held whole.
        logTypeWithPath("GET");
        int httpReturnCode = 0;
        SymbolTunnelReply reply;
        SymbolTunnelRequest configRequest = new SymbolTunnelRequest();
        // GET sends no body, so lastCall stays false; the loop ends on the reply's lastResponse
        // flag instead.
        configRequest.setLastCall( false );

        try (FTClient ftClient = device.getConPool().getFTClient(this.controllerRef)) {
            try (ServletOutputStream requestOutputStream = response.getOutputStream()) {
                populateSymbolRequest(request, configRequest);
                SystemAttributeDefaultsReturned defaults = (SystemAttributeDefaultsReturned) ftClient.call("getSystemAttributeDefaults", null);
                maxDataBufferSize = defaults.getDefaults().getTunnelingDefaultAttributes().getMaxAPIBufferBytes();
                do {
                    reply = (SymbolTunnelReply) ftClient.call("tunnelHttpCall", configRequest);
                    // A non-ok SYMbol code on any chunk stops the loop with a 500, even when
                    // earlier chunks were already written.
                    if( reply.getRetCode() != ReturnCode.ok ) {
                        LOG.warn("SYMbol ReturnCode {}", reply.getRetCode() );
                        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                        return Response.status( HttpServletResponse.SC_INTERNAL_SERVER_ERROR ).build();
                    }
                    addHeadersToResponse(reply);
                    byte[] replyData = reply.getBodyData();
                    LOG.debug("In handleGet chunk size {}",replyData.length);
                    httpReturnCode = reply.getHttpStatusCode();
                    // Set on every chunk, so the status of the last reply is the one that remains.
                    response.setStatus(httpReturnCode);
                    if (replyData.length > 0) {
                        requestOutputStream.write(replyData);
                    }
                    // The controller sees sequence numbers 1, 2, 3 … for successive chunk requests
                    // of one transaction.
                    int sequenceNumber = configRequest.getSequenceNumber() + 1;
                    configRequest.setSequenceNumber(sequenceNumber);
                } while (!reply.isLastResponse());
                requestOutputStream.flush();
                requestOutputStream.close();
            }
        } catch (Exception e) {
            LOG.warn("Exception caught in InBandForward.handleGet", e);
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
        }
        return Response.status(httpReturnCode).build();
    }

    @POST
    @Consumes({ "*/*" })
    public Response handlePost() {
        logTypeWithPath("POST");
        SymbolTunnelReply reply = null;
        SymbolTunnelRequest configRequest = new SymbolTunnelRequest();
        byte[] data = null;
        int httpReturnCode = 0;
        // The servlet API returns -1 when the length is unknown, for example with chunked transfer
        // encoding.
        int totalBytesToRead = request.getContentLength();
        int bytesAlreadyRead = 0;
        int bytesRemainingToRead = totalBytesToRead;

        try (FTClient ftClient = device.getConPool().getFTClient(this.controllerRef)) {
            try (ServletInputStream requestInputStream = request.getInputStream()) {
                try (ServletOutputStream responseOutputStream = response.getOutputStream()) {
                    populateSymbolRequest(request, configRequest);
                    SystemAttributeDefaultsReturned defaults = (SystemAttributeDefaultsReturned) ftClient.call("getSystemAttributeDefaults", null);
                    maxDataBufferSize = defaults.getDefaults().getTunnelingDefaultAttributes().getMaxAPIBufferBytes();

                    InputStream bodyInputStream = requestInputStream;
                    // With no known length the whole body is read into memory first, so the chunk
                    // count and the last-call flag can be worked out.
                    if (totalBytesToRead < 0) {
                        byte[] body = IOUtils.toByteArray(requestInputStream);
                        totalBytesToRead = body.length;
                        bytesRemainingToRead = totalBytesToRead;
                        bodyInputStream = new ByteArrayInputStream(body);
                    }
                    // A body that fits in one buffer is marked last before the first call.
                    configRequest.setLastCall(totalBytesToRead <= maxDataBufferSize);

                    // The reply == null test forces one call even for an empty body:
                    // transferBufferSize is then 0, an empty array is sent, and lastCall is true.
                    // Example with a 1048576-byte buffer and a 2500000-byte body: chunks of
                    // 1048576, 1048576 and 402848 bytes, with lastCall set on the third.
                    while (bytesAlreadyRead < totalBytesToRead || reply == null) {
                        // Determine how many bytes to read.
                        int transferBufferSize = maxDataBufferSize;
                        if (bytesRemainingToRead < transferBufferSize) {
                            transferBufferSize = bytesRemainingToRead;
                        }
                        LOG.debug("Processing chunk in handlePost, transfer amount {}", transferBufferSize );
                        // Read the data into an array.
                        byte [] byteArray = new byte[transferBufferSize];
                        int bytesJustRead = 0;
                        int offsetIndex = 0;
                        int bytesRemainingInThisRead = transferBufferSize;
                        // read may return fewer bytes than asked, so the loop advances the offset
                        // until the chunk is full; once nothing remains, a zero-length read
                        // returns 0 and the remaining-bytes test ends the loop.
                        while ( ( (bytesJustRead = bodyInputStream.read(byteArray, offsetIndex, bytesRemainingInThisRead)) != -1 ) &&
                                bytesRemainingInThisRead > 0 ) {
                            offsetIndex += bytesJustRead;
                            bytesRemainingInThisRead -= bytesJustRead;
                        }
                        configRequest.setBodyData(byteArray);
                        // Once we have filled up the body with data, send this body as a request to the SYMbol. If the
                        // number of bytes remaining to read is less than or equal to the maximum tunneling API buffer size,
                        // set this as the final call and use the number of bytes remaining to read.
                        if (bytesRemainingToRead <= maxDataBufferSize) {
                            configRequest.setLastCall(true);
                        }
                        reply = (SymbolTunnelReply) ftClient.call("tunnelHttpCall", configRequest);
                        int sequenceNumber = configRequest.getSequenceNumber() + 1;
                        configRequest.setSequenceNumber(sequenceNumber);
                        // After receiving the reply from the SYMbol, update the number of bytes already read and the
                        // number of bytes remaining to read.
                        bytesAlreadyRead += transferBufferSize;
                        bytesRemainingToRead -= transferBufferSize;
                        // The return code is checked after every chunk, so a failure on any chunk
                        // stops the rest of the body from being sent.
                        if (reply.getRetCode() != ReturnCode.ok) {
                            LOG.warn("SYMbol ReturnCode {}", reply.getRetCode() );
                            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                            return Response.status( HttpServletResponse.SC_INTERNAL_SERVER_ERROR ).build();
                        }
                    }
                    // The loop runs at least once, so a tunnel call is always made and reply is
                    // set.
                    if (reply != null) {
                        // Only the final reply's body, status and Content-Type reach the client;
                        // earlier chunk replies are only checked for their return code.
                        data = reply.getBodyData();
                        httpReturnCode = reply.getHttpStatusCode();
                        response.setStatus(httpReturnCode);
                        LOG.debug("Reply data length: {}", data.length);
                        LOG.debug("Reply return code: {}", reply.getRetCode().value );
                        addHeadersToResponse(reply);
                        if (data.length > 0) {
                            responseOutputStream.write(data);
                        }
                        responseOutputStream.flush();
                    } else {
                        LOG.warn("Unable to add headers to the response.");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the pool, the streams or the tunnel call, including a bad local
            // address from populateSymbolRequest, ends as a 500.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOG.warn("Exception caught in InBandForwarder", e);
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
        }
        return Response.status(httpReturnCode).build();
    }

    @DELETE
    @Consumes({ "*/*" })
    public Response handleDelete() {
        logTypeWithPath("DELETE");
        SymbolTunnelRequest configRequest = new SymbolTunnelRequest();
        SymbolTunnelReply reply;
        byte[] data;
        int httpReturnCode = 0;
        // DELETE carries no body, so its single call is marked last and no buffer size is fetched.
        configRequest.setLastCall(true);
        try (FTClient ftClient = device.getConPool().getFTClient(this.controllerRef)) {
            populateSymbolRequest(request, configRequest);
            reply = (SymbolTunnelReply) ftClient.call("tunnelHttpCall", configRequest);

            if( reply.getRetCode() != ReturnCode.ok) {
                LOG.warn("SYMbol ReturnCode {}", reply.getRetCode() );
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return Response.status( HttpServletResponse.SC_INTERNAL_SERVER_ERROR ).build();
            }
            httpReturnCode = reply.getHttpStatusCode();
            response.setStatus(httpReturnCode);
            addHeadersToResponse(reply);
            data = reply.getBodyData();
            LOG.debug("Reply data length: {}", data.length);
            LOG.debug("Reply return code: {}", reply.getRetCode().value);
            // Written even when the body is empty, so the output stream is always opened.
            response.getOutputStream().write(data);
            response.getOutputStream().flush();
        } catch (Exception e) {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOG.warn("Exception caught in InBandForwarder handleDelete", e);
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
        }
        return Response.status(httpReturnCode).build();
    }

    /**
     * Routes a request for a path under a storage system's ROOT, /storage-systems/{id}/ROOT/..., to
     * this forwarder, keeping the path asked for in the property getOriginalPath reads.
     */
    @Provider
    @PreMatching
    public static class RootPathFilter implements ContainerRequestFilter {
        /**
         * Optional leading slash; group 1 keeps "storage-systems/{id}/" and the part after ROOT is
         * optional, so ".../ROOT" alone also matches.
         */
        private static final Pattern ROOT_PATH = Pattern.compile("/?(storage-systems/[^/]+/)ROOT(/.*)?");

        @Override
        public void filter(ContainerRequestContext requestContext) {
            UriInfo uri = requestContext.getUriInfo();
            Matcher m = ROOT_PATH.matcher(uri.getPath());
            if (m.matches()) {
                // Saved before the rewrite replaces the path; getOriginalPath reads it back for
                // logging.
                requestContext.setProperty("com.ni.eseries.aa.restapi.path.original", uri.getPath());
                // Example: "storage-systems/abc/ROOT/api/x?a=1" becomes base URI plus
                // "storage-systems/abc/in-band-forwarder?a=1", the raw query kept unchanged.
                requestContext.setRequestUri(uri.getBaseUriBuilder().path(m.group(1) + "in-band-forwarder")
                        .replaceQuery(uri.getRequestUri().getRawQuery()).build());
            }
        }
    }

    /**
     * Returns null when the request came straight to in-band-forwarder without passing the ROOT
     * rewrite.
     */
    private String getOriginalPath() {
        return (String) requestContext.getProperty("com.ni.eseries.aa.restapi.path.original");
    }

    private void logTypeWithPath(String type) {
        LOG.debug("In-Band {} for path {}", type, getOriginalPath());
    }

    /**
     * Only the first header named Content-Type, in any letter case, is copied; every other reply
     * header is dropped.
     */
    private void addHeadersToResponse(SymbolTunnelReply reply) {
        TunnelKeyValue httpHeaderValues[] = reply.getHttpHeaderList();
        for (int i = 0; i < httpHeaderValues.length; i++) {
            TunnelKeyValue value = httpHeaderValues[i];
            if (value.getKey().equalsIgnoreCase("Content-Type")) {
                LOG.trace("Adding reply header {}", value.getKey() );
                response.addHeader(value.getKey(), value.getValue());
                break;
            }
        }
    }

    /**
     * Copies every request header except Cookie and Accept-Encoding; getHeader gives only the
     * first value of a header sent more than once.
     */
    private TunnelKeyValue[] getHeaderValues(HttpServletRequest req) {
        Enumeration<String> headerNames = req.getHeaderNames();
        List<TunnelKeyValue> keyValueList = new ArrayList<>();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            if (!headerName.equalsIgnoreCase("Cookie") && !headerName.equalsIgnoreCase("Accept-Encoding")) {
                LOG.trace("Adding request header {}", headerName );
                TunnelKeyValue keyValue = new TunnelKeyValue();
                keyValue.setKey(headerName);
                keyValue.setValue(req.getHeader(headerName));
                keyValueList.add(keyValue);
            } else {
                LOG.trace("Skipping request header {}", headerName);
            }
        }
        TunnelKeyValue[] tunnelKeyValues = new TunnelKeyValue[keyValueList.size()];
        return keyValueList.toArray(tunnelKeyValues);
    }

    /**
     * Throws UnknownHostException when the local address cannot be parsed; the handler catch
     * blocks turn it into a 500.
     */
    private void populateSymbolRequest(HttpServletRequest req, SymbolTunnelRequest configRequest)
            throws UnknownHostException {
        String urlPath = req.getRequestURI();
        Matcher m = ROOT_PATTERN.matcher(urlPath);
        if (m.matches()) {
            urlPath = m.group(2);
        }
        String queryString = req.getQueryString();
        // The raw query string is appended with "?", so "/api/x" with "a=1" is forwarded as
        // "/api/x?a=1".
        configRequest.setUrl(queryString == null ? urlPath : urlPath + "?" + queryString);
        configRequest.setHttpHeaderList(getHeaderValues(req));
        configRequest.setMethod(req.getMethod());
        // One new context id per incoming request; the chunks of a GET or POST all share it and
        // differ only by sequence number.
        long transactionId = InBandForwarder.transactionId.incrementAndGet();
        configRequest.setContextId(transactionId);

        // Setup the client address object
        IpVxAddress vxAddress = new IpVxAddress();
        // getLocalAddr is the server-side address the request arrived on, not the remote peer's
        // address.
        String ipAddress = req.getLocalAddr();

        try {
            // Given an IP literal, getByName parses it without a DNS lookup, and an IPv6 literal
            // yields an Inet6Address.
            if (InetAddress.getByName( ipAddress ) instanceof Inet6Address ) {
                vxAddress.setAddressType( IpAddressType.ipv6 );
                vxAddress.setIpv6Address( ipAddress );
            } else {
                vxAddress.setAddressType( IpAddressType.ipv4 );
                vxAddress.setIpv4Address(req.getLocalAddr());
            }
        } catch( UnknownHostException e ) {
            LOG.warn("Exception caught in InBandForwarder populateSymbolRequest", e);
            throw e;
        }
        configRequest.setClientAddress(vxAddress);

        // Read here, not in the constructor: the resource is made before AuthFilter runs, which
        // stores the user and roles of an authorized request (basic authentication included) in
        // the session. With no session, user and roles stay unset. Passing false keeps this
        // lookup from creating a session.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object role = session.getAttribute("role");

            if (role != null) {
                // Unchecked cast; an attribute that is not a list of strings throws
                // ClassCastException, which the calling handler returns as a 500.
                roles = (List<String>)role;
                for (String str : roles) {
                    LOG.debug("User role provided " + str);
                }
            }

            Object userObj =  session.getAttribute("user");
            // A session without a "user" attribute leaves user unset.
            user = userObj == null ? null : userObj.toString();
            LOG.debug("InBandForwarder user {}", user);
        }
        // With no roles an empty array is sent, never null.
        String[] rolesArray = roles == null ? new String[0] : roles.toArray(new String[roles.size()]);
        configRequest.setRoleList(rolesArray);
        configRequest.setUser(user);
        // Numbering restarts at 1 for each request; GET and POST then increment it after every
        // tunnel call.
        configRequest.setSequenceNumber(1);
    }
}
