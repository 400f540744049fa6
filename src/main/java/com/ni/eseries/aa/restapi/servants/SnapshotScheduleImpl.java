/*
 * Exposes the snapshot schedules of one storage system as read-only REST resources: a list, and a
 * single schedule found by its schedule reference. Both handlers require the device to have a copy
 * management service, though the data itself comes from the device graph. getData also sorts the
 * month, day-of-month and day-of-week arrays inside each schedule calendar, so responses list them
 * in order.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.symbol.Schedule;
import devmgr.api.symbol.ScheduleCalendar;
import devmgr.api.symbol.ScheduleInstance;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Resource bound to the snapshot-schedules collection; single schedules are matched by their
 * schedule reference.
 */
@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/snapshot-schedules/")
public class SnapshotScheduleImpl extends ArrayDataHandlers {

    /**
     * Set once in the constructor from the system-id path segment; both handlers read it.
     */
    private StorageDevice device;

    /**
     * An unknown system id fails here, before either handler runs.
     */
    public SnapshotScheduleImpl(@Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Returns all schedule instances from the graph, or an immutable empty list when the graph has
     * none; before returning, it sorts the calendar arrays of each instance in place.
     */
    public List<ScheduleInstance> getData() {
        List<ScheduleInstance> ret;
        ScheduleInstance[] schedules = device.getGraph().getSchedule();
        if (schedules != null) {
            ret = Arrays.asList(schedules);
        } else {
            ret = Collections.emptyList();
        }
        // Sort the ScheduleCalendar lists in place
        for (ScheduleInstance instance : ret) {
            Schedule s = instance.getSchedule();
            if (s != null) {
                ScheduleCalendar c = s.getCalendar();
                if (c != null) {
                    // Only the three calendar methods named here have arrays sorted; any other
                    // schedule method matches no case and is returned unchanged. Each array is put
                    // in the natural ascending order of its element type.
                    switch (c.getScheduleMethod()) {
                        case monthlyDay: // Monthly by day
                            Arrays.sort(c.getMonthlyByDay().getMonthsOfYear());
                            break;
                        case monthlyDate: // Monthly by date
                            Arrays.sort(c.getMonthlyByDate().getDaysOfMonth());
                            Arrays.sort(c.getMonthlyByDate().getMonthsOfYear());
                            break;
                        case weekly: // Weekly
                            Arrays.sort(c.getWeekly().getDaysOfWeek());
                            break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Linear scan over a fresh, already sorted getData result, matching on getSchedRef; returns
     * null when no schedule has that reference.
     */
    public ScheduleInstance getData(String id) {

        ScheduleInstance result = null;
        for (ScheduleInstance schedule : getData()) {
            if (schedule.getSchedRef().equals(id)) {
                result = schedule;
                break;
            }
        }
        return result;
    }

    @GET
    @ApiOperation(
            value = "Get all Snapshot Schedules",
            response = ScheduleInstance.class,
            responseContainer = "List",
            nickname = "get-AllSnapshotSchedules",
            notes = "",
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "both") })
            })
    @ApiResponses(value = {
            @ApiResponse(
                    code = 404,
                    message = "StorageDevice not found"),
            @ApiResponse(
                    code = 424,
                    message = "StorageDevice offline") })
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSnapshotSchedules() throws Exception {
        // The copy service is only checked, not used; a device without one fails with
        // serviceNotFound before the schedules are read.
        CopyManagementService cms = device.getCopyService();
        if (cms == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Copy Service"));
        }

        // A device with no schedules yields an empty list rather than an error.
        List<ScheduleInstance> schedules = getData();
        return mkResponseAsStream(schedules).build();
    }

    @GET
    @ApiOperation(
            value = "Get a Snapshot Schedule",
            response = ScheduleInstance.class,
            nickname = "get-SnapshotSchedule",
            notes = "",
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "both") })
            })
    @ApiResponses(value = {
            @ApiResponse(
                    code = 404,
                    message = "StorageDevice not found"),
            @ApiResponse(
                    code = 424,
                    message = "StorageDevice offline"),
            @ApiResponse(
                    code = 404,
                    message = "Snapshot Schedule not found") })
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}")
    public Response getSnapshotSchedule(@PathParam("id") String id) throws Exception {

        // The same service check as the list handler; it runs before the lookup, so a missing
        // service is reported even for an unknown reference.
        CopyManagementService cms = device.getCopyService();
        if (cms == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Copy Service"));
        }

        ScheduleInstance result = getData(id);
        if (result == null) {
            // The exception is built with mkDevlibException and thrown directly, so an unknown
            // reference always ends the request here as objectNotFound.
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
        } else {
            return mkResponseAsStream(result).build();
        }
    }
}
