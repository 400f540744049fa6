package com.ni.eseries.aa.restapi.servants;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.ConnectionUtils;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.RestapiUtilities;
import com.ni.eseries.aa.restapi.RolePermissionsFactory;
import com.ni.eseries.aa.restapi.beans.ControllerSelection;

import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.EnumSpec;
import devmgr.api.runtime.StructSpec;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.runtime.UnionSpec;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SYMbolAPI;

import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.Nullable;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tunnels REST calls to the array's symbol api.
 */
public class BaseSymbolTunnel extends ArrayDataHandlers {
  /**
   * Request attribute names for audit logging. They are set before the authorization check, so
   * they are present even on rejected calls.
   */
  public static final String AUDIT_LOG_SYMBOL_PROCEDURE = "com.ni.eseries.aa.restapi.servants.basesymboltunnel.proc";
  /**
   * A flag that indicates the method requires authentication.
   */
  public static final String AUDIT_LOG_SYMBOL_ACTIVE = "com.ni.eseries.aa.restapi.servants.basesymboltunnel.active";
  private static final Logger LOG = LoggerFactory.getLogger(BaseSymbolTunnel.class);
  private static final SYMbolAPI API = new SYMbolAPI();

  /**
   * Roles used when the permissions cache has no roles, or an empty list, for a procedure.
   */
  private static final String[] DEFAULT_SYMBOL_ROLES = {
      "storage.admin"
  };

  /**
   * The controller to send this request to.
   */
  @Nullable
  private ControllerSelection controller;

  /**
   * Set from the path parameter. getFTClient and handleObjectGraph dereference it, so it must be
   * set before any call.
   */
  private StorageDevice device;

  /**
   * Sets the device for this resource.
   *
   * @param arrayIdOrWwn The id or WWN of the array
   */
  public void setDevice(@ApiParam(name = "system-id", value = "The id of the storage-system",
          required = true)
                        @PathParam("system-id") final String arrayIdOrWwn) {
    device = getDeviceOrThrowException(arrayIdOrWwn);
  }

  /**
   * Gets an FTClient for calling a SYMbol API.
   * The caller is responsible for closing the returned client.
   *
   * @return an FTClient
   * @throws SanModelException if the client cannot be obtained
   */
  private FTClient getFTClient() throws SanModelException {
    // When resolveController gives null, the pool's default client is used. Otherwise the client
    // is bound to that controller.
    Controller targetController = resolveController(device, controller);
    return null == targetController ? device.getConPool().getFTClient() :
        device.getConPool().getFTClient(targetController.getControllerRef());
  }

  /**
   * Gets the symbol procedure.
   *
   * @param methodName the method name OR number
   * @return the symbol procedure descriptor
   * @throws WebApplicationException 404 if the method cannot be found
   */
  protected ApiDefinition.ProcTableEntry getProc(String methodName) {
    ApiDefinition.ProcTableEntry proc;
    try {
      // Any name that parses as an int is looked up as a procedure number and never by name.
      int procId = Integer.parseInt(methodName);
      proc = API.getProcByNumber(procId);
    } catch (NumberFormatException e) {
      proc = API.getProcByName(methodName);
    }

    if (proc == null) {
      throw new WebApplicationException(Response.Status.NOT_FOUND);
    }
    return proc;
  }

