/*
 * Serves the global status-event feed. The client passes the sequence number of the last event it
 * received and a wait in seconds. The shared EventQueue returns events for those two values, and
 * the handler sorts them before streaming them back as the response body.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.devicemgt.EventQueue;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.events.Event;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Monitoring", description = "Track the status of added StorageSystems.")
@Path("/events")
public class GlobalEventImpl extends ArrayDataHandlers {

	@GET
	@ApiOperation(value = "Get all global status events", 
		nickname = "get-AllGlobalStatusEvents",
		notes = "", 
		response = Event.class, 
		responseContainer = "List",
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	public Response getEvents(@ApiParam(value = "The sequence number of the last event you have received", defaultValue = "-1") @DefaultValue("-1") @QueryParam("lastKnown") long lastKnown, @ApiParam(value = "seconds to wait for a new event", defaultValue = "30") @DefaultValue("30") @QueryParam("wait") int wait) throws Exception{
		// An absent lastKnown or wait arrives as its @DefaultValue, -1 or 30.
		EventQueue x = EventQueue.getInstance();
		// Both query values reach the queue unchanged.
		List<Event> events = x.getEventsByLastSeq(lastKnown,wait);
		// Sorts the returned list in place by Event's natural ordering, so clients get that order
		// whatever order the queue produced.
		Collections.sort(events);
		// The sorted list is streamed inside a 200 OK response.
		return mkResponseAsStream(events, Response.ok()).build();	
	} 
}
