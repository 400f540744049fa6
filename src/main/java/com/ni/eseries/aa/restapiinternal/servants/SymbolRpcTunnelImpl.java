/*
 * Exposes a binary RPC tunnel over REST. A POST reads one XDR message from the request body and
 * hands it to the injected SymbolProxy, along with the caller's session user, session roles and
 * remote address. The XDR reply is then streamed back as octet-stream. A GET on the same path
 * reports the tunnel version, and a separate config path reads or sets the proxy's tunnel-enabled
 * flag. When the tunnel is disabled, only requests whose client-type header says storageManager
 * are refused, with 404.
 */
package com.ni.eseries.aa.restapiinternal.servants;

import com.ni.eseries.aa.devicemgt.model.SoftwareVersion;
import com.ni.eseries.aa.restapi.RestapiUtilities;
import com.ni.eseries.aa.restapi.servants.ArrayDataHandlers;
import com.ni.eseries.aa.restapiinternal.beans.SymbolRpcTunnelConfigRequest;
import com.ni.eseries.aa.restapiinternal.beans.SymbolRpcTunnelConfigResponse;
import com.ni.eseries.aa.symbolproxy.SymbolProxy;

import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.StreamingChannel;
import devmgr.api.runtime.XdrMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotAllowedException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxies the Symbol API to E-Series controller.
 */
@Path("")
public class SymbolRpcTunnelImpl extends ArrayDataHandlers {

    /**
     * Path segment shared by the version GET and the RPC POST; it is also the context name
     * reported with TUNNEL_VERSION.
     */
    private static final String TUNNEL_VERSION_CONTEXT = "symrpc";
    private static final String TUNNEL_VERSION = "01.00";
    /**
     * Header whose value isStorageManagerRequest compares against STORAGE_MANAGER_CLIENT_TYPE.
     */
    private static final String CLIENT_TYPE_HEADER = "netapp-client-type";
    private static final String STORAGE_MANAGER_CLIENT_TYPE = "storageManager";

    private static final Logger LOG = LoggerFactory.getLogger(SymbolRpcTunnelImpl.class);

    /**
     * Injected by the JAX-RS runtime; every endpoint here reads or changes its tunnel-enabled
     * state.
     */
    @Context
    private SymbolProxy symbolProxy;

