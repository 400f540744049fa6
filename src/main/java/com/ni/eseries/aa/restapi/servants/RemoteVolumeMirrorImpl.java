/*
 * Serves the remote volume mirror pairs of one storage system over REST: listing, lookup by id,
 * creation, removal, state updates, communication tests, sync progress and mirror-target
 * candidates. Each instance resolves its storage device from the system-id path segment when it is
 * constructed, and every handler then works through that device's RVM management service. Lookups
 * by id fetch the whole pair list from the service and scan it in order. Create and update read
 * the pairs again after the change, so the response shows the array's state afterwards. Errors are
 * raised as SanModelException of a type such as objectNotFound or serviceNotFound.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.RvmManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.model.JobProgress;
import com.ni.eseries.aa.devicemgt.model.RemoteCommunicationData;
import com.ni.eseries.aa.devicemgt.model.RemoteMirrorCandidate;
import com.ni.eseries.aa.devicemgt.model.RemoteMirrorPair;
import com.ni.eseries.aa.devicemgt.model.RemoteVolumeMirrorUpdateType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.RemoteVolumeMirrorCreateRequest;
import com.ni.eseries.aa.restapi.beans.RemoteVolumeMirrorUpdateRequest;

import devmgr.api.model.VolumeEx;
import devmgr.api.symbol.MirrorProxyVolume;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBException;

@V2
@Api(value = "Mirroring")
@Path("storage-systems/{system-id}/remote-mirror-pairs/")
public class RemoteVolumeMirrorImpl extends ArrayDataHandlers {

    /**
     * Set once in the constructor and shared by every handler of this request-scoped instance. The
     * handlers use it without a null check.
     */
    private StorageDevice device;

    public RemoteVolumeMirrorImpl(
            @Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        super();
        this.request = request;
        // The device lookup runs at construction, so it happens before any handler body, using the
        // id or WWN taken from the path.
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Returns the service's list exactly as given. getRemoteVolumeMirrors turns a null result into
     * objectNotFound, while an empty list passes through as an empty response.
     */
    public List<RemoteMirrorPair> getData() throws Exception {
      RvmManagementService service = device.getRvmService();
      List<RemoteMirrorPair> pairs = service.getRemoteMirrors();
      return pairs;
    }

    /**
     * Linear scan that compares pair ids with equals, and the first match wins. For pairs with ids
     * "A" and "B", an id of "B" returns the second pair, and "C" returns null. The caller then
     * decides which error to raise.
     */
    public RemoteMirrorPair getData(String id) throws Exception {
      RvmManagementService service = device.getRvmService();
      RemoteMirrorPair ret = null;
      List<RemoteMirrorPair> pairs = service.getRemoteMirrors();
      for(RemoteMirrorPair pair : pairs){
        if(pair.getId().equals(id)){
          ret = pair;
          break;
        }
      }
      return ret;
    }

    @GET
    @ApiOperation(value = "Get Remote Volume Mirrors",
    response=RemoteMirrorPair.class,
    responseContainer = "List",
    nickname = "get-AllRemoteVolumeMirrors",
    notes = "",
    extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
    @ApiResponses(value={
            @ApiResponse(code = 404,
            message = "StorageDevice not found"),
             @ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response getRemoteVolumeMirrors() throws Exception {
      List<RemoteMirrorPair> ret = getData();
      // Only null is treated as missing here; a list with no pairs is still a valid answer.
      if (ret == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
      return mkResponseAsStream(ret).build();
    }

   @GET
   @ApiOperation(value = "Get Remote Volume Mirror",
   response=RemoteMirrorPair.class,
   nickname = "get-RemoteVolumeMirror",
   notes = "",
   extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
    @ApiResponses(value={
           @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
   @Path("{id}")
   public Response getRemoteVolumeMirror(
           @PathParam("id") String id) throws Exception {
      RemoteMirrorPair ret = getData(id);
      // A null result from the id scan means no pair has that id, and it is reported as
      // objectNotFound.
      if (ret == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
      return mkResponseAsStream(ret).build();
   }

   @POST
   @ApiOperation(value = "Create Remote Volume Mirror",
   response=RemoteMirrorPair.class,
   nickname = "new-RemoteVolumeMirror",
   notes = "",
   extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
    @ApiResponses(value={
          @ApiResponse(code = 404, message = "StorageDevice not found"),
          @ApiResponse(code = 424, message = "StorageDevice offline")})
   public Response createRemoteVolumeMirror(
           @Context UriInfo uriInfo, RemoteVolumeMirrorCreateRequest req)
           throws Exception {
      // The body is validated before the device is touched, so a malformed request never reaches
      // the array.
      validateParameter(req);
      RvmManagementService service = device.getRvmService();
      if(service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
      service.createRemoteVolumeMirror(req);
      // The result of the create call is not used, so the new pair is found by reading the full
      // pair list again after creation.
      List<RemoteMirrorPair> pairs = service.getRemoteMirrors();
      if(pairs == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, new Exception("No Remote Pairs Found"));

      RemoteMirrorPair target = null;
      for(RemoteMirrorPair pair : pairs){
        // A pair counts as the new one only if its base volume ref equals the request's srcVolID
        // and its target WWN equals tgtVolWWN. With srcVolID "v1" and tgtVolWWN "w9", a pair with
        // base "v1" and target "w2" is skipped.
        if(pair.getBase().getVolumeRef().equals(req.srcVolID)
        && pair.getTarget().getWorldWideName().equals(req.tgtVolWWN)){
          target = pair;
          break;
        }
      }
      // createdObjectNotFound, rather than objectNotFound, marks the case where creation returned
      // but no matching pair can be seen yet.
      if(target == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);

      return mkResponseAsStream(target,uriInfo,target.getId()).build();
   }

   @DELETE
   @ApiOperation(value = "Remove a Remote Volume Mirror",
   nickname = "remove-RemoteVolumeMirror",
   notes = "",
   extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
    @ApiResponses(value={
            @ApiResponse(code = 204,
            message = "Removal was successful"),
             @ApiResponse(code = 404, message = "StorageDevice not found"),
             @ApiResponse(code = 424, message = "StorageDevice offline")})
   @Path("{id}")
   public Response removeRemoteMirror(
           @PathParam("id") String id) throws Exception {
      RvmManagementService service = device.getRvmService();
      if(service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
      RemoteMirrorPair pair = getData(id);
      if(pair == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound,null);
      // Removal acts on the array-level proxy volume, which is resolved from the base and target
      // ids of the pair found by the path id.
      MirrorProxyVolume mirroredPair = service.getMirrorProxyVolume(pair.getBase().getId(), pair.getTarget().getId());
      service.removeVolumeMirror(mirroredPair);
      // A successful removal answers 204 with no body.
      return Response.noContent().build();
   }

   @POST
   @ApiOperation(value = "Update a Remote Volume Mirror",
   response = RemoteMirrorPair.class,
   nickname = "update-RemoteVolumeMirror",
   notes = "",
   extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
   @ApiResponses(value={
           @ApiResponse(code = 404, message = "StorageDevice not found"),
           @ApiResponse(code = 424, message = "StorageDevice offline")})
   @Path("{id}")
   public Response updateRemoteMirror(
       @PathParam("id") String objectId,
       RemoteVolumeMirrorUpdateRequest req) throws Exception {
    validateParameter(req);
    RvmManagementService service = device.getRvmService();
    if(service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    // This lookup only proves that the path id exists; the proxy volume below is resolved from the
    // request's baseVolumeId and remoteVolumeId instead.
    RemoteMirrorPair pair = getData(objectId);
    if(pair == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    MirrorProxyVolume arrayMirrorVolume = service
      .getMirrorProxyVolume(req.baseVolumeId, req.remoteVolumeId);
    // resume is carried out as a resync
    if (req.updateType == RemoteVolumeMirrorUpdateType.resume || req.updateType == RemoteVolumeMirrorUpdateType.resync) {
      service.resyncRemoteVolumeMirror(arrayMirrorVolume);
    } else if (req.updateType == RemoteVolumeMirrorUpdateType.suspend) {
      service.suspendRemoteVolumeMirror(arrayMirrorVolume);
    } else if (req.updateType == RemoteVolumeMirrorUpdateType.roleChange) {
      // A role change passes the requested role and the force flag together.
      service.changeRemoteVolumeMirrorRole(arrayMirrorVolume, req.role, req.forceRoleChange);
    } else if (req.updateType == RemoteVolumeMirrorUpdateType.updateParams) {
      // Parameter updates pass the whole request rather than the proxy volume. An update type
      // matching none of these branches performs no action, but the current pair is still
      // returned.
      service.setMirrorParams(req);
    }
    // The pair is read again by its id so the response carries the post-update state. If it can no
    // longer be found, objectNotFound is raised.
    pair = getData(pair.getId());
    if(pair == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    return mkResponseAsStream(pair).build();
   }

   @GET
   @ApiOperation(value = "Test Remote Mirror Communication",
   response = RemoteCommunicationData.class,
   nickname = "test-RemoteVolumeMirrorCommunication",
   notes = "",
   extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "Remote mirror not found")})
   @Path("/test-remote-mirror-communication/{id}/")
   public Response testRVMCommunication(@PathParam("id") String id) throws Exception {
     RvmManagementService service = device.getRvmService();
     if (service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
     RemoteMirrorPair pairToTest = getData(id);
     if(pairToTest == null) throw  SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
     // The test runs between the base and target ids of the pair found by the path id.
     RemoteCommunicationData data = service.testRemoteVolumeMirrorComm(pairToTest.getBase().getId(), pairToTest.getTarget().getId());
     return mkResponseAsStream(data).build();
   }

   @GET
   @ApiOperation(value = "Get Remote Mirror synchronization status",
   response = JobProgress.class,
   nickname = "get-RemoteVolumeMirrorSyncProcess",
   notes = "",
   extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 404, message = "Remote mirror not found")})
   @Path("/mirror-sync-progress/{id}/")
   public Response getRemoteMirrorSyncProgress(@PathParam("id") String id) throws Exception {
     RvmManagementService service = device.getRvmService();
     if (service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
     RemoteMirrorPair pairToTest = null;
     // The id scan is done inline here instead of through getData(id). The matched pair object
     // itself is then handed to the progress query.
     List<RemoteMirrorPair> pairs = service.getRemoteMirrors();
     for(RemoteMirrorPair pair : pairs){
       if(pair.getId().equals(id)){
         pairToTest = pair;
         break;
       }
     }
     if(pairToTest == null) throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
     JobProgress progress = service.getMirrorSyncProgress(pairToTest);
     return mkResponseAsStream(progress).build();
   }

   @GET
   @ApiOperation(value = "Retrieve potential mirror candidates for a volume",
   response = RemoteMirrorCandidate.class,
   responseContainer = "List",
   nickname = "get-RemoteVolumeMirrorCandidates",
   notes = "",
   extensions = {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
   @Path("/remote-mirror-target-candidates/{volumeId}/")
   public Response getRemoteMirrorCandidates(@PathParam("volumeId") String id) throws SanModelException, IOException, JAXBException {
	     RvmManagementService service = device.getRvmService();
	     // Each missing service is reported as serviceNotFound, with a message naming which one
	     // was absent.
	     if (service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Rvm service"));
	     VolumeManagementService vol = device.getVolumeService();
	     if(vol == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Volume service"));
	     // Candidates are computed for a source volume taken from the volume service by the path
	     // id; a missing volume ends in objectNotFound.
	     VolumeEx sourceVolume = vol.getVolume(id);
	     if (sourceVolume == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
       List<RemoteMirrorCandidate> list = service.fetchRemoteMirrorArrayCandidates(sourceVolume);
	     return mkResponseAsStream(list).build();
   }
}
