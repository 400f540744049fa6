/*
 * Exposes a store of named integer counters over REST, backed by a single KeyValuePairManager held
 * in a static field. Each handler forwards the key from the path to the manager. Most handlers
 * wrap the key and the resulting value in a KeyValuePair; the exceptions are delete, which answers
 * 204 with no body, and the list call, which returns the manager's list as it is. Because the
 * manager is static, every request and every resource instance works on the same counters.
 */
package com.ni.eseries.aa.restapi.servants;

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

@Path("counters")
@V3
@V2
@Api(value = "Counters", description = "A generic endpoint to allow client applications to store counters.")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class CounterImpl {

    /**
     * Fetched once when the class loads and shared by all handlers, so every per-request instance
     * sees the same counters.
     */
    private static final KeyValuePairManagerMBean mgr = KeyValuePairManager.getInstance();

    @POST
    @Path("/{key}/increment")
    @ApiOperation(value = "Increments the counter.",
            nickname = "increments-Counter",
            response = KeyValuePair.class,
            extensions = {@Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")
    })})
    @ApiResponses({
            @ApiResponse(code = 422, message = "Could not increment counter.")
    })
    public KeyValuePair increment(@PathParam("key") String key) {

        // The response value is whatever the manager's increment returns; if the manager reports
        // 5, the body pairs the key with 5, and no arithmetic happens here.
        int newValue = mgr.increment(key);

        return new KeyValuePair(key, newValue);
    }

    @POST
    @Path("/{key}/decrement")
    @ApiOperation(value = "Decrements the counter.",
            nickname = "decrements-Counter",
            response = KeyValuePair.class,
            extensions = {@Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")
    })})
    @ApiResponses({
            @ApiResponse(code = 422, message = "Could not decrement counter.")
    })
    public KeyValuePair decrement(@PathParam("key") String key) {

        // Works like increment: the returned value comes from the manager's decrement, not from an
        // earlier read.
        int newValue = mgr.decrement(key);

        return new KeyValuePair(key, newValue);
    }

    @DELETE
    @Path("/{key}")
    @ApiOperation(value = "Removes a counter pair.",
            nickname = "remove-CounterPair",
            extensions = {@Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })})
    @ApiResponses({
            @ApiResponse(code = 204, message = "Successful operation"),
            @ApiResponse(code = 422, message = "Could not delete counter.")
    })
    public Response delete(@PathParam("key") String key) {

        // Removal returns nothing, and the handler answers 204 No Content once the call completes
        // without throwing.
        mgr.removeCounter(key);

        return Response.noContent().build();
    }

    @POST
    @Path("/{key}/setCounter")
    @ApiOperation(value = "Sets the counter to an explicit value.",
            nickname = "set-Counter",
            response = KeyValuePair.class,
            extensions = {@Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })})
    @ApiResponses({
            @ApiResponse(code = 422, message = "Could not set the counter.")
    })
    public KeyValuePair set(@PathParam("key") String key,
                            @ApiParam(value = "The value to set", required = true)
                            @QueryParam("value") Integer value) {

        // The query parameter is boxed, so a missing value arrives as null rather than 0. For
        // example, POST counters/hits/setCounter with no value query is rejected with
        // InvalidParameterException naming "value" instead of setting the counter to zero.
        if (value == null) {
            throw new InvalidParameterException("value");
        }

        mgr.setCounter(key, value);

        // Echoes the requested value rather than a value read back from the manager.
        return new KeyValuePair(key, value);
    }

    @GET
    @ApiOperation(value = "List all existing counters.",
            nickname = "get-AllCounters",
            response = KeyValuePair.class,
            responseContainer = "List",
            extensions = {@Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })})
    @ApiResponses({
            @ApiResponse(code = 422, message = "Could not retrieve counters.")
    })
    public List<KeyValuePair> getValues() {
        // Returned directly, so both the order and the contents come from the manager.
        return mgr.getAllCounters();

    }

    @GET
    @Path("/{key}")
    @ApiOperation(value = "Retrieve a counter value by its key.",
            nickname = "get-Counter",
            response = KeyValuePair.class,
            extensions = {@Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })})
    @ApiResponses({
            @ApiResponse(code = 422, message = "Could not retrieve counter.")
    })
    public KeyValuePair getValue(@PathParam("key") String key) {

        // No existence check is made here, so the result for an unknown key is whatever getCounter
        // produces.
        int value = mgr.getCounter(key);

        return new KeyValuePair(key, value);
    }

}
