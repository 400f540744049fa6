/*
 * Serves the legacy-snapshot REST endpoints of one storage system: list, read, create, update and
 * delete snapshots, and report repository usage for all of them or for one. Reads come from the
 * device's object graph through the two getData methods, which pull the snapshot volumes from the
 * high-level volume bundle. Changes go through the device's copy management service. After a
 * create or update, the snapshot is looked up again by id so the response shows its state after
 * the change. The device is resolved once in the constructor and used by every handler of the
 * request.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.LegacySnapshotCreateRequest;
import com.ni.eseries.aa.restapi.beans.LegacySnapshotUpdateRequest;

import devmgr.api.model.LegacySnapshotEx;
import devmgr.api.symbol.RepositoryFullPolicy;
import devmgr.api.symbol.RepositoryUtilization;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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
@V3
@Api("Copy-Services")
@Path("storage-systems/{system-id}/legacy-snapshots/")
public class LegacySnapshotImpl extends ArrayDataHandlers {
  /**
   * Resolved from the system-id path parameter when the resource is built; every handler takes its
   * snapshots and copy service from this device.
   */
  private final StorageDevice device;

  /**
   * Creates a new legacy snapshots interface.
   *
   * @param request incoming servlet request
   * @param arrayIdOrWwn array identity
   */
  public LegacySnapshotImpl(@Context HttpServletRequest request,
                            @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
    this.request = request;
    device = getDeviceOrThrowException(arrayIdOrWwn);
  }

  public List<LegacySnapshotEx> getData() throws SanModelException {
    // The bundle's snapshot array is cast to LegacySnapshotEx[], so the graph is expected to hold
    // the extended type here.
    LegacySnapshotEx[] snaps = (LegacySnapshotEx[]) device.getGraphOrThrow().getHighLevelVolBundle().getSnapshotVol();
    List<LegacySnapshotEx> ret;
    // A null array becomes an empty list, so callers can iterate and the list endpoint returns an
    // empty list rather than null.
    if (snaps != null) {
      ret = Arrays.asList(snaps);
    } else {
      ret = new ArrayList<>();
    }
    return ret;
  }

  /**
   * Linear scan by exact id match that does not stop at the first hit, so with duplicate ids the
   * last match wins; returns null when nothing matches, and callers turn that null into an
   * objectNotFound error.
   */
  public LegacySnapshotEx getData(String id) throws SanModelException {
    LegacySnapshotEx ret = null;
    List<LegacySnapshotEx> snapshots = getData();
    for (LegacySnapshotEx vol : snapshots) {
      if (vol.getId().equals(id)) {
        ret = vol;
      }
    }
    return ret;
  }

  @GET
  @ApiOperation(value = "Get Legacy Snapshots",
      response = LegacySnapshotEx.class, responseContainer = "List", nickname = "get-AllLegacySnapshots", notes = "",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  public Response getLegacySnapshots() throws SanModelException, IOException, JAXBException {
    List<LegacySnapshotEx> snaps = getData();

    return this.mkResponseAsStream(snaps).build();
  }

  @GET
  @ApiOperation(value = "Get Legacy Snapshot",
      response = LegacySnapshotEx.class, nickname = "get-LegacySnapshot", notes = "",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @Path("{id}")
  public Response getLegacySnapshot(@PathParam("id") String id)
      throws SanModelException, IOException, JAXBException {
    LegacySnapshotEx snap = getData(id);
    if (snap == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }

    return this.mkResponseAsStream(snap).build();
  }

  @POST
  @ApiOperation(value = "Create Legacy Snapshot",
      response = LegacySnapshotEx.class, nickname = "new-LegacySnapshot", notes = "",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline"),
      @ApiResponse(code = 201, message = "Snapshot Created")})
  public Response createLegacySnapshot(@Context UriInfo uriInfo, LegacySnapshotCreateRequest req) throws Exception {
    validateParameter(req);

    CopyManagementService service = device.getCopyService();
    // Each handler that changes data or reads repository usage first checks that the device offers
    // a copy service and fails with serviceNotFound if it does not.
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Copy Service"));
    }
    // The service returns only the new snapshot's id, so the full object is re-read from the graph
    // to build the response, which also carries the request URI info and that id.
    String id = service.createSnapshot(req);

    LegacySnapshotEx snapshot = getData(id);
    return this.mkResponseAsStream(snapshot, uriInfo, id)
      .build();
  }

  @POST
  @ApiOperation(value = "Update a Legacy Snapshot",
      response = LegacySnapshotEx.class, nickname = "update-LegacySnapshot", notes = "",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @Path("{id}")
  public Response updateLegacySnapshot(@PathParam("id") String id, LegacySnapshotUpdateRequest req) throws Exception {
    validateParameter(req);

    CopyManagementService service = device.getCopyService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Copy Service"));
    }

    LegacySnapshotEx data = getData(id);
    if (data == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }

    // Fields left null in the request fall back to the snapshot's current values; for example, a
    // request with only fullPolicy set keeps the existing warning threshold and sends the new
    // policy together with that threshold.
    int warningThreshold = req.warningThreshold != null ? req.warningThreshold : data.getFullWarnThreshold();
    RepositoryFullPolicy policy = req.fullPolicy != null ? req.fullPolicy : data.getRepFullPolicy();

    // A missing recreateSnapshot flag counts as false, so no recreate is done unless the client
    // asks for it.
    boolean recreate = req.recreateSnapshot != null ? req.recreateSnapshot : false;
    // Steps run in a fixed order (recreate, then policy and threshold, then rename), and each acts
    // on the snapshot object read before any change.
    if (recreate) {
      service.recreateSnapshot(data);
    }

    // The policy and threshold update runs only when at least one of the two was supplied, so a
    // rename-only request does not touch them.
    if ((req.warningThreshold != null) || (req.fullPolicy != null)) {
      service.updateSnapshot(data, policy, warningThreshold);
    }

    if (req.newName != null) {
      service.renameSnapshot(data, req.newName);
    }

    // Re-reading after the changes returns the updated state; if the id has disappeared,
    // updatedObjectNotFound is raised instead of objectNotFound.
    data = getData(id);
    if (data == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null);
    }

    return this.mkResponseAsStream(data).build();
  }

  @DELETE
  @ApiOperation(value = "Delete a Legacy Snapshot", nickname = "remove-LegacySnapshot", notes = "",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
  @ApiResponses(value = {@ApiResponse(code = 204, message = "Delete successful"),
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @Path("{id}")
  public Response deleteLegacySnapshot(@PathParam("id") String id) throws Exception {
    CopyManagementService service = device.getCopyService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Copy Service"));
    }

    // The snapshot must exist before deletion, so an unknown id gives objectNotFound rather than
    // reaching the service.
    LegacySnapshotEx data = getData(id);
    if (data == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }

    service.deleteSnapshot(data);

    // A successful delete returns 204 with no body.
    return Response.noContent().build();
  }

  @GET
  @ApiOperation(value = "Retrieve the repository usage statistics for all Legacy Snapshots.",
      response = RepositoryUtilization.class, responseContainer = "List", nickname = "get-AllLegacySnapshotRepoStats",
      notes = "",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @Path("repository-utilization")
  public Response getRepositoryUtilization() throws Exception {
    CopyManagementService service = device.getCopyService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Copy Service"));
    }
    List<LegacySnapshotEx> snapshots = getData();
    // The raw Collection cast lets the snapshot list be passed where the service's parameter type
    // differs from List<LegacySnapshotEx>; the result is returned as the service built it.
    List<RepositoryUtilization> ret = service.getSnapshotRepositoryUtilization((Collection) snapshots);
    return this.mkResponseAsStream(ret).build();
  }

  @GET
  @ApiOperation(value = "Retrieve the repository usage statistics for a single Legacy Snapshot.",
      response = RepositoryUtilization.class, nickname = "get-LegacySnapshotRepoStats", notes = "",
      extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
  @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")})
  @Path("{id}/repository-utilization")
  public Response getRepositoryUtilization(@PathParam("id") String id) throws Exception {
    CopyManagementService service = device.getCopyService();
    if (service == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Copy Service"));
    }
    LegacySnapshotEx volume = getData(id);
    // For a single id, an unknown snapshot and an empty result from the service both give
    // objectNotFound.
    if (volume != null) {
      List<RepositoryUtilization> result = service
              .getSnapshotRepositoryUtilization(Collections.singletonList(volume));
      if (result.isEmpty()) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
      }
      // Only the first entry of the result is returned, since the service was given a single
      // snapshot.
      RepositoryUtilization ret = result.get(0);
      return this.mkResponseAsStream(ret).build();
    }
    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
  }
}
