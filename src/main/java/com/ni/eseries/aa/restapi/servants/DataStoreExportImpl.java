package com.ni.eseries.aa.restapi.servants;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.datamgr.DataManager;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerException;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.utils.TriConsumer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enable to backup/restore persistent data store.
 */
@V2
@Api(value = "Administration", hidden = true)
@Path("data-export")
public class DataStoreExportImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(DataStoreExportImpl.class);
    private static final String OUTPUT_FILENAME = "database.zip";
    /**
     * Names here are compared after upper-casing, so entries must be upper case to match.
     */
    private static final ImmutableSet<String> EXCLUSIONS = ImmutableSet.of("MEL");
    /**
     * This value is compared against SQLException.getSQLState() during restore. Records that fail
     * with this state are logged as duplicates and skipped.
     */
    private static final int SQL_EXCEPTION_23505 = 23505;
    /**
     * This limit is enforced on export only.
     */
    static final int MAX_PASSWORD_LEN = 64;

    /**
     * An enumeration of possible export types.
     */
    public enum ExportType {
        @ApiModelProperty("Only export essential data.")
        simple,

        @ApiModelProperty("Export all usable data from the persistent store..")
        comprehensive
    }

    /**
     * Retrieve the collections that should serve as "minimal" collections in a backup.
     *
     * @return The collections that represent the bare minimum data set to backup.
     */
    static Collection<String> getMinimalCollections() {
        // These are the collections used by the simple export; the data manager names them in
        // lower case.
        return DataManagerFactory.getInstance()
                .getDataManager()
                .getCollections()
                .stream()
                .filter(s -> !s.toUpperCase().startsWith("HXSTATS"))
                .filter(s -> !s.equalsIgnoreCase("MEL"))
                .collect(Collectors.toList());
    }

    /**
     * Streams the contents of the persistent store in a backup zip.
     *
     * @param exportType Leveraged to export different permutations of the available data store. If not provided
     *                   this method defaults to 'comprehensive'.
     * @param password   A string where the length does not exceed {@value MAX_PASSWORD_LEN}; the password provided here
     *                   will be used during the restore process.
     * @return the routed response (file)
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM })
    @ApiOperation(
        value = "Retrieve a zip backup of the persistent store for subsequent restoration.",
        notes = "This API will stream a Zip file back to the client containing the contents of the datastore. "
                + "If the client selects an export type of 'simple', only the most critical contents will be "
                + "exported.\n The response type of this method is a file stream.",
        response = File.class,
        nickname = "get-DataStoreBackup",
        extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") }))
    public Response retrieveDatabaseBackup(@QueryParam("exportType") @DefaultValue("comprehensive") ExportType type,
                                           @Nullable @QueryParam("password") String password) {
        // Export passwords must be 1 to MAX_PASSWORD_LEN characters; for example, 65 characters is
        // rejected. Restore only requires a non-empty password.
        if (password == null || password.isEmpty() || password.length() > MAX_PASSWORD_LEN) {
            throw new InvalidParameterException("The provided password is invalid.", "password");
        }

        // This lambda runs when the JAX-RS runtime writes the response body, not inside this
        // method. The password check above is the only validation that happens before the response
        // is built.
        StreamingOutput output = outputStream -> {
            try {
                writeZipOutputStream(type, outputStream, password);
            } catch (DataManagerException e) {
                LOG.error("Error retrieving db entries!", e);
                throw new UserVisibleException(ExceptionTypes.databaseError, e);
            } catch (ZipException e) {
                LOG.error("Error producing zip file!", e);
                throw new UserVisibleException(ExceptionTypes.unexpectedError, e);
            }
        };
        // The download filename is always database.zip, whatever the export type.
        return Response.ok(output, MediaType.APPLICATION_OCTET_STREAM)
                       .header("Content-Disposition", "attachment; filename=" + OUTPUT_FILENAME)
                       .build();
    }

    /**
     * Restores the contents of a backup zip to the persistent store.
     *
     * @param httpHeaders All available HTTP headers.
     * @param uriInfo     The URI information that corresponds to the url used to call this resource.
     * @param request     The servlet request from which we expect to receive the file data.
     * @param password    The password that was leveraged to encrypt the archive.
     * @throws SanModelException An exception will be thrown if the file cannot be found or an unexpected exception
     *                           occurs.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Restore a zip backup into the persistent store.",
                  notes = "This endpoint takes in a zip backup that was previously exported via the ../backup API. "
                          + "The primary intention of this API is for use by support personnel.",
                  nickname = "post-DataStoreRestore",
                  extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") }))
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @ApiImplicitParams({ @ApiImplicitParam(value = "file", dataType = "java.io.File", name = "backupFile",
                                           paramType = "form") })
    public void restoreDatabaseBackup(@Context HttpHeaders httpHeaders,
                                      @Context UriInfo uriInfo,
                                      @Context HttpServletRequest request,
                                      @ApiParam("The password for the archive")
                                      @Nullable @QueryParam("password") String password)
            throws SanModelException {
        if (password == null || password.isEmpty()) {
            LOG.warn("The password provided for the datastore archive is not valid!");
            throw new InvalidParameterException("The provided password is invalid.", "password");
        }

        // Find or download the provided file. If it cannot be found, we will throw
        // an exception here.
        java.nio.file.Path zipTarget = downloadFileFromFileFormData(httpHeaders, "backupFile", request).filter(Files::exists)
                                                                                         .orElseThrow(() ->
                                                                                                 SanModelException.mkDevlibException(
                                                                                                         ExceptionTypes.fileNotFound,
                                                                                                         null,
                                                                                                         "backupFile"));
        // The outer finally always deletes the uploaded zip, even if the temp directory cannot be
        // created.
        try {
            java.nio.file.Path tempDir;
            try {
                // Create a temporary path that will be used to contain all extracted entries before they are
                // processed.
                tempDir = Files.createTempDirectory("db_restoration");
            } catch (IOException e) {
                LOG.error("Unable to define a temporary directory!", e);
                throw SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
            }
            LOG.info("Using {} to extract files.", tempDir);

            try {
                ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

                // Retrieve a new data manager. This data manager will exist only during the restoration process.
                try (DataManager dataManager = DataManagerFactory.getInstance().getDataManager()) {
                    // The collection names are read once before extraction starts. Collections
                    // created during the restore are not seen.
                    Set<String> knownCollections = Sets.newHashSet(dataManager.getCollections());

                    // Keep track of processed record entries.
                    AtomicLong counter = new AtomicLong();

                    // Leverage a consumer here to process the results with a non-standard callback loop.
                    extractAndProcessFiles(zipTarget, password, tempDir, (header, file) -> {
                        // Entry names must match the export layout "collection/systemId/key",
                        // built from the prefix and key in addEntries. Names with fewer than three
                        // segments are skipped. If a key contains "/", only its first segment
                        // after systemId is used as the key.
                        String[] parts = header.getFileName().split("/");
                        if (parts.length < 3) {
                            LOG.warn("We found a zip entry we cannot process: {}", header.getFileName());
                            return;
                        }

                        // Process each record that was found.
                        try {
                            // The data manager lists its collections in lower case; the
                            // comprehensive export names them in upper case.
                            String collection = parts[0].toLowerCase();
                            String systemId = parts[1];
                            String key = parts[2];
                            LOG.debug("Processing record[{}] on collection[{}].", key, collection);

                            // Records are only written to collections the target store already
                            // reports. Records from unknown collections are logged and still
                            // counted.
                            if (knownCollections.contains(collection)) {
                                Object value = mapper.readValue(file, Object.class);
                                try {
                                    // Use the raw option to put the record into the DB.
                                    dataManager.putRecordOnly(systemId, collection, key, value);
                                } catch (DataManagerException dme) {
                                    // A duplicate record (SQLState 23505) does not stop the
                                    // restore and is logged. Any other failure is rethrown and
                                    // becomes a databaseError below.
                                    if (dme.getCause() instanceof SQLException) {
                                        SQLException sqlException = (SQLException) dme.getCause();
                                        if (String.valueOf(SQL_EXCEPTION_23505).equals(sqlException.getSQLState())) {
                                            LOG.debug(
                                                    "Encountered a duplicate record for record[{}] on collection[{}].",
                                                    key, collection);
                                        } else {
                                            throw dme;
                                        }
                                    } else {
                                        throw dme;
                                    }
                                }
                            } else {
                                LOG.debug("Found record from an unknown collection: {} / {} / {}", collection, systemId, key);
                            }

                            // Periodically log the progress of the restoration.
                            long count = counter.incrementAndGet();
                            // Progress is logged at every multiple of 1000 records, for example
                            // 1000, 2000 and 3000.
                            if (count % 1000 == 0) {
                                LOG.info("Processed {} record entries.", count);
                            }
                        } catch (IOException e) {
                            // Log the issue we encountered but don't let it stop the processing!
                            LOG.warn("Unable to extract {} from {}.", header.getFileName(), file.getName());
                        } catch (DataManagerException e) {
                            // BiConsumer cannot throw checked exceptions, so database failures
                            // leave the lambda unchecked. This aborts the remaining entries, but
                            // both finally blocks below still delete the temp directory and the
                            // upload.
                            throw new UserVisibleException(ExceptionTypes.databaseError, e);
                        }
                    });
                } catch (IOException e) {
                    LOG.warn("Exception closing the database.", e);
                }
            } finally {
                // Clean up the extracted files.
                try {
                    FileUtils.deleteDirectory(tempDir.toFile());
                    LOG.info("Removed temporary directory successfully.");
                } catch (IOException e) {
                    LOG.warn("We failed to remove temporary directory: [{}].", tempDir);
                }
            }
        } finally {
            try {
                Files.deleteIfExists(zipTarget);
                LOG.info("Removed zipFile successfully.");
            } catch (IOException e) {
                LOG.warn("We failed to remove the provided zipFile: [{}].", zipTarget);
            }
        }
    }

    /**
     * Process an uploaded backup zip file.  In order to reduce memory requirements, this method
     * will process one file at a time by first extracting it and then handing it off to the
     * provided processor.
     *
     * @param zipTarget The uploaded backup zip file.
     * @param password  The password associated with the archive.
     * @param tempDir   The scratch directory to which the files will be extracted.
     * @param processor The processing function that will be leveraged to consume and process the zip file.
     * @throws DataManagerException when we process values we are not expecting.
     * @throws SanModelException    when we encounter an unexpected exception related to traversing the file.
     */
    @SuppressWarnings("SameParameterValue")
    private void extractAndProcessFiles(java.nio.file.Path zipTarget,
                                        String password,
                                        java.nio.file.Path tempDir,
                                        BiConsumer<FileHeader, File> processor)
            throws DataManagerException, SanModelException {
        try {
            ZipFile file = new ZipFile(zipTarget.toFile());
            // The password must be set before headers are read or entries are extracted.
            file.setPassword(password);

            // Retrieve and process all of the file headers one at a time.  This limits
            // the scope of the tmp directory and persists the file as quickly as possible.
            List<FileHeader> fileHeaders = file.getFileHeaders();
            // A null header list is reported as a corrupted file rather than as an empty archive.
            if(fileHeaders == null) {
                throw SanModelException.mkDevlibException(ExceptionTypes.fileCorruptedError, new
                    Exception("File Headers in the provided file were null"));
            }
            if (fileHeaders != null) {
                java.nio.file.Path baseDir = tempDir.toAbsolutePath().normalize();
                for (FileHeader header : fileHeaders) {
                    // Resolving each entry name against the normalized base and normalizing again
                    // turns "../" segments into a real location. Any entry that lands outside
                    // tempDir is skipped, such as "../../etc/x". So is one that resolves to
                    // tempDir itself, such as an empty name or ".". Only entries that pass this
                    // check are ever extracted or handed to the processor.
                    java.nio.file.Path p = baseDir.resolve(header.getFileName()).normalize();
                    if (!p.startsWith(baseDir) || p.equals(baseDir)) {
                        LOG.warn("Skipping zip entry outside of the extraction directory: {}", header.getFileName());
                        continue;
                    }
                    // Each entry is extracted and then processed before the next one. The file at
                    // p is what the processor reads.
                    file.extractFile(header, tempDir.toString());
                    // With a null processor, entries are still extracted but nothing is stored.
                    if (processor == null) {
                        LOG.warn("The processor is set to null so we are unable to process the record entries.");
                    }
                    if (processor != null) {
                        // Defer processing to the consumer provided.
                        processor.accept(header, p.toFile());
                    }
                }
            }
        } catch (ZipException e) {
            // All zip library failures are reported to the client as fileCorruptedError.
            throw SanModelException.mkDevlibException(ExceptionTypes.fileCorruptedError, e);
        }
    }

    /**
     * Writes the contents of the datastore into a stream that is dumped from the server as a zip file.
     *
     * @param type         The export type that will be used to filter the returned values.
     * @param outputStream The stream that will be included in our response stream.
     * @param password     The password that should be leveraged to encrypt the file.
     * @throws IOException          if unable to write to the stream.
     * @throws ZipException         if there's an issue with our provided settings.
     * @throws DataManagerException if there's an issue retrieving data.
     */
    private void writeZipOutputStream(ExportType type, OutputStream outputStream, String password) throws IOException,
            ZipException, DataManagerException {
        try (ZipOutputStream zipFile = new ZipOutputStream(outputStream, new ZipModel())) {
            // Prepare the zip stream for processing.
            ZipParameters params = new ZipParameters();
            params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            // Highest level of compression.
            params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            params.setPassword(password.toCharArray());
            // Entries come from in-memory bytes rather than files on disk. That is why a file name
            // is set on params for every entry in addEntries.
            params.setSourceExternalStream(true);

            // Add the records to the zip stream.
            addEntries(zipFile, params, type);
            // finish() completes the archive before the stream is closed.
            zipFile.finish();
        }
    }

    /**
     * Adds the desired entries to the zip file.
     *
     * @param stream The stream to which the device entries will be added.
     * @param params The zip parameters that should be leveraged with the stream.
     * @param type   The distillation of the comprehensive list of collections this stream will leverage.
     * @throws IOException          if unable to write to the stream.
     * @throws DataManagerException if unable to retrieve the available record keys.
     */
    private void addEntries(ZipOutputStream stream, ZipParameters params, ExportType type) throws IOException,
            DataManagerException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        // The following method is leveraged to write a particular record to the stream.
        TriConsumer<String, Object, Object> recordConsumer = (p, k, v) -> {
            try {
                // params is shared and changed for every entry, so entries must be written one
                // after another. The name format collection/deviceId/key is what restore splits on
                // "/".
                params.setFileNameInZip(p + "/" + k.toString());
                stream.putNextEntry(null, params);

                // Stream the output directly to the file.
                byte[] output = mapper.writeValueAsBytes(v);
                stream.write(output);
                stream.closeEntry();
            } catch (JsonProcessingException e) {
                LOG.warn("Unable to parse json object!", e);
            } catch (IOException e) {
                // Write and zip failures abort the whole export.
                LOG.warn("Unable to write to the stream!", e);
                throw new UserVisibleException(ExceptionTypes.unexpectedError, e);
            } catch (ZipException e) {
                LOG.error("We encountered an issue with our zipFile settings!", e);
                throw new UserVisibleException(ExceptionTypes.unexpectedError, e);
            }
        };

        // Retrieve all registered device identifiers. This will be leveraged to retrieve all
        // persistent data specific to the device as well as that which is non-device-specific.
        List<String> deviceIds = DeviceManagerFactory.getInstance()
                                                     .getDeviceManager()
                                                     .getDevices()
                                                     .stream()
                                                     .map(StorageDevice::getId)
                                                     .collect(Collectors.toList());

        // Open the data manager ensuring it will be closed when we're finished with the operation.
        try (DataManager dataManager = DataManagerFactory.getInstance().getDataManager()) {
            // Each selected collection is iterated once per registered device. For example, 3
            // collections and 2 devices give 6 iterateRecords calls.
            switch (type) {
                case comprehensive:
                    // Process and include every piece of data from the data-store:
                    List<String> collections = dataManager.getCollections()
                                                          .stream()
                                                          .distinct()
                                                          .map(String::toUpperCase)
                                                          .filter(c -> !EXCLUSIONS.contains(c))
                                                          .collect(Collectors.toList());
                    for (String collection : collections) {
                        for (String deviceId : deviceIds) {
                            LOG.info("Processing collection {} on device {}.", collection, deviceId);
                            dataManager.iterateRecords(deviceId, collection, Object.class, true,
                                    (k, v) -> recordConsumer.accept(collection + "/" + deviceId,
                                            k, v));
                        }
                    }
                    break;
                case simple:
                    // Simple mode exports every collection except those starting with "HXSTATS"
                    // and "MEL".
                    for (String collection : getMinimalCollections()) {
                        for (String deviceId : deviceIds) {
                            dataManager.iterateRecords(deviceId, collection, Object.class, true,
                                    (k, v) -> recordConsumer.accept(collection + "/" + deviceId,
                                            k, v));
                        }
                    }
                    break;
                // This branch is not reached for either current ExportType value.
                default:
                    break;
            }
        }
    }
}
