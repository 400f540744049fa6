/*
 * Exposes a storage system's command-line interface over REST: a status query, script parsing,
 * command execution with or without uploaded input files, and output file download. Each handler
 * fetches the CLI service from the service manager and resolves the device from an id or WWN. It
 * then delegates to the service, keyed by the device's WWN. Except in status, a missing service is
 * checked before the device, so it yields 501 even for an unknown device. The two command handlers
 * build a caller context from the session and record the request and its result status as servlet
 * request attributes. A ResourcesInUseException from the service becomes 503.
 */
package com.ni.eseries.aa.restapiinternal.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.restapi.servants.ArrayDataHandlers;
import com.ni.eseries.aa.restapiinternal.beans.CommonCli;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommand;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandRequest;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandResponse;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliContext;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliParseResponse;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliStatus;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceCliService;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.ResourcesInUseException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST implementation of resource handlers for device CLI capabilities.
 */
@Path("storage-systems/{system-id}/cli")
public class DeviceCliImpl extends ArrayDataHandlers {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceCliImpl.class);
    /**
     * Form field name of the multipart part carrying the command JSON, compared
     * case-insensitively. It is also the parameter name reported when that part is missing or bad.
     */
    private static final String COMMAND_PARAM = "command";
    /**
     * matches() must cover the whole field name, so "inputfile", "InputFile2" and "INPUTFILE10"
     * are accepted, but "inputfile-a" is not.
     */
    private static final Pattern INPUT_FILE_PATTERN = Pattern.compile("inputfile[0-9]*", Pattern.CASE_INSENSITIVE);

    /**
     * The controller on which the API server is running.
     */
    private static final int POSITION_NONE = 0;
    /**
     * Controller alias a maps to 1 and any other present alias maps to 2; POSITION_NONE (0) covers
     * the case where no current controller is known.
     */
    private static final int POSITION_CTRL_A = 1;
    private static final int POSITION_CTRL_B = 2;

    /**
     * Identifying keys for objects stored as attributes on the request.
     */
    public static final String REQ_ATTRIBUTE_KEY = "com.ni.eseries.aa.restapiinternal.servants.devicecliimpl.clireq";
    /**
     * Holds the enum constant name of the response status, set only after the service returns. If
     * the service throws, only the request attribute has been stored.
     */
    public static final String STATUS_ATTRIBUTE_KEY = "com.ni.eseries.aa.restapiinternal.servants.devicecliimpl.clistatus";
    
    /**
     * Reports availability instead of failing: a missing service only clears serviceRegistered. An
     * unknown device still fails through getDeviceOrThrowException before anything is filled in.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response status(@PathParam("system-id") String deviceIdOrWwn) throws Exception {
        // Check if the device is valid
        StorageDevice device = getDeviceOrThrowException(deviceIdOrWwn, true);

        CommonCliStatus status = new CommonCliStatus();
        status.setVersion(CommonCli.VERSION);

        // Check if the CLI service is registered.
        DeviceCliService cliService = (DeviceCliService)ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceCliService);
        // A null lookup result is treated as "service not registered" rather than as an error.
        boolean isRegistered = cliService != null;
        status.setServiceRegistered(isRegistered);

        // Set the WWN if the device exists (and we are here, it does)
        String deviceWwn = device.getWWN();
        status.setDeviceId(deviceWwn);

        // Set the position of the server
        DeviceManagerFactory factory = DeviceManagerFactory.getInstance();
        // The position comes from the process-wide device manager's current manager, not from the
        // requested device.
        Optional<ManagedPath.ControllerAlias> currentController = factory.getDeviceManager().getCurrentManager();
        if (currentController.isPresent()) {
            status.setDevicePosition((currentController.get() == ManagedPath.ControllerAlias.a) ? POSITION_CTRL_A : POSITION_CTRL_B);
        }
        else {
            status.setDevicePosition(POSITION_NONE);
        }

        // Set whether there is a valid password
        boolean validPassword = device.getAdminPasswordStatus().equals(PasswordStatus.valid);
        status.setValidPassword(validPassword);

        // If the device is in lockdown, set the status to locked.
        boolean isLocked = isLockedDown(device);
        status.setLockedDown(isLocked);

        // The CLI is available if the service is registered, the device has a WWN and it is either locked down or has a valid password.
        boolean available = isRegistered && (deviceWwn != null) && (isLocked || validPassword);
        status.setAvailable(available);

        return mkResponseAsStream(status).build();
    }

    /**
     * Takes the script as plain text. The syntax-check query flag defaults to true and is passed
     * unchanged to parseScript.
     */
    @POST
    @Path("/parse")
    @Consumes(MediaType.TEXT_PLAIN)
    @Produces(MediaType.APPLICATION_JSON)
    public Response parse(@PathParam("system-id") String deviceIdOrWwn, @QueryParam("syntax-check") @DefaultValue("true") boolean correctSyntax) throws Exception {
        // Check if the CLI service is available
        DeviceCliService cliService = (DeviceCliService)ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceCliService);
        if (cliService == null) {
            LOG.warn("Device CLI service not found");
            throw new WebApplicationException(HttpURLConnection.HTTP_NOT_IMPLEMENTED);
        }

        // Check if the device is valid
        StorageDevice device = getDeviceOrThrowException(deviceIdOrWwn, true);

        // Reads the whole body as UTF-8 through the request field inherited from the base class,
        // not a method parameter.
        InputStream requestBody = request.getInputStream();
        String script = IOUtils.toString(requestBody, StandardCharsets.UTF_8);
        // Only a zero-length body is rejected with 400; a script of just whitespace still goes to
        // the service.
        if (script.isEmpty()) {
            LOG.warn("Content is empty");
            throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
        }
        CommonCliParseResponse response;

        try {
            // A ResourcesInUseException from the service is turned into 503; any other exception
            // propagates unchanged.
            response = cliService.parseScript(device.getWWN(), script,correctSyntax);
        } catch (ResourcesInUseException error) {
            LOG.warn("Resources are already in use");
            throw new WebApplicationException(HttpURLConnection.HTTP_UNAVAILABLE);
        }

        return mkResponseAsStream(response).build();
    }

    /**
     * Executes one command from a request body with no uploaded files, so null is passed as the
     * input-file list.
     */
    @POST
    @Path("/command")
    @Produces(MediaType.APPLICATION_JSON)
    public Response command(@Context HttpServletRequest request, @PathParam("system-id") String deviceIdOrWwn, CommonCliCommandRequest commandRequest) throws Exception {
        // Check if the CLI service is available
        DeviceCliService cliService = (DeviceCliService)ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceCliService);
        if (cliService == null) {
            throw new WebApplicationException(HttpURLConnection.HTTP_NOT_IMPLEMENTED);
        }

        // Check if the device is valid
        StorageDevice device = getDeviceOrThrowException(deviceIdOrWwn, true);

        // getContext never creates a session; without one, the context carries an empty user id
        // and no roles.
        CommonCliContext context = getContext(request);

        // Check that the command parameter has a value
        CommonCliCommand command = commandRequest.getCommand();
        // A missing command object reports the parameter name "command", but blank text reports
        // "commandSyntax"; the multipart handler reports "command" for both cases.
        if (command == null) {
            throw new InvalidParameterException(COMMAND_PARAM);
        }
        String commandText = command.getCommand();
        if (commandText == null || commandText.trim().isEmpty()) {
            throw new InvalidParameterException("commandSyntax");
        }

        // Store the command request as an attribute on the request
        request.setAttribute(REQ_ATTRIBUTE_KEY, commandRequest);

        CommonCliCommandResponse response;
        try {
            response = cliService.executeCommand(device.getWWN(), commandRequest, context, null);
        } catch (ResourcesInUseException error) {
            LOG.warn("Resources are already in use");
            throw new WebApplicationException(HttpURLConnection.HTTP_UNAVAILABLE);
        }

        request.setAttribute(STATUS_ATTRIBUTE_KEY, response.getStatus().name());

        return mkResponseAsStream(response).build();
    }

    /**
     * Multipart variant of command. Each part is either the command JSON or an input file. Files
     * are saved to the service as they stream in, before the command JSON is parsed, and their ids
     * are passed to executeCommand.
     */
    @POST
    @Path("/command-files")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public Response commandFiles(@Context HttpServletRequest request, @PathParam("system-id") String deviceIdOrWwn) throws Exception {
        // Check if the CLI service is available
        DeviceCliService cliService = (DeviceCliService)ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceCliService);
        if (cliService == null) {
            throw new WebApplicationException(HttpURLConnection.HTTP_NOT_IMPLEMENTED);
        }

        // Check if the device is valid
        StorageDevice device = getDeviceOrThrowException(deviceIdOrWwn, true);

        CommonCliContext context = getContext(request);

        // The content-type check runs after the service and device checks, so those failures take
        // precedence over a bad content type.
        if (!ServletFileUpload.isMultipartContent(request)) {
            LOG.warn("Content type is not multipart form: {}", request.getContentType());
            throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // Parse the multipart content
        FileItemFactory fileItemFactory = new DiskFileItemFactory();
        ServletFileUpload fileUpload = new ServletFileUpload(fileItemFactory);
        // The streaming iterator yields each part once, so every part's stream has to be read
        // inside the loop while it is current.
        FileItemIterator itemIterator = fileUpload.getItemIterator(request);
        if (itemIterator == null) {
            LOG.warn("Content does not have any parts");
            throw new WebApplicationException(HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // Process the multipart items which should consist of a command and possible file data.
        String commandParam = null;
        List<String> inputFiles = new ArrayList<String>();
        while (itemIterator.hasNext()) {
            FileItemStream item = itemIterator.next();
            String fieldName = item.getFieldName();
            // If several command parts arrive, each overwrites the last, so the final one wins.
            if (COMMAND_PARAM.equalsIgnoreCase(fieldName)) {
                InputStream contentStream = item.openStream();
                commandParam = IOUtils.toString(contentStream, StandardCharsets.UTF_8);
            } else {
                Matcher fieldNameMatcher = INPUT_FILE_PATTERN.matcher(fieldName);
                if (!fieldNameMatcher.matches()) {
                    // Any other part whose name is not an input-file name fails the whole request,
                    // even after earlier files were saved.
                    throw new InvalidParameterException(fieldName);
                }

                // Validate the input file content
                String filename = item.getName();
                // An input-file part must carry a client filename; a plain form field under that
                // name has none and is rejected.
                if (filename == null || filename.isEmpty()) {
                    throw new InvalidParameterException(fieldName);
                }

                // Send the content to the CLI service
                InputStream contentStream = item.openStream();
                // The service consumes the part's stream and returns an id; null is turned into an
                // unexpected-error exception.
                String inputFileId = cliService.saveInputFile(device.getWWN(), filename, contentStream);
                if (inputFileId == null) {
                    // Unexpected error storing the input file
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
                }

                // Ids are kept in the order the parts arrived, regardless of the digits in their
                // field names.
                inputFiles.add(inputFileId);
            }
        }

        // Validate the command param
        if (commandParam == null || commandParam.trim().isEmpty()) {
            // A request holding only file parts, with no command part, ends here after its files
            // were already saved.
            throw new InvalidParameterException(COMMAND_PARAM);
        }
        CommonCliCommandRequest commandRequest;
        try {
            // The command part holds JSON for the same request bean the command endpoint accepts.
            // Any conversion failure is logged and reported only as an invalid command parameter.
            commandRequest = ObjectMapperFactory.getObjectMapper().readValue(commandParam, CommonCliCommandRequest.class);
        } catch (Exception error) {
            LOG.warn("Error converting command JSON to object: {}", error.getMessage());
            throw new InvalidParameterException(COMMAND_PARAM);
        }
        if (commandRequest.getCommand() == null) {
            throw new InvalidParameterException(COMMAND_PARAM);
        }
        String commandText  = commandRequest.getCommand().getCommand();
        if (commandText == null || commandText.trim().isEmpty()) {
            throw new InvalidParameterException(COMMAND_PARAM);
        }

        // Store the command request as an attribute on the request
        request.setAttribute(REQ_ATTRIBUTE_KEY, commandRequest);

        // Pass the request to the CLI service.
        CommonCliCommandResponse response;
        try {
            // An empty list, not null, is passed when no files were uploaded, unlike the command
            // endpoint.
            response = cliService.executeCommand(device.getWWN(), commandRequest, context, inputFiles);
        } catch (ResourcesInUseException error) {
            LOG.warn("Resources are already in use");
            throw new WebApplicationException(HttpURLConnection.HTTP_UNAVAILABLE);
        }

        request.setAttribute(STATUS_ATTRIBUTE_KEY, response.getStatus().name());

        return mkResponseAsStream(response).build();
    }

    /**
     * Streams one stored output file as octet-stream. auto-delete defaults to true and is passed
     * to the service; a null stream from the service becomes 404.
     */
    @GET
    @Path("/output-file/{fileId}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response getOutputFile(@PathParam("system-id") String deviceIdOrWwn,
                                  @PathParam("fileId") String fileId,
                                  @QueryParam("auto-delete") @DefaultValue("true") boolean autoDelete) throws Exception {
        // Check if the CLI service is available
        DeviceCliService cliService = (DeviceCliService)ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceCliService);
        if (cliService == null) {
            throw new WebApplicationException(HttpURLConnection.HTTP_NOT_IMPLEMENTED);
        }

        // Check if the device is valid
        StorageDevice device = getDeviceOrThrowException(deviceIdOrWwn, true);

        // Try to get the file
        NamedStreamingOutput contentStream = cliService.getOutputFile(device.getWWN(), fileId, autoDelete);
        if (contentStream == null) {
            throw new WebApplicationException(HttpURLConnection.HTTP_NOT_FOUND);
        }

        return mkFileResponse(contentStream).build();
    }

    /**
     * A lockDown status alone is not enough: the device counts as locked only when its graph is
     * also null, so lockDown with a graph present returns false.
     */
    private boolean isLockedDown(StorageDevice deviceInfo) {
        if (!deviceInfo.getStatus().equals(StorageSystemStatus.lockDown)) {
            return false;
        }
        return deviceInfo.getGraph() == null;
    }

    /**
     * Creates a CLI context object.
     */
    private CommonCliContext getContext(HttpServletRequest request) {
        CommonCliContext context = new CommonCliContext();
        // Passing false means an existing session is reused and none is created for sessionless
        // callers.
        HttpSession session = request.getSession(false);
        if (session != null) {
            Object user = session.getAttribute("user");
            if (user != null) {
                context.setUserId(user.toString());
            }
            Object role = session.getAttribute("role");
            // Roles are copied only when the attribute is a List; any other type is ignored. The
            // elements must be Strings, because toArray into a String array throws
            // ArrayStoreException otherwise.
            if (role instanceof List) {
                List<String> roles = (List<String>) role;
                context.setUserRoles(roles.toArray(new String[roles.size()]));
            }
        }

        // These defaults ensure the service never receives a null user id or null roles. With no
        // session, the id is "" and the roles array has length 0.
        if (context.getUserId() == null) {
            context.setUserId("");
        }
        if (context.getUserRoles() == null) {
            context.setUserRoles(new String[0]);
        }
        context.setRemoteIpAddress(request.getRemoteAddr());
        // The client type is read from a request header and is null when the caller sends none.
        context.setClientType(request.getHeader("netapp-client-type"));

        return context;
    }
}
