/*
 * Serves the REST endpoints for listing, reading, creating, updating, copying and deleting
 * workloads on the storage system named in the request path. The device is resolved once in the
 * constructor, and every handler passes it to WorkloadManagerFactory, whose manager holds the
 * workloads. Each handler that changes a workload ends by posting a WorkloadEvent through
 * publishEvent. Delete also walks every standard and thin volume and removes that workload's
 * workloadId tag through removeVolumeTag. Copy does the same walk when changeVolumeTags is set,
 * repointing the tags through modifyVolumeTags. Both post an ObjectGraphChangeEvent listing the
 * volumes they touched.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.events.EventObjectIdentifier;
import com.ni.eseries.aa.devicemgt.model.events.ObjectGraphChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.WorkloadEvent;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManager;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManagerFactory;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.WorkloadCopyRequest;
import com.ni.eseries.aa.restapi.beans.WorkloadCreateRequest;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.ni.eseries.aa.restapi.beans.WorkloadUpdateRequest;

import devmgr.api.model.ObjectType;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeMetadataItem;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * Servant implementation for the workload data.
 */
@V2
@V3
@Api
(
        value="Workloads",
        description = "Allows the user to define work loads that can be later applied to"
                + " mappable objects to help identify what the object is used for."
)
@Path("storage-systems/{system-id}/workloads/")
public class WorkloadImpl extends ArrayDataHandlers
{
    // Resolved from the path id at construction, so every handler of one instance works on the
    // same storage system.
    private final StorageDevice device;
    public WorkloadImpl
    (
            @Context HttpServletRequest request,
            final @ApiParam
            (
                    name="system-id",
                    value = "The id of the storage-system",
                    required = true
            )
            @PathParam("system-id") String arrayIdOrWwn
    )
    {
        // request is not declared in this class, so this assigns the field inherited from
        // ArrayDataHandlers.
        this.request = request;
        // The path value is passed unchanged to getDeviceOrThrowException, and construction does
        // not finish if that call throws.
        device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation
    (
        value = "Get all defined workloads",
        response=WorkloadModel.class,
        responseContainer="List",
        nickname="get-AllDefinedWorkloads",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="both")
                })
        }
    )
    public List<WorkloadModel> getData() throws Exception
    {
        // Returns the manager's list as it comes, with no filtering here.
        List<WorkloadModel> ret= 
                WorkloadManagerFactory.getWorkloadManager(device).getWorkloads();
        return ret;
    }
    
    @GET
    @Path("{workload-id}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation
    (
        value = "Get a given defined workload",
        response=WorkloadModel.class,
        nickname="get-DefinedWorkloads",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="both")
                })
        }
    )
    public WorkloadModel getWorkload
    (
            @PathParam("workload-id") String id
    ) throws Exception
    {
        List<WorkloadModel> workloads=
                WorkloadManagerFactory.getWorkloadManager(device).getWorkloads();
        WorkloadModel ret=null;
        // Linear scan with exact, case-sensitive String.equals on the id. The first hit wins, so
        // duplicate ids resolve to the earliest entry in the manager's list.
        for(WorkloadModel x:workloads)
        {
            if(x.getId().equals(id))
            {
                ret=x;
                break;
            }
        }
        // An unknown id, including any id when the list is empty, ends in the objectNotFound
        // exception. Wrapping the call in throw tells the compiler the method cannot fall through.
        // updateWorkload, copyWorkload and deleteWorkload call this method first as their
        // existence check.
        if(ret==null)
            throw SanModelException.mkAndThrowDevlibException
            (
                    ExceptionTypes.objectNotFound,
                    null
            );
        return ret;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Create a workload",
        response=WorkloadModel.class,
        nickname="new-Workload",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="both")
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
                    name="data",
                    required = true
            )
            WorkloadCreateRequest data
    ) throws Exception
    {
        // Input is checked before the manager is touched, so a rejected request creates nothing
        // and posts no event.
        validateParameter(data);
        WorkloadModel ret=WorkloadManagerFactory.getWorkloadManager(device).
                createWorkload(data);
        // Reached only when creation returned normally; a throw from the manager skips the event.
        publishEvent();
        return ret;
    }
    
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Modify an existing workload",
        response=WorkloadModel.class,
        nickname="update-Workload",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="both")
                })
        }
    )
    @Path("/{workload-id}")
    public WorkloadModel updateWorkload
    (
            @PathParam("workload-id") String id,
            final @ApiParam
            (
                    name="data",
                    required = true
            )
            WorkloadUpdateRequest data
    ) throws Exception
    {
        validateParameter(data);
        // Called only for its objectNotFound exception, so an unknown id stops the request before
        // updateWorkload runs. The returned model is discarded.
        getWorkload(id);
        WorkloadModel ret=WorkloadManagerFactory.getWorkloadManager(device).
                updateWorkload(id,data);
        publishEvent();
        return ret;
    }
    
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Create a copy of an existing workload",
        response=WorkloadModel.class,
        nickname="copy-Workload",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="both")
                })
        }
    )
    @ApiResponses
    (
        value={
                @ApiResponse
                (
                        code=404, 
                        message = "Workload to copy or storage device not found"
                ),
                @ApiResponse
                (
                    code = 424,
                    message = "StorageDevice offline"
                )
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
        // Also serves as the existence check. The create request carries only the new name and the
        // source's attributes, not the source id.
        WorkloadModel old=getWorkload(id);
        WorkloadManager mgr=WorkloadManagerFactory.getWorkloadManager(device);
        WorkloadCreateRequest req=
                new WorkloadCreateRequest(data.newWorkloadName,
                        old.getWorkloadAttributes());
        WorkloadModel ret=mgr.createWorkload(req);
        // When changeVolumeTags is false, no volume is read or changed and only the WorkloadEvent
        // is posted.
        if(data.changeVolumeTags)
        {

            ObjectGraphChangeEvent evt=new ObjectGraphChangeEvent();
            evt.setStorageSystemId(device.getId());
            // Current and previous generation are both set to this one value, read before any tag
            // is saved.
            long configGeneration=device.getGraph().getConfigGeneration();
            evt.setCurrentConfigGen(configGeneration);
            evt.setPreviousConfigGen(configGeneration);
            evt.setSystemWWN(device.getGraph().getSa().getSaData().getSaId()
                    .getWorldWideName());
            evt.setTimestamp(new Date());
            VolumeTagManager volMgr=VolumeTagManagerFactory.getTagManager(device);
            VolumeManagementService volumeService=device.getVolumeService();
            List<VolumeEx> volumes = volumeService.getVolumes();
            boolean madeAVolumeChange=false;
            // For each standard volume, a workloadId tag naming the source workload is pointed at
            // the new copy's id. Each changed volume is added to the event as ObjectType.volume.
            for(VolumeEx v: volumes){
                String volId=v.getId();
                List<VolumeMetadataItem> tags=volMgr.getTags(volId);
                if(modifyVolumeTags(id, ret, volMgr, volId, tags))
                {
                    EventObjectIdentifier eoi = new EventObjectIdentifier(v.getName(),
                            devmgr.api.model.ObjectType.volume,
                            v.getId());
                    evt.addModifiedObject(eoi);
                    madeAVolumeChange=true;
                }
            }
            List<ThinVolumeEx> thins=volumeService.getThinVolumes();
            // Same pass over thin volumes, whose changed entries are recorded as
            // ObjectType.thinVolume.
            for(ThinVolumeEx v: thins)
            {
                    String volId=v.getId();
                    List<VolumeMetadataItem> tags=volMgr.getTags(volId);
                    if(modifyVolumeTags(id, ret, volMgr, volId, tags))
                    {
                        EventObjectIdentifier eoi = new EventObjectIdentifier(v.getName(),
                                devmgr.api.model.ObjectType.thinVolume,
                                v.getId());
                        evt.addModifiedObject(eoi);
                        madeAVolumeChange=true;
                    }
            }
            // The device refresh and the graph event happen only when at least one volume's tags
            // were saved; publishEvent below runs either way.
            if(madeAVolumeChange) {
                device.requestAndWaitForUpdate();
                EventGenerator.postEvent(evt,device.getId());
            }
        }
        publishEvent();
        return ret;
    }
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("Application/json")
    @ApiOperation
    (
        value = "Delete a workload",
        nickname="remove-Workload",
        notes="",
        extensions={
                @Extension(properties={
                        @ExtensionProperty(name="x-mode",value="both")
                })
        }
    )
    @ApiResponses
    (
        value={
                @ApiResponse
                (
                        code=204,
                        message = "Delete was successful"
                ),
                @ApiResponse
                (
                        code=404,
                        message = "StorageDevice not found"
                ),
                @ApiResponse
                (
                    code = 424,
                    message = "StorageDevice offline"
                )
        }
    )
    @Path("/{workload-id}")
    public void deleteWorkload
    (
            @PathParam("workload-id") String id
    ) throws Exception
    {
        // Existence check, so an unknown id throws before the manager deletes anything.
        getWorkload(id);
        WorkloadManagerFactory.getWorkloadManager(device).
                deleteWorkload(id);

        // Only modified objects are added during the loops. The system id, generations, WWN and
        // timestamp are filled in after the refresh below, and only if a tag was removed.
        ObjectGraphChangeEvent evt=new ObjectGraphChangeEvent();
        VolumeTagManager volMgr=VolumeTagManagerFactory.getTagManager(device);
        VolumeManagementService volumeService=device.getVolumeService();
        List<VolumeEx> volumes = volumeService.getVolumes();
        List<ThinVolumeEx> thins=volumeService.getThinVolumes();
        boolean madeAVolumeChange=false;
        // Strips the deleted workload's tag from each volume that carries it, standard volumes
        // first and then thin ones.
        for(VolumeEx v: volumes){
            String volId=v.getId();
            List<VolumeMetadataItem> tags=volMgr.getTags(volId);
            if(removeVolumeTag(id, volMgr, volId, tags))
            {
                EventObjectIdentifier eoi = new EventObjectIdentifier(v.getName(),
                        devmgr.api.model.ObjectType.volume,
                        v.getId());
                evt.addModifiedObject(eoi);
                madeAVolumeChange=true;
            }
        }
        for(ThinVolumeEx v: thins)
        {
            String volId=v.getId();
            List<VolumeMetadataItem> tags=volMgr.getTags(volId);
            if(removeVolumeTag(id, volMgr, volId, tags))
            {
                EventObjectIdentifier eoi = new EventObjectIdentifier(v.getName(),
                        devmgr.api.model.ObjectType.thinVolume,
                        v.getId());
                evt.addModifiedObject(eoi);
                madeAVolumeChange=true;
            }
        }
        // Unlike in copy, the refresh runs even when no tag changed, and the config generation
        // used in the event is read after it.
        device.requestAndWaitForUpdate();
        if(madeAVolumeChange) {
            long configGeneration=device.getGraph().getConfigGeneration();
            evt.setStorageSystemId(device.getId());
            evt.setCurrentConfigGen(configGeneration);
            evt.setPreviousConfigGen(configGeneration);
            evt.setSystemWWN(device.getGraph().getSa().getSaData().getSaId()
                    .getWorldWideName());
            evt.setTimestamp(new Date());
            EventGenerator.postEvent(evt, device.getId());
        }
        publishEvent();
    }

    // Finds the first workloadId tag whose value equals workloadId, replaces that value with ret's
    // id, saves the whole list for the volume and returns true. Otherwise nothing is saved and it
    // returns false. Example: tags [workloadId=A, other=x] with workloadId A and ret id B become
    // [workloadId=B, other=x], and the result is true.
    public boolean modifyVolumeTags(String workloadId, WorkloadModel ret,
                                 VolumeTagManager volMgr, String volId,
                                 List<VolumeMetadataItem> tags) throws Exception
    {
        boolean modified=false;
        for(VolumeMetadataItem item:tags)
        {
            if("workloadId".equals(item.key))
            {
                // item.value is dereferenced, so a workloadId tag with a null value throws a
                // NullPointerException here.
                if(item.value.equals(workloadId))
                {
                    item.value=ret.getId();
                    volMgr.saveTags(volId, tags);
                    modified=true;
                    break;
                }
            }
        }
        return modified;
    }

    // Removes the first workloadId tag equal to workloadId, saves the shortened list and returns
    // true. When none matches, it returns false without saving. Other tags on the volume stay as
    // they are.
    public boolean removeVolumeTag(String workloadId, VolumeTagManager volMgr,
                                 String volId, List<VolumeMetadataItem> tags)
            throws Exception
    {
        boolean removed=false;
        for(VolumeMetadataItem item:tags)
        {
            if("workloadId".equals(item.key))
            {
                if(item.value.equals(workloadId))
                {
                    // The break right after this ends the for-each before its iterator advances
                    // again. That keeps the removal inside the loop from throwing
                    // ConcurrentModificationException.
                    tags.remove(item);
                    volMgr.saveTags(volId, tags);
                    removed=true;
                    break;
                }
            }
        }
        return removed;
    }

    // Builds the WorkloadEvent from the device id alone and posts it through EventGenerator under
    // that same id.
    private void publishEvent()
    {
        WorkloadEvent tagEvent=new WorkloadEvent(device.getId());
        EventGenerator.postEvent(tagEvent,device.getId());
    }
}
