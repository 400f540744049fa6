/*
 * Serves REST endpoints for a storage system's full disk encryption key: exporting the wrapped
 * key, creating a new key, and importing or validating an uploaded key file. The constructor
 * resolves the target device from the path id, and every endpoint then works through that device's
 * array management service. Exported and created keys are first written into the scratch directory
 * by generateLockKeyFile. From there they are copied into private file storage, streamed back and
 * deleted, or left in place for later retrieval by name. Uploaded key files are copied into the
 * scratch directory by addFile, read back into a wrapped key, and deleted in a finally block
 * whether or not the array call succeeds.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.ArrayManagementService;
import com.ni.eseries.aa.devicemgt.FDELockKey;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.SecureVolumeKeyRequest;
import com.ni.eseries.aa.restapi.beans.SecureVolumeKeyResponse;
import com.ni.eseries.aa.restapi.beans.SecurityKeyFileRequest;

import devmgr.api.symbol.WrappedLockKey;
import devmgr.api.symbol.WrappedLockKeyReturn;
import devmgr.api.symbolutils.ByteUtils;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor takes the servlet request and the system-id path parameter, so the device lookup
 * runs when the resource is built, before any endpoint method body.
 */
@V2
@V3
@Api(value = "Security")
@Path("storage-systems/{system-id}/security-key/")
public class SecureVolumeImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(SecureVolumeImpl.class);
    /**
     * Device resolved from the system-id path segment; every endpoint uses its array service, and
     * the key file helpers pass it to FDELockKey.
     */
    private StorageDevice device;

    /**
     * Multipart form field name for a pass phrase sent in the body; in import and validate a
     * non-empty value here takes precedence over the passPhrase query parameter.
     */
    private static final String SECURE_PASSPHRASE_PARAM = "securePassPhrase";
    /**
     * Extension of the default key file name; on a name collision it is removed and appended again
     * after the timestamp suffix.
     */
    private static final String DEFAULT_EXTENSION = ".slk";
    /**
     * Base name used for a generated key file when the caller gives no usable file name.
     */
    private static final String KEY_FILENAME = "drivesecurity";
    /**
     * Sub-path shared by the POST export endpoint and the deprecated GET export endpoint.
     */
    private static final String EXPORT_PATH = "export";

    public SecureVolumeImpl(@Context HttpServletRequest request, final @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        // Stored in the request field inherited from ArrayDataHandlers, which this class does not
        // declare itself.
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @POST
    @Produces("application/json")
    @ApiOperation(value = "Request a full disk encryption key file", notes = "This will return the ID for the security key file "
            + "(for use with other endpoints) and a URL which can be used to directly access the file.",
            response = PrivateFileInfo.class, nickname = "export-FDEKeyFile", extensions = {@Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path(EXPORT_PATH)
    public PrivateFileInfo getKey(@Context UriInfo uriInfo, SecurityKeyFileRequest req) throws Exception {
        // A null or empty file name is rejected before the array is contacted, because the name is
        // used both for the scratch file and for the private file entry.
        if (req.getFileName() == null || req.getFileName().isEmpty()) {
            throw new InvalidParameterException("A file name is required", "fileName");
        }
        ArrayManagementService service = device.getArrayService();
        PrivateFileImpl privateFileImpl = new PrivateFileImpl();

        String passPhrase = req.getPassPhrase();
        // A null pass phrase is sent to the array as an empty string, never as null.
        final String passPhraseToUse = passPhrase != null ? passPhrase : "";
        WrappedLockKeyReturn wrappedLockKey = service.exportDiskEncryptionKey(passPhraseToUse);
        wrappedLockKey.setLockKey(wrappedLockKey.getLockKey());

        //add file to scratch directory
        final String fileName = req.getFileName();
        // generateLockKeyFile keeps only the last path element of the requested name and may add a
        // timestamp suffix, so the scratch file name can differ from the requested one.
        final File lockKey = generateLockKeyFile(wrappedLockKey, fileName);
        final long fileByteSize = lockKey.length();
        // The scratch file is copied into private file storage under a generated name, with the
        // scratch file's size passed as the length.
        java.nio.file.Path lockKeyFilePath = privateFileImpl.addPrivateFile(fileName, FileUtils.openInputStream(lockKey), fileByteSize);

        String privateFilename = lockKeyFilePath.toFile().getName();

        // The returned id is the text before the first underscore of the stored name, so a stored
        // name of abc123_keys.slk gives abc123. The URI is the PrivateFileImpl resource path with
        // that id appended.
        String guid = privateFilename.substring(0, privateFilename.indexOf('_'));
        final URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();
        // The reported size is read from the stored private file, not from the scratch copy.
        final PrivateFileInfo fileInfo = new PrivateFileInfo(lockKeyFilePath.toFile().length(), guid, uri);

        return fileInfo;
    }

    /**
     * Deprecated GET form that sends the key bytes in the response body instead of returning a
     * private file id. A null file name falls back to drivesecurity.slk inside
     * generateLockKeyFile.
     */
    @Deprecated
    @GET
    @Produces({"application/octet-stream", "application/json"})
    @ApiOperation(value = "Export a full disk encryption key ", notes = "The response type of this method is a file stream."
            + "  This endpoint has been deprecated.  The following endpoint should instead be used: "
            + " POST:/storage-systems/{system-id}/security-key/export",
            response = java.io.File.class, nickname = "export-FDEKey", extensions = {@Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path(EXPORT_PATH)
    public Response getKeyFileInformation(
            @ApiParam(value = "Pass phrase", required = false) @QueryParam("passPhrase") String passPhrase,
            @ApiParam(value = "File name", required = false) @QueryParam("fileName") String fileName) throws Exception {
        // The file name is checked for illegal characters before any key is exported from the
        // array.
        ArrayDataHandlers.checkFileNameForIllegalCharacters(fileName, "fileName");
        ArrayManagementService service = device.getArrayService();
        String passPhraseToUse = passPhrase != null ? passPhrase : "";
        WrappedLockKeyReturn wrappedLockKey = service.exportDiskEncryptionKey(passPhraseToUse);
        wrappedLockKey.setLockKey(wrappedLockKey.getLockKey());

        File lockKey = generateLockKeyFile(wrappedLockKey, fileName);
        // The stream deletes the scratch file after writing it, so the exported key does not stay
        // in the scratch directory once the response is sent.
        NamedStreamingOutput stream = generateLockKeyStream(lockKey);
        return mkFileResponse(stream).build();
    }

    /**
     * Creates or changes the key on the array and writes it to a scratch file under the default
     * name. It returns that file's name and size so the key can be fetched later; the file is not
     * deleted here.
     */
    @POST
    @Produces("application/json")
    @ApiOperation(value = "Create or change a full disk encryption key", notes = "The result of this method is the creation of a new " +
            "key file. Retrieve with the /file/{filename} endpoint.",
            response = SecureVolumeKeyResponse.class, nickname = "new-FDEKey", extensions = {@Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response createKey(SecureVolumeKeyRequest keyRequest) throws Exception {
        ArrayManagementService service = device.getArrayService();
        WrappedLockKeyReturn wrappedLockKey = service.createDiskEncryptionKey(keyRequest.getPassPhrase(), keyRequest.getLockKeyId());
        // The array returns the lock key id as a hex string; it is converted to its character form
        // for the response.
        String lockKeyId = ByteUtils.hexStringToCharString(wrappedLockKey.getLockKey().getLockKeyID());
        // Passing null selects the default name drivesecurity.slk, with a timestamp added if a
        // file of that name already exists.
        File lockKeyFile = generateLockKeyFile(wrappedLockKey, null);

        // setDiskEncryptionKey is called only when the request asks for it, and only after the key
        // file has been written.
        if (keyRequest.isSetLockKey()) {
            service.setDiskEncryptionKey();
        }
        SecureVolumeKeyResponse ret = new SecureVolumeKeyResponse(lockKeyFile.length(), lockKeyFile.getName(), lockKeyId);

        return mkResponseAsStream(ret).build();
    }


    /**
     * Writes the wrapped key into the scratch directory and returns the file. Only the last path
     * element of exportFilePath is kept, so a/b/keys.slk becomes keys.slk, while null or empty
     * gives drivesecurity.slk. If the name is already taken, the current milliseconds are
     * inserted, so keys.slk becomes keys_<millis>.slk and a name without .slk, such as key.bin,
     * becomes key.bin_<millis>.
     */
    private File generateLockKeyFile(WrappedLockKeyReturn wrappedLockKey, String exportFilePath) throws SanModelException {
        wrappedLockKey.setLockKey(wrappedLockKey.getLockKey());
        File scratchDir = ScratchFileImpl.findScratchDir();
        String exportFileName = FilenameUtils.getName(exportFilePath);
        LOG.debug("Translating file path {} to {}.", exportFilePath, exportFileName);
        String fileName = KEY_FILENAME + DEFAULT_EXTENSION;
        if (exportFileName != null && exportFileName.length() > 0) {
            fileName = exportFileName;
        }

        File lockKey = new File(scratchDir, fileName);
        // add a timestamp to the file name if the file already exists
        if (lockKey.exists()) {
            // replace removes every occurrence of .slk from the name, and a single .slk is
            // appended after the suffix if any was present.
            boolean replaceExtension = fileName.contains(DEFAULT_EXTENSION);
            fileName = fileName.replace(DEFAULT_EXTENSION, "");
            fileName = fileName + "_" + System.currentTimeMillis() + (replaceExtension ? DEFAULT_EXTENSION : "");
            lockKey = new File(scratchDir, fileName);
        }
        // FDELockKey writes the key content into the chosen file; the file is returned only after
        // that call completes.
        FDELockKey keyFactory = new FDELockKey(device, lockKey, wrappedLockKey.getLockKey());
        keyFactory.generateLockKeyFile();

        return lockKey;
    }

    /**
     * Wraps the key file as a named response stream whose name is the file's name. The file is
     * copied in 8 KB chunks and deleted in the finally block whether the copy succeeds or fails.
     */
    private NamedStreamingOutput generateLockKeyStream(final File lockKeyFile) {
        NamedStreamingOutput stream = new NamedStreamingOutput() {
            @Override
            public void write(OutputStream out) throws IOException {
                try (FileInputStream in = new FileInputStream(lockKeyFile)) {
                    final byte[] buf = new byte[8192];
                    // The loop stops as soon as read returns zero or -1, that is, at end of file.
                    for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    LOG.info("Exception writing file: {}", lockKeyFile.getName(), e);
                    return;
                } finally {
                    // Deletion is attempted once for each write call; if it fails, the failure is
                    // only logged.
                    boolean deleted = lockKeyFile.delete();
                    if (!deleted) {
                        LOG.info("Unable to delete file: {}, the file is locked!", lockKeyFile.getName());
                    }
                }
            }

            @Override
            public String getName() {
                return lockKeyFile.getName();
            }
        };
        return stream;
    }

    /**
     * Imports an uploaded key file into the array. Form fields are handled in arrival order:
     * keyfile is saved to scratch and the secure pass phrase is read as UTF-8 text. Any other
     * field name aborts the request with an invalid-parameter error.
     */
    @POST
    @ApiOperation(value = "Import a full disk encryption key", notes = "Use secure pass phrase for additional security instead of pass phrase.",
            response = CallResponse.class, nickname = "import-FDEKey", extensions = {@Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 200, message = "The key was successfully imported")
    })
    @Consumes("multipart/form-data")
    @Produces("application/json")
    @Path("import")
    @ApiImplicitParams({
            @ApiImplicitParam(value = "file", required = false, dataType = "java.io.File",
                    name = "keyfile", paramType = "form"),
            @ApiImplicitParam(value = "Secure pass phrase", name = SECURE_PASSPHRASE_PARAM, required = false,
                    dataType = "string", paramType = "form")
    })
    public Response setKey(@Context final HttpServletRequest request,
                           @ApiParam(value = "Pass phrase", required = false) @QueryParam("passPhrase") String passPhrase,
                           @Context UriInfo uriInfo) throws Exception {

        String passPhraseRequest = null;
        File keyFile = null;
        // A request that is not multipart skips parsing and leaves keyFile null, so the keyfile
        // check below rejects it.
        if (ServletFileUpload.isMultipartContent(request)) {
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            FileItemIterator iterator = upload.getItemIterator(request);
            if (iterator != null) {
                while (iterator.hasNext()) {
                    FileItemStream item = iterator.next();
                    String field = item.getFieldName();

                    if ("keyfile".equals(field)) {
                        String filename = item.getName();
                        InputStream stream = item.openStream();
                        // If keyfile appears more than once, the later upload replaces keyFile.
                        keyFile = addFile(filename, stream);
                    }
                    else if (SECURE_PASSPHRASE_PARAM.equals(field)) {
                        InputStream stream = item.openStream();
                        passPhraseRequest = IOUtils.toString(stream, "UTF-8");
                    }
                    else {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
                    }
                }
            }
        }
        // A non-empty form pass phrase wins, then the query parameter, then an empty string. For
        // example, an empty form field combined with query value abc uses abc.
        final String passPhraseToUse = (passPhraseRequest != null) && !passPhraseRequest.isEmpty() ? passPhraseRequest
                : (passPhrase != null ? passPhrase : "");

        try {
            ArrayManagementService service = device.getArrayService();
            // A missing upload, or a saved file that no longer exists, is reported as an invalid
            // keyfile parameter; this check sits inside the try so the finally block still runs.
            if (keyFile == null || !keyFile.exists()) {
                throw new InvalidParameterException("keyfile");
            }
            FDELockKey keyFactory = new FDELockKey(device, keyFile);
            WrappedLockKey wLockKey = keyFactory.getWrappedLockKey();
            service.importDiskEncryptionKey(passPhraseToUse, wLockKey);
        } finally {
            // The uploaded key file is removed whether the import succeeds or throws; a failed
            // delete is only logged.
            if (keyFile != null && keyFile.exists()) {
                boolean deleteResult = keyFile.delete();
                if (!deleteResult) {
                    LOG.info("Unable to delete file: " + keyFile.getName() + ", the file is locked!");
                }
            }
        }
        return Response.ok().build();
    }

    /**
     * Same upload flow as setKey, but the array validates the key instead of importing it. Unlike
     * setKey, the uploaded file name is checked for illegal characters before the file is saved.
     */
    @POST
    @ApiOperation(value = "Validate a full disk encryption key", notes = "Use secure pass phrase for additional security instead of pass phrase.",
            response = CallResponse.class, nickname = "validate-FDEKey", extensions = {@Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 200, message = "The key is valid"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @ApiImplicitParams({
            @ApiImplicitParam(value = "file", required = true, dataType = "java.io.File",
                    name = "keyfile", paramType = "form"),
            @ApiImplicitParam(value = "Secure pass phrase", name = SECURE_PASSPHRASE_PARAM, required = false,
                    dataType = "string", paramType = "form")
    })
    @Consumes("multipart/form-data")
    @Produces("application/json")
    @Path("validate")
    public Response validateKey(@Context final HttpServletRequest request,
                                @ApiParam(value = "Pass phrase", required = false) @QueryParam("passPhrase") String passPhrase,
                                @Context UriInfo uriInfo) throws Exception {
        String passPhraseRequest = null;
        File keyFile = null;
        if (ServletFileUpload.isMultipartContent(request)) {
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            FileItemIterator iterator = upload.getItemIterator(request);
            if (iterator != null) {
                while (iterator.hasNext()) {
                    FileItemStream item = iterator.next();
                    String field = item.getFieldName();
                    if ("keyfile".equals(field)) {
                        String filename = item.getName();
                        ArrayDataHandlers.checkFileNameForIllegalCharacters(filename, "fileName");
                        InputStream stream = item.openStream();
                        keyFile = addFile(filename, stream);
                    }
                    else if (SECURE_PASSPHRASE_PARAM.equals(field)) {
                        InputStream stream = item.openStream();
                        passPhraseRequest = IOUtils.toString(stream, "UTF-8");
                    }
                    else {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
                    }
                }
            }
        }
        final String passPhraseToUse = (passPhraseRequest != null) && !passPhraseRequest.isEmpty() ? passPhraseRequest
                : (passPhrase != null ? passPhrase : "");

        try {
            ArrayManagementService service = device.getArrayService();
            if (keyFile == null || !keyFile.exists()) {
                throw new InvalidParameterException("keyfile");
            }
            FDELockKey keyFactory = new FDELockKey(device, keyFile);
            WrappedLockKey wLockKey = keyFactory.getWrappedLockKey();
            // Validation is done by the array; any rejection surfaces as an exception, otherwise
            // the endpoint answers with an empty 200.
            service.validateDiskEncryptionKey(passPhraseToUse, wLockKey);
        } finally {
            if (keyFile != null && keyFile.exists()) {
                boolean deleteResult = keyFile.delete();
                if (!deleteResult) {
                    LOG.info("Unable to delete file: " + keyFile.getName() + ", the file is locked!");
                }
            }
        }
        return Response.ok().build();
    }

    /**
     * Upload file into the scratch directory.
     *
     * @param path                the name of the uploaded file
     * @param uploadedInputStream the uploaded content
     * @return the written file
     * @throws IOException
     * @throws SanModelException
     */
    private File addFile(String path, InputStream uploadedInputStream) throws IOException, SanModelException {
        // Saves the upload under its last path element, with the same timestamp rename on
        // collision as generateLockKeyFile. A null or empty name is rejected as an invalid keyfile
        // parameter without reading the stream.
        File scratchDir = ScratchFileImpl.findScratchDir();

        if (path != null && path.length() > 0) {
            String filename = FilenameUtils.getName(path);
            File uploadedFileLocation = new File(scratchDir, filename);
            // add a timestamp to the file name if the file already exists
            if (uploadedFileLocation.exists()) {
                boolean replaceExtension = filename.contains(DEFAULT_EXTENSION);
                filename = filename.replace(DEFAULT_EXTENSION, "");
                filename = filename + "_" + System.currentTimeMillis() + (replaceExtension ? DEFAULT_EXTENSION : "");
                uploadedFileLocation = new File(scratchDir, filename);
            }
            try (OutputStream out = new FileOutputStream(uploadedFileLocation)) {
                int read = 0;
                byte[] bytes = new byte[8192];

                // Copies until end of stream in 8 KB chunks; try-with-resources closes the output
                // file even on error, while the input stream is not closed here.
                while ((read = uploadedInputStream.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                }
                out.flush();
            }
            return uploadedFileLocation;
        }
        else {
            throw new InvalidParameterException("keyfile");
        }
    }
}
