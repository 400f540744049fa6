/*
 * Serves the thin volumes of one storage system as a REST resource under
 * storage-systems/{system-id}/thin-volumes/. The constructor resolves the storage device once from
 * the path id or WWN, and every handler then works against that device. Reads come from the
 * device's object graph: getData() takes the thin-volume array from the high-level volume bundle,
 * and getData(id) searches that list by volume ref or WWN. Changes go through the device's
 * VolumeManagementService, which getVolumeManagementService fetches and which fails with
 * serviceNotFound when the device has none. Create, update, expand and initialize read the volume
 * again from the graph afterwards and return that copy.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManager;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManagerFactory;
import com.ni.eseries.aa.restapi.beans.ThinVolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.ThinVolumeExpansionRequest;
import com.ni.eseries.aa.restapi.beans.ThinVolumeUpdateRequest;

import devmgr.api.model.ThinVolumeEx;
import devmgr.api.symbol.ObjectBundle;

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

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Volumes")
@Path("storage-systems/{system-id}/thin-volumes/")
public class ThinVolumeImpl extends ArrayDataHandlers {

  /**
   * This is set once in the constructor and is final, so one resource instance always serves the
   * same storage system.
   */
  private final StorageDevice device;

  public ThinVolumeImpl(
      @Context HttpServletRequest request,
      @ApiParam(name = "system-id",
                value = "The id of the storage-system",
                required = true)
      @PathParam("system-id") String arrayIdOrWwn)
  {
    this.request = request;
    // The system id may be either an id or a WWN; this resolution happens per instance, before any
    // handler runs.
    this.device = getDeviceOrThrowException(arrayIdOrWwn);
  }

  @GET
  @ApiOperation(
      value="Get the list of ThinVolumes",
      response=ThinVolumeEx.class,
      responseContainer="List",
      nickname="get-AllThinVolumes",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline")})
  public Response getThinVolumes()
      throws Exception {
    // getData() never returns null, so a system with no thin volumes yields an empty list, not an
    // error.
    List<ThinVolumeEx> volumes = getData();
    return mkResponseAsStream(volumes).build();
  }

  @GET
  @ApiOperation(
      value="Get a ThinVolume",
      response=ThinVolumeEx.class,
      nickname="get-ThinVolume",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline"),
       @ApiResponse(code=404, message="ThinVolume was not found.")})
   @Path("{id}")
   public Response getThinVolume(@PathParam("id") String id)
       throws Exception {
     ThinVolumeEx volume = getData(id);
     // The lookup returns null when neither the volume ref nor the WWN matches, and that becomes
     // objectNotFound.
     if (volume == null) {
       throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
     }
     return mkResponseAsStream(volume).build();
   }

  @POST
  @ApiOperation(
      value="Create a ThinVolume",
      response=ThinVolumeEx.class,
      nickname="new-ThinVolume",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline"),
       @ApiResponse(code=404, message="ThinVolume was not found.")})
   public Response createThinVolume(ThinVolumeCreateRequest req)
       throws Exception {
     // The service is fetched before validation, so a device without a volume service reports
     // serviceNotFound even when the body is also invalid.
     VolumeManagementService service = getVolumeManagementService();
     validateParameter(req);
     String volumeId = service.createThinVolume(req);
     // The id returned by createThinVolume is looked up in the graph; if the new volume is not
     // found there, the error names it by req.name, because no volume object exists to take a name
     // from.
     ThinVolumeEx volume = getData(volumeId);
     if (volume == null) {
       throw SanModelException.mkDevlibException(ExceptionTypes.createdObjectNotFound, null, req.name);
     }
     return mkResponseAsStream(volume).build();
   }

  @DELETE
  @ApiOperation(
      value="Delete a ThinVolume",
      nickname="remove-ThinVolume",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=204, message="Delete was successful"),
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline"),
       @ApiResponse(code=404, message="ThinVolume was not found.")})
   @Path("{id}")
   public void deleteThinVolume(@PathParam("id") String id)
       throws Exception {
     ThinVolumeEx vol = getData(id);
     if (vol == null) {
       throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
     }
     // Tags are removed by volume id before the volume itself is deleted. The thin volume is then
     // deleted, followed by its backing storage volume through getStorageVolumeRef. Because the
     // method returns void, JAX-RS answers 204 with no body.
     VolumeTagManager tm = VolumeTagManagerFactory.getTagManager(device);
     tm.removeTags(vol.getId());
     VolumeManagementService service = getVolumeManagementService();
     service.deleteThinVolume(vol);
     service.deleteVolume(vol.getStorageVolumeRef(), false);
   }

  private VolumeManagementService getVolumeManagementService()
      throws SanModelException {
    // Every mutating handler depends on this service; a null from the device becomes
    // serviceNotFound instead of a later NullPointerException.
    VolumeManagementService service = device.getVolumeService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    return service;
  }

  @POST
  @ApiOperation(
      value="Update a ThinVolume",
      response=ThinVolumeEx.class,
      nickname="update-ThinVolume",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline"),
       @ApiResponse(code=404, message="ThinVolume was not found.")})
   @Path("{id}")
   public Response updateThinVolume(@PathParam("id") String id, ThinVolumeUpdateRequest req)
       throws Exception {
     VolumeManagementService service = getVolumeManagementService();
     service.updateThinVolume(id, req);
     // The response is built from a fresh graph lookup by the same id, so it reflects the state
     // after updateThinVolume.
     ThinVolumeEx volume = getData(id);
     return mkResponseAsStream(volume).build();
   }

  @POST
  @ApiOperation(
      value="Expand a ThinVolume",
      response=ThinVolumeEx.class,
      nickname="expand-ThinVolume",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline"),
       @ApiResponse(code=404, message="ThinVolume was not found.")})
   @Path("/{id}/expand")
   public Response expandThinVolumeCapacity(@PathParam("id") String id, ThinVolumeExpansionRequest req)
       throws Exception
   {
     // Here validation happens before the service lookup, the reverse of the order in
     // createThinVolume.
     validateParameter(req);
     VolumeManagementService service = getVolumeManagementService();
     service.expandThinVolume(id, req);
     ThinVolumeEx thinVolume = getData(id);
     return mkResponseAsStream(thinVolume).build();
  }

  @POST
  @ApiOperation(
      value="Initialize a ThinVolume",
      response=ThinVolumeEx.class,
      notes="Reinitialize the target thin volume, wiping out all existing data!",
      nickname="initialize-ThinVolume",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline"),
       @ApiResponse(code=404, message="ThinVolume was not found.")})
   @Path("/{thinVolumeId}/initialize")
  public Response expandThinVolumeCapacity(@PathParam("thinVolumeId") String id)
      throws Exception
  {
    VolumeManagementService service = getVolumeManagementService();
    // initializeVolume takes the volume object, not the id, so the volume must be resolved first;
    // an unknown id fails with objectNotFound before any data is wiped.
    ThinVolumeEx vol = getData(id);
    if (vol == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }
    service.initializeVolume(vol);
    ThinVolumeEx thinVolume = getData(id);
    if (thinVolume == null) {
      // The original volume's name is passed so the error can identify which volume vanished after
      // initialization.
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, vol.getName());
    }
    return mkResponseAsStream(thinVolume).build();
 }

  public List<ThinVolumeEx> getData() {
    ObjectBundle graph = device.getGraph();
    // The bundle's thin-volume array is cast to ThinVolumeEx[]; a null array means the device
    // reports no thin volumes.
    ThinVolumeEx[] vols = (ThinVolumeEx[]) graph.getHighLevelVolBundle().getThinVolume();
    List<ThinVolumeEx> retList;
    if (vols != null) {
      // Arrays.asList returns a fixed-size view backed by the graph's array, so callers cannot add
      // or remove entries, and any set call writes through to that array.
      retList = Arrays.asList(vols);
    } else {
      // The empty list is immutable, so callers must not try to modify whatever getData() returns.
      retList = Collections.emptyList();
    }
    return retList;
  }

  @Nullable
  public ThinVolumeEx getData(String id) {
    ThinVolumeEx ret = null;
    List<ThinVolumeEx> data = getData();
    for (ThinVolumeEx volume : data) {
      // The search is linear and matches on either identifier, and the first match wins; for
      // example, a caller who passes a volume's WWN finds it even though its volume ref differs.
      // When nothing matches, null is returned.
      if (volume.getVolumeRef().equals(id) || volume.getWorldWideName().equals(id)) {
        ret = volume;
        break;
      }
    }
    return ret;
  }
}
