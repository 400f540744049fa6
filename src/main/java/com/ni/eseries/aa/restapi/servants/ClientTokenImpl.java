/*
 * Answers GET on client-token with a freshly generated random UUID string, sent through
 * mkResponseAsStream inherited from ArrayDataHandlers. Nothing is stored between requests, so each
 * call returns a new value.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.UUID;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

@V2 @V3
@Api("Administration")
@Path("/client-token")
public class ClientTokenImpl extends com.ni.eseries.aa.restapi.servants.ArrayDataHandlers {

    @Inject
    @Context Logger debugLog;

    @GET
    @ApiOperation(
        value = "Return a secure random token of 16 bytes", 
        response = String.class, 
        nickname = "get-ClientToken", 
        notes = "",
        extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})}
    )
    public Response handleGetToken() {
        // UUID.randomUUID draws from a cryptographically strong generator and its string form is
        // 36 characters: 32 hex digits and four hyphens.
        return mkResponseAsStream(UUID.randomUUID().toString()).build();
    }
}
