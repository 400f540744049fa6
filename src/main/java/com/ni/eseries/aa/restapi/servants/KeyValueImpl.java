/*
 * Maps the key-values path onto one shared KeyValuePairManagerMBean, with set, delete, list-all
 * and get-one handlers that pass keys and values straight through. There is no per-request state:
 * every handler uses the static manager, so all clients read and write the same store. Handlers
 * return beans or lists that JAX-RS serializes as JSON, except delete, which returns an empty 204
 * response.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.MoreObjects;
import com.ni.eseries.aa.devicemgt.KeyValuePairManager;
import com.ni.eseries.aa.devicemgt.KeyValuePairManagerMBean;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.restapi.beans.KeyValuePair;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A generic key-value store implementation. Provides functionality to
 * allow user-written applications to store basic key-value pairs.
 */
@Path("key-values")
@V2
@V3
@Api(value = "Key-Values", description = "A generic endpoint to allow client applications to store key-value pairs.")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class KeyValueImpl {
    /**
     * Obtained once when the class loads and shared by every request and every instance of this
     * resource.
     */
    private static final KeyValuePairManagerMBean mgr = KeyValuePairManager.getInstance();

    @POST
    @Path("/{key}")
    @ApiOperation(value = "Sets a key to a provided value.", response = KeyValuePair.class, notes = "The value may be provided using either the body or a query parameter. The query parameter will take precedence if both are specified.", nickname = "set-KeyValuePair",
            extensions = { @Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")
    })})
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Could not add key-value pair."),
    })
    public KeyValuePair set(@PathParam("key") String key, String body,
                            @ApiParam(value = "The value for the key", required = false) @QueryParam("value") String value) {
        // The body is a plain String entity parameter, so it is bound as raw request text rather
        // than parsed as JSON.
        String valueToUse;
        try {
            // Guava's firstNonNull returns the query value when present and otherwise the body,
            // and throws NullPointerException only when both are null. For example, ?value=a with
            // body b stores a, while no query value with body b stores b.
            valueToUse = MoreObjects.firstNonNull(value, body);
        } catch (NullPointerException e) {
            // The null-pointer case becomes an InvalidParameterException naming "value", so a
            // request with neither source is rejected before the manager is called.
            throw new InvalidParameterException("value");
        }
        mgr.setKeyValue(key, valueToUse);
        // The response echoes the key and the value actually stored, which reflects the
        // query-over-body choice.
        return new KeyValuePair(key, valueToUse);
    }

    @DELETE
    @Path("/{key}")
    @ApiOperation(value = "Removes a key-value pair.", nickname = "remove-KeyValuePair",
            extensions = { @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })})
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Successful operation"),
            @ApiResponse(code = 422, message = "Could not remove key-value pair."),
    })
    public Response delete(@PathParam("key") String key) {
        // Returns 204 whenever remove returns normally. Nothing here checks whether the key
        // existed.
        mgr.remove(key);
        return Response.noContent().build();
    }

    @GET
    @ApiOperation(value = "List all existing the key-value pairs",
            response = KeyValuePair.class,
            responseContainer = "List",
            nickname = "get-AllKeyValuePairs",
            extensions = { @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })})
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Could not retrieve key-value pairs")
    })
    public List<KeyValuePair> getValues() {
        // The manager's list is returned directly for JAX-RS to serialize, with no sorting or
        // filtering here.
        return mgr.getAllKeyValues();
    }

    @GET
    @Path("/{key}")
    @ApiOperation(value = "Retrieve a key-value pair by its key.", response = KeyValuePair.class, nickname = "get-KeyValuePair",
            extensions = { @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })})
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Could not retrieve key-value pair")
    })
    public KeyValuePair getValue(@PathParam("key") String key) {
        // The key from the path is echoed back with whatever value the manager returns. No
        // not-found check is made here.
        String ret = mgr.getKeyValue(key);
        return new KeyValuePair(key, ret);
    }
}
