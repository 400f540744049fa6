package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AsupService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.AsupDispatchRequest;
import com.ni.eseries.aa.restapi.beans.AsupRegistrationRequest;
import com.ni.eseries.aa.restapi.beans.AsupResponse;
import com.ni.eseries.aa.restapi.beans.AsupUpdateRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("asup")
@V2
@V3
@Api(value = "Configuration")
public class AsupImpl extends ArrayDataHandlers {
   private static String AUTH_PASSWORD_MASK = "******";

   /**
    * Returns the stored configuration with any non-empty password replaced by the mask. A null or
    * empty password is returned as it is, so clients can tell whether one is set.
    */
   @GET
   @ApiOperation(value = "Retrieve ASUP configuration info", nickname = "get-ASUPConfigurationInfo", response = AsupResponse.class, extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }) })
   @Deprecated
   public AsupResponse handleGet() {
      AsupResponse data = this.getData();

      // Don't give out the authentication password
      if (data.getAuthPassword() != null && !data.getAuthPassword().isEmpty())
         data.setAuthPassword(AUTH_PASSWORD_MASK);

      return data;
   }

   @POST
   @ApiOperation(value = "Update ASUP configuration info", nickname = "update-ASUPConfigurationInfo", response = AsupResponse.class, extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }) })
   @Deprecated
   public Response saveAsupInfo(AsupUpdateRequest req) {
      validateParameter(req);

      AsupResponse ret = getData();
      // Flags and type selectors such as enable, schedule type, auth required, delivery type and
      // HTTP delivery type are always copied from the request. The nullable fields below keep
      // their stored value when the request leaves them null.
      ret.setEnabled(req.enable);
      ret.setScheduleType(req.scheduleTypeReq);
      if (req.weekDaysReq != null)
         ret.setWeekdays(req.weekDaysReq);
      if (req.monthsReq != null)
         ret.setMonths(req.monthsReq);
      if (req.scheduledDaysReq != null)
         ret.setScheduledDays(req.scheduledDaysReq);

      ret.setAuthRequired(req.authRequired);
      // A client that sends back the "******" it got from GET would otherwise store the mask as
      // the real password. So the mask, null and empty all leave the stored password unchanged.
      // For example, posting "******" keeps the old password, while posting "secret" replaces it.
      if (req.authPassword != null && !req.authPassword.isEmpty() && !req.authPassword.equals(AUTH_PASSWORD_MASK))
         ret.setAuthPassword(req.authPassword);
      // Only null keeps the stored user name. An empty string is applied and overwrites it.
      if (req.authUserName != null)
         ret.setAuthUserName(req.authUserName);

      ret.setDeliveryType(req.deliveryType);
      if (req.mailServer != null)
         ret.setMailServer(req.mailServer);
      if (req.mailSenderAddr != null)
         ret.setMailSenderAddr(req.mailSenderAddr);
      if (req.mailReplyAddr != null)
         ret.setMailReplyAddr(req.mailReplyAddr);

      ret.setHttpDeliveryType(req.httpDeliveryType);
      if (req.proxyHostAddr != null)
         ret.setProxyHostAddr(req.proxyHostAddr);
      if (req.proxyHostPort != null)
         ret.setProxyHostPort(req.proxyHostPort);
      if (req.proxyScript != null)
         ret.setProxyScript(req.proxyScript);

      // The merged configuration is saved here, before the password is masked below. Masking first
      // would persist the mask in place of the real password.
      AsupService service = AsupService.getInstance();
      service.saveAsupInfo(ret);

      // Masked after the save so the response never carries the password that was just stored.
      if (ret.getAuthPassword() != null && !ret.getAuthPassword().isEmpty())
         ret.setAuthPassword(AUTH_PASSWORD_MASK);

      // The response body is the merged configuration as saved, apart from the masked password.
      return mkResponseAsStream(ret).build();
   }

   @POST
   @ApiOperation(value = "Dispatch the ASUP bundle", nickname = "dispatch-ASUPBundle", response = AsupResponse.class, extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }) })
   @ApiResponses(value = { @ApiResponse(code = 422, message = "Unregistered asup bundle ID") })
   @Deprecated
   @Path("/dispatch")
   public Response dispatchAsup(AsupDispatchRequest req) throws Exception {
      validateParameter(req);

      AsupService service = AsupService.getInstance();
      // The current stored configuration is handed to the dispatch together with the requested
      // dispatch type and bundle id. The documented 422 covers an id that was never registered.
      AsupResponse ret = service.getAsupInfo();
      service.dispatchBundle(ret, req.dispatchType, req.id);

      // Don't give out the authentication password
      if (ret.getAuthPassword() != null && !ret.getAuthPassword().isEmpty())
         ret.setAuthPassword(AUTH_PASSWORD_MASK);

      return mkResponseAsStream(ret).build();
   }

   @POST
   @ApiOperation(value = "Register the ASUP bundle", nickname = "register-ASUPBundle", response = String.class, extensions = { @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "proxy") }) })
   @Deprecated
   @Path("/register")
   public Response registerAsupBundle(AsupRegistrationRequest req) {
      validateParameter(req);
      AsupService service = AsupService.getInstance();
      // The string produced by the registration is sent back unchanged as the response body.
      String ret = service.registerBundle(req);

      return mkResponseAsStream(ret).build();
   }

   // ------------------------------------------
   // Internal methods

   private AsupResponse getData() {
      // GET and the update both start from this stored configuration. The update merges request
      // fields into it before saving.
      AsupService service = AsupService.getInstance();

      return service.getAsupInfo();
   }
   // ------------------------------------------
}