  /**
   * Calls the proxied method with a JSON payload.
   *
   * @param proc                       procedure to be called
   * @param cntrl                      the controller selection
   * @param use422Error                whether we should use the 422 error code in failure situations
   * @param req                        the servlet request
   * @param payload                    the (optional) JSON payload
   * @return the response
   * @throws Exception error handling the content
   */
  protected Response handlePost(ApiDefinition.ProcTableEntry proc, ControllerSelection cntrl,
                                boolean use422Error, HttpServletRequest req, @Nullable String payload)
          throws Exception {
    // These fields are read later by checkAuth and getFTClient during this call.
    request = req;
    // A null selection means auto.
    controller = (cntrl != null ? cntrl : ControllerSelection.auto);

    if (proc == null) {
      throw new WebApplicationException(Response.Status.NOT_FOUND);
    }
    request.setAttribute(AUDIT_LOG_SYMBOL_PROCEDURE, proc.procNumber);
    request.setAttribute(AUDIT_LOG_SYMBOL_ACTIVE, proc.requiresAuthentication);
    Response ret = checkAuth(proc);
    if (ret != null) {
      // On a 401, the container is asked to send its authentication challenge when basic auth is
      // enabled and suggested. A failure there is only logged, and the 401 is still returned.
      if (ret.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode() && RestapiUtilities.isBasicAuthEnabled()
          && RestapiUtilities.isBasicAuthSuggested(request)) {
        try {
          req.authenticate(response);
        } catch (IOException | ServletException e) {
          LOG.debug("Error sending auth headers back to client", e);
        }
      }
      return ret;
    }
    // getObjectGraph with auto selection is answered from the device's cached graph without
    // calling the array. With a specific controller, the call is tunnelled.
    if ("getObjectGraph".equals(proc.procName) && controller.equals(ControllerSelection.auto)) {
      ret = handleObjectGraph();
    } else {
      // Taken before the call, so the audit record shows the time in effect before the change.
      Date currentTime = new Date();
      // For procedure 28, the payload is read before the call as the new time in epoch seconds,
      // and when there is a response it is audit-logged with the pre-call time.
      long newTime = 0;
      if (proc.procNumber == 28) {
        if (payload == null) {
          throw new InvalidParameterException(
                  "The controller time must be provided in the body.", "body");
        }
        newTime = new Long(payload.replaceAll("[\"{}]", " ").trim());
      }
      ret = doSymbolCallWithJackson(proc, payload, use422Error);
      if (ret != null && proc.procNumber == 28) {
        auditLogTimeChangeRecord(newTime, currentTime, ret.getStatus(), proc.procName, req);
      }
    }
    return ret;
  }

  /**
   * Calls the proxied method with a JSON payload.
   *
   * @param methodName                 name of the method to be called
   * @param controller                 the controller selection
   * @param use422Error                whether we should use the 422 error code in failure situations
   * @param req                        the servlet request
   * @param payload                    the (optional) JSON payload
   * @return the response
   * @throws Exception error handling the content
   */
  protected Response handlePost(String methodName, ControllerSelection controller,
                                boolean use422Error, HttpServletRequest req, @Nullable String payload)
          throws Exception {
    ApiDefinition.ProcTableEntry proc = getProc(methodName);
    return handlePost(proc, controller, use422Error, req, payload);
  }

  /**
   * Calls the proxied method with an object that will be automatically serialized to JSON.
   *
   * @param methodName name of the method to be called
   * @param controller the controller selection
   * @param use422Error whether we should use the 422 error code in failure situations
   * @param req        the servlet request
   * @param body       the object to serialize and send to the API
   * @return the response
   * @throws Exception error handling the content
   */
  protected Response handlePost(String methodName, ControllerSelection controller,
                                boolean use422Error, HttpServletRequest req, Object body) throws Exception {
    ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
    // The body is serialized and then takes the string path, so it goes through the same argument
    // parsing as a raw JSON payload.
    String payload = objectMapper.writeValueAsString(body);
    return handlePost(getProc(methodName), controller, use422Error, req, payload);
  }

  /**
   * Executes the symbol call.
   *
   * @param proc the procedure to be called
   * @param payload the payload for the call (or null)
   * @param use422Error whether we should use the 422 error code in failure situations
   * @return the response
   * @throws Exception thrown if there is a problem with the content
   */
  private Response doSymbolCall(ApiDefinition.ProcTableEntry proc, Object payload, boolean use422Error)
          throws Exception {
    // Try-with-resources closes the client, as getFTClient requires of its caller.
    try (FTClient client = getFTClient()) {
      Object results = client.call(proc.procNumber, payload);
      // With use422Error, a non-OK return code in the results is thrown as an exception. Without
      // it, the results are streamed back whatever their code.
      if (use422Error) {
        ReturnCode returnCode = ConnectionUtils.findReturnCode(results);
        if (returnCode != null) {
          Exception e = checkReturn(returnCode);
          if (e != null) {
            throw e;
          }
        }
      }
      // Procedures flagged requiresAuthentication block until the device has refreshed its state
      // before responding.
      if (proc.requiresAuthentication) {
        device.requestAndWaitForUpdate();
      }

      return mkResponseAsStream(results).build();
    }
  }

