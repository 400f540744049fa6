/*
 * Exposes the event log of one storage system through REST: the range of available sequence
 * numbers, a page of MEL entries, and clearing the cached events and/or the log on the device.
 * Each operation obtains the device's EventLogService through getEventLogService, which turns a
 * missing service into a serviceNotFound exception instead of returning null. Query parameters
 * fall back to fixed defaults in code, because the ApiParam default values only document the API.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.EventLogService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.model.MelEntryEx;
import devmgr.api.symbol.MelExtent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Collection;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Monitoring")
@Path("storage-systems/{system-id}/mel-events/")
public class MelEventImpl extends ArrayDataHandlers {
	private StorageDevice device;


	public MelEventImpl(@javax.ws.rs.core.Context HttpServletRequest request, @ApiParam(name="system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
		this.request = request;
		// Unlike the single-argument lookup, this passes true as a second argument when resolving
		// the device.
		this.device = getDeviceOrThrowException(arrayIdOrWwn, true);
	}

	@GET
	@ApiOperation(
			extensions = {@Extension(properties = {@ExtensionProperty(name="x-mode", value="both")})}
			, value = "Check the oldest and newest available events", response = MelExtent.class, nickname = "get-EventAvailability")
	@ApiResponses({
		@ApiResponse(code = 404, message = "StorageDevice not found")
	})
	@Path("available")
	public Response getEventAvailability(@ApiParam(value = "Only retrieve events currently in the cache", defaultValue = "false") @QueryParam("cacheOnly") boolean cacheOnly) throws Exception {
		EventLogService service = getEventLogService();
		// The cacheOnly flag is passed straight through; an absent query parameter binds to false.
		MelExtent extent = service.getAvailableEvents(cacheOnly);
		return mkResponseAsStream(extent, Response.ok()).build();
	}

	@GET
	@ApiOperation(
			extensions = {@Extension(properties = {@ExtensionProperty(name="x-mode", value="both")})}
			,
			value = "Retrieve MelEvents", response = MelEntryEx.class, responseContainer = "List", nickname = "get-MelEvents",
			notes = "This operation may take a substantial amount of time to return large numbers of events. In this case, the client may timeout. To avoid this, either the number of events to be retrieved should be reduced and multiple requests made, or the client-side timeout should be increased."
			)
	@ApiResponses({
		@ApiResponse(code = 404, message = "StorageDevice not found")
	})
	public Response getData(@QueryParam("startSequenceNumber")
			@ApiParam(value = "The starting sequence number for the MEL events to be retrieved. If this value is set to a negative value then the events will be retrieved starting with the most recent event that was logged and then working backwards based on what the count value is set to.", defaultValue = "-1") Integer startSequenceNumber,

									@ApiParam(value = "Maximum number of events to retrieve", defaultValue = "100") @QueryParam("count") Integer count,
									@ApiParam(value = "Only retrieve events classified as critical", defaultValue = "false") @QueryParam("critical") boolean critical,
									@ApiParam(value = "Whether or not to retrieve debug entries", defaultValue = "false") @QueryParam("includeDebug") boolean debug,
									@javax.ws.rs.core.Context HttpServletRequest req) throws Exception {

		// A missing start becomes -1, the documented negative value meaning "start at the newest
		// event and work backwards". The Integer is widened to the long the service expects.
		long ssn = startSequenceNumber == null ? -1 : startSequenceNumber.intValue();
		// If the request omits count, it is 100. For example, a bare GET with no parameters asks
		// for the 100 most recent entries, excluding critical-only filtering and debug entries.
		int c = count == null ? 100 : count.intValue();

		// Passes the request's preferred locale to the service, so entries can be produced for the
		// caller's language.
		Collection<MelEntryEx> list = fetchMels(ssn, c, critical, debug, req.getLocale());
		return mkResponseAsStream(list, Response.ok()).build();
	}

	@DELETE
	@ApiOperation(extensions = {
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") }) }, value = "Clear all MEL events", notes = "Gives the user the ability to clear the event cache and the event log directly on the StorageDevice.", nickname = "clear-MelEvents")
	@ApiResponses({ @ApiResponse(code = 204, message = "Successfully cleared"),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline") })
	public Response performDelete(@ApiParam(defaultValue = "false") @QueryParam("clearCache") boolean clearCache,
			@ApiParam(value = "Reset the EventLog on the StorageDevice") @DefaultValue("true") @QueryParam("resetMel") boolean resetMel) throws Exception {
		EventLogService service = getEventLogService();
		if (clearCache) {
			// The cache is cleared and the clear event is generated before the device log is
			// touched. With both flags set on an offline device, the cache is still emptied before
			// the deviceOffline exception.
			service.clearEventsCache();
			EventGenerator.generateMelClearEvent(device.getId());
		}
		if (resetMel) {
			// Resetting the device log requires an up-to-date object graph; otherwise
			// deviceOffline is raised, documented as 424.
			if (!device.getStatus().isObjectGraphCurrent())
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceOffline, null);

			service.clearEventLog();
		}
		// A successful call returns 204 with no body, whichever flags were set.
		return Response.noContent().build();
	}

	/**
	 * Looks up the service again on each call rather than reusing the one from the caller.
	 */
	private Collection<MelEntryEx> fetchMels(long startSequenceNumber, int count, boolean critical, boolean debug, Locale locale) throws Exception {
		EventLogService service = getEventLogService();
		return service.getMelEntries(startSequenceNumber, count, critical, debug, locale);
	}

	@Nonnull
	private EventLogService getEventLogService() throws SanModelException {
		EventLogService service = device.getEventLogService();
		if (service == null)
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
		return service;
	}

}
