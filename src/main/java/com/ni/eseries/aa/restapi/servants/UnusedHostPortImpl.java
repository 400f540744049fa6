/*
 * Serves a single read-only REST endpoint under
 * storage-systems/{system-id}/unassociated-host-ports/. The constructor resolves the storage
 * device from the path id or WWN. getData then asks that device's HostManagementService for its
 * unassociated host ports and streams the list back. When the device has no host service, the
 * request fails with serviceNotFound.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HostManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.UnassociatedHostPort;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Mapping")
@Path("storage-systems/{system-id}/unassociated-host-ports/")
public class UnusedHostPortImpl extends ArrayDataHandlers{

  /**
   * This is resolved once per resource instance in the constructor and is read only by getData.
   */
  private StorageDevice device;

  public UnusedHostPortImpl(
      @Context HttpServletRequest request,
      @ApiParam(name="system-id", value= "The id of the storage-system", required = true)
      @PathParam("system-id") String arrayIdOrWwn)
  {
    this.request = request;
    this.device = getDeviceOrThrowException(arrayIdOrWwn);
  }

  @GET
  @ApiOperation(
      value="Get the list of unassociated HostPorts",
      response=UnassociatedHostPort.class,
      responseContainer="List",
      nickname="get-UnassociatedHostPorts",
      notes="Mode: Both Embedded and Proxy.",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline")})
   public Response getData()
     throws Exception {
     HostManagementService service = device.getHostService();
     // A null host service is turned into serviceNotFound, so the response never carries a null
     // port list caused by a missing service.
     if (service == null) {
       throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
     }
     List<UnassociatedHostPort> ports = service.getUnassociatedHostPorts();
     return mkResponseAsStream(ports).build();
  }
}
