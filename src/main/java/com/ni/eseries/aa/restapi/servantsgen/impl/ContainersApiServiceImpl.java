/*
 * Serves the REST operations for the single supported container: deleting and restarting it by
 * running fixed sudo commands through ProcessBuilder, and accepting multipart uploads of a
 * container package or environment file that are streamed to a ContainerFileStreamer. Every
 * endpoint accepts only DEFAULT_ID as the id. uploadContainer and uploadContainerFile drain unread
 * request data with readFully before an exception escapes, so the client is not left blocked
 * sending bytes and can still receive the error response. Shell commands are bounded by a timeout,
 * and the process is destroyed afterwards in every outcome.
 */
package com.ni.eseries.aa.restapi.servantsgen.impl;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.dom0com.ContainerFileStreamer;
import com.ni.eseries.aa.restapi.beansgen.ContainerOperationRequest;
import com.ni.eseries.aa.restapi.beansgen.ContainerOperationResponse;
import com.ni.eseries.aa.restapi.servants.ArrayDataHandlers;
import com.ni.eseries.aa.restapi.servantsgen.ContainersApiService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainersApiServiceImpl extends ContainersApiService {
    private static final Logger LOG = LoggerFactory.getLogger(ContainersApiServiceImpl.class);
    /**
     * Threshold of 4 GiB (4 × 1024³ = 4,294,967,296 bytes) for draining after an error; once the
     * total reaches it, readFully only logs a warning and keeps reading.
     */
    private static final long MAX_ERROR_READ_BYTES = 4L * 1024 * 1024 * 1024;
    private static final int DEFAULT_ID = 1;  // only a single container is supported
    /**
     * Split on single spaces into separate arguments, so ProcessBuilder runs the tokens directly
     * without a shell.
     */
    private static final List<String> CONTAINER_DELETE_COMMAND = Arrays.asList("sudo cba remove".split(" "));
    private static final List<String> CONTAINER_RESTART_COMMAND = Arrays.asList("sudo cba restart".split(" "));
    private static final int CONTAINER_DELETE_TIMEOUT_SECONDS = 60;
    private static final int CONTAINER_RESTART_TIMEOUT_SECONDS = 60;
    /**
     * Used in uploadContainer before each part that follows a successful upload, so a request
     * carrying a container file and then an environment file waits 5 s between them.
     */
    private static final int CONTAINER_UPLOAD_DELAY = 5000; // delay in millis between consecutive uploads in one request

    @Override
    public Response deleteContainerPackage(Integer id, SecurityContext securityContext, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception {
        // Any id other than 1 yields 404 without running anything.
        if (id != DEFAULT_ID)
            return Response.status(Response.Status.NOT_FOUND).build();
        LOG.info("Removing container {}", id);
        final long start = System.currentTimeMillis();
        // Throws SanModelException on timeout, a non-zero exit or a launch failure, so the 204
        // below is returned only after the command exited with 0.
        executeShellCommand(CONTAINER_DELETE_COMMAND, CONTAINER_DELETE_TIMEOUT_SECONDS);
        LOG.info("Removed container {} in {} millis", id, System.currentTimeMillis() - start);
        return Response.noContent().build();
    }

    @Override
    public Response performContainerOperation(Integer id, ContainerOperationRequest containerOperationRequest, SecurityContext securityContext, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        if (id != DEFAULT_ID)
            return Response.status(Response.Status.NOT_FOUND).build();

        final ArrayDataHandlers dataHandler = new ArrayDataHandlers().init(httpServletRequest, httpServletResponse);
        dataHandler.validateParameter(containerOperationRequest);   // validates parameters as required, and bean validations

        switch (containerOperationRequest.getOperationType()) {
            case restart:
                return performContainerRestart(id);
            default:
                // Any operation type other than restart lands here; the message lists every name
                // in OperationTypeEnum, joined by ", ".
                throw new InvalidParameterException("Invalid container operation type. Must be one of the following: " +
                        Stream.of(ContainerOperationRequest.OperationTypeEnum.values())
                                .map(Enum::name).collect(Collectors.joining(", ")), "operationType");
        }
    }

    private Response performContainerRestart(Integer id) throws SanModelException {
        LOG.info("Restarting container {}", id);
        final long start = System.currentTimeMillis();
        executeShellCommand(CONTAINER_RESTART_COMMAND, CONTAINER_RESTART_TIMEOUT_SECONDS);
        LOG.info("Restarted container {} in {} millis", id, System.currentTimeMillis() - start);
        // the restart has already finished, so the response reports completion
        final ContainerOperationResponse response = new ContainerOperationResponse();
        response.setStatus(ContainerOperationResponse.StatusEnum.completed);
        return Response.ok(response).build();
    }

    @Override
    public Response uploadContainer(Integer id, SecurityContext securityContext, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws SanModelException {
        // determines the content type based on file extension
        validateUploadId(id);
        // Set once any part has been streamed; it drives both the delay between parts and the
        // final noFileSpecified check.
        boolean uploaded = false;
        // Declared outside the try so the finally block can drain whatever parts remain.
        FileItemIterator iterator = null;
        try {
            if (!ServletFileUpload.isMultipartContent(servletRequest))
                throw SanModelException.mkDevlibException(ExceptionTypes.noFileSpecified);
            final ServletFileUpload upload = new ServletFileUpload();
            iterator = upload.getItemIterator(servletRequest);
            while (iterator.hasNext()) {
                // Sleeps before reading the next part only after an earlier part was uploaded; an
                // interrupt is ignored and the loop carries on.
                if (uploaded) {
                    try {
                        Thread.sleep(CONTAINER_UPLOAD_DELAY);
                    } catch (InterruptedException e) {
                        // nothing
                    }
                }
                final FileItemStream item = iterator.next();

                String parameterName = item.getFieldName();

                if (parameterName.equals("containerFile")) {
                    ContainerFileStreamer.ContainerFileType fileType;
                    // Case-insensitive match on the part's file name: "pkg.TGZ" or "pkg.tar.gz"
                    // select tgz, and anything else, such as "pkg.zip", falls back to dlp.
                    if (item.getName().matches("(?i).+\\.((?:tgz)|(?:tar\\.gz))")) {
                        fileType = ContainerFileStreamer.ContainerFileType.tgz;
                    } else {
                        fileType = ContainerFileStreamer.ContainerFileType.dlp;
                    }

                    uploadContainerFile(id, item, fileType);
                    uploaded = true;
                    continue;
                } else if (parameterName.equals("environmentFile")) {
                    uploadContainerFile(id, item, ContainerFileStreamer.ContainerFileType.env);
                    uploaded = true;
                    continue;
                } else {
                    // invalid parameter name
                    // first read the item before throwing
                    readFully(item.openStream());
                    throw new InvalidParameterException(parameterName + " not valid, expected " + "containerFile" +
                            " or " + "environmentFile",
                            parameterName);
                }
            }
        } catch (IOException | FileUploadException e) {
            // Parsing and stream failures become unexpectedError; the unchecked
            // InvalidParameterException and any SanModelException from the loop pass through
            // unchanged.
            throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
        } finally {
            // some error occurred or random parts - try to read from the client
            // if not it never receives a response even if the exception is handled
            if (iterator != null) {
                try {
                    // Also runs on success, but then hasNext is already false; exceptions while
                    // draining are swallowed because the outcome has already been decided.
                    while (iterator.hasNext()) {
                        FileItemStream item = iterator.next();
                        readFully(item.openStream());
                    }
                } catch (FileUploadException | IOException e) {
                    // ok, input stream for part already read
                }
            }
        }
        // Reached only when the body was multipart but had no parts, since every loop pass either
        // uploads or throws.
        if (!uploaded)
            throw SanModelException.mkDevlibException(ExceptionTypes.noFileSpecified);
        return Response.noContent().build();
    }

    @Override
    public Response updateContainerEnvironment(Integer id, SecurityContext securityContext, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws SanModelException {
        uploadSingleFile(id, "environmentFile", ContainerFileStreamer.ContainerFileType.env, servletRequest);
        return Response.noContent().build();
    }

    @Override
    public Response uploadContainerPackage(Integer id, SecurityContext securityContext, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws SanModelException {
        uploadSingleFile(id, "containerFile", ContainerFileStreamer.ContainerFileType.tgz, servletRequest);
        return Response.noContent().build();
    }

    /**
     * Streams only the first multipart part, which must carry formParameter as its field name;
     * later parts are not read. A non-multipart body or one with no parts ends at noFileSpecified,
     * and the early return skips that throw after a successful upload.
     */
    private void uploadSingleFile(Integer id, String formParameter, ContainerFileStreamer.ContainerFileType fileType, HttpServletRequest servletRequest) throws SanModelException {
        try {
            if (ServletFileUpload.isMultipartContent(servletRequest)) {
                final ServletFileUpload upload = new ServletFileUpload();
                final FileItemIterator iterator = upload.getItemIterator(servletRequest);
                if (iterator.hasNext()) {
                    final FileItemStream item = iterator.next();
                    String parameterName = item.getFieldName();
                    if (!parameterName.equals(formParameter)) {
                        throw new InvalidParameterException(parameterName + " not valid, expected " +
                                formParameter,
                                parameterName);
                    }
                    uploadContainerFile(id, item, fileType);
                    return;
                }
            }
        } catch (IOException | FileUploadException e) {
            throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
        }
        throw SanModelException.mkDevlibException(ExceptionTypes.noFileSpecified);
    }

    /**
     * Opens the part's stream and hands it to a fresh ContainerFileStreamer, whose cleanup runs in
     * finally whether streaming succeeded or not.
     */
    private void uploadContainerFile(Integer id, FileItemStream item, ContainerFileStreamer.ContainerFileType fileType) throws SanModelException {
        LOG.info("Uploading container id {} file type {}, name {}", id, fileType, item.getName());
        // This is the only id check on the updateContainerEnvironment and uploadContainerPackage
        // paths.
        validateUploadId(id);
        ContainerFileStreamer streamer = null;
        InputStream itemInputStream = null;
        try {
            streamer = new ContainerFileStreamer();
            itemInputStream = item.openStream();
            streamer.streamContainerFile(id, itemInputStream, fileType);
        } catch (IOException e) {
            throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
        } catch (SanModelException e) {
            // container file streamer failed somehow but there may be bytes sent from the client and the client
            // doesn't receive the response if the input stream is full.
            // try to read it fully if there's extra stuff here
            readFully(itemInputStream);
            throw e;
        } finally {
            if (streamer != null) {
                streamer.cleanup();
            }
        }
    }

    /**
     * Consumes and discards the stream in 8 KiB chunks until read returns 0 or -1 or throws,
     * counting bytes only for logging; a null stream is a no-op.
     */
    private void readFully(InputStream stream) {
        if (stream == null)
            return;
        byte[] buffer = new byte[8192];
        long totalBytesRead = 0;
        try {
            while (true) {
                int bytesRead = stream.read(buffer);
                if (bytesRead <= 0)
                    break;
                totalBytesRead += bytesRead;

                // warn when the read limit has been reached
                if (totalBytesRead >= MAX_ERROR_READ_BYTES) {
                    LOG.warn("Read at least max bytes from client after error ({})", MAX_ERROR_READ_BYTES);
                }
            }
        } catch (IOException e) {
            // no data, ignore
        } finally {
            if (totalBytesRead > 0) {
                LOG.debug("Read {} bytes from client after error", totalBytesRead);
            }
        }
    }

    /**
     * Throws the unchecked InvalidParameterException, so callers need no throws clause for it.
     */
    private void validateUploadId(Integer id) {
        if (id != DEFAULT_ID)
            throw new InvalidParameterException("Currently the ID must be [1]", "id");
    }

    /**
     * Starts the command and waits up to timeoutSeconds for it to exit; a timeout, a non-zero exit
     * code, or an IOException or InterruptedException each become a SanModelException of type
     * unexpectedError.
     */
    private void executeShellCommand(List<String> command, int timeoutSeconds) throws SanModelException {
        final String commandString = String.join(" ", command);
        LOG.debug("Executing shell command \"{}\" with {} second timeout", commandString, timeoutSeconds);
        final long start = System.currentTimeMillis();
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        try {
            process = processBuilder.start();
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                LOG.warn("Timed out waiting for command \"{}\" in {} seconds", commandString, timeoutSeconds);
                throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError);
            }
            LOG.debug("Executed shell command \"{}\" in {} millis", commandString, System.currentTimeMillis() - start);

            // Output is read only on failure, after the process has exited, so a successful
            // command's output is discarded.
            if (process.exitValue() != 0) {
                LOG.warn("Unexpected return value to command \"{}\": {}", commandString, process.exitValue());
                logProcessOutput(process);
                throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError);
            }
        } catch (IOException | InterruptedException e) {
            LOG.warn("Unexpected error processing shell command \"{}\"", commandString, e);
            throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
        } finally {
            // Destroys the process in every outcome, which also stops a command that overran its
            // timeout.
            if (process != null)
                process.destroy();
        }
    }

    /**
     * Concatenates stdout and then stderr, each under a "Process <name>:" heading, into one info
     * log entry.
     */
    private void logProcessOutput(Process process) {
        final StringBuilder buffer = new StringBuilder();
        getProcessOutput("stdout", process.getInputStream(), buffer);
        getProcessOutput("stderr", process.getErrorStream(), buffer);
        if (buffer.length() > 0)
            LOG.info(buffer.toString());
    }

    private void getProcessOutput(String outputName, InputStream processInputStream, StringBuilder buffer) {
        // special case for process output
        // figure out what the process printed before it failed
        // use a raw stream reader because in this case we don't know the content and we don't care
        // whether it's valid in the chosen character set
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(processInputStream))){
            buffer.append("Process ").append(outputName).append(":\n");
            String line;
            while ((line = reader.readLine()) != null)
                buffer.append(line).append("\n");
        } catch (IOException e) {
            LOG.debug("Unable to get process {} data", outputName, e);
        }
    }
}
