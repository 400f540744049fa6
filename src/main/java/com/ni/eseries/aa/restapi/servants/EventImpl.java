package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.EventQueue;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.events.Event;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Event Services REST api
 */
@V2
@V3
@Api(value = "Monitoring")
@Path("storage-systems/{system-id}/events/")
public class EventImpl extends ArrayDataHandlers {

    private StorageDevice device;

    /**
     * Access to the event stream of a storage device.
     *
     * @param request       The context of the request.
     * @param arrayIdOrWwn  The id or WWN of the storage device.
     */
    public EventImpl(@Context HttpServletRequest request,
                     @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
                     @PathParam("system-id") String arrayIdOrWwn) {
        // The request is stored on the inherited field before the lookup, so it is already set
        // while the lookup runs.
        this.request = request;
        // Do the lookup once for exception-handling.
        device = getDeviceOrThrowException(arrayIdOrWwn, false);
    }

    /**
     * Get the sorted list of status Events for the StorageDevice that follow the lastKnown sequence.
     *
     * @param lastKnown    Sequence of the last event that was processed for this client.
     * @param wait    Amount of time to wait for a new event. Default value of 30.
     */
    @GET
    @ApiOperation(value = "Get the list of status Events for the StorageDevice", response = Event.class, responseContainer = "List",
        nickname="get-AllStorageDeviceStatusEvents",  extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 503, message = "StorageDevice is in lockdown")})
    public Response getEvents(@ApiParam(defaultValue = "-1") @DefaultValue("-1") @QueryParam("lastKnown") long lastKnown,
                              @ApiParam(value = "Amount of time to wait for a new event", defaultValue = "30") @DefaultValue("30") @QueryParam("wait") int wait)
                              throws Exception {

        // The throw keyword makes this branch end for the compiler, whatever the helper returns.
        // This matches the documented 404.
        if (device == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // Lockdown is refused with 503 before the event queue is touched, so such a request never
        // waits.
        if (device != null && StorageSystemStatus.lockDown.equals(device.getStatus())) {
            throw new WebApplicationException(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }

        EventQueue x = EventQueue.getInstance();
        // An absent lastKnown or wait arrives as its @DefaultValue, -1 or 30.
        List<Event> events = x.getEventsByLastSeq(device, lastKnown, wait);
        // This sorts in place by Event's natural order, so the queue must return a mutable list.
        // An empty list passes through unchanged.
        Collections.sort(events);
        return mkResponseAsStream(events, Response.ok()).build();
    }
}