    /**
     * Retrieves the JSON value describing the symbol services
     * API software version.
     *
     * @return A Response containing a single value indicating
     *         the version of the symbol services API context
     */
    @GET
    @Path(TUNNEL_VERSION_CONTEXT)
    public Response getSymbolRpcVersion(@Context HttpServletRequest httpRequest) {
        // The 404 needs both conditions. With the tunnel disabled, a request without the
        // storageManager header still gets the version, and with it enabled every client does.
        if (!symbolProxy.isTunnelEnabled() && isStorageManagerRequest(httpRequest)) {
            LOG.debug("The symbol proxy tunnel is disabled, returning status NOT_FOUND");
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(new SoftwareVersion(TUNNEL_VERSION_CONTEXT, TUNNEL_VERSION)).build();
    }

    /**
     * Invoke symbol services REST calls.  Translates the REST XDR call to XDR RPC and invokes
     * it through the symbol proxy.  The user and roles are passed to the
     * RPC so that it can be evaluated for sufficient permissions.
     *
     * @param httpRequest The calling REST request
     * @return A response to the original request
     */
    @POST
    @Path(TUNNEL_VERSION_CONTEXT)
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response performSymbolRpc(@Context HttpServletRequest httpRequest,
                                     @Context HttpServletResponse httpResponse) throws Exception {
        if (!symbolProxy.isTunnelEnabled() && isStorageManagerRequest(httpRequest)) {
            LOG.debug("The symbol proxy tunnel is disabled, returning status NOT_FOUND");
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // The same object is read in the finally block below, after the proxy has used it for the
        // call.
        SymbolProxy.RequestInfo requestInfo = new WebRequestInfo(httpRequest);
        // Only the request body is wired in as input. Any failure reading or decoding the one
        // message is reported as 400 Bad Request rather than as a gateway error.
        final StreamingChannel inputChannel = new StreamingChannel(null, httpRequest.getInputStream());
        final XdrMessage msg;
        try {
            msg = inputChannel.receiveMsg();
        } catch (Exception e) {
            throw new BadRequestException(e.getMessage(), e);
        }

        final XdrMessage reply;
        try {
            // Catch order matters: the three proxy-specific exceptions map to 401, 403 and 405,
            // and anything else falls through to 502 Bad Gateway.
            reply = symbolProxy.performSymbolCall(msg, requestInfo);
        } catch (SymbolProxy.AuthorizationException e) {
            LOG.debug("Failed authorization", e);
            // When basic auth is enabled and the request suggests it, the servlet container is
            // asked to authenticate against the response before the 401 is returned.
            if (RestapiUtilities.isBasicAuthEnabled() && RestapiUtilities.isBasicAuthSuggested(httpRequest)) {
                httpRequest.authenticate(httpResponse);
            }
            return Response.status(Response.Status.UNAUTHORIZED).build();
        } catch (SymbolProxy.PermissionException e) {
            throw new ForbiddenException(e.getMessage(), e);
        } catch (SymbolProxy.UnsupportedProcedureException e) {
            throw new NotAllowedException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ServerErrorException(Response.Status.BAD_GATEWAY, e);
        } finally {
            // This runs on success and on every failure path, including the early 401 return. Each
            // attribute is set only when its value is non-null.
            if (requestInfo.getProcedureNumber() != null) {
                request.setAttribute("com.ni.eseries.aa.restapi.servants.basesymboltunnel.proc",
                        requestInfo.getProcedureNumber());
            }
            if (requestInfo.getActive() != null) {
                request.setAttribute("com.ni.eseries.aa.restapi.servants.basesymboltunnel.active",
                        requestInfo.getActive());
            }
        }

        // The reply is serialized only when the runtime writes the body, after this method has
        // returned. An RPCError while sending therefore surfaces from write as a 500.
        final StreamingOutput streamingResponse = new StreamingOutput() {
            public void write(OutputStream output) throws IOException, WebApplicationException {
                StreamingChannel outputChannel = new StreamingChannel(output, null);
                try {
                    outputChannel.sendMsg(reply);
                } catch (RPCError e) {
                    throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR, e);
                }
            }
        };

        return Response.ok(streamingResponse, MediaType.APPLICATION_OCTET_STREAM).build();
    }

    /**
     * Reports the current tunnel flag with no client-type check, so it answers even while the
     * tunnel is disabled.
     */
    @GET
    @Path("symrpc-config")
    public SymbolRpcTunnelConfigResponse getSymbolRpcConfig() {
        SymbolRpcTunnelConfigResponse configResponse = new SymbolRpcTunnelConfigResponse();
        configResponse.setTunnelEnabled(symbolProxy.isTunnelEnabled());
        return configResponse;
    }

    /**
     * Applies the requested flag through the proxy. A CommunicationException becomes 500, and
     * success returns an empty 200.
     */
    @POST
    @Path("symrpc-config")
    public Response updateSymbolRpcConfig(SymbolRpcTunnelConfigRequest configRequest) {
        try {
            symbolProxy.setTunnelEnabled(configRequest.getEnableTunnel());
        } catch (SymbolProxy.CommunicationException e) {
            throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
        return Response.ok().build();
    }

    /**
     * The match is exact and case-sensitive. A missing header gives null, which never equals the
     * constant, so such a request is not treated as storageManager.
     */
    private boolean isStorageManagerRequest(HttpServletRequest httpRequest) {
        String clientType = httpRequest.getHeader(CLIENT_TYPE_HEADER);
        return STORAGE_MANAGER_CLIENT_TYPE.equals(clientType);
    }

    /**
     * Adapts the servlet request into the proxy's request info. User and roles come from the
     * existing HTTP session, and the location comes from the remote socket.
     */
    private static class WebRequestInfo extends SymbolProxy.RequestInfo {
        private final List<String> roles;

        WebRequestInfo(HttpServletRequest request) {
            super(getUser(request), getLocation(request));

            // getSession(false) never creates a session. Without one, or when the role attribute
            // is not a List, the caller has no roles and isUserInRole returns false for every
            // role.
            final HttpSession session = request.getSession(false);
            if (session == null) {
                roles = Collections.emptyList();
            } else {
                Object roleObject = session.getAttribute("role");
                if (roleObject instanceof List) {
                    // Unchecked cast: the list elements are not checked to be strings, but
                    // contains only compares them with equals.
                    roles = (List<String>) roleObject;
                } else {
                    roles = Collections.emptyList();
                }
            }
        }

        @Override
        public boolean isUserInRole(String role) {
            return roles.contains(role);
        }

        /**
         * Returns null when there is no session, so the proxy receives no user. A session user
         * attribute that is not a String would fail the cast.
         */
        private static String getUser(HttpServletRequest request) {
            final HttpSession session = request.getSession(false);
            if (session == null) {
                return null;
            }
            return (String) session.getAttribute("user");
        }

        /**
         * Produces REST: followed by the remote address, a colon and the remote port in decimal.
         */
        private static String getLocation(HttpServletRequest request) {
            return "REST:" + request.getRemoteAddr() + ":" + request.getRemotePort();
        }
    }
}
