/*
 * Reads and sets whether the SYMbol port is enabled, through the SymbolRedirect proxy held by the
 * device manager. Both endpoints get the proxy from getSymbolRedirectService, which throws
 * serviceNotFound when none is available. The POST handler then applies the new setting and tags
 * the servlet request.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.SAMDeviceManager;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.SymbolPortRequest;
import com.ni.eseries.aa.restapi.beans.SymbolPortResponse;
import com.ni.eseries.aa.symbolproxy.SymbolRedirect;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Administration")
@Path("storage-systems/{system-id}/symbol-port")
public class SymbolPortImpl extends ArrayDataHandlers {
    private StorageDevice device;

    public SymbolPortImpl(@Context HttpServletRequest request,
    		              @ApiParam @PathParam("system-id")  String arrayIdOrWwn){
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
        this.request = request;
    }

    @ApiOperation(value = "Retrieve if the SYMbol port is enabled",
		    nickname = "get-SymbolPortEnabled",
            notes = "",
		    extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
    		@ApiResponse(code = 424, message = "StorageDevice offline")})
    @GET
    @Produces("application/json")
    public SymbolPortResponse getSymbolPortEnabled() throws Exception {
        // The bean is written as JSON, as @Produces declares, and its only field set here is the
        // enabled flag.
        SymbolPortResponse response = new SymbolPortResponse();
        SymbolRedirect symbolRedirect = getSymbolRedirectService();
        if(symbolRedirect == null) {
            throw SanModelException.createException(ExceptionTypes.serviceNotFound, "The SYMbol Redirection Service is not available.");
        }
        response.setSymbolPortEnabled(symbolRedirect.isSymbolPortEnabled());
        return response;
    }

    @ApiOperation(value = "Set if the SYMbol port is enabled",
		    nickname = "set-SymbolPortEnabled",
            notes = "",
		    extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})})
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
    		@ApiResponse(code = 424, message = "StorageDevice offline")})
    @POST
    @Produces("application/json")
    public Response setSymbolPortEnabled(SymbolPortRequest req) throws Exception {
        SymbolRedirect symbolRedirect = getSymbolRedirectService();
        if(symbolRedirect == null) {
            throw SanModelException.createException(ExceptionTypes.serviceNotFound, "The SYMbol Redirection Service is not available.");
        }
        // The flag comes straight from the request body. The attribute below is set only after
        // this call returns, so a failed update leaves the request untagged.
        symbolRedirect.setSymbolPortEnabled(req.getEnable());
        
        request.setAttribute("com.ni.eseries.aa.restapi.servants.basesymboltunnel.active", Boolean.TRUE); // mark this request with the SYMbol tunnel's active flag
        // Returns 200 with an empty body rather than the new state, so a caller must GET to read
        // it back.
        return Response.ok().build();
    }

    private SymbolRedirect getSymbolRedirectService() throws Exception {
        // The cast requires the factory's manager to be a SAMDeviceManager. Any other type fails
        // with ClassCastException before the proxy is read, and the proxy is cast to
        // SymbolRedirect the same way.
        SAMDeviceManager manager = (SAMDeviceManager)DeviceManagerFactory.getInstance().getDeviceManager();
        SymbolRedirect redirect = (SymbolRedirect)manager.getSymbolProxy();
        // Turns a null proxy into the same serviceNotFound exception the callers throw, so callers
        // never receive null from here.
        if(redirect == null) {
            throw SanModelException.createException(ExceptionTypes.serviceNotFound, "The SYMbol Redirection Service is not available.");
        }
        return redirect;
    }
}
