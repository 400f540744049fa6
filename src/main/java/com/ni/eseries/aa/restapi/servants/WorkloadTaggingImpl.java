/*
 * Serves a fixed-system form of the workload REST endpoints under /workloads. Every handler looks
 * up the device with the constant SYSTEM_ID instead of an id taken from the path. Each handler
 * resolves the device and its workload manager afresh on every call and delegates to that manager.
 * Handlers that change a workload then post a WorkloadEvent through publishEvent, which sends it
 * through the message-broker client rather than EventGenerator. No validateParameter call is made
 * here, and copy and delete leave volume tags untouched.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.events.WorkloadEvent;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.WorkloadCopyRequest;
import com.ni.eseries.aa.restapi.beans.WorkloadCreateRequest;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.ni.eseries.aa.restapi.beans.WorkloadUpdateRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;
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
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

/**
 * Servant implementation for the workload data.
 */
@Api
(
        value="Workloads",
        description = "Deprecated, only available for backwards compatibility to the embedded server, use the workload under system",
        authorizations = @Authorization("embedded")
)
@Path("workloads")
public class WorkloadTaggingImpl extends ArrayDataHandlers
{
    // The single device id that every handler passes to getDeviceOrThrowException.
    public static final String SYSTEM_ID = "1";
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation
    (
        value = "Gets all defined workloads",
        response=WorkloadModel.class,
        responseContainer="List",
        nickname="get-AllDefinedWorkloadsData",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="embedded")
                })
        }
    )
    public List<WorkloadModel> getdata() throws Exception
    {
        // The device is looked up on each call rather than cached, because this class keeps no
        // per-instance device.
        StorageDevice device = getDeviceOrThrowException(SYSTEM_ID);
        WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
        List<WorkloadModel> ret= 
            workloadManager.getWorkloads();
        return ret;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Creates a workload",
        response=WorkloadModel.class,
        nickname="new-WorkloadData",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="embedded")
                })
        }
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 422, message = "Error with input data", response =
                            CallResponse.class)
            })
    public WorkloadModel createWorkload
    (
            final @ApiParam
            (
                    value = "New data, id is optional and will be auto generated if null",
                    name="data",
                    required = true
            )
            WorkloadCreateRequest data
    ) throws Exception
    {
        StorageDevice device = getDeviceOrThrowException(SYSTEM_ID);
        WorkloadManager workloadManger = WorkloadManagerFactory.getWorkloadManager(device);
        // The request goes to the manager without a validateParameter call.
        WorkloadModel ret = workloadManger.createWorkload(data);
        publishEvent();
        return ret;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Creates a workload",
        response=WorkloadModel.class,
        nickname="update-WorkloadData",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="embedded")
                })
        }
    )
    @Path("/{workload-id}")
    public WorkloadModel updateWorkload
    (
            @PathParam("workload-id") String id,
            final @ApiParam
            (
                    value="Update data, id is optional since its in the path",
                    name="data",
                    required = true
            )
            WorkloadUpdateRequest data
    ) throws Exception
    {
        StorageDevice device = getDeviceOrThrowException(SYSTEM_ID);
        WorkloadManager workloadManger = WorkloadManagerFactory.getWorkloadManager(device);
        // No existence lookup precedes the update, so how an unknown id is treated depends on the
        // manager.
        WorkloadModel ret = workloadManger.updateWorkload(id,data);
        publishEvent();
        return ret;
    }
    
    @GET
    @Path("{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation
    (
        value = "Get the given defined workloads",
        response=WorkloadModel.class,
        nickname="get-WorkloadData",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="embedded")
                })
        }
    )
    public WorkloadModel getWorkload
    (
            @PathParam("id") String id
    ) throws Exception
    {
        StorageDevice device = getDeviceOrThrowException(SYSTEM_ID);
        List<WorkloadModel> workloads=
                WorkloadManagerFactory.getWorkloadManager(device).getWorkloads();
        WorkloadModel ret=null;
        for(WorkloadModel x:workloads)
        {
            if(x.getId().equals(id))
            {
                ret=x;
                break;
            }
        }
        // An unknown id gives a plain 404 WebApplicationException rather than the objectNotFound
        // model exception used by the system-scoped servant.
        if(ret==null)
            throw new WebApplicationException(404);
        return ret;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Modify an existing workload",
        response=WorkloadModel.class,
        nickname="copy-WorkloadData",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="embedded")
                })
        }
    )
    @Path("/{workload-id}/copy")
    public WorkloadModel copyWorkload
    (
            @PathParam("workload-id") String id,
            final @ApiParam
            (
                    value = "Name for the new workload",
                    name="data",
                    required = true
            )
            WorkloadCopyRequest data
    ) throws Exception
    {
        StorageDevice device = getDeviceOrThrowException(SYSTEM_ID);
        WorkloadManager mgr=WorkloadManagerFactory.getWorkloadManager(device);
        // A missing source id ends here with 404 before anything is created; getWorkload looks up
        // the device again on its own.
        WorkloadModel old=getWorkload(id);
        // Renames the fetched source model object, while the create request below takes the name
        // from data directly.
        old.setName(data.newWorkloadName);
        WorkloadCreateRequest req=
                new WorkloadCreateRequest(data.newWorkloadName,
                        old.getWorkloadAttributes());
        // No volume tags are rewritten here, whatever changeVolumeTags holds.
        WorkloadModel ret=mgr.createWorkload(req);
        publishEvent();
        return ret;
    }
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Deletes a workload",
        response=WorkloadModel.class,
        nickname="remove-WorkloadData",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="embedded")
                })
        }
    )
    @Path("/{workload-id}")
    public void deleteWorkload
    (
            @PathParam("workload-id") String id
    ) throws Exception
    {
        StorageDevice device = getDeviceOrThrowException(SYSTEM_ID);
        WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
        // Deletes without a prior lookup and leaves any workloadId tags on volumes in place.
        workloadManager.deleteWorkload(id);
        publishEvent();
    }

    // Sends the event to the "events" destination. When MessageBrokerClient.getInstance() returns
    // null, the event is dropped without an error.
    private void publishEvent()
    {
        WorkloadEvent tagEvent=new WorkloadEvent(SYSTEM_ID);
        MessageBrokerClient client= MessageBrokerClient.getInstance();
        if(client==null)
            return;
        client.sendMessage("events", tagEvent, 1000, Optional.absent());
    }
}
