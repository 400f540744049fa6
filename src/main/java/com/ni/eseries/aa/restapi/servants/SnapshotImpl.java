/*
 * Serves the snapshot images of one storage system: listing, fetching, creating and deleting them.
 * Listing reads every pit straight from the device graph, while single lookups go through the copy
 * management service's getPit, which returns a Guava Optional. Creation is followed by a retry
 * step that asks the device to refresh until the new snapshot can be found. Deletion first
 * confirms that the snapshot exists.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.SnapshotCreateRequest;
import com.ni.eseries.aa.utils.retry.RetryBuilder;
import com.ni.eseries.aa.utils.retry.RetryStrategies;
import com.ni.eseries.aa.utils.retry.StopStrategies;

import devmgr.api.model.Snapshot;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Resource bound to the snapshot-images collection; snapshot ids in paths are resolved by the copy
 * service rather than by scanning the graph.
 */
@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/snapshot-images/")
public class SnapshotImpl extends ArrayDataHandlers {

    /**
     * Set once in the constructor and shared by every handler of this instance.
     */
    private StorageDevice device;

    /**
     * The device is resolved once from the system id, so an unknown system fails before any
     * handler runs.
     */
    public SnapshotImpl(@Context HttpServletRequest request, @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * A null pit array from the graph becomes an empty list; a non-null array is returned as a
     * fixed-size Arrays.asList view.
     */
    public List<Snapshot> getData() {
        List<Snapshot> ret;
        Snapshot[] pits = (Snapshot[]) device.getGraph().getHighLevelVolBundle().getPit();

        if (pits != null) {
            ret = Arrays.asList(pits);
        } else {
            ret = new ArrayList<>();
        }
        return ret;
    }

    /**
     * Unlike the list form, this lookup needs the copy service and raises serviceNotFound when the
     * device has none; a missing snapshot is signalled by an absent Optional, not by null.
     */
    public Optional<Snapshot> getData(String id) throws Exception {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null, "CopyService");
        }
        return service.getPit(id);
    }

    @GET
    @ApiOperation(
            value = "Get all Snapshots",
            response = Snapshot.class,
            responseContainer = "List",
            nickname = "get-AllSnapshots",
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
    public Response getSnapshots() throws Exception {

        List<Snapshot> snapshots = getData();
        return mkResponseAsStream(snapshots).build();
    }

    @GET
    @ApiOperation(
            value = "Get a Snapshot Volume",
            response = Snapshot.class,
            nickname = "get-Snapshot",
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
                    message = "Object not found") })
    @Path("{id}")
    public Response getSnapshot(@PathParam("id") String id) throws Exception {

        Optional<Snapshot> snapshot = getData(id);
        // An absent Optional means the service found no pit with that id, and it is reported as
        // objectNotFound.
        if (!snapshot.isPresent()) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(snapshot.get()).build();
    }

    @POST
    @ApiOperation(
            value = "Create a Snapshot",
            response = Snapshot.class,
            nickname = "new-Snapshot",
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
    public Response createSnapshot(SnapshotCreateRequest request) throws Exception {

        // The request body is validated before the copy service is consulted.
        validateParameter(request);

        // New Objects go through the copy service
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            // Using throw here makes control leave when the device has no copy service.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null, "CopyService");
        }

        // Create the snapshot
        String snapshotRef = service.addPit(request);

        // A retry loop that reports when the newly created snapshot object appears in the array's
        // graph.
        Optional<Snapshot> snapshot = (Optional<Snapshot>) RetryBuilder.newRetryBuilder()
                .withRetryStrategy(RetryStrategies.fixedRetry(3, 5L))
                .withStopStrategy(StopStrategies.rejectedResult(Optional.absent()))
                .build()
                .call(() -> {
                    // Each attempt looks the new reference up through the copy service; the stop
                    // strategy is given Optional.absent() as its rejected result, with the fixed
                    // settings passed to fixedRetry.
                    Optional<Snapshot> result = getData(snapshotRef);
                    if (!result.isPresent()) {
                        // When the snapshot is not visible yet, the device is asked to refresh and
                        // the call waits for it, so the next attempt reads newer data; a found
                        // snapshot skips the wait.
                        device.requestAndWaitForUpdate();
                    }
                    return result;
                });

        // If the retry ends with an absent result, the caller gets createdObjectNotFound; N/A is
        // passed because no name is known for the new snapshot.
        if (!snapshot.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null, "N/A");
        }
        return mkResponseAsStream(snapshot.get()).build();
    }

    @DELETE
    @ApiOperation(
            value = "Delete a Snapshot Volume",
            nickname = "remove-Snapshot",
            notes = "",
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "both") })
            })
    @ApiResponses(value = {
            @ApiResponse(
                    code = 204,
                    message = "Delete was successful"),
            @ApiResponse(
                    code = 404,
                    message = "StorageDevice not found"),
            @ApiResponse(
                    code = 424,
                    message = "StorageDevice offline"),
            @ApiResponse(
                    code = 404,
                    message = "Object not found") })
    @Path("{id}")
    public Response deleteSnapshot(@PathParam("id") String id) throws Exception {
        // Deleting objects goes through the copy service
        CopyManagementService service = device.getCopyService();
        // Checked before the lookup; getData(id) also needs the service, so this check gives the
        // serviceNotFound error first.
        if (service == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null, "CopyService");
        }

        Optional<Snapshot> snapshot = getData(id);
        if (!snapshot.isPresent()) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        } else {
            // Delete the snapshot
            service.deletePit(snapshot.get().getId());
        }
        // Success returns 204 No Content with no body.
        return Response.noContent().build();
    }
}
