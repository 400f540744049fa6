/*
 * Serves the storage-pool REST endpoints for one storage system: listing, fetching, creating,
 * deleting and updating pools, plus RAID-type migration, operation progress, expansion and drive
 * reduction. The constructor binds each instance to a device resolved from the system-id path
 * segment. Reads go through the private getData helpers, which scan the device's object graph.
 * Changes go through the device's VolumeManagementService, which every mutating handler fetches
 * per call and rejects when absent. Pools are addressed by world-wide name or by volume-group ref,
 * and results are either serialized through the inherited mkResponseAsStream or returned directly
 * as VolumeGroupEx.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.DiskPoolPriorityUpdateRequest;
import com.ni.eseries.aa.restapi.beans.DiskPoolReductionRequest;
import com.ni.eseries.aa.restapi.beans.DiskPoolThresholdUpdateRequest;
import com.ni.eseries.aa.restapi.beans.OperationProgress;
import com.ni.eseries.aa.restapi.beans.RaidMigrationRequest;
import com.ni.eseries.aa.restapi.beans.RemovableDriveResponse;
import com.ni.eseries.aa.restapi.beans.StoragePoolCreateRequest;
import com.ni.eseries.aa.restapi.beans.StoragePoolExpansionRequest;
import com.ni.eseries.aa.restapi.beans.StoragePoolUpdateRequest;

import devmgr.api.model.DriveEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.DiskPoolOperationPriority;
import devmgr.api.symbol.DiskPoolPriorityType;
import devmgr.api.symbol.DiskPoolThresholdType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbol.VolumeGroupExpansionCandidate;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Volume group implementation of the volume group ReST API.
 */

@V2
@V3
@Api(value = "Volumes")
@Path("storage-systems/{system-id}/storage-pools/")
public class VolumeGroupImpl extends ArrayDataHandlers
{
  /**
   * Set once in the constructor from the system-id path parameter; every handler reads the graph
   * and the volume service from this device rather than looking the system up again.
   */
  final private StorageDevice device;
  
  public VolumeGroupImpl(@Context HttpServletRequest request, @PathParam("system-id")
  @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
  String arrayIdOrWwn)
  {
    // Fills the inherited request field before the device lookup, so the helper methods inherited
    // from ArrayDataHandlers can see the current servlet request.
    this.request = request;
    device = getDeviceOrThrowException(arrayIdOrWwn);
  }
  

  @GET
  @Produces({ "application/json" })
  @ApiOperation(value = "Get list of storage pools", response = VolumeGroupEx.class, responseContainer="List", nickname = "get-AllStoragePools", notes = "", extensions = {
  @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")	
         })
  /**
   * Get the volume group list.
   * @return Response.
   */
  public Response getStoragePools() throws Exception
  {
    // The full list is serialized as-is, so an array with no pools yields an empty JSON list
    // rather than an error.
    List<VolumeGroupEx> groups = getData();
    
    return mkResponseAsStream(groups, Response.ok()).build();
  }
  
  /**
   * Returns every volume group in the device graph as a fixed-size list view over the graph's
   * array. The cast succeeds only when the graph's runtime array type is VolumeGroupEx[];
   * otherwise it fails with a ClassCastException.
   */
  private List<VolumeGroupEx> getData () {
    // The graph is fetched on every call, so each lookup sees the device state at that moment
    // rather than a cached copy.
    ObjectBundle graph = device.getGraph();  
    VolumeGroupEx[] ret = (VolumeGroupEx[])(VolumeGroupEx[]) graph.getVolumeGroup();
    
    return Arrays.asList(ret);
  }
  
  /**
   * Linear search for a pool whose world-wide name or volume-group ref equals poolId exactly,
   * case-sensitively. The first match wins, and null means no pool matched; callers turn that null
   * into their own not-found or updated-not-found error.
   */
  private VolumeGroupEx getData(String poolId) {
    VolumeGroupEx ret = null;

    List<VolumeGroupEx> data = getData();
    for (VolumeGroup x : data) {
      if (x.getWorldWideName().equals(poolId) || x.getVolumeGroupRef().equals(poolId)) {
        ret = (VolumeGroupEx) x;
        break;
      }
    }
    
    return ret;
  }

