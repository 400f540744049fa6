/*
 * Serves the embedded-mode REST endpoints for controller firmware and NVSRAM. These endpoints
 * stream uploaded firmware bundles to the local dom0 channel, activate or clear staged firmware,
 * and push NVSRAM images to the array in hex-encoded chunks over an FTClient. They also check
 * uploaded files against the array's onboard code versions and report versions, upgrade
 * timestamps, logs and IOM service settings. Multipart requests are walked part by part with the
 * Commons FileUpload iterator. Bundle parts go through handleCFWBundle, which validates the header
 * and hands the rest of the stream to DlpFileStreamer, while NVSRAM parts are first saved in the
 * scratch directory as nvsrimage.bin. Both upload endpoints share the static uploadLock, so a
 * second concurrent upload is refused rather than queued.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Charsets;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.MultiDeviceManager;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext;
import com.ni.eseries.aa.devicemgt.distlogger.NetLoggerMessage;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.distlogger.resources.FirmwareUpgradeMessageType;
import com.ni.eseries.aa.devicemgt.embeddedcfw.CfwHelperUtils;
import com.ni.eseries.aa.devicemgt.embeddedcfw.PreambleData;
import com.ni.eseries.aa.devicemgt.internal.DownloadableFirmwarePackage;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.HeaderProperties;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.dom0com.DlpFileStreamer;
import com.ni.eseries.aa.dom0com.messages.ActivateMessage;
import com.ni.eseries.aa.dom0com.messages.GenericStatus;
import com.ni.eseries.aa.dom0com.messages.InvalidateMessage;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.CurrentFirmwareResponse;
import com.ni.eseries.aa.restapi.beans.EmbeddedCompatibilityCheckResponse;
import com.ni.eseries.aa.restapi.beans.EmbeddedFirmwareResponse;
import com.ni.eseries.aa.restapi.beans.HealthCheckFailureResponse;
import com.ni.eseries.aa.restapi.beans.IomServiceInfoResponse;
import com.ni.eseries.aa.restapi.beans.IomServiceUpdateRequest;
import com.ni.eseries.aa.restapi.beans.StagedFirmwareResponse;
import com.ni.eseries.aa.restapi.beans.UpgradeLogsResponse;
import com.ni.eseries.aa.restapi.beans.VersionContent;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.IomService;
import com.ni.eseries.aa.utils.CommonsAccessor;

import devmgr.api.symbol.CodeModule;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.StagedFirmware;
import devmgr.api.symbol.StorageArray;
import devmgr.api.symbol.VersionDescriptor;
import devmgr.api.symbolutils.ByteUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBException;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource class mounted under firmware/embedded-firmware/ that relies on inherited helpers such
 * as getDeviceOrThrowException and mkResponseAsStream to look up the array and build JSON
 * responses. Every handler runs per request, and the only state shared between requests is the
 * static uploadLock.
 */
