/*
 * Serves analysed storage-system statistics, either for every device the device manager knows or
 * for a single system id. The all-devices endpoint builds a Jackson-based StreamingOutput that
 * writes one statistics object per device. Inside that output, a device whose statistics fetch
 * throws UserVisibleException is logged and skipped, while a stream write failure aborts the
 * output. The single-system endpoint resolves the device from its path segment and returns that
 * device's statistics through the inherited mkResponseAsStream. Both endpoints read from the
 * shared StatsManager singleton.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.devicemgt.model.statistics.LehighStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedStorageSystemStatistics;
import com.ni.eseries.aa.utils.JacksonStreamer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.util.Collection;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2
@V3
@Api(value="Statistics")
@Path("storage-systems/")
public class AnalyzedSystemStatsImpl extends ArrayDataHandlers implements LehighStatistics, AnalyzedStatistics {

	/**
	 * Used only by the all-devices stream, to report skipped devices and write failures.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(AnalyzedSystemStatsImpl.class);
	private StatsManager statsManager = StatsManager.getInstance();
	
	@GET
	@Path("analysed-system-statistics")
	@ApiOperation(value = "Get all analysed system statistics", response = AnalysedStorageSystemStatistics.class, responseContainer = "List", nickname = "get-AllAnalysedSystemStatistics", 
	notes = "This API may be used with all models, however, some fields may not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx."
			+ "<br><br>This API requires at least two prior collections worth of raw statistics data in order to provide an analyzed result. ",
			extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")) })
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503)})
	public Response getAllAnalysedStorageSystemStatistics() throws Exception {
		// The device collection is fetched once when the handler runs, and the streaming callback
		// below iterates this same collection.
		Collection<StorageDevice> allDevices = DeviceManagerFactory.getInstance().getDeviceManager().getDevices();
		// The callback is handed the JSON generator and writes each device's statistics object to
		// it in the collection's iteration order.
		StreamingOutput output = JacksonStreamer.jacksonStreamingOutput(null, jsonGenerator -> {
			for(StorageDevice device : allDevices){
				try{
					// A UserVisibleException from one device is caught inside its own iteration.
					// With three devices where the second fails, the first and third are still
					// written, and only a warning naming the second is logged.
					AnalysedStorageSystemStatistics stats = statsManager.getAnalyzedSystemStats(device);
					jsonGenerator.writeObject(stats);
				} catch (UserVisibleException e) {
					// Skip this device and keep streaming the others
					LOG.warn("Could not fetch analysed storage-system statistics for {}", device.getName());
				} catch (IOException e) {
					// Unlike the skip case above, this warning carries the exception itself, so
					// the stack trace is logged.
					LOG.warn("Failed to write AnalysedStorageSystemStatistics to stream!", e);
					// Because this throw is in a catch clause, it leaves the loop. Devices after
					// the one whose write failed are not written.
					throw new UserVisibleException(ExceptionTypes.serializationFailure, e);
				}
			}
		});
		// The streaming output is wrapped directly in a 200 response rather than going through
		// mkResponseAsStream as the per-system endpoint does.
		return Response.ok(output).build();
	}
	
	@GET
	@Path("/{system-id}/analysed-system-statistics")
	@ApiOperation(value = "Get analysed system statistics", response = AnalysedStorageSystemStatistics.class, nickname = "get-AnalysedSystemStatistics", 
	notes = "This API may be used with all models, however, some fields may not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx."
			+ "<br><br>This API requires at least two prior collections worth of raw statistics data in order to provide an analyzed result. ",
			extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 422, message = "Failure retrieving the requested statistics"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 503, message = ERROR_SERVICE_UNAVAILABLE_503)})
	public Response getAnalysedStorageSystemStatistics(@ApiParam(name="system-id", value = "The id of the storage-system", required=true)
			@PathParam("system-id") String arrayIdOrWwn) throws Exception {
		// Nothing in this handler catches failures, so a failed device lookup, or a failed
		// statistics fetch on the next line, ends the request.
		StorageDevice device = getDeviceOrThrowException(arrayIdOrWwn);
		AnalysedStorageSystemStatistics stats = statsManager.getAnalyzedSystemStats(device);
		// A single statistics object is returned, not a list, which matches the ApiOperation above
		// having no responseContainer.
		return mkResponseAsStream(stats, Response.ok()).build();
	}
	
}