  @GET
  @Produces({ "application/json" })
  @ApiOperation(value = "Get a storage pool", response = VolumeGroupEx.class, nickname = "get-StoragePool", notes = "", extensions = {
      @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
         })
  @Path("{id}/")
  /**
   * Get a volume group.
   * @param id identifier for the volume group to be returned.
   * @return volume group instance.
   */
  public Response getStoragePool(@PathParam("id") String id) throws Exception
  {
    // Resolves the path id against both the world-wide name and the ref, so either form of
    // identifier addresses the same pool.
    VolumeGroupEx ret = getData(id);
    
    if (ret == null) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }
    
    return mkResponseAsStream(ret).build();
  }

  /**
   * Runs the create flow in order: validate the request, check the name length, resolve the drive
   * ids, check the RAID drive count, optionally reprovision secured drives, create the pool, then
   * read it back by name. The read-back by name means the created pool is located by its label,
   * not by any id.
   */
  @SuppressWarnings("unused")
  @POST
  @Produces({ "application/json" })
  @Consumes({ "application/json" })
  @ApiOperation(value = "Create a storage pool", response = VolumeGroupEx.class, nickname = "new-StoragePool", notes = "", extensions = {
      @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 422, message = "Created pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
         })
  /**
   * Create a volume group using the specified parameters.  If this method succeeds, the specified volume group has been created.
   * @param request parameter object describing the group to be created.
   * @return the created volume group.
   * @throws Exception
   */
  public VolumeGroupEx createStoragePool(StoragePoolCreateRequest request) throws Exception
  {
    validateParameter(request);
    
    // A name of exactly 30 characters passes; 31 or more is rejected before any device call is
    // made.
    if (request.name.length() > 30) {
      throw new InvalidParameterException("The storage pool name is limited to 30 characters", "name");
    }
    
    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null, "volume management");
    }
    
    validateParameter(request);
    
    // Drive ids are resolved against the graph snapshot taken here, so a drive added to the array
    // after this point is not matched.
    DriveEx[] drives = (DriveEx[]) (DriveEx[])device.getGraph().getDrive();
    List<DriveEx> drivesToUse = new ArrayList<DriveEx>();
    
    // A repeated id matches the same drive again and adds it twice, so duplicates still count as
    // found in the size check below.
    for (String candidate : request.diskDriveIds) {
      for (DriveEx drive : drives) {
        // A candidate matches when it equals either the drive's world-wide name or its drive ref,
        // case-sensitively.
        if (candidate.equals(drive.getWorldWideName()) || candidate.equals(drive.getDriveRef())) {
            drivesToUse.add(drive);
            break;
        }
      }
    }
    
    // A null flag is treated as false, so reprovisioning happens only when the client explicitly
    // sends true.
    boolean eraseDrives = request.eraseSecuredDrives != null ? request.eraseSecuredDrives : false;
    
    // An unmatched id adds nothing to drivesToUse, so the sizes differ and the request fails. For
    // example, ids [A, B, X] with no drive X give 2 resolved drives against 3 requested ids, which
    // raises objectNotFound.
    if (drivesToUse.size() != request.diskDriveIds.size()) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }
    
    // The service decides whether the resolved drive count is enough for the requested RAID level;
    // the count passed already includes any repeated drives.
    if (!service.isDriveCountSufficient(request.raidLevel, drivesToUse.size())) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.insufficientRaidLevelDriveCount, null);
    }
    
    // Reprovisioning is done here, after the lookup-count and RAID drive-count checks above, so
    // it runs only for a request that has passed them.
    if (eraseDrives) {
      List<String> drivesToErase = new ArrayList<String>();
      
      for (Drive d : drivesToUse) {
        // A drive is considered for erasure only when all three conditions hold: it is available,
        // FDE capable and FDE enabled. Drives that fail any one of them are used for the pool
        // without reprovisioning.
        if (d.isAvailable() && d.isFdeCapable() && d.isFdeEnabled()) {
          
          // Only reprovision drives that carry a non-zero lock key
          if (!d.getLockKeyID().matches("0+")) {
            drivesToErase.add(d.getDriveRef());
          }
        }
      }
      
      // The service call is skipped entirely when no drive qualifies, so an erase request over
      // unsecured drives has no effect.
      if (drivesToErase.size() > 0) {
        service.reprovisionDrives(drivesToErase);
      }
    }
    
    // Disk pools and classic RAID groups go through different service calls. A disk pool also
    // needs the compatibility check on the graph to pass; otherwise the request fails with
    // objectCreationNotSupported.
    if (request.raidLevel == RAIDLevel.raidDiskPool) {
      if (CommonFunctions.isFremontCompatible(device.getGraph())) {
        service.addDynamicDiskPool(request.name, drivesToUse, 50, 85);
      } else {
        SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectCreationNotSupported, new Exception("DDP is not supported on this array!") );
      }
    } else {
      service.addPool(request.name, request.raidLevel, drivesToUse);
    }
    
    // Looks the new pool up by the requested name. That is why the name must identify the pool
    // uniquely enough for getPool to find it right after creation.
    VolumeGroupEx vg = service.getPool(request.name);
    
    if (vg == null) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null, request.name);
    }
    
    return vg;
  }
  
  /**
   * Deletes a pool or RAID group identified by world-wide name or ref, optionally together with
   * its volumes, as the delete-volumes query flag asks (default false).
   */
  @DELETE
  @Produces({ "application/json" })
  @Consumes({ "application/json" })
  @ApiOperation(value = "Delete a storage pool", nickname = "remove-StoragePool", notes = "", extensions = {
      @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 204, message = "Delete was successful"),
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
         })
  @Path("{id}/")
  /**
   * Delete a volume group. If this method succeeds, the volume group has been deleted.
   * @param id identifier for the volume group to delete.
   * @throws Exception.
   */
  public void deleteStoragePool(@PathParam("id") String id, 
      @QueryParam("delete-volumes") @ApiParam(name = "delete-volumes", value = "Automatically delete all owned volumes when a delete request is received.", defaultValue = "false") boolean deleteVOlumes) throws Exception
  {
        
    VolumeGroup[] volumeGroups = device.getGraph().getVolumeGroup();
    VolumeGroup vg = null;
    
    for (VolumeGroup v : volumeGroups) {
      // Unlike getData, this match ignores case, so an id differing from the stored name or ref
      // only in letter case still finds the group here.
      if (v.getWorldWideName().equalsIgnoreCase(id) || v.getVolumeGroupRef().equalsIgnoreCase(id)) {
        vg = v;
        break;
      }
    }
    
    if (vg == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }
    
    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    
    // Tells the service whether the target is a disk pool or a classic volume group, derived from
    // its RAID level rather than from the request.
    boolean isPool = vg.getRaidLevel().equals(RAIDLevel.raidDiskPool);
    
    // Passes the resolved ref rather than the caller's id, so the service always receives the
    // canonical reference even when the client used the world-wide name.
    service.deleteVolumeGroup(vg.getVolumeGroupRef(), isPool, deleteVOlumes);    
  }

  /**
   * Applies each optional part of the update in a fixed order: rename, secure, threshold,
   * priority, reserved drive count. Each part is validated only when its turn comes, so a later
   * invalid part raises an error after the earlier parts have already been sent to the device.
   */
  @SuppressWarnings("unused")
  @POST
  @Produces({ "application/json" })
  @Consumes({ "application/json" })
  @ApiOperation(value = "Update a storage pool", response = VolumeGroupEx.class, nickname = "Update-StoragePool", notes = "", extensions = {
      @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
         })
  @Path("{id}/")
  /**
   * Update a volume group. If this method succeeds, the volume group has been updated.
   * @param id identifier for the volume group to update.
   * @param request parameter object describing the updates to make.
   * @return updated volume group.
   * @throws Exception.
   */
  public VolumeGroupEx updateStoragePool(@PathParam("id") String id, 
      @ApiParam(required = true, name = "request") StoragePoolUpdateRequest request) 
          throws Exception
  {
    validateParameter(request);
    
    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }

    // A null or empty name means no rename is requested; the pool lookup here runs only when a
    // name is supplied.
    if (request.name != null && request.name.length() > 0) {
      VolumeGroupEx vg = service.getPool(id);
      if (vg == null) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
      }
      // Renaming is skipped when the label already equals the requested name, so resending the
      // current name makes no device call.
      if (!vg.getLabel().equals(request.name)) {
        service.renamePool(id, request.name);
        
        // After a rename the pool is re-read under its new name to confirm the change took effect;
        // a miss is reported as updatedObjectNotFound with the requested name.
        vg = service.getPool(request.name);
        if (vg == null) {
          throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, request.name);
        }
      }
    }
    
    // A null or false securePool leaves security untouched; only an explicit true secures the
    // pool.
    if (request.securePool != null && request.securePool) {
      service.secureStoragePool(id);
    }
    
    if (request.poolThreshold != null) {
      DiskPoolThresholdUpdateRequest req = request.poolThreshold;
      // Both the value and the type must be present, and the type must not be the __UNDEFINED enum
      // member; otherwise the update fails with invalidParameter.
      if(req.value == null || req.thresholdType == null || req.thresholdType.equals(DiskPoolThresholdType.__UNDEFINED)) {
        throw SanModelException.mkDevlibException(ExceptionTypes.invalidParameter, null);
      }
      
      service.setDiskPoolThreshold(id, req.thresholdType, req.value);
    }
    
    if (request.poolPriority != null) {
      DiskPoolPriorityUpdateRequest req = request.poolPriority;
      
      // Both the priority type and the priority must be set and neither may be __UNDEFINED, so a
      // request naming only one of the two is rejected.
      if(req.priorityType == null || req.priorityType.equals(DiskPoolPriorityType.__UNDEFINED) || req.priority == null || req.priority.equals(DiskPoolOperationPriority.__UNDEFINED)) { 
        throw SanModelException.mkDevlibException(ExceptionTypes.invalidParameter, null);
      }
      
      service.setDiskPoolOperationPriority(id, req.priorityType, req.priority);
    }
    
    // The reserved drive count is forwarded unchanged whenever it is present; any range checking
    // is left to the service.
    if(request.reservedDriveCount != null) {
      service.setDiskPoolReservedDriveCount(id, request.reservedDriveCount);
    }
        
    // The returned pool is re-read from the graph by world-wide name or ref, so the response
    // reflects the state after all requested changes.
    VolumeGroupEx vg = getData(id);
    
    if (vg == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, request.name);
    }
    
    return vg;
  }
  
  /**
   * Looks up the pool, starts a dynamic RAID migration with the whole request, and returns the
   * pool as read right after the start. Because the migration has only been started, the returned
   * object shows the group at the start of the operation rather than its finished state.
   */
  @SuppressWarnings("unused")
  @POST
  @ApiOperation(value = "Perform a RAID type migration on a storage pool", response = VolumeGroupEx.class, nickname = "change-RAIDType", notes = "", extensions = {
      @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
         })
  @Produces({ "application/json" })
  @Consumes({ "application/json" })
  @Path("{id}/raid-type-migration/")
  /**
   * Migrate the RAID type of a volume group. If this method succeeds, the migration has been started.
   * @param volumeGroupId identifier for the volume group to update.
   * @param req parameter object describing the updates to make.
   * @return updated volume group.
   * @throws Exception.
   */
  public VolumeGroupEx changeRaidType(@PathParam("id") String volumeGroupId, RaidMigrationRequest req) throws SanModelException, Exception
  {
    validateParameter(req);
    
    VolumeGroupEx group = null;
    VolumeManagementService service =  device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    
    group = service.getPool(volumeGroupId);
    if (group == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }
    
    // The service receives the group's ref rather than the caller's id, along with the unmodified
    // request body.
    service.startDynamicRaidMigration(group.getVolumeGroupRef(), req);
    
    group = service.getPool(volumeGroupId);
    if (group == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null);
    }
    
    return group;
  }
  
  /**
   * Reports progress for each volume in the pool rather than for the pool itself. The pool ref
   * selects the volumes, and the service maps that volume list to a list of progress entries.
   */
  @SuppressWarnings("unused")
  @GET
  @ApiOperation(value = "Check the progress of a long-running action on a storage pool", response = OperationProgress.class, responseContainer="List", nickname = "get-StoragePoolProgress", notes = "", extensions = {
      @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
         })
  @Produces({ "application/json" })
  @Path("{id}/action-progress/")
  /**
   * Get the action progress of a volume group. This method will return action progress for each volume owned by the volume group
   * @param volumeGroupId identifier for the volume group to query.
   * @return progress collection
   * @throws Exception
   */
  public Response getActionStatus(@PathParam("id") String volumeGroupId) throws Exception
  {    
    VolumeManagementService service =  device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    
    VolumeGroupEx group = service.getPool(volumeGroupId);
    if (group == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }
    
    List<VolumeEx> volumes = service.getVolumes(group.getVolumeGroupRef());
    List<OperationProgress> progress = service.getOperationProgress(volumes);
    
    return mkResponseAsStream(progress).build();
  }
  
  /**
   * Lists the drives or drive sets that could expand the given pool, as reported by the volume
   * service for the raw path id.
   */
  @Path("/{poolId}/expand")
  @ApiOperation(value = "Retrieve a list of expansion candidates for a StoragePool", response = VolumeGroupExpansionCandidate.class, responseContainer="List", nickname = "get-StoragePoolExpansionCandidates", notes = "", extensions = {
  @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces({ "application/json" })
  @GET
  public Response getExpansionCandidates(@ApiParam(value = "Storage pool id") @PathParam("poolId") String id) throws Exception
  {
    List<VolumeGroupExpansionCandidate> ret = null;
    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    
    ret = service.getStoragePoolExpansionCandidates(id);
    
    // A null result from the service is replaced with an empty list, so clients always receive a
    // JSON array.
    if (ret == null) {
      ret = new ArrayList<VolumeGroupExpansionCandidate>();
    }
    
    return mkResponseAsStream(ret, Response.ok()).build();
  }
  
  /**
   * Starts an expansion with the drives named in the request, then returns the pool as read from
   * the graph immediately afterwards. The response therefore shows the pool right after the
   * operation is started.
   */
  @POST
  @ApiOperation(value = "Expand the capacity of a StoragePool", response = VolumeGroupEx.class, nickname = "expand-StoragePoolCapacity", notes = "", extensions = {
  @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  @Produces({ "application/json" })
  @Path("/{poolId}/expand")
  public Response storagePoolExpansion(@ApiParam(value = "Storage pool id") @PathParam("poolId") String id, StoragePoolExpansionRequest req) throws Exception {
    validateParameter(req);
    
    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    
    service.startVolumeGroupExpansion(id, req.drives);
    
    VolumeGroupEx group = getData(id);
    
    return mkResponseAsStream(group, Response.ok()).build();
  }
  
  /**
   * Reports how many drives could be removed from a pool in one reduction. The pool must first be
   * found in the graph by world-wide name or ref before the service is asked for the count.
   */
  @GET
  @ApiOperation(value = "Get maximum number of drives that can be removed from a StoragePool", response = RemovableDriveResponse.class, nickname = "get-StoragePoolRemovableDrives", notes = "", extensions = {
  @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline"),
      @ApiResponse(code = 422, message = "This operation is only supported on pools of type raidDiskPool")
  })
  @Path("/{id}/reduction/")
  public Response getRemovableDrives(@PathParam("id") String poolId)
      throws Exception {

    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    
    VolumeGroupEx group = getData(poolId);
    
    if (group == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }

    RemovableDriveResponse ret = new RemovableDriveResponse();
    
    int removableDriveCount = service.getDiskPoolDriveReductionCount(poolId);
    
    // The response echoes the id exactly as the client supplied it, not the pool's ref or
    // world-wide name.
    ret.setPoolId(poolId);
    ret.setRemovableDriveCount(removableDriveCount);
    
    return mkResponseAsStream(ret).build();
  }

  /**
   * Starts removing the requested drives from a disk pool and returns the pool representation.
   */
  @POST
  @ApiOperation(value = "Reduce the number of drives of a StoragePool", response = VolumeGroupEx.class, nickname = "remove-StoragePoolDrive", notes = "", extensions = {
  @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 404, message = "Pool not found", response = CallResponse.class),
      @ApiResponse(code = 424, message = "StorageDevice offline"),
      @ApiResponse(code = 422, message = "This operation is only supported on pools of type raidDiskPool"),
      @ApiResponse(code = 422, message = "The updated pool could not be found"),
      @ApiResponse(code = 422, message = "The maximum removable drive count (12), for a single operation has been exceeded")
  })
  @Path("/{id}/reduction/")
  public Response reduceStoragePoolCapacity(@PathParam("id") String poolId, DiskPoolReductionRequest req) throws Exception {
    validateParameter(req);
    
    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    
    // The pool is read from the graph before the reduction is started, so the response body is the
    // snapshot taken just before the reduction began.
    VolumeGroupEx group = getData(poolId);
    
    service.startDiskPoolDriveReduction(poolId, req.drives);
    
    if (group == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null);
    }
    
    return mkResponseAsStream(group).build();
  }
}
