/*
 * Stores, streams back and deletes uploaded files in a "private" folder under the servlet working
 * directory, addressed over REST by a random GUID. Each saved file is named GUID + "__" + original
 * base name, and that prefix is how findFileByID later resolves an ID to a file. Upload and
 * download both copy through a CountingInputStream while a task on the device manager's thread
 * pool logs percent progress every two seconds. findPrivateDir creates the folder on first use and
 * every entry point goes through it.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.io.CountingInputStream;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.SizeUnit;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JAX-RS resource mounted at files/private; the class-level path is also reused when building the
 * URI returned from an upload.
 */
@V2
@V3
@SuppressWarnings("squid:S1192")    //Duplicate literals OK.
@Path("files/private")
@Api(value = "File-Management")
public class PrivateFileImpl extends ArrayDataHandlers {

    private static final Logger LOG = LoggerFactory.getLogger(PrivateFileImpl.class);

    /**
     * Fraction of the free space on the java.io.tmpdir file system that one upload's
     * Content-Length may claim before it is rejected.
     */
    private static final double MAXIMUM_FILE_PERCENTAGE = 0.2;
    /**
     * Above this size the copy uses IOUtils.copyLarge, whose long byte count does not overflow the
     * way IOUtils.copy's int count does past 2 GB.
     */
    private static final long LARGE_FILE_SIZE = SizeUnit.gb.toBytes(2);
    private static final int SLEEP_TIME = 2; // seconds
    private static final int DELAY_TIME = 2; // seconds
    /**
     * Joins GUID and original file name; findFileByID matches on GUID followed by this separator.
     */
    public static final String GUID_FILENAME_SEPARATOR = "__";

    /**
     * Fetched once per instance; only its thread pool is used here, to schedule the progress
     * loggers.
     */
    final DeviceManager device = DeviceManagerFactory.getInstance().getDeviceManager();