@V2
@V3
@Api(value = "Firmware", description = "Upload endpoint for firmware that is not staged but directly loaded to the controller.  This endpoint only applies when running embedded, not as a proxy", authorizations = {@Authorization("embedded")})
@Path("firmware/embedded-firmware/")
public class EmbeddedFirmwareImpl extends ArrayDataHandlers {

    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedFirmwareImpl.class);

    // Multipart field names accepted for the bundle part and the NVSRAM part, alongside the
    // literal names "dlpfile" and "nvsramfile" matched in the same switch cases.
    public static final String VEOSIMAGE = "veosimage";
    public static final String NVSRAMIMAGE = "nvsramimage";
    // Upper bound on how many log records getLog reads for one logger, starting from record 0.
    private static final int MAX_MESSAGES = 250;
    // Process-wide guard set by compareAndSet at the start of both uploadFile endpoints and reset
    // in their finally blocks, so at most one upload is in progress across all instances of this
    // class.
    public static final AtomicBoolean uploadLock = new AtomicBoolean(false);
    // Holds the same text as the "staged" query parameter name bound in the bundle upload
    // endpoint.
    public static final String QUERY_PARAM_STAGED = "staged";

    // Asks dom0 to activate previously staged firmware with a single ActivateMessage. It returns
    // 204 only when the reply status equals "success". Every other outcome is audit-logged, the
    // previous upgrade timestamp is written back, and the method rethrows as unableToActiveCFW.
    @POST
    @ApiOperation(value = "Activates previously staged firmware.",
            nickname = "activate-StagedFirmware",
            notes = "A successful activation will shut the web server down which may result in " +
                    "the request to timeout, be canceled, or return with a 503 Service Unavailable before the " +
                    "success response could be returned.",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Activation successful."),
            @ApiResponse(code = 422, message = "An unexpected error occurred activating the firmware file.",
                    response = com.ni.eseries.aa.restapi.beans.CallResponse.class),
            @ApiResponse(code = 503, message = "Activation was successful but the web server was shut down before the " +
                    "success response could be returned.")
    }
    )
    @Path("/activate")
    @Produces(value = MediaType.APPLICATION_JSON)
    public Response activateFirmware() throws SanModelException {
        // Component id under which the controller firmware upgrade timestamp is stored; the other
        // timestamp readers in this class use the same "1".
        String deviceId = "1";
        // Read before anything is logged, so the earlier value is still available to write back if
        // activation fails; it may be null when no upgrade was ever recorded.
        Long oldTimestamp = NetworkLoggerService.getInstance().readTimeStamp(LoggerType.cfwUpgradeTimestamp, deviceId);
        LoggerWithContext timeStampLogger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.cfwUpgradeTimestamp);
        // A context has to be set on the logger before it is used, so each request gets its own
        // context before the info call below.
        timeStampLogger.generateAndSetContext();
        final AuditLogService auditLogService = AuditLogServiceFactory.getService();
        ResourceBundle auditLogResourceBundle = auditLogService.getResourceBundle();

        // Logging an empty message through the timestamp logger records this activation attempt as
        // the newest upgrade timestamp.
        timeStampLogger.info("");
        try {
            // Pauses 1.5 seconds after the timestamp is logged and before the activate message is
            // sent; an interruption just ends the pause early and is ignored.
            Thread.sleep(1500);
        } catch (Exception e) {
            //do nothing
        }

        // One-shot channel to dom0; the finally block cleans it up on success and failure alike.
        DlpFileStreamer streamer = new DlpFileStreamer("dom0-this");
        ActivateMessage msg = new ActivateMessage();
        try {
            GenericStatus status = streamer.sendOneTimeMessage(msg, GenericStatus.class);
            // The literal-first equals treats a null status field as a failure instead of throwing
            // NullPointerException. The exception raised here is thrown inside the try, so it also
            // passes through the catch below, which audit-logs it and wraps it again.
            if(!"success".equals(status.status)){
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unableToActiveCFW, null);
            }
        } catch (Exception e){
            LOG.info("Activate firmware failed. ", e);
            String statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_ACTIVATE_STAGED_FAILED");
            logAuditLogMessage(statusString);
            // Writes the timestamp read at the start back through the same logger, or an empty
            // string when none existed, so the failed attempt does not remain the latest upgrade
            // time.
            timeStampLogger.log(Level.INFO, "", oldTimestamp != null ? oldTimestamp : "");
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unableToActiveCFW, e);
        } finally {
            streamer.cleanup();
        }

        // 204 with no body; the API notes say the web server may shut down before this reply gets
        // out.
        return Response.status(204).build();
    }

    // Accepts a multipart upload holding an optional NVSRAM part followed by a controller firmware
    // bundle part. It streams each bundle to dom0 through handleCFWBundle, with activation unless
    // staged is true. When nvsram is true, the NVSRAM part must come before any bundle part, and
    // its saved copy is sent along with the bundle. The method returns 204 after every part has
    // been handled.
    @POST
    @ApiOperation(nickname = "upload-EmbeddedFirmwareFile",
            value = "Upload and activate firmware files",
            notes = "Directly loads firmware files to the controller and optionally activate the files. File can be named 'veosimage' or 'nvsramimage.'",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses( value = {
            @ApiResponse(code = 422, message = "An unexpected error occurred saving the firmware file.",
                    response = com.ni.eseries.aa.restapi.beans.CallResponse.class),
            @ApiResponse(code = 204, message = "Controller firmware successfully uploaded.")}
    )
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(value = MediaType.APPLICATION_JSON)
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "nvsramfile",
                    dataType = "java.io.File",
                    paramType = "form",
                    required=false,
                    value = "An image file for the non-volatile random-access memory on the controller. If included, this file must be the first file in the request. If not, an error will be generated."),
            @ApiImplicitParam(name = "dlpfile",
                    dataType = "java.io.File",
                    paramType = "form",
                    value = "An image file for the controller firmware.")
    }
    )

    public Response uploadFile(@Context HttpServletRequest httpRequest,
                               @Context UriInfo info,
                               @QueryParam("staged")
                               @ApiParam("Set to upload the files to the controller without activation.") boolean staged,
                               @QueryParam("nvsram")
                               @ApiParam("Set to true if the nvsram file is included in the request.")  boolean nvsram)
            throws SanModelException, IOException, FileUploadException, JAXBException {
        // Only one upload runs at a time: if another upload already holds the flag, the caller
        // gets concurentCallsNotSupported at once. This throw happens before the try, so it does
        // not clear the flag the other request holds.
        if (!uploadLock.compareAndSet(false, true)) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.concurentCallsNotSupported, null);
        }
        try {
            boolean foundAFile = false;
            boolean nvsSeen = false;

            File tempFile = File.createTempFile("tempFile", "");
            tempFile.deleteOnExit();

            // Directory where the NVSRAM part is saved as nvsrimage.bin; the bundle case rebuilds
            // the same path to pass that file to handleCFWBundle.
            File scratchDir = ScratchFileImpl.findScratchDir();

            // A request that is not multipart skips all parsing, leaves foundAFile false and ends
            // in noFirmwareFileSpecified.
            if (ServletFileUpload.isMultipartContent(httpRequest)) {
                // Create a factory for traversing the parts of the request
                FileItemFactory factory = new DiskFileItemFactory();

                // Create a new file upload handler
                ServletFileUpload upload = new ServletFileUpload(factory);
                FileItemIterator iter = upload.getItemIterator(httpRequest);

                if (iter != null) {
                    while (iter.hasNext()) {
                        FileItemStream item = iter.next();
                        String name = item.getFieldName();

                        // Plain form fields carry no file and are only traced; parts with field
                        // names outside the switch cases are ignored without error.
                        if (item.isFormField()) {
                            if (LOG.isTraceEnabled()) {
                                LOG.trace("Form field " + name + " with value detected.");
                            }
                            continue;
                        } else {
                            switch (name) {
                                case "nvsramfile":
                                case NVSRAMIMAGE:
                                    // With the nvsram flag false, an NVSRAM part is not saved and
                                    // does not count as a file, so it alone cannot satisfy the
                                    // foundAFile check.
                                    if (nvsram) {
                                        nvsSeen = true;
                                        // Fixed file name in the scratch directory, so each upload
                                        // overwrites the copy left by the previous one.
                                        File file = new File(scratchDir, "nvsrimage.bin");
                                        try (InputStream in = item.openStream(); OutputStream os = new FileOutputStream(file)) {
                                            byte[] bytes = new byte[8192];
                                            int n = in.read(bytes);
                                            // Copies the part in 8 KB reads until read returns 0
                                            // or -1 at end of stream.
                                            for (; n > 0; n = in.read(bytes)) {
                                                os.write(bytes, 0, n);
                                            }
                                            // After the copy loop the buffer holds the last chunk
                                            // read, plus leftover bytes from the chunk before it
                                            // if the last read was short. The signature markers
                                            // are searched only in that text.
                                            String data = new String(bytes, Charsets.UTF_8);
                                            checkForNvsramSignature(data);
                                        }
                                        // An NVSRAM part on its own sets foundAFile, so a request
                                        // with only that part passes the final check and returns
                                        // 204 without streaming any bundle.
                                        foundAFile = true;
                                    }
                                    break;
                                case "dlpfile":
                                case VEOSIMAGE:
                                    File nvsRamFile = null;
                                    // Enforces the order rule: with nvsram set, a bundle part that
                                    // arrives before the NVSRAM part fails with
                                    // cfwImagesOutOfOrder.
                                    if (nvsram && !nvsSeen) {
                                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.cfwImagesOutOfOrder, null);
                                    }
                                    // Without the nvsram flag, nvsRamFile stays null and
                                    // handleCFWBundle streams the bundle alone with an NVSRAM
                                    // length of 0.
                                    if (nvsram) {
                                        nvsRamFile = new File(scratchDir, "nvsrimage.bin");
                                    }
                                    foundAFile = true;
                                    // The part stream is handed to handleCFWBundle, which closes
                                    // it in its own finally block.
                                    InputStream in = item.openStream();
                                    handleCFWBundle(in, nvsRamFile, staged);
                                    break;
                            }
                        }
                    }
                } else {
                    LOG.debug("Item from the httpRequest is null");
                }
            }

            // Reached both when the request is not multipart and when no part matched one of the
            // accepted field names.
            if (!foundAFile) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFirmwareFileSpecified, null);
            }
        } finally {
            // Released in finally, so a failed upload does not leave later uploads locked out.
            uploadLock.set(false);
        }
        return Response.status(204).build();
    }

    @POST
    @ApiOperation(nickname = "check-EmbeddedNVSRAMCompatibility",
            value = "Performs compatibility and signature checks on an NVSRAM file.",
            response = EmbeddedCompatibilityCheckResponse.class,
            notes = "",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses( value = {
            @ApiResponse(
                    code = 200,
                    message = "Compatibility check completed successfully",
                    response = EmbeddedCompatibilityCheckResponse.class)
    })
    @Path("/{system-id}/nvsram-compatibility-check")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(value = MediaType.APPLICATION_JSON)

    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "file",
                    dataType = "file",
                    paramType = "formData"
            )
    }
    )
    public Response checkNvsramFileCompatibility(@PathParam("system-id") String arrayIdOrWWN,
                                                 @Context HttpServletRequest httpRequest,
                                                 @Context UriInfo info) throws Exception {

        // Both flags stay at their bean defaults unless a file part sets them, so a request with
        // no file part returns an empty check result.
        EmbeddedCompatibilityCheckResponse compatibilityCheckResponse = new EmbeddedCompatibilityCheckResponse();

        if (ServletFileUpload.isMultipartContent(httpRequest)) {
            // Create a streaming file upload handler
            ServletFileUpload upload = new ServletFileUpload();
            FileItemIterator iter = upload.getItemIterator(httpRequest);

            if (iter != null) {
                while (iter.hasNext()) {
                    FileItemStream item = iter.next();
                    String name = item.getFieldName();
                    if (item.isFormField()) {
                        if (LOG.isTraceEnabled()) {
                            LOG.trace("Form field " + name + " with value detected.");
                        }
                        continue;
                    } else {
                        // Place test file in a temporary location, and delete it after everything is finished
                        File file = File.createTempFile("tempNvsramFile", "", ScratchFileImpl.findScratchDir());
                        // The outer try exists so that the finally below deletes the temporary
                        // copy whether the check succeeds, marks the file incompatible or throws.
                        try {
                            try (InputStream in = item.openStream(); OutputStream os = new FileOutputStream(file)) {
                                byte[] bytes = new byte[8096];
                                HeaderProperties properties = null;

                                int bytesRead;
                                while ((bytesRead = in.read(bytes)) != -1) {
                                    // Header properties are parsed from the first chunk only, so
                                    // the metadata must fit in the first 8096 bytes of the file.
                                    if (properties == null) {
                                        properties = CfwHelperUtils.collectHeaderProperties(bytes);
                                    }
                                    os.write(bytes, 0, bytesRead);
                                }
                                // Holds the final chunk read, which is where the existing comment
                                // places the signature markers; signatureTestingPassed stays false
                                // otherwise, and the check still continues.
                                String data = new String(bytes, Charsets.UTF_8);
                                // The signature markers are expected in the last chunk read
                                if (data.contains("nvsram.sig") && data.contains("public.pem")) {
                                    compatibilityCheckResponse.signatureTestingPassed = true;
                                }
                                // The array is looked up only after the file is fully written; if
                                // the lookup throws, the finally still deletes the temporary file.
                                StorageDevice storageDevice = this.getDeviceOrThrowException(arrayIdOrWWN, true);
                                // Only a header that carries an "nvsram" key is treated as an
                                // NVSRAM file; anything else is reported as incompatible without
                                // version details.
                                if (properties != null && properties.containsKey("nvsram")) {
                                    // Onboard version comes from the array's cached code version
                                    // list and is null when that list has no nvsram entry.
                                    String onboardVersion = getOnboardNvsram(storageDevice.getGraph().getSa().getSaData().
                                            getExtendedSAData().getCodeVersions());
                                    // The packaged version is found by scanning the saved file's
                                    // text, not taken from the parsed header.
                                    String packagedVersion = getPackagedNvsram(file);
                                    DownloadableFirmwarePackage downloadableFirmwarePackage =
                                            new DownloadableFirmwarePackage(file);
                                    // Compatibility is decided by whether the board ID of the
                                    // first controller in the graph is among the board types the
                                    // package lists.
                                    compatibilityCheckResponse.fileCompatible =
                                            downloadableFirmwarePackage.getCompatibleBoardTypes().contains(storageDevice.getGraph().getController()[0].getBoardID());
                                    // The list is recreated for each file part, so with several
                                    // parts the response reflects the last one.
                                    compatibilityCheckResponse.versionContents = new ArrayList<>();
                                    VersionContent versionContent = new VersionContent();
                                    versionContent.setModule(CodeModule.nvsram);
                                    versionContent.setOnboardVersion(onboardVersion);
                                    versionContent.setBundledVersion(packagedVersion);
                                    compatibilityCheckResponse.versionContents.add(versionContent);
                                } else {
                                    compatibilityCheckResponse.fileCompatible = false;
                                }
                            }
                        } catch (FileNotDownloadableException fndE) {
                            // A file the package parser rejects is reported as incompatible
                            // instead of failing the request.
                            compatibilityCheckResponse.fileCompatible = false;
                        } finally {
                            // If deletion fails, the file is scheduled for deletion at JVM exit
                            // instead.
                            if (!file.delete()) {
                                LOG.warn("Unable to delete test NVSRAM file " + file.getName());
                                file.deleteOnExit();
                            }
                        }
                    }
                }
            }
        }
        // Returns 200 with the check result as JSON, also when nothing was checked.
        return mkResponseAsStream(compatibilityCheckResponse).build();
    }

    @POST
    @ApiOperation(nickname = "check-EmbeddedFirmwareBundleCompatibility",
            value = "Performs compatibility and signature checks on a controller firmware bundle.",
            response = EmbeddedCompatibilityCheckResponse.class,
            notes = "Speed up the process by sending only first 8KB of a file.",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses( value = {
            @ApiResponse(
                    code = 200,
                    message = "Compatibility check completed successfully",
                    response = EmbeddedCompatibilityCheckResponse.class)
    })
    @Path("/{system-id}/bundle-compatibility-check")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(value = MediaType.APPLICATION_JSON)
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "file",
                    dataType = "file",
                    paramType = "formData"
            )
    }
    )
    public Response checkBundleFileCompatibility(@PathParam("system-id") String arrayIdOrWWN,
                                                 @Context HttpServletRequest httpRequest,
                                                 @Context UriInfo info) throws Exception {
        // Module Strings
        final int MODULE_INDEX = 1;
        // Positions within one pipe-separated manifest entry: index 1 is the module type and index
        // 2 is its version.
        final int VERSION_INDEX = 2;
        final String METADATA_TYPE = "metadata";
        final String LINUX_TYPE = "linux";
        final String CFW_TYPE = "cfw";
        final String LINUX_CFW_TYPE = "linux_cfw";
        final String SAM_TYPE = "sam";
        final String IOM_TYPE = "iom";
        // The header length is a 4-byte field at offsets 20 to 23 of the file.
        final int HEADER_LENGTH_START = 20;
        final int HEADER_LENGTH_END = HEADER_LENGTH_START + 4;

        EmbeddedCompatibilityCheckResponse compatibilityCheckResponse = new EmbeddedCompatibilityCheckResponse();

        // Non-multipart requests return the default response, with both flags false and no version
        // list.
        if (ServletFileUpload.isMultipartContent(httpRequest)) {
            // Create a streaming file upload handler
            ServletFileUpload upload = new ServletFileUpload();
            FileItemIterator iter = upload.getItemIterator(httpRequest);

            if (iter != null) {
                // Loop through all file items (even though there should only be one file name)
                while (iter.hasNext()) {
                    FileItemStream item = iter.next();
                    String name = item.getFieldName();

                    if (item.isFormField()) {
                        if (LOG.isTraceEnabled()) {
                            LOG.trace("Form field " + name + " with value detected.");
                        }
                    } else {
                        // Read in up to 8K; files too short to hold the header length are rejected.
                        try (InputStream in = item.openStream()) {
                            // readBuffer receives each raw read, and fileHeader collects at most
                            // the first 8192 bytes of the part.
                            byte[] readBuffer = new byte[8192];
                            byte[] fileHeader = new byte[8192];
                            int totalBytesRead = 0;

                            // Read in first 8KB of file header data
                            int bytesRead;
                            // Reading stops at end of stream or once 8192 bytes have arrived; the
                            // rest of the file is never read, which is why the API notes suggest
                            // sending just the first 8 KB.
                            while (totalBytesRead < 8192 && (bytesRead = in.read(readBuffer)) != -1) {
                                // Copies only bytes that still fit below 8192. For example, with
                                // 8000 bytes already read and a 500-byte read, just 192 are
                                // copied.
                                for (int i = 0; i < bytesRead && (i + totalBytesRead) < 8192; i++) {
                                    fileHeader[(i + totalBytesRead)] = readBuffer[i];
                                }
                                // The whole read count is added even when part of it was clipped,
                                // so the total can exceed 8192; it is only compared with the
                                // header field's end offset.
                                totalBytesRead += bytesRead;
                            }

                            // A file shorter than 24 bytes cannot hold the header length field and
                            // is handed to incompatibleControllerFirmwareFile.
                            if (totalBytesRead < HEADER_LENGTH_END) {
                                SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleControllerFirmwareFile, null);
                            }
                            byte[] headerLengthByte = Arrays.copyOfRange(fileHeader, HEADER_LENGTH_START, HEADER_LENGTH_END);
                            // ByteBuffer reads big-endian by default, so the bytes 00 00 10 00 at
                            // offsets 20 to 23 give a header length of 4096.
                            int headerLength = ByteBuffer.wrap(headerLengthByte).getInt();
                            // A negative length, meaning the top bit of the field is set, is
                            // rejected as an incompatible file.
                            if (headerLength < 0) {
                                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleControllerFirmwareFile, null);
                            }

                            // In case the read in header length was higher than the 8KB limit, don't use it
                            headerLength  = headerLength > fileHeader.length ? fileHeader.length : headerLength;

                            // Header slice that is parsed. For example, a declared length of 20000
                            // is cut down to 8192 by the clamp above, so only the bytes actually
                            // buffered are parsed.
                            byte[] header = Arrays.copyOfRange(fileHeader, 0, headerLength);
                            HeaderProperties properties = CfwHelperUtils.collectHeaderProperties(header);
                            // The array lookup happens after parsing, so a missing or offline
                            // array fails even a well-formed file.
                            StorageDevice storageDevice = this.getDeviceOrThrowException(arrayIdOrWWN, true);
                            // Only combined_content bundles get signature, compatibility and
                            // version details; any other or missing tag just reports
                            // fileCompatible false.
                            if (properties.containsKey("versionTag") && properties.get("versionTag").equals("combined_content")) {

                                // Unlike the upload path, a failed domain or compatibility check
                                // here is reported in the response flags instead of thrown.
                                compatibilityCheckResponse.signatureTestingPassed = CfwHelperUtils.checkFirmwareFileDomain(properties);
                                compatibilityCheckResponse.fileCompatible = CfwHelperUtils.evaluateProperties(properties);
                                String fileManifest = (String)properties.get("fileManifest");
                                // The manifest is comma-separated. For example,
                                // "a|cfw|1.2,b|sam|3.4" yields the modules cfw and sam with the
                                // versions 1.2 and 3.4.
                                String[] moduleList = fileManifest.split(",");
                                HashMap<CodeModule, String> lookup = new HashMap<>();
                                // Maps each onboard code module to its version string so every
                                // bundled module can be paired with what is installed; if a module
                                // repeats, the last entry wins.
                                VersionDescriptor[] versions = storageDevice.getGraph().getSa().getSaData().getExtendedSAData().getCodeVersions();
                                for (int i = 0 ; i < versions.length; ++i) {
                                    lookup.put(versions[i].getCodeModule(), versions[i].getVersionString());
                                }
                                VersionContent content = new VersionContent();
                                compatibilityCheckResponse.versionContents = new ArrayList<>();
                                // The bundle entry is always first in the list, with its onboard
                                // version null if the array reports no bundle module.
                                content.setModule(CodeModule.bundle);
                                content.setBundledVersion((String) properties.get("version"));
                                content.setOnboardVersion(lookup.get(CodeModule.bundle));
                                compatibilityCheckResponse.versionContents.add(content);

                                // A display version is added as a second entry only when the
                                // header's displayable attribute list contains a VERSION pair.
                                String packagedBundleDisplay = getPackagedBundleDisplayVersion(properties);
                                if (packagedBundleDisplay != null) {
                                    content = new VersionContent();
                                    content.setBundledVersion(packagedBundleDisplay);
                                    content.setOnboardVersion(lookup.get(CodeModule.bundleDisplay));
                                    content.setModule(CodeModule.bundleDisplay);
                                    compatibilityCheckResponse.versionContents.add(content);
                                }

                                // Each manifest entry must have at least three pipe-separated
                                // fields, because both index 1 and index 2 are read before the
                                // type is checked.
                                for (int i = 0; i < moduleList.length; ++i) {
                                    String[] moduleData = moduleList[i].split("\\|");
                                    String version = moduleData[VERSION_INDEX];
                                    String module = moduleData[MODULE_INDEX];
                                    content = new VersionContent();
                                    // Manifest types are mapped to array code modules: linux to
                                    // hypervisor, cfw and linux_cfw to raid, sam to management,
                                    // iom to iom. Metadata entries and unknown types add nothing
                                    // to the response.
                                    switch (module) {
                                        case METADATA_TYPE:
                                            // no module version to report
                                            break;
                                        case LINUX_TYPE:
                                            // hypervisor
                                            content.setBundledVersion(version);
                                            content.setOnboardVersion(lookup.get(CodeModule.hypervisor));
                                            content.setModule(CodeModule.hypervisor);
                                            compatibilityCheckResponse.versionContents.add(content);
                                            break;

                                        case LINUX_CFW_TYPE:
                                        case CFW_TYPE:
                                            // controller firmware
                                            content.setBundledVersion(version);
                                            content.setOnboardVersion(lookup.get(CodeModule.raid));
                                            content.setModule(CodeModule.raid);
                                            compatibilityCheckResponse.versionContents.add(content);
                                            break;

                                        case SAM_TYPE:
                                            // SAM
                                            content.setBundledVersion(version);
                                            content.setOnboardVersion(lookup.get(CodeModule.management));
                                            content.setModule(CodeModule.management);
                                            compatibilityCheckResponse.versionContents.add(content);
                                            break;
                                        case IOM_TYPE:
                                            // IOM
                                            content.setBundledVersion(version);
                                            content.setOnboardVersion(lookup.get(CodeModule.iom));
                                            content.setModule(CodeModule.iom);
                                            compatibilityCheckResponse.versionContents.add(content);
                                            break;
                                    }
                                }
                            } else {
                                // Reached when the header lacks versionTag or holds any value
                                // other than combined_content.
                                compatibilityCheckResponse.fileCompatible = false;
                            }
                        }
                    }
                }
            }
        }

        return mkResponseAsStream(compatibilityCheckResponse).build();
    }

    // Uploads an NVSRAM image and writes it to the array's controllers in chunks through the
    // procedure named by FirmwareManagementService. For each file part it saves the part, checks
    // the signature text, parses the package, skips the package header, and then sends the payload
    // in 32 KB pieces. It returns 200 once every part has been sent.
    @POST
    @ApiOperation(nickname = "upload-NVSRAMFile",
            value = "Upload a nvsram file.",
            notes = "Upload endpoint for nvsram to download to the controller. Controllers will reboot when operation completes",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses( value = {
            @ApiResponse(code = 422, message = "An unexpected error occurred saving the nvsram file.",
                    response = com.ni.eseries.aa.restapi.beans.CallResponse.class) }
    )
    @Path("/{system-id}/nvsram")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces( value = MediaType.APPLICATION_JSON)

    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "nvsramimage",
                    dataType = "java.io.File",
                    paramType = "form")
    }
    )
    public Response uploadFile(@Context HttpServletRequest httpRequest,
                               @Context UriInfo info,
                               @PathParam("system-id") String arrayIdOrWWN)
            throws SanModelException, IOException, FileUploadException, JAXBException {
        // Shares uploadLock with the bundle upload, so NVSRAM and bundle uploads also exclude each
        // other.
        if (!uploadLock.compareAndSet(false, true)) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.concurentCallsNotSupported, null);
        }
        try {
            File tempFile = File.createTempFile("tempFile", "");
            tempFile.deleteOnExit();
            File scratchDir = ScratchFileImpl.findScratchDir();
            String myDeviceId = "1";
            // The earlier timestamp is read under the controller firmware timestamp type, and a
            // failed chunk writes it back through the NVSRAM timestamp logger.
            Long oldTimestamp = NetworkLoggerService.getInstance().readTimeStamp(LoggerType.cfwUpgradeTimestamp, myDeviceId);
            LoggerWithContext nvsramLogger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.nvsramUpgradeLogger);
            LoggerWithContext timestampLogger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.nvsramUpgradeTimestamp);
            // Both loggers get a fresh context before either one is used in this request.
            nvsramLogger.generateAndSetContext();
            timestampLogger.generateAndSetContext();

            if (ServletFileUpload.isMultipartContent(httpRequest)) {
                // Create a factory for traversing the parts of the request
                FileItemFactory factory = new DiskFileItemFactory();

                // Create a new file upload handler
                ServletFileUpload upload = new ServletFileUpload(factory);
                FileItemIterator iter = upload.getItemIterator(httpRequest);
                DownloadableFirmwarePackage pkg = null;
                FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();
                // One descriptor is reused for every chunk and every file part; only its offset,
                // total size and chunk image change between calls.
                FirmwareUpdateDescriptor firmwareUpdateDescriptor = new FirmwareUpdateDescriptor();
                // Throws before any part is read if the array is missing or offline; the outer
                // finally still releases the lock.
                StorageDevice storageDevice = this.getDeviceOrThrowException(arrayIdOrWWN, true);
                // The FTClient is closed when the try block ends, after all parts have been
                // uploaded or one has failed.
                try (FTClient ftClient = storageDevice.getConPool().getFTClient()) {
                    String nvsramUploadProcedure = firmwareManagementService.getNvsramUploadProcedure(storageDevice.getGraph());
                    // The initiate event is logged before any part is read, so it appears even
                    // when the upload later fails.
                    nvsramLogger.log(Level.ALL, FirmwareUpgradeMessageType.NVSRAM_UPGRADE_INITIATE.name());
                    if (iter != null) {
                        while (iter.hasNext()) {
                            FileItemStream item = iter.next();
                            String name = item.getFieldName();
                            if (item.isFormField()) {
                                if (LOG.isTraceEnabled()) {
                                    LOG.trace("Form field " + name + " with value detected.");
                                }
                                continue;
                            } else {
                                // Each part overwrites the same nvsrimage.bin in the scratch
                                // directory.
                                File file = new File(scratchDir, "nvsrimage.bin");
                                try (InputStream in = item.openStream(); OutputStream os = new FileOutputStream(file)) {
                                    byte[] bytes = new byte[8192];
                                    int n = in.read(bytes);
                                    for (; n > 0; n = in.read(bytes)) {
                                        os.write(bytes, 0, n);
                                    }
                                    // As in the bundle upload, the signature text is searched only
                                    // in the last chunk left in the buffer; a missing signature
                                    // stops the upload before anything is sent.
                                    String data = new String(bytes, Charsets.UTF_8);
                                    checkForNvsramSignature(data);
                                }
                                // A file the package parser rejects for any reason is deleted and
                                // reported as incompatibleNvsramFile.
                                try {
                                    pkg = new DownloadableFirmwarePackage(file);
                                } catch (FileNotDownloadableException fndE) {
                                    firmwareManagementService.deleteFirmwareFile(file);
                                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleNvsramFile, null);
                                } catch (Exception e) {
                                    firmwareManagementService.deleteFirmwareFile(file);
                                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleNvsramFile, null);
                                }

                                // Reopen the file from the start; the package header is skipped before the first chunk
                                try (InputStream nvsram = new FileInputStream(file)) {
                                    int offset;
                                    // Number of package header bytes at the start of the file;
                                    // they are skipped, not sent.
                                    int packageHeaderLength = pkg.getHeaderLength();
                                    // The payload size is the file size minus the header. For
                                    // example, a 70000-byte file with a 1000-byte header gives
                                    // 69000.
                                    firmwareUpdateDescriptor.setTotalSize((int) pkg.getFileChannel().size() - packageHeaderLength);

                                    // NVSRAM version string from the packaged file
                                    firmwareUpdateDescriptor.setFirmwareVersion(getPackagedNvsram(file));

                                    firmwareUpdateDescriptor.setNumberOfFiles(1);
                                    firmwareUpdateDescriptor.setStagedDownload(false);
                                    firmwareUpdateDescriptor.setSizeOfStream(firmwareUpdateDescriptor.getTotalSize());
                                    firmwareUpdateDescriptor.setOffset(0);
                                    offset = 0;
                                    int sizeOfStream = firmwareUpdateDescriptor.getSizeOfStream();
                                    // Each call carries at most 32768 payload bytes.
                                    int allowedChunk = 32768;
                                    // Upload in chunks of at most 32768 bytes
                                    ByteBuffer chunkReadForCMD = ByteBuffer.allocate(allowedChunk);
                                    // For the 69000-byte example this makes three calls with
                                    // offsets 0, 32768 and 65536 and lengths 32768, 32768 and
                                    // 3464.
                                    while (offset < sizeOfStream) {
                                        int readLen = sizeOfStream - offset < allowedChunk ? sizeOfStream - offset : allowedChunk;
                                        // The buffer is reallocated only when the chunk length
                                        // changes, which normally happens just for the last,
                                        // shorter chunk.
                                        if (chunkReadForCMD.capacity() != (readLen)) {
                                            chunkReadForCMD = ByteBuffer.allocate(readLen);
                                        } else {
                                            chunkReadForCMD.clear();
                                        }
                                        int totalNumberOfBytesread = 0;
                                        int count = 0;
                                        // The header is skipped once, before the first chunk, so
                                        // every later read continues in the payload.
                                        if (offset == 0) {
                                            count = (int) nvsram.skip(packageHeaderLength);
                                            if (count != packageHeaderLength) {
                                                LOG.info("Error skipping the file");
                                            }
                                        }
                                        // A single read may return fewer bytes than asked for, so
                                        // reading repeats until the chunk is full.
                                        while (totalNumberOfBytesread < readLen) {
                                            totalNumberOfBytesread += nvsram.read(chunkReadForCMD.array(), totalNumberOfBytesread, readLen - totalNumberOfBytesread);
                                        }
                                        // The chunk is sent as a hex string, two characters per
                                        // byte, so a 32768-byte chunk becomes 65536 characters.
                                        String fileBuff =
                                                ByteUtils.getHexString(
                                                        chunkReadForCMD.array(), 0, readLen);
                                        firmwareUpdateDescriptor.setFirmwareChunkImage(fileBuff);

                                        // Upload the chunk to the storage array
                                        try {
                                            // The timestamp logger records an entry before each
                                            // chunk is sent.
                                            timestampLogger.info("");
                                            ftClient.call(nvsramUploadProcedure, firmwareUpdateDescriptor);
                                        } catch (Exception e) {
                                            LOG.warn("Error uploading NVSRAM file.", e);
                                            // On a failed call the earlier timestamp is written
                                            // back before the error is rethrown, and no later
                                            // chunks are sent.
                                            timestampLogger.log(Level.INFO, "", oldTimestamp != null ? oldTimestamp : "");
                                            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleNvsramFile, e);
                                        }

                                        // The offset advances by the bytes actually read, and the
                                        // total size is reset to the payload size before the next
                                        // call.
                                        offset += totalNumberOfBytesread;
                                        firmwareUpdateDescriptor.setOffset(offset);
                                        firmwareUpdateDescriptor.setTotalSize(sizeOfStream);
                                    } // end stream loop
                                    LOG.info("Logging NVSRAM version " + firmwareUpdateDescriptor.getFirmwareVersion());
                                    // Completion is logged with the packaged version, which is
                                    // read from the file again here.
                                    nvsramLogger.log(Level.INFO, FirmwareUpgradeMessageType.NVSRAM_UPGRADE_COMPLETE.name(), getPackagedNvsram(file));
                                }
                            }
                        }
                    } else {
                        LOG.warn("Item from the httpRequest is null");
                    }
                }
            }
        } finally {
            uploadLock.set(false);
        }
        // This endpoint answers 200 with no body, while the bundle upload answers 204.
        return Response.ok().build();
    }

    // Returns the code module versions from the array's cached object graph without contacting the
    // controller.
    @GET
    @ApiOperation(nickname = "get-FirmwareDetails",
            value = "Retrieve details on the current firmware",
            response = CurrentFirmwareResponse.class,
            notes = "Retrieve the list of code modules and versions of the firmware on the storage array.",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses( value = {@ApiResponse(
            code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("/{system-id}/versions")
    @Produces(value = MediaType.APPLICATION_JSON)
    public Response getControllerFirmwareFW(@PathParam("system-id") String arrayIdOrWWN
    ) throws Exception {

        final CurrentFirmwareResponse response = new CurrentFirmwareResponse();
        StorageDevice storageDevice = this.getDeviceOrThrowException(arrayIdOrWWN, true);
        VersionDescriptor[] versions = storageDevice.getGraph().getSa().getSaData().getExtendedSAData().getCodeVersions();
        response.setCodeVersions(Arrays.asList(versions));
        return mkResponseAsStream(response).build();
    }

    @GET
    @ApiOperation(nickname = "get-StagedControllerFirmwareDetails",
            value = "Retrieve details on the staged firmware",
            response = StagedFirmwareResponse.class,
            notes = "Retrieve the list of code modules and versions of the firmware staged on the storage array.",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses( value = {@ApiResponse(
            code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 422, message = "Health check failure",
                    response = HealthCheckFailureResponse.class)})
    @Path("/{system-id}/staged")
    @Produces(value = MediaType.APPLICATION_JSON)
    public Response getControllerFirmwareStagedFW(@PathParam("system-id") String arrayIdOrWWN
    ) throws Exception {
        // Delegates building the response to FirmwareManagementService, passing the staged
        // firmware object from the array's cached graph.
        FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();
        StorageDevice storageDevice = this.getDeviceOrThrowException(arrayIdOrWWN, true);
        ObjectBundle graph = storageDevice.getGraph();
        StorageArray storageArray = graph.getSa();
        StagedFirmware stagedFirmware = storageArray.getStagedFirmware();
        StagedFirmwareResponse response = firmwareManagementService.getStagedFWResponse(stagedFirmware);
        return mkResponseAsStream(response).build();
    }

    // Asks dom0 to invalidate staged firmware with a single InvalidateMessage, following the same
    // send-check-cleanup pattern as activation. The system-id path value is not used in this
    // method.
    @DELETE
    @ApiOperation(nickname = "remove-StagedFirmware",
            value = "Clear staged firmware details on the array",
            notes = "Clear staged firmware details on the storage array",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses( value = {@ApiResponse(
            code = 204, message = "Staged Firmware details were successfully cleared"),
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("/{system-id}/staged")
    @Produces(value = MediaType.APPLICATION_JSON)
    public Response clearStagedFirmware(@PathParam("system-id") String arrayIdOrWWN)
            throws SanModelException {
        DlpFileStreamer streamer = new DlpFileStreamer("dom0-this");
        InvalidateMessage msg = new InvalidateMessage();
        try {
            // Like activation, a non-success status is thrown inside the try and so also passes
            // through the catch, which audit-logs it and rethrows it as
            // invalidateStagedFirmwareFailure.
            GenericStatus status = streamer.sendOneTimeMessage(msg, GenericStatus.class);
            if(!"success".equals(status.status)){
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidateStagedFirmwareFailure, null);
            }
        } catch (Exception e) {
            final AuditLogService auditLogService = AuditLogServiceFactory.getService();
            ResourceBundle auditLogResourceBundle = auditLogService.getResourceBundle();
            String statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_INVALIDATE_FAILED");
            logAuditLogMessage(statusString);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidateStagedFirmwareFailure, e);
        } finally {
            streamer.cleanup();
        }
        return Response.noContent().build();
    }

    // Deprecated form of the upgrade log endpoint. It fills only the timestamps and logs whose
    // query flags are true, reading them directly from NetworkLoggerService.
    @GET
    @Deprecated
    @ApiOperation(nickname = "get-EmbeddedFirmwareInformation",
            value = "Get last successful firmware upgrade timestamps and firmware upgrade logs",
            response = EmbeddedFirmwareResponse .class,
            notes = "",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @Produces(value = MediaType.APPLICATION_JSON)
    public EmbeddedFirmwareResponse getEmbeddedFimwareInfo
            (@ApiParam(value = "Controller Firmware Upgrade", required=false) @QueryParam("cfwUpgrade")Boolean cfwUpgrade,
             @ApiParam(value = "IOM Firmware Upgrade", required=false) @QueryParam("iomUpgrade")Boolean iomUpgrade,
             @ApiParam(value = "Drive Firmware Upgrade", required=false) @QueryParam("driveUpgrade")Boolean driveUpgrade,
             @ApiParam(value = "NVSRAM Upgrade", required=false) @QueryParam("nvsramUpgrade")Boolean nvsramUpgrade,
             @ApiParam(value = "Include firmware log ", required=false) @QueryParam("includeLogs")Boolean includeLogs) throws SanModelException {
        EmbeddedFirmwareResponse retval = new EmbeddedFirmwareResponse();
        boolean doCfwUpgrade = false;
        boolean doDriveUpgrade = false;
        boolean doIomUpgrade = false;
        boolean doNvsramUpgrade = false;
        boolean doIncludeLogs = false;

        // Each query flag is optional: a missing or false value turns that section off.
        if (cfwUpgrade != null && cfwUpgrade.booleanValue() == true) {
            doCfwUpgrade = true;
        }
        if (driveUpgrade != null && driveUpgrade.booleanValue() == true) {
            doDriveUpgrade = true;
        }
        if (iomUpgrade != null && iomUpgrade.booleanValue() == true) {
            doIomUpgrade = true;
        }
        if (nvsramUpgrade != null && nvsramUpgrade.booleanValue() == true) {
            doNvsramUpgrade = true;
        }
        if (includeLogs != null && includeLogs.booleanValue()) {
            doIncludeLogs = true;
        }

        NetworkLoggerService loggerService = NetworkLoggerService.getInstance();
        Long retLong;
        // All timestamps and logs here are read under component id "1".
        String myDeviceId = "1";

        if (doCfwUpgrade) {
            retLong = loggerService.readTimeStamp(LoggerType.cfwUpgradeTimestamp, myDeviceId);
            // A missing timestamp or a stored 0 leaves that field unset instead of reporting the
            // epoch.
            if (retLong != null && retLong.longValue() != 0) {
                retval.setCfwUpgradeTS(new Date(retLong.longValue()));
            }
        }
        if (doIomUpgrade) {
            retLong = loggerService.readTimeStamp(LoggerType.iomServiceTimestamp, myDeviceId);
            if (retLong != null && retLong.longValue() != 0) {
                retval.setIomUpgradeTS(new Date(retLong.longValue()));
            }
        }
        if (doDriveUpgrade) {
            retLong = loggerService.readTimeStamp(LoggerType.driveUpgradeTimestamp, myDeviceId);
            if (retLong != null && retLong.longValue() != 0) {
                retval.setDriveUpgradeTS(new Date(retLong.longValue()));
            }
        }
        if (doNvsramUpgrade) {
            retLong = loggerService.readTimeStamp(LoggerType.nvsramUpgradeTimestamp, myDeviceId);
            if (retLong != null && retLong.longValue() != 0) {
                retval.setNvsramUpgradeTS(new Date(retLong.longValue()));
            }
        }
        // Logs are added only when includeLogs is true, and then only for the upgrade types whose
        // own flag is also set.
        if (doIncludeLogs) {
            if (doCfwUpgrade) {
                retval.setCfwLog(getLog(LoggerType.cfwUpgradeLogger, myDeviceId));
            }
            if (doIomUpgrade) {
                retval.setIomLog(getLog(LoggerType.iomServiceLogger, myDeviceId));
            }
            if (doDriveUpgrade) {
                retval.setDriveLog(getLog(LoggerType.driveUpgradeLogger, myDeviceId));
            }
            if (doNvsramUpgrade) {
                retval.setNvsramLog(getLog(LoggerType.nvsramUpgradeLogger, myDeviceId));
            }
        }
        return retval;
    }

    // Current endpoint for upgrade timestamps and logs; it passes the raw nullable flags on to
    // FirmwareManagementService.
    @GET
    @Path("/logs")
    @ApiOperation(nickname = "getUpgradeLogs",
            value = "Get the last successful firmware upgrade timestamp(s) and log messages for the firmware upgrades",
            response = UpgradeLogsResponse.class,
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @Produces(value = MediaType.APPLICATION_JSON)
    public UpgradeLogsResponse getUpgradeLogs
            (@ApiParam(value = "Set to true to retrieve the timestamp for the most recent controller firmware upgrade") @QueryParam("cfwUpgrade") Boolean cfwUpgrade,
             @ApiParam(value = "Set to true to retrieve the timestamp for the most recent IOM upgrade") @QueryParam("iomUpgrade") Boolean iomUpgrade,
             @ApiParam(value = "Set to true to retrieve the timestamp for the most recent drive firmware upgrade") @QueryParam("driveUpgrade") Boolean driveUpgrade,
             @ApiParam(value = "Set to true to retrieve the timestamp for the most recent NVSRAM upgrade") @QueryParam("nvsramUpgrade") Boolean nvsramUpgrade,
             @ApiParam(value = "Set to true to include upgrade log messages in addition to timestamps") @QueryParam("includeLogs") Boolean includeLogs)
            throws SanModelException {
        return FirmwareManagementService.getInstance().getUpgradeLogsResponse(cfwUpgrade, iomUpgrade, driveUpgrade,
                nvsramUpgrade, includeLogs);
    }
    // Reads up to MAX_MESSAGES records for one logger and component and converts them to a
    // LogRecord array. It returns null when there are no records or when reading throws, so
    // callers leave the log field empty in both cases.
    private LogRecord []getLog(LoggerType loggerType, String componentId) {
        LogRecord logRecord[] = null;
        List<NetLoggerMessage> netLoggerMessageList = null;
        try {
            NetworkLoggerService loggerService = NetworkLoggerService.getInstance();
            netLoggerMessageList = loggerService.readLogRecords(loggerType, componentId, 0, MAX_MESSAGES);
            if (netLoggerMessageList == null || netLoggerMessageList.size() == 0) {
                //if list is null or empty return null.
                return null;
            } else {
                // The array is sized from the list and filled in list order.
                logRecord = new LogRecord[netLoggerMessageList.size()];
                int i = 0;
                for (NetLoggerMessage netLoggerMessageRecord: netLoggerMessageList) {
                    logRecord[i++] = netLoggerMessageRecord.getLogRecord();
                }
            }
        } catch (Exception e) {
            LOG.info("Exception fetching log records. ", e);
            return null;
        }
        return logRecord;
    }

    // Returns the IOM service settings, or responds 501 when the service manager has no IOM
    // service registered.
    @GET
    @Path("/iom/service")
    @Produces(value = MediaType.APPLICATION_JSON)
    @ApiOperation(nickname = "get-IOMServiceInformation",
            value = "Get IOM service information",
            response = IomServiceInfoResponse.class,
            notes = "",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses(value = {@ApiResponse(code = 501, message = "IOM service not available.")})
    public IomServiceInfoResponse getIomServiceInfo() throws Exception {
        IomService iomService = (IomService) ServiceManagerImp.getInstance().getService(Service.ServiceType.iomService);
        if (iomService == null){
            throw new WebApplicationException(501); // not implemented - iom service not available
        }
        return iomService.getIomServiceInfo();
    }

    // Passes the update request to the IOM service, or responds 501 when none is registered; the
    // void return gives an empty success reply.
    @POST
    @Path("/iom/service")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(nickname = "update-IOMServiceInformation",
            value = "Updates the IOM service configuration",
            notes = "",
            extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "embedded")))
    @ApiResponses(value = {@ApiResponse(code = 501, message = "IOM service not available.")})
    public void updateIomService(IomServiceUpdateRequest iomServiceUpdateRequest) throws Exception {
        IomService iomService = (IomService) ServiceManagerImp.getInstance().getService(Service.ServiceType.iomService);
        if (iomService == null){
            throw new WebApplicationException(501); // not implemented - iom service not available
        }
        iomService.updateIomService(iomServiceUpdateRequest);
    }

    // Returns the version string of the first onboard nvsram entry, or null when the array reports
    // none.
    private String getOnboardNvsram(VersionDescriptor[] onboardVersions) {
        String onboardNvsram = null;
        for (int i = 0; i < onboardVersions.length; ++i) {
            if (onboardVersions[i].getCodeModule().equals(CodeModule.nvsram)) {
                onboardNvsram = onboardVersions[i].getVersionString();
                break;
            }
        }
        return onboardNvsram;
    }

    // Reads the file line by line and returns the value of the first line containing the search
    // text. It returns null when no line matches or when reading fails.
    private String getPackagedNvsram(File bundle) {
        // Scanning a text file for key = value pairs, and grab the value for NVSRAM Configuration Number
        final String VERSION_SEARCH = ".NVSRAM Configuration Number";
        String packagedVersion = null;
        try (BufferedReader reader = CommonsAccessor.getLineReader(bundle)) {
            for (String line; (line = reader.readLine()) != null;) {
                if (line.contains(VERSION_SEARCH)) {
                    // Takes the text after the first "=", drops every double quote and trims it.
                    // For example, x.NVSRAM Configuration Number = "N1" gives N1. A matching line
                    // with no "=" throws inside the try, is caught, and the method returns null.
                    packagedVersion = line.split("=")[1].replaceAll("\"", "").trim();
                    break;
                }
            }
        } catch (Exception e) {
            LOG.info("Exception reading NVSRAM file", e);
        }
        return packagedVersion;
    }

    /**
     * This method attempts to get the display version from the displayableAttributeList.
     * @return the display version, null if not found
     */
    @Nullable
    public String getPackagedBundleDisplayVersion(HeaderProperties properties) {
        String displayableAttribute = (String) properties.get("displayableAttributeList");

        if (displayableAttribute != null) {
            // The attribute list is comma-separated. For example, "VERSION|2.1,KIND|x" gives 2.1.
            String attributes[] = displayableAttribute.split(",");

            for (String attr :  attributes) {
                String values[] = attr.split("\\|");
                // Entries that do not split into exactly two fields are skipped, and the first
                // VERSION entry wins.
                if (values.length == 2 && values[0].equals("VERSION")) {
                    return values[1];
                }
            }
        }

        return null;
    }

    // Requires both marker strings in the given text; if either one is missing, the method throws
    // nvsramFileSignatureMissing.
    private void checkForNvsramSignature(String fileData) throws SanModelException {
        if (!fileData.contains("nvsram.sig") || !fileData.contains("public.pem")) {
            LOG.info("NVSRAM file signature not found");
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.nvsramFileSignatureMissing,
                    new Exception("NVSRAM file signature not found"));
        }
    }

    // Validates a controller firmware bundle from its preamble and header, then streams the
    // preamble, header, remaining bundle bytes and optional NVSRAM file to dom0. The caller's
    // stream is consumed and closed here. Header failures are audit-logged with a staged or
    // direct-download message, and IO failures during streaming are logged as transfer or staging
    // failures.
    private void handleCFWBundle(InputStream in, File nvsRamFile, boolean staged) throws SanModelException, IOException {
        // Reads the preamble from the start of the stream; its header length sizes the header
        // buffer read next.
        PreambleData preambleData = CfwHelperUtils.processPreamble(in);
        byte bitsAfter[] = new byte[preambleData.getHeaderLen()];

        // Opened here so it can be passed to the streamer; the finally block closes it.
        BufferedInputStream nvsram = nvsRamFile == null ? null : new BufferedInputStream(new FileInputStream(nvsRamFile));
        DlpFileStreamer streamer = null;
        try {
            // read the header - if all the bytes can be read in...
            int retVal = 0;

            int readSoFar = 0;
            // Repeats reads until the whole header has arrived or the stream ends with -1.
            while (readSoFar < bitsAfter.length && (retVal = in.read(bitsAfter, readSoFar, bitsAfter.length - readSoFar)) >= 0) {
                readSoFar += retVal;
            }
            // Fewer header bytes than the preamble announced means the stream ended early.
            if (readSoFar < bitsAfter.length) {
                LOG.info("Invalid DLP header");
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, new Exception("Firmware dlp header is invalid"));
            }

            // form properties based on the header bits contained in the stream
            HeaderProperties properties = CfwHelperUtils.collectHeaderProperties(bitsAfter);
            // The domain check comes before the compatibility check, so a file failing both is
            // reported as a signature error.
            if (!CfwHelperUtils.checkFirmwareFileDomain(properties)) {
                LOG.info("Domain in metadata on firmware file indicates a signature is not present");
                final AuditLogService auditLogService = AuditLogServiceFactory.getService();
                ResourceBundle auditLogResourceBundle = auditLogService.getResourceBundle();
                String bundleStr = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_PACKAGE");
                String statusString = MessageFormat.format(auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_BAD_SIGNATURE"), bundleStr);
                logAuditLogMessage(statusString);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareFileSignatureError, new Exception("Domain in metadata on firmware file indicates a signature is not present"));
            }
            // The audit message depends on staged, so a staging attempt and a direct download are
            // recorded differently.
            if (!CfwHelperUtils.evaluateProperties(properties)) {
                LOG.info("Incompatible Firmware File");
                final AuditLogService auditLogService = AuditLogServiceFactory.getService();
                ResourceBundle auditLogResourceBundle = auditLogService.getResourceBundle();
                String statusString;
                if (staged) {
                    statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_STAGE_INCOMPATIBLE_FILE");
                } else {
                    statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_DOWNLOAD_INCOMPATIBLE_FILE");
                }
                logAuditLogMessage(statusString);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleControllerFirmwareFile, new Exception("Incompatible Firmware"));
            }
            // The size of the cfw portion tells the streamer how many bytes to take from the
            // remaining input.
            long cfwSize = properties.getFileSize("cfw");

            String version = properties.getProperty("versionTag");
            // A missing versionTag passes this check; only a present value other than
            // combined_content, compared case-insensitively, is rejected.
            if (version != null && !version.equalsIgnoreCase("combined_content")) {
                LOG.info("Invalid versionTag");
                final AuditLogService auditLogService = AuditLogServiceFactory.getService();
                ResourceBundle auditLogResourceBundle = auditLogService.getResourceBundle();
                String statusString;
                if (staged) {
                    statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_STAGE_INVALID_TAG_FILE");
                } else {
                    statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_DOWNLOAD_INVALID_TAG_FILE");
                }
                logAuditLogMessage(statusString);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, new Exception("Firmware dlp versionTag is invalid"));
            }

            //verify the NVSRAM file already provided
            String data = null;
            if (nvsram != null) {
                // The whole saved NVSRAM file is read as text for the signature search, unlike the
                // upload endpoints, which search only the last chunk.
                data = FileUtils.readFileToString(nvsRamFile, Charsets.UTF_8);
                checkForNvsramSignature(data);
                // The preamble check reads from the same buffered stream that is streamed next,
                // and its result is only logged.
                if (!CfwHelperUtils.nvsramPreamble(nvsram)) {
                    LOG.info("Invalid Nvsram file");
                }
            }
            // go ahead and stream each portion of the file we need to stream
            streamer = new DlpFileStreamer("dom0-this");
            // An NVSRAM length of 0 tells the streamer there is no NVSRAM data to send.
            long nvsramLen = nvsRamFile == null ? 0 : nvsRamFile.length();
            // Sends the saved preamble and header bytes first, because both were already consumed
            // from the input, and then the rest of the input and the NVSRAM stream.
            streamer.streamBits(preambleData.getCopyOfBytesRead(), bitsAfter, cfwSize, in, nvsram, nvsramLen, staged);
            streamer.cleanup();
        }
        catch (IOException e) {
            // Only IOExceptions are audit-logged here; other exceptions pass through to the caller
            // without an audit entry.
            final AuditLogService auditLogService = AuditLogServiceFactory.getService();
            ResourceBundle auditLogResourceBundle = auditLogService.getResourceBundle();
            String statusString;
            if (staged) {
                statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_STAGE_FIRMWARE_FAILED");
            } else {
                statusString = auditLogResourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_TRANSFER_FAILED");
            }
            logAuditLogMessage(statusString);
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadError, e);
        } finally {
            // Streamer cleanup also runs on failure, because the streamer may already exist when
            // streaming throws.
            if (streamer != null) {
                streamer.cleanup();
            }
            // The bundle stream passed in by uploadFile is closed here, so the caller must not
            // reuse it.
            in.close();
            if (nvsram != null) {
                nvsram.close();
            }
        }
    }

    // Returns the device manager only when it is a MultiDeviceManager; otherwise it raises
    // operationNotSupportedInSAM.
    MultiDeviceManager getDeviceManager() throws SanModelException {
        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
        if (deviceManager instanceof MultiDeviceManager) {
            return (MultiDeviceManager) deviceManager;
        } else {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
        }
        return null;
    }

    // Writes an audit record whose optional text is the given message; callers build that message
    // from the audit log resource bundle.
    void logAuditLogMessage(String statusString) {
        AuditLogService auditLogService = AuditLogServiceFactory.getService();
        AuditLogRecord auditLogRecord = new AuditLogRecord();
        auditLogRecord.setOptionalText(statusString);
        auditLogService.logRecord(auditLogRecord);
    }
}
