/*
 * Serves the REST calls for one storage system's drives: listing all of them, finding one by
 * reference or WWN, reading unreadable sectors, and selecting drives for storage-pool creation.
 * The constructor resolves the device from the path's system id, so each request gets its own
 * instance bound to one device. Drive lookups read the device's object graph, while drive
 * selection goes through its volume service.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HardwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.DriveSelectionRequest;
import com.ni.eseries.aa.restapi.beans.UnreadableSectorResponse;

import devmgr.api.model.DriveEx;
import devmgr.api.symbol.ObjectBundle;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Hardware")
@Path("storage-systems/{system-id}/drives/")
public class DiskImpl extends ArrayDataHandlers {

  /**
   * Set once in the constructor and used by every endpoint of this request.
   */
  private StorageDevice device;
  
  /*
   * Taking the @Context HttpServletRequest in the constructor means a new
   * servant instance is created per request rather than a singleton.
   */
  public DiskImpl(
    @Context HttpServletRequest request,
    @ApiParam(name="system-id", value="The id of the storage-system", required=true)
    @PathParam("system-id")
    String arrayIdOrWwn
    ){
    // Stores the request in the field inherited from ArrayDataHandlers.
    this.request=request;
    this.device = getDeviceOrThrowException(arrayIdOrWwn);
  }
  
  @GET
  @ApiOperation(
      value = "Get the list of unreadable sectors",
      response=UnreadableSectorResponse.class,
      nickname="get-UnreadableSectorsList",
      notes="",
      extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both")}) })
  
  @ApiResponses({
    @ApiResponse(code=404,message = "StorageDevice not found"),
    @ApiResponse(code=424,message = "StorageDevice offline")
  })
  @Path("unreadable-sectors")
  public Response getUnreadableSectors() throws Exception {
    
    // A new HardwareManagementService wraps the device on each call.
    HardwareManagementService hardwareService = new HardwareManagementService(device);
    UnreadableSectorResponse unreadableSectors = hardwareService.getUnreadableSectors();
    return mkResponseAsStream(unreadableSectors).build();
  }
  
  @GET
  @ApiOperation(
    value = "Get the list of drives",
    response=DriveEx.class,
    responseContainer="List",
    nickname="get-AllDrives",
    notes="",
    extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both")}) })
  
  @ApiResponses({
    @ApiResponse(code=404,message = "StorageDevice not found"),
    @ApiResponse(code=424,message = "StorageDevice offline")
  })
  public Response getDrives() throws Exception {
    return mkResponseAsStream(getData(device)).build();
  }
  
  @GET
  @ApiOperation(
    value = "Get a drive",
    response=DriveEx.class,
    nickname="get-Drive",
    notes="",
    extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both")}) })
  
  @ApiResponses({
    @ApiResponse(code=404,message = "StorageDevice not found"),
    @ApiResponse(code=424,message = "StorageDevice offline")
  })
  
  @Path("{id}")
  public Response getDrive(@PathParam("id") String id) throws Exception {
    // When no drive matches, getData returns null and that null is what gets streamed.
    return mkResponseAsStream(getData(device,id)).build();
  }
  
  /**
   * Casts the graph's drive array and wraps it with Arrays.asList, giving a fixed-size list view
   * backed by that array.
   */
  public List<DriveEx> getData(StorageDevice device){
    ObjectBundle graph = device.getGraph();
    DriveEx[] ret = (DriveEx[]) ((DriveEx[]) graph.getDrive()) ;
    return Arrays.asList(ret);
  }
  
  /**
   * Linear search that compares id with each drive's reference first, then its WWN; the first
   * match wins, and null means no match.
   */
  public DriveEx getData(StorageDevice device,String id){
    DriveEx ret = null;
    List<DriveEx> data = getData(device);
    for (DriveEx x : data) {
      if (x.getDriveRef().equals(id) || x.getWorldWideName().equals(id)) {
        ret = x;
        break;
      } 
    }
    return ret;
  }
  
  @ApiOperation(
      value="Select drives for storage-pool creation",
      notes="Retrieve a list of drives based on provided selection criteria. If the number of drives you have selected is not available based on the request parameters, then a 204 is returned.",
      nickname="select-Drives",
      extensions= {@Extension(properties= {@ExtensionProperty(name="x-mode", value="both")})})
  @ApiResponses({
     @ApiResponse(code=404,message="StorageDevice not found", response = CallResponse.class),
     @ApiResponse(code=424,message="StorageDevice offline", response = CallResponse.class),
     @ApiResponse(code=422,message="Invalid Parameter", response = CallResponse.class),
     @ApiResponse(code=204,message="Couldn't find a set of drives that satisfies request parameters"),
     @ApiResponse(code=200,message="A valid list of drives was found", response = DriveEx.class, responseContainer = "List"),
  })
  @POST
  public Response performDriveSelection(DriveSelectionRequest req) throws Exception {
    // Validates before touching the device, so a malformed request never reaches the volume
    // service.
    validateParameter(req);
    VolumeManagementService service = device.getVolumeService();
    // A device without a volume service fails with serviceNotFound.
    if(service == null){
    	throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
    }
    // Rejects a drive count that is too small for the requested RAID level before any selection is
    // attempted.
    boolean validRaidLevel = service.isDriveCountSufficient(req.raidLevel, req.driveCount);
    if(!validRaidLevel){
    	SanModelException.mkAndThrowDevlibException(ExceptionTypes.insufficientRaidLevelDriveCount, null);
    }
    List<DriveEx> drives = service.performDriveSelection(req);
    Response ret = null;
    // An empty selection answers 204 with no body rather than 200 with an empty list.
    if (drives.isEmpty()) {
      ret = Response.status(Response.Status.NO_CONTENT).build();
    } else {
      ret = mkResponseAsStream(drives).build();
    }
    return ret; 
  }
}