  /**
   * Checks the return for the symbol call, returning an exception if it is an error.
   *
   * @param results the return code from the call
   * @return an exception representing the return value, or null if it is OK
   */
  @Nullable
  private SanModelException checkReturn(ReturnCode results) {
    boolean okReturn = ConnectionUtils.isReturnCodeOK(results);
    if (okReturn) {
      return null;
    }
    return SanModelException.mkSymbolException(results);
  }

  /**
   * Checks that the user is authorized to access a specified SYMbol method.
   *
   * @param proc the method to be checked
   * @return null if authorized, 401 or 403 response if not
   */
  @Nullable
  private Response checkAuth(ApiDefinition.ProcTableEntry proc) {
    String[] allowedRoles = null;
    if (proc != null) {
      allowedRoles = RolePermissionsFactory.getRolePermissionsCache().getSymbolRolePermissions(proc.procName);
    }
    if (allowedRoles == null || allowedRoles.length == 0) {
      allowedRoles = DEFAULT_SYMBOL_ROLES;
    }

    // Special case for ALL_ACCESS
    for (String role : allowedRoles) {
      if (role.equals("ALL_ACCESS")) {
        return null;
      }
    }

    // Look up the user's roles in the session
    HttpSession session = request.getSession(false);
    if (session == null) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    String user = (String) session.getAttribute("user");
    if (user == null || user.isEmpty()) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    Object roleObject = session.getAttribute("role");
    // Roles must be stored as a List. Anything else, or no matching role, gives 403 rather than
    // 401.
    if (roleObject instanceof List) {
      @SuppressWarnings("unchecked")
      List<String> userRoles = (List<String>) roleObject;

      // Compare the list of allowed roles for this method to the list of user's roles
      for (String allowedRole : allowedRoles) {
        for (String userRole : userRoles) {
          if (userRole.equals(allowedRole)) {
            // Allowed
            return null;
          }
        }
      }

      // If we didn't find a matching role
      return Response.status(403).build();
    }

    // No role list in the session
    return Response.status(403).build();
  }

  /**
   * Handles object graph calls.
   *
   * @return the response
   */
  private Response handleObjectGraph() throws SanModelException {
    ObjectBundle graph = device.getGraph();
    // A missing or stale graph is reported as device offline instead of returning old data.
    if (graph == null || !device.getStatus().isObjectGraphCurrent()) {
      throw SanModelException.mkDevlibException(ExceptionTypes.deviceOffline, null);
    }
    return mkResponseAsStream(graph).build();
  }