    @DELETE
    @Path("{id}")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @ApiOperation(value = "Deletes a file from the private file directory",
            nickname = "remove-PrivateFile",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "An unexpected error occurred when attempting to delete the file.")})
    public Response deleteFileHandler(
            final @ApiParam("The ID of the file to be deleted") @PathParam("id") String fileID) throws Exception {
        // Missing IDs never reach the else branch below, because deleteFileByID raises
        // fileNotFound itself.
        final java.nio.file.Path privateDirectory = findPrivateDir();
        boolean fileDeletion = deleteFileByID(privateDirectory, fileID);

        if (fileDeletion) {
            return Response.ok().build();
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorDeletingFile, null);
        }
    }

    @GET
    @Path("{id}")
    @Produces({"application/json", "application/octet-stream"})
    @ApiOperation(value = "Gets a file from the private file directory",
            notes = "The response type of this method is a file stream.",
            response = File.class,
            nickname = "get-PrivateFile",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "An unexpected error occurred while attempting to retrieve the file.")})
    public Response handleGetFile(
            final @ApiParam("The ID of the file to be retrieved") @PathParam("id") String fileID,
            final @ApiParam("Automatically remove the file after the retrieval completes.  The default value is false.") @DefaultValue("false") @QueryParam("auto-delete") boolean delete) throws Exception {
        final java.nio.file.Path privateDirectory = findPrivateDir();
        // Null when no file carries this ID, which leads to privateFileNotFound at the end of the
        // method.
        final java.nio.file.Path privateFile = findFileByID(privateDirectory, fileID);

        if (privateFile != null) {
            // write runs when the response body is sent, after this method has returned, so errors
            // there surface as WebApplicationException rather than a devlib exception.
            NamedStreamingOutput stream = new NamedStreamingOutput() {
                @Override
                public void write(OutputStream out) {
                    boolean completed = false;
                    try (FileInputStream in = new FileInputStream(privateFile.toFile());
                         CountingInputStream cis = new CountingInputStream(in)) {

                        // Logs every two seconds after a two-second delay until cancelled, reading
                        // the shared counter while this thread copies.
                        ScheduledFuture<?> updateTask = device.getThreadPool().scheduleWithFixedDelay(() -> {
                            long fileLength = privateFile.toFile().length();
                            // The length is read again on each tick; for example, 50 MB counted of
                            // a 200 MB file logs 25%, and an empty file logs 0 instead of dividing
                            // by zero.
                            int progress = (int) ((fileLength > 0) ? ((double) cis.getCount() / fileLength * 100.0) : 0); //only compute % if the file length is defined as positive
                            LOG.info("Download {}% complete.", progress);
                        }, SLEEP_TIME, DELAY_TIME, TimeUnit.SECONDS);

                        try {
                            if (privateFile.toFile().length() < LARGE_FILE_SIZE) {
                                IOUtils.copy(cis, out);
                            } else {
                                IOUtils.copyLarge(cis, out);
                            }
                        } finally {
                            LOG.info("Download 100% complete.");
                            // cancel(false) stops future ticks without interrupting one already
                            // logging; the finally ensures the task stops even when the copy
                            // throws.
                            updateTask.cancel(false);
                        }

                        out.flush();
                        out.close();
                        // Set only after a full copy, flush and close, so a failed or aborted
                        // download never triggers auto-delete.
                        completed = true;
                    } catch (Exception e) {
                        LOG.error("Exception writing file: {}", privateFile.toFile().getName(), e);
                        throw new WebApplicationException(e);
                    } finally {
                        if (delete && completed) {
                            // A failed delete is only logged; the response has already been sent
                            // at this point.
                            boolean deleted = privateFile.toFile().delete();
                            if (!deleted) {
                                LOG.info("Unable to delete file: {}, the file is locked!", privateFile.toFile().getName());
                            }
                        }
                    }
                }

                @Override
                public String getName() {
                    return privateFile.toFile().getName();
                }
            };
            return mkPrivateFileResponse(stream).build();
        }
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.privateFileNotFound, null, fileID);
    }

    @POST
    @Consumes({"multipart/form-data"})
    @Produces({"application/json"})
    @ApiOperation(value = "Upload a private file for later reference in an API call.",
            notes = "If the provided multipart form has non-file data, that data will be ignored and only the files will be handled.",
            response = PrivateFileInfo.class,
            nickname = "upload-PrivateFile",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "An unexpected error occurred while attempting to save the file.")})
    @ApiImplicitParams({
            @ApiImplicitParam(value = "file", dataType = "java.io.File", name = "file", paramType = "form")})
    public PrivateFileInfo uploadFile(
            final @Context HttpHeaders headers,
            final @Context UriInfo uriInfo) throws Exception {
        String path = System.getProperty("java.io.tmpdir");
        // freeSpaceKb reports kilobytes, hence the 1024 factor; with 10 GB free the limit is 2 GB.
        long freeSpace = FileSystemUtils.freeSpaceKb(path) * 1024L;

        MultivaluedMap<String, String> headerParams = headers.getRequestHeaders();

        String fileSize = headerParams.getFirst(HttpHeaders.CONTENT_LENGTH);
        // Content-Length covers the whole multipart body, not just the file; a request without it
        // skips this check.
        if (fileSize != null && Long.parseLong(fileSize) > freeSpace * MAXIMUM_FILE_PERCENTAGE) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.fileTooLarge, null);
        }

        PrivateFileInfo fileInfo = new PrivateFileInfo();

        // A non-multipart request and a multipart request with no parts both end in
        // noFileSpecified.
        if (ServletFileUpload.isMultipartContent(request)) {
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            FileItemIterator iterator = upload.getItemIterator(request);
            if (iterator != null) {
                if (!iterator.hasNext()) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
                }

                while (iterator.hasNext()) {
                    FileItemStream item = iterator.next();
                    String name = item.getFieldName();
                    // Plain form fields are only trace-logged and otherwise ignored.
                    if (item.isFormField()) {
                        if (LOG.isTraceEnabled()) {
                            LOG.trace("Form field {} with value detected.", name);
                        }
                    } else {
                        try (InputStream is = item.openStream()) {
                            String filename = item.getName();

                            // Without a Content-Length header the size is unknown; it only feeds the progress estimate
                            long expectedSize = fileSize != null ? Long.parseLong(fileSize) : 0L;
                            // Each file part is saved; fileInfo is replaced per part, so with
                            // several files the response describes only the last one while all
                            // stay on disk.
                            java.nio.file.Path writtenFile = addPrivateFile(filename, is, expectedSize);

                            String privateFilename = writtenFile.toFile().getName();
                            // UUID strings hold only hex digits and hyphens, so the first '_'
                            // starts the "__" separator; "1b4e...-9c2f__data.csv" yields
                            // "1b4e...-9c2f".
                            String guid = privateFilename.substring(0, privateFilename.indexOf('_'));

                            // Gives base URI + files/private + GUID, the same ID form that the GET
                            // and DELETE handlers accept.
                            URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();
                            fileInfo = new PrivateFileInfo(writtenFile.toFile().length(), guid, uri);
                        }
                    }
                }
            }
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
        }

        return fileInfo;
    }

    public java.nio.file.Path addPrivateFile(String providedFileName, final InputStream uploadedInputStream, final long fileSize) throws Exception {
        // Drops any directory part of the client name, Unix or Windows style, so "C:\\in\\a.txt"
        // becomes "a.txt" and the file lands directly in the private folder.
        final String privateFilename = FilenameUtils.getName(providedFileName);
        // A fresh random UUID per upload lets two uploads with the same name coexist.
        final String guid = UUID.randomUUID().toString();
        final String privateFile = guid + GUID_FILENAME_SEPARATOR + privateFilename;

        final java.nio.file.Path saveDirectory = findPrivateDir();
        final java.nio.file.Path filename = saveDirectory.resolve(privateFile);

        // Opening the FileOutputStream creates the file, or truncates it, before any bytes arrive.
        try (OutputStream out = new FileOutputStream(filename.toFile());
             CountingInputStream cis = new CountingInputStream(uploadedInputStream)) {

            ScheduledFuture<?> updateTask = device.getThreadPool().scheduleWithFixedDelay(() -> {
                // Without a known size the estimate stays at 0%; the total includes multipart
                // overhead, so the figure is approximate.
                int progress = (int) ((fileSize > 0) ? (((double) cis.getCount() / fileSize) * 100.0) : 0);
                LOG.info("Upload estimated completion: {}%", progress);
            }, SLEEP_TIME, DELAY_TIME, TimeUnit.SECONDS);

            try {
                if (filename.toFile().length() < LARGE_FILE_SIZE) {
                    IOUtils.copy(cis, out);
                } else {
                    IOUtils.copyLarge(cis, out);
                }
            } finally {
                LOG.info("Upload complete");
                updateTask.cancel(false);
            }

            // The try-with-resources then closes both streams, including the caller's input stream
            // through the counting wrapper.
            out.flush();
        }

        return filename;
    }

    /**
     * Synchronized and static so concurrent requests serialize the exists check and creation; a
     * creation failure becomes scratchDirAccess.
     */
    public synchronized static java.nio.file.Path findPrivateDir() throws Exception {
        String workingDirectory = InitServlet.getWorkingDirectory();
        // The folder is the working directory plus "/private", resolved again on every call.
        final java.nio.file.Path privateDirectory = Paths.get(workingDirectory + "/private");

        if (!Files.exists(privateDirectory)) {
            try {
                Files.createDirectories(privateDirectory);
            } catch (Exception exc) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.scratchDirAccess, null);
            }
        }
        return privateDirectory;
    }

    public java.nio.file.Path findFileByID(
            final java.nio.file.Path directory,
            final String fileID) throws Exception {
        java.nio.file.Path associatedFile = null;

        // The stream is closed by try-with-resources; listing errors propagate to the caller.
        try (DirectoryStream<java.nio.file.Path> files = Files.newDirectoryStream(directory)) {
            for (final java.nio.file.Path path : files) {
                final String name = path.toFile().getName();
                // Matches either a full file name or a GUID prefix; "abc" matches "abc__x.bin" but
                // not "abcd__x.bin". With several matches the last one in the listing order wins.
                if (name.equals(fileID) || name.startsWith(fileID + GUID_FILENAME_SEPARATOR)) {
                    associatedFile = path;
                }
            }
        }
        return associatedFile;
    }

    /**
     * Returns true after deleting; a missing ID throws fileNotFound instead of returning false.
     */
    public boolean deleteFileByID(
            final java.nio.file.Path directory,
            final String fileID) throws Exception {
        final java.nio.file.Path privateFile = findFileByID(directory, fileID);

        if (privateFile != null) {
            // Files.delete throws if the file disappears or cannot be removed between lookup and
            // deletion.
            Files.delete(privateFile);
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.fileNotFound, null);
        }
        return true;
    }

    /**
     * Builds a new GUID-prefixed path in the private directory for the given file name.
     *
     * @param filePath Path whose file name is used for the private file
     */
    public static java.nio.file.Path createFile(String filePath) throws Exception {
        // Only a path is built here; nothing is written to disk, and the caller must create the
        // file.
        final String guid = UUID.randomUUID().toString();
        final String fileName = FilenameUtils.getName(filePath);
        // Uses the same "__" separator as GUID_FILENAME_SEPARATOR, so files made this way are
        // found by their GUID.
        final String privateFile = guid + "__" + fileName;

        final java.nio.file.Path saveDirectory = findPrivateDir();
        // findPrivateDir may still create the folder itself as a side effect.
        return saveDirectory.resolve(privateFile);
    }
}