  /**
   * Consume input / produce output for a symbol call with Jackson deser / serialization.
   */
  private Response doSymbolCallWithJackson(ApiDefinition.ProcTableEntry proc, String payload, boolean use422Error)
          throws Exception {
    ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

    try (FTClient client = getFTClient()) {
      Object input = null;
      // A null or empty payload calls the procedure with null input.
      if (payload != null && !payload.isEmpty()) {
        if (proc.argType instanceof StructSpec) {
          StructSpec inSpec = (StructSpec) proc.argType;
          // A struct with a class is deserialized directly. Otherwise it must have exactly one
          // field, whose type drives conversion of the bare payload; any other field count gives
          // 400.
          if (inSpec.cls != null) {
            input = mapper.readValue(payload, inSpec.cls);
          } else {
            if (inSpec.fields.length != 1) {
              throw new WebApplicationException(Response.Status.BAD_REQUEST);
            }
            TypeSpec typeSpec = inSpec.fields[0].typeSpec;
            input = convertSingleType(payload, typeSpec);
          }
        } else if (proc.argType instanceof EnumSpec) {
          Class<?> enumCls = ((EnumSpec)proc.argType).cls;
          try {
            // The enum constant is looked up by name through valueOf. An unknown name surfaces as
            // InvocationTargetException and becomes a 400.
            Method parseMethod = enumCls.getMethod("valueOf", String.class);
            input = parseMethod.invoke(null, convertSingleType(payload, null));
          } catch (NoSuchMethodException | InvocationTargetException e) {
            LOG.warn("Failure instantiating an input value of enum type {} with a provided value of {}.",
                    enumCls.getName(), payload, e);
            throw new WebApplicationException(payload + " is not a valid value for an object of type " + enumCls.getName(),
                    e, Response.Status.BAD_REQUEST);
          }
        } else if (proc.argType instanceof UnionSpec) {
          UnionSpec inSpec = (UnionSpec) proc.argType;
          // A union with no class can't be deserialized, so the response is 400.
          if (inSpec.cls == null) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
          }
          input = mapper.readValue(payload, inSpec.cls);
        } else {
          input = convertSingleType(payload, proc.argType);
        }
      }

      Object results = client.call(proc.procNumber, input);
      if (use422Error) {
        ReturnCode returnCode = ConnectionUtils.findReturnCode(results);
        if (returnCode != null) {
          SanModelException e = checkReturn(returnCode);
          if (e != null) {
            throw e;
          }
        }
      }
      if (proc.requiresAuthentication) {
        device.requestAndWaitForUpdate();
      }
      return mkResponseAsStream(results).build();
    }
  }

  /**
   * Converts a string payload to a basic Java data type as specified in the input spec.
   */
  @Nullable
  private Object convertSingleType(@Nullable String s, @Nullable TypeSpec typeSpec) {
    Object ret;
    if (s != null) {
      // Quotes and braces become spaces and the ends are trimmed. For example, "\"42\"" becomes 42
      // and {7} becomes 7. Quotes inside a string also turn into spaces.
      String input = s.replaceAll("[\"{}]", " ").trim();

      // A null type spec is treated as a string.
      TypeSpec.TypeCode typeCode = (typeSpec == null ? TypeSpec.TypeCode.STRING : typeSpec.typeCode);
      switch (typeCode) {
case INT:
        // Non-numeric text throws NumberFormatException.
        ret = new Integer(input);
        break;
case LONG:
        ret = new Long(input);
        break;
default:
        // NOSONAR
        ret = input;
        break;
      }
    } else {
      ret = s;
    }
    return ret;
  }

  /**
   * Creates a log record for a system time change, and logs the record.
   *
   * @param newTime The time (the number of seconds from 1/1/1970) we are changing the controllers to
   * @param currentTime The time before the change
   * @param status The http status of this request
   * @param methodName The name of the SYMbol procedure
   * @param req The servlet request
   */
  void auditLogTimeChangeRecord(long newTime, Date currentTime, int status, String methodName,
                                HttpServletRequest req) {
    // newTime is in seconds, and Date needs milliseconds. For example, 1,000 s becomes 1,000,000
    // ms.
    Date time = new Date(newTime * 1000);
    String oldTime = currentTime.toString();
    String newTimeString = time.toString();
    AuditLogRecord record = new AuditLogRecord();
    record.setSymbolProcedure(methodName);
    record.setMethod(req.getMethod());
    record.setAccessedUrl(req.getRequestURL().toString());
    record.setHttpStatus(status);

    HttpSession session = req.getSession(false);
    String userId = null;
    if (session != null) {
      try {
        Object userAttribute = session.getAttribute("user");
        // A missing or non-string user attribute leaves userId null, and null is what gets logged.
        if (userAttribute instanceof String) {
          userId = (String) userAttribute;
        }
      } catch (IllegalStateException | ClassCastException e) {
        LOG.error("Error attempting to get the session user id in auditLogTimeChangeRecord", e);
      }
    }

    AuditLogService auditLogService = AuditLogServiceFactory.getService();
    ResourceBundle resourceBundle = auditLogService.getResourceBundle();
    // Arguments are positional for the AUDIT_LOG_TIME_CHANGE template: old time, new time, user,
    // remote address. Reordering them changes the logged message.
    String logString = MessageFormat.format(
            resourceBundle.getString("AUDIT_LOG_TIME_CHANGE"),
            oldTime, newTimeString, userId, req.getRemoteAddr());
    record.setOptionalText(logString);

    AuditLogServiceFactory.getService().logRecord(record);
  }
}
