/*
 * Keeps one shared service over a local directory of controller-firmware and NVSRAM files, and
 * answers firmware questions about a storage system. init creates the single instance and makes
 * sure the directory exists; getInstance then hands that instance out. The listing methods scan
 * the directory under the read side of firmwareFilesLock and wrap each file in a package object
 * chosen by the type in its header. deleteFirmwareFile takes the write side, so a delete waits for
 * running scans and holds off new ones. Other methods read the storage system's object graph, call
 * it through FTClient, and turn staged firmware and upgrade log records into REST response beans.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetLoggerMessage;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.internal.ControllerFirmwarePackage;
import com.ni.eseries.aa.devicemgt.internal.DownloadableFirmwarePackage;
import com.ni.eseries.aa.devicemgt.internal.NvsramPackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.NioCallbackToTaskCallbackAdapter;
import com.ni.eseries.aa.restapi.beans.SizeUnit;
import com.ni.eseries.aa.restapi.beans.StagedFirmwareResponse;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.restapi.beans.UpgradeLogRecord;
import com.ni.eseries.aa.restapi.beans.UpgradeLogsResponse;

import devmgr.api.symbol.AbstractVolRefList;
import devmgr.api.symbol.Capability;
import devmgr.api.symbol.CodeModule;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAAttributeID;
import devmgr.api.symbol.SYMbolAPIClientV1;
import devmgr.api.symbol.StagedFirmware;
import devmgr.api.symbol.VersionDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for fetching the Controller and NVSRAM firmware files and managing them based on
 * storage system configuration.
 *
 */
public class FirmwareManagementService {

    private static final Logger LOG = LoggerFactory.getLogger(FirmwareManagementService.class);

    /**
     * Passed to readLogRecords in getLog as the limit, with a starting value of 0, for every
     * upgrade log that is read.
     */
    private static final int MAX_MESSAGES = 250;

    private DeviceManager mgr;

    private SYMbolAPIClientV1 symbolFuncs;

    /**
     * Base for every file lookup. Callers' names are first cut down to their last path component
     * and then resolved here.
     */
    private Path firmwareDirectory;

    /**
     * Reads the directory under the read side of directoryLock.
     */
    public Path getFirmwareDirectory() {
        directoryLock.readLock().lock();
        try {
            return firmwareDirectory;
        } finally {
            directoryLock.readLock().unlock();
        }
    }

    /**
     * Scans and compatibility checks share the read lock, so several can run at once. Deletes take
     * the write lock, so no file vanishes in the middle of a scan.
     */
    private ReadWriteLock firmwareFilesLock = new ReentrantReadWriteLock();

    private ReadWriteLock directoryLock = new ReentrantReadWriteLock();

    /**
     * Set once by the first init call. getInstance fails until that has happened.
     */
    private static FirmwareManagementService instance;

    /**
     * Synchronized with init, so a caller sees the instance once init has stored it. Before that
     * it throws serviceNotFound.
     */
    public static synchronized FirmwareManagementService getInstance() throws SanModelException {
        if (instance == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        return instance;
    }

    /**
     * Only the first call builds the instance. Later calls keep the first directory but still
     * check, and if needed create, the path they are given. The instance is stored before the
     * directory check, so it stays set even when that check throws errorLoadingFirmwareDirectory.
     */
    public static synchronized void init(DeviceManager mgr, Path firmwarePath) throws SanModelException {
        if (instance == null) {
            instance = new FirmwareManagementService(mgr, firmwarePath);
        }
        File f = firmwarePath.toFile();
        // mkdirs runs only when the path is missing, and it also creates missing parent
        // directories.
        if (!f.exists() && !f.mkdirs()) {
            throw SanModelException.mkDevlibException(ExceptionTypes.errorLoadingFirmwareDirectory, null);
        }
    }

    private FirmwareManagementService(DeviceManager mgr, Path firmwarePath) {
        this.mgr = mgr;
        this.firmwareDirectory = firmwarePath;
    }

    /**
     * getName drops any directory part, so "a/b/fw.dlp" maps to fw.dlp inside the firmware
     * directory. The File is returned whether or not it exists, and the trace line records which
     * case applies.
     */
    public File getFile(String path) {
        String filename = FilenameUtils.getName(path);
        File file = new File(firmwareDirectory.toFile(), filename);
        LOG.trace("Requested file=[{}] exists=[{}].", file, file.exists());
        return file;
    }

    /**
     * Get a list of the available firmware files
     *
     * @return List of available firmware files
     * @throws SanModelException
     */
    public List<FirmwarePackage> getFirmwareFiles() throws SanModelException {
        // Sorts every directory entry by its header type. Controller and bundle files become
        // ControllerFirmwarePackage, nvsram files become NvsramPackage, and any other type is
        // dropped.
        List<FirmwarePackage> files = new ArrayList<>();
        firmwareFilesLock.readLock().lock();
        // The read lock is held for the whole walk, so deleteFirmwareFile cannot remove entries
        // until the list is built.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(firmwareDirectory)) {
            for (final Path file : stream) {
                try {
                    // Reading the header is what tells firmware apart from other files. A file
                    // that is not downloadable, or is gone, is skipped without a log entry. Other
                    // failures are logged at info level and skipped, so one bad file never fails
                    // the whole listing.
                    FirmwarePackageType type = DownloadableFirmwarePackage.getHeaderType(file);
                    switch (type) {
                        case controller: /* fall through */
                        case bundle:
                            files.add(new ControllerFirmwarePackage(file));
                            break;
                        case nvsram:
                            files.add(new NvsramPackage(file));
                            break;
                        default: /* other types are ignored */
                    }
                } catch (FileNotDownloadableException | FileNotFoundException ex) {
                    // not a firmware file, skip it
                } catch (IOException ex) {
                    LOG.info(MessageFormat.format("Failure reading file ''{0}''!", file.toString()), ex);
                } catch (Exception ex) {
                    LOG.info(MessageFormat.format("Unexpected exception reading file ''{0}''!", file.toString()), ex);
                }
            }
        } catch (IOException | DirectoryIteratorException e) {
            // The directory itself cannot be opened or walked. The error is logged and raised as
            // errorLoadingFirmwareDirectory, with the absolute directory path as its argument.
            LOG.warn(MessageFormat.format("Error reading firmware directory ''{0}''!", firmwareDirectory.toString()),
                    e);
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorLoadingFirmwareDirectory, null,
                    firmwareDirectory.toAbsolutePath().toString());
        } finally {
            // The unlock is in the finally block, so the lock is released on the exception path as
            // well.
            firmwareFilesLock.readLock().unlock();
        }

        // Entries come back in directory-stream order, which is not sorted.
        return files;
    }

    /**
     * Get a list of controller firmware files
     *
     * @return List of controller firmware files
     * @throws SanModelException
     */
    public List<ControllerFirmwarePackage> getControllerFirmwareFiles() throws SanModelException {
        // Same walk and error handling as getFirmwareFiles, but only controller and bundle headers
        // are kept.
        List<ControllerFirmwarePackage> files = new ArrayList<>();
        firmwareFilesLock.readLock().lock();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(firmwareDirectory)) {
            for (final Path file : stream) {
                try {
                    FirmwarePackageType type = DownloadableFirmwarePackage.getHeaderType(file);
                    if (type.equals(FirmwarePackageType.controller) || type.equals(FirmwarePackageType.bundle)) {
                        ControllerFirmwarePackage fwPackage = new ControllerFirmwarePackage(file);
                        files.add(fwPackage);
                    }
                } catch (FileNotDownloadableException | FileNotFoundException ex) {
                    // not a firmware file, skip it
                } catch (IOException ex) {
                    LOG.info(MessageFormat.format("Failure reading file ''{0}''!", file.toString()), ex);
                } catch (Exception ex) {
                    LOG.info(MessageFormat.format("Unexpected exception reading file ''{0}''!", file.toString()), ex);
                }
            }
        } catch (IOException | DirectoryIteratorException e) {
            LOG.warn(MessageFormat.format("Error reading firmware directory ''{0}''!", firmwareDirectory.toString()),
                    e);
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorLoadingFirmwareDirectory, null,
                    firmwareDirectory.toAbsolutePath().toString());
        } finally {
            firmwareFilesLock.readLock().unlock();
        }
        return files;
    }

    /**
     * Get a list of NVSRAM firmware files
     *
     * @return List of NVSRAM files
     * @throws SanModelException
     */
    public List<NvsramPackage> getNvsramFiles() throws SanModelException {
        // Same walk and error handling as getFirmwareFiles, but only nvsram headers are kept.
        List<NvsramPackage> files = new ArrayList<>();
        firmwareFilesLock.readLock().lock();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(firmwareDirectory)) {
            for (final Path file : stream) {
                try {
                    FirmwarePackageType type = DownloadableFirmwarePackage.getHeaderType(file);
                    if (type.equals(FirmwarePackageType.nvsram)) {
                        NvsramPackage nvsrmPackage = new NvsramPackage(file);
                        files.add(nvsrmPackage);
                    }
                } catch (FileNotDownloadableException | FileNotFoundException ex) {
                    // not a firmware file, skip it
                } catch (IOException ex) {
                    LOG.info(MessageFormat.format("Failure reading file ''{0}''!", file.toString()), ex);
                } catch (Exception ex) {
                    LOG.info(MessageFormat.format("Unexpected exception reading file ''{0}''!", file.toString()), ex);
                }
            }
        } catch (IOException | DirectoryIteratorException e) {
            LOG.warn(MessageFormat.format("Error reading firmware directory ''{0}''!", firmwareDirectory.toString()),
                    e);
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorLoadingFirmwareDirectory, null,
                    firmwareDirectory.toAbsolutePath().toString());
        } finally {
            firmwareFilesLock.readLock().unlock();
        }

        return files;
    }

    /**
     * Gets a list of NVSRAM files that are compatible with a particular storage device
     *
     * @param device Storage device to check against
     * @param nvsramFiles List of NVSRAM files
     * @return Sorted list of compatible NVSRAM files
     */
    public List<NvsramPackage> getCompatibleNvsramFiles(StorageDevice device, List<NvsramPackage> nvsramFiles) {
        // A device whose status is neither optimal nor needsAttn gets an empty list, and its
        // packages are never checked.
        List<NvsramPackage> ret = new ArrayList<>();
        if (device.getStatus().equals(StorageSystemStatus.optimal)
                || device.getStatus().equals(StorageSystemStatus.needsAttn)) {
            // The read lock is held while each package is checked against the device's object
            // graph.
            firmwareFilesLock.readLock().lock();
            try {
                for (NvsramPackage pkg : nvsramFiles) {
                    if (pkg.isStorageDeviceCompatible(device.getGraph())) {
                        ret.add(pkg);
                    }
                }
            } finally {
                firmwareFilesLock.readLock().unlock();
            }
        }
        // Sorted by NvsramPackage's natural ordering. A new list is built, so the caller's
        // nvsramFiles list is not reordered.
        Collections.sort(ret);
        return ret;
    }

    /**
     * Add a file to firmware directory and validate it if necessary
     *
     * @param filename Name of the file to create
     * @param validate If true the file is validated using a DownloadableFirmwarePackage constructor
     * @param uploadedInputStream Input data stream
     * @return The written file
     * @throws IOException
     * @throws SanModelException
     */
    public File addFirmwareFileToDirectory(String filename, boolean validate, InputStream uploadedInputStream)
            throws IOException, SanModelException {
        // Only the base name of the upload is used, so the file lands directly in the firmware
        // directory. FileOutputStream replaces any existing file of the same name.
        File uploadedFileLocation = new File(firmwareDirectory.toString(), FilenameUtils.getName(filename));
        try (OutputStream out = new FileOutputStream(uploadedFileLocation)) {
            int read = 0;
            // Copies in 8192-byte chunks until read returns -1. The input stream is not closed
            // here, so the caller keeps ownership of it.
            byte[] bytes = new byte[8192];
            while ((read = uploadedInputStream.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            out.flush();
        }
        // Validation runs after the write. Building a DownloadableFirmwarePackage parses the file,
        // and any failure deletes it again and raises invalidFirmwareFile.
        if (validate) {
            try {
                new DownloadableFirmwarePackage(uploadedFileLocation);
            } catch (FileNotDownloadableException ex) {
                deleteFirmwareFile(uploadedFileLocation);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
            } catch (Exception ex) {
                // Only unexpected failures are logged. A plain FileNotDownloadableException goes
                // straight to the delete and the throw.
                LOG.info("Invalid firmware file: {}.", uploadedFileLocation.getName(), ex);
                deleteFirmwareFile(uploadedFileLocation);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
            }
        }
        return uploadedFileLocation;
    }

    /**
     * Throws FileNotFoundException when the file is missing. When delete fails, the file is marked
     * for removal at JVM exit and false is returned.
     */
    public boolean deleteFirmwareFile(File file) throws FileNotFoundException {
        // The write lock waits for all running directory scans and blocks new ones until the
        // delete is done.
        firmwareFilesLock.writeLock().lock();
        boolean deleted;
        try {
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
            deleted = file.delete();
            if (!deleted) {
                file.deleteOnExit();
            }
        } finally {
            firmwareFilesLock.writeLock().unlock();
        }
        return deleted;
    }

    /**
     * Picks a procedure name from the array state. A controllerLockedDown attribute gives
     * loadControllerFirmwareOnLockdown. Otherwise one optimal drive is enough for
     * loadControllerFirmware. For example, an unlocked array whose drives are all failed gets
     * loadControllerFirmwareNoPassword.
     */
    public String getControllerFirmwareUploadProcedure(ObjectBundle bundle) {
        boolean lockedDown = false;
        int[] arrayAttributes = bundle.getSa().getSaData().getArrayAttributes();
        // A null attribute array counts as not locked down.
        if (arrayAttributes != null) {
            for (int attr : arrayAttributes) {
                if (SAAttributeID.controllerLockedDown.value == attr) {
                    lockedDown = true;
                    break;
                }
            }
        }
        String ret;
        if (!lockedDown) {
            Drive validDrive = null;
            for (Drive drive : bundle.getDrive()) {
                if (drive.getStatus().equals(DriveStatus.optimal)) {
                    validDrive = drive;
                    break;
                }
            }
            if (validDrive == null) {
                ret = "loadControllerFirmwareNoPassword";
            } else {
                ret = "loadControllerFirmware";
            }
        } else {
            ret = "loadControllerFirmwareOnLockdown";
        }
        return ret;
    }

    /**
     * Uses the same optimal-drive test as the controller procedure but has no lockdown case. Any
     * optimal drive gives loadControllerNVSRAM, and none gives loadControllerNVSRAMNoPassword.
     */
    public String getNvsramUploadProcedure(ObjectBundle bundle) {
        Drive validDrive = null;
        for (Drive drive : bundle.getDrive()) {
            if (drive.getStatus().equals(DriveStatus.optimal)) {
                validDrive = drive;
                break;
            }
        }
        return (validDrive != null) ? "loadControllerNVSRAM" : "loadControllerNVSRAMNoPassword";
    }

    /**
     * try-with-resources closes the borrowed FTClient even when the call fails. Any return code
     * other than ok becomes a symbol exception.
     */
    public void invalidateStagedControllerFirmware(StorageDevice device) throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode returnCode = (ReturnCode) client.call("invalidateStagedControllerFirmware",
                    null);
            if (returnCode != ReturnCode.ok) {
                throw SanModelException.mkSymbolException(returnCode);
            }
        }
    }

    /**
     * True only when the array's capability list contains stagedDownload.
     */
    public boolean isStagedDownloadSupported(ObjectBundle graph) {
        for (Capability c : graph.getSa().getCapabilities()) {
            if (c.equals(Capability.stagedDownload)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same attribute scan as getControllerFirmwareUploadProcedure. A null attribute array gives
     * false.
     */
    public boolean isControllerLockedDown(ObjectBundle graph) {
        boolean controllerLockedDown = false;
        int[] arrayAttributes = graph.getSa().getSaData().getArrayAttributes();
        if (arrayAttributes != null) {
            for (int attr : arrayAttributes) {
                if (SAAttributeID.controllerLockedDown.value == attr) {
                    controllerLockedDown = true;
                    break;
                }
            }
        }
        return controllerLockedDown;
    }

    public void isDacstoreCompatible(StorageDevice device, int dacstoreLimit,
                                     NioCallbackToTaskCallbackAdapter<AbstractVolRefList> callback) {
        // The limit is converted to bytes as 2 to the power of the mb multiple, times
        // dacstoreLimit. If that multiple were 20, a limit of 512 would give 512 * 1048576 =
        // 536870912. The power is cast to long first, so the multiply is done in long arithmetic.
        long limit = (long) Math.pow(2, SizeUnit.mb.getMultuple()) * dacstoreLimit;
        try (FTClient client = device.getConPool().getFTClient()) {
            // The incompatible volumes are delivered through the callback, not by a return value.
            client.call("getDacstoreIncompatibleVolumes", limit, callback);
        }
    }

    /**
     * Helper method to return a cfw file or throw an SanModelException.
     *
     * @param path to file on disk.
     * @return a cfw file or throw an sub class of SanModelException
     * @throws SanModelException
     */
    @Nonnull
    public ControllerFirmwarePackage getCfwFile(@Nullable String path) throws SanModelException {
        // Only the base name of path is resolved inside the firmware directory.
        String filename = FilenameUtils.getName(path);
        Path pathToFile = firmwareDirectory.resolve(filename);
        try {
            final ControllerFirmwarePackage controllerFirmwarePackage;
            controllerFirmwarePackage = new ControllerFirmwarePackage(pathToFile);
            return controllerFirmwarePackage;

        } catch (FileNotFoundException | NoSuchFileException ex) {
            SanModelException sanModelException = SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
            throw sanModelException;

        } catch (FileNotDownloadableException | IOException ex) {
            SanModelException sanModelException =
                    SanModelException.mkDevlibException(ExceptionTypes.invalidFirmwareFile, ex);
            throw sanModelException;
        }
    }

    /**
     * Helper method to return an NVSRAM file or throw an SanModelException.
     *
     * @param path to file on disk.
     * @return an NVSRAM file or throw an sub class of SanModelException
     * @throws SanModelException
     */
    @Nonnull
    public NvsramPackage getNvsramFile(@Nullable String path) throws SanModelException {
        // Same name handling and error mapping as getCfwFile, but the file is wrapped as an
        // NvsramPackage.
        String filename = FilenameUtils.getName(path);
        Path pathToFile = firmwareDirectory.resolve(filename);
        try {
            final NvsramPackage nvsramPackage;
            nvsramPackage = new NvsramPackage(pathToFile);
            return nvsramPackage;

        } catch (FileNotFoundException | NoSuchFileException ex) {
            SanModelException sanModelException = SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
            throw sanModelException;

        } catch (FileNotDownloadableException | IOException ex) {
            SanModelException sanModelException =
                    SanModelException.mkDevlibException(ExceptionTypes.invalidFirmwareFile, ex);
            throw sanModelException;
        }
    }

    /**
     * @param stagedfw Staged firmware reported by the storage system, may be null
     * @return response StagedFirmwareResponse
     */
    public StagedFirmwareResponse getStagedFWResponse(StagedFirmware stagedfw) {
        // A null or invalid staged image returns an empty response, with no timestamp and no
        // versions.
        StagedFirmwareResponse response = new StagedFirmwareResponse();
        if (stagedfw != null && stagedfw.isStagedFwValid()) {
            response.setTimeStamp(stagedfw.getTimeStamp());
            // without code versions, build them from the RAID and NVSRAM versions
            List<VersionDescriptor> codeVersions =
                    (stagedfw.getCodeVersions() == null) ? new ArrayList<VersionDescriptor>() : new ArrayList<VersionDescriptor>(Arrays.asList(stagedfw.getCodeVersions()));
            // The storage system reported no code versions, so two are built: raid from
            // getFwVersion and nvsram from getNvsramVersion.
            if (codeVersions.size() == 0) {
                VersionDescriptor raid = new VersionDescriptor();
                raid.setCodeModule(CodeModule.raid);
                raid.setVersionString(stagedfw.getFwVersion());
                codeVersions.add(raid);

                VersionDescriptor nvsram = new VersionDescriptor();
                nvsram.setCodeModule(CodeModule.nvsram);
                nvsram.setVersionString(stagedfw.getNvsramVersion());
                codeVersions.add(nvsram);
                response.setCodeVersions(codeVersions);
            } else {
                response.setCodeVersions(codeVersions);
            }
        }
        return response;
    }

    public UpgradeLogsResponse getUpgradeLogsResponse(Boolean cfwUpgrade, Boolean iomUpgrade, Boolean driveUpgrade,
                                                      Boolean nvsramUpgrade, Boolean includeLogs) {
        UpgradeLogsResponse upgradeLogsResponse = new UpgradeLogsResponse();

        // Each Boolean flag counts as false when null, so leaving a flag out skips that kind of
        // upgrade.
        boolean cfwUpgradeReq = ((cfwUpgrade != null) && (cfwUpgrade));
        boolean driveUpgradeReq = ((driveUpgrade != null) && (driveUpgrade));
        boolean iomUpgradeReq = ((iomUpgrade != null) && (iomUpgrade));
        boolean nvsramUpgradeReq = ((nvsramUpgrade != null) && (nvsramUpgrade));
        boolean includeLogsReq = ((includeLogs != null) && (includeLogs));

        final NetworkLoggerService loggerService = NetworkLoggerService.getInstance();
        // Every timestamp and log read uses the fixed device id "1".
        String devId = "1";

        // Each requested kind adds its timestamp, and also its log when includeLogs is true. For
        // example, cfwUpgrade=true with includeLogs=null sets only the CFW timestamp and leaves
        // the CFW log null.
        if (cfwUpgradeReq) {
            upgradeLogsResponse =
                    addToUpgradeLogsResponse(devId, loggerService, LoggerType.cfwUpgradeTimestamp, upgradeLogsResponse);
            if (includeLogsReq) {
                upgradeLogsResponse.setCfwLog(getLog(LoggerType.cfwUpgradeLogger, devId));
            }
        }

        if (iomUpgradeReq) {
            upgradeLogsResponse =
                    addToUpgradeLogsResponse(devId, loggerService, LoggerType.iomServiceTimestamp, upgradeLogsResponse);
            if (includeLogsReq) {
                upgradeLogsResponse.setIomLog(getLog(LoggerType.iomServiceLogger, devId));
            }
        }

        if (driveUpgradeReq) {
            upgradeLogsResponse =
                    addToUpgradeLogsResponse(devId, loggerService, LoggerType.driveUpgradeTimestamp,
                            upgradeLogsResponse);
            if (includeLogsReq) {
                upgradeLogsResponse.setDriveLog(getLog(LoggerType.driveUpgradeLogger, devId));
            }
        }

        if (nvsramUpgradeReq) {
            upgradeLogsResponse =
                    addToUpgradeLogsResponse(devId, loggerService, LoggerType.nvsramUpgradeTimestamp,
                            upgradeLogsResponse);
            if (includeLogsReq) {
                upgradeLogsResponse.setNvsramLog(getLog(LoggerType.nvsramUpgradeLogger, devId));
            }
        }

        return upgradeLogsResponse;
    }

    private UpgradeLogsResponse addToUpgradeLogsResponse(String devId, NetworkLoggerService loggerService,
                                                         LoggerType loggerType, UpgradeLogsResponse upgradeLogsResponse) {
        // A null or zero timestamp means nothing is recorded, so the response comes back unchanged
        // and that timestamp field stays unset.
        final Long timestamp = loggerService.readTimeStamp(loggerType, devId);
        if (timestamp == null || timestamp == 0) {
            return upgradeLogsResponse;
        }
        // The timestamp is read as epoch milliseconds. A logger type other than the four timestamp
        // types leaves the response unchanged.
        if (loggerType.equals(LoggerType.cfwUpgradeTimestamp)) {
            upgradeLogsResponse.setCfwUpgradeTS(new Date(timestamp));
        } else if (loggerType.equals(LoggerType.iomServiceTimestamp)) {
            upgradeLogsResponse.setIomUpgradeTS(new Date(timestamp));
        } else if (loggerType.equals(LoggerType.driveUpgradeTimestamp)) {
            upgradeLogsResponse.setDriveUpgradeTS(new Date(timestamp));
        } else if (loggerType.equals(LoggerType.nvsramUpgradeTimestamp)) {
            upgradeLogsResponse.setNvsramUpgradeTS(new Date(timestamp));
        }
        return upgradeLogsResponse;
    }

    /**
     * Returns null, not an empty array, when there are no records or when reading throws. Failures
     * are logged at info level, so a broken log only leaves that field empty in the response.
     */
    private UpgradeLogRecord[] getLog(LoggerType type, String deviceId) {
        try {
            NetworkLoggerService loggerService = NetworkLoggerService.getInstance();
            List<NetLoggerMessage> records = loggerService.readLogRecords(type, deviceId, 0, MAX_MESSAGES);
            if (records == null || records.size() == 0) {
                return null;
            }
            final UpgradeLogRecord[] upgradeLogRecords = new UpgradeLogRecord[records.size()];
            for (int i = 0; i < records.size(); i++) {
                final UpgradeLogRecord upgradeLogRecord = new UpgradeLogRecord();
                // Copies each record's message and its millisecond time, turned into a Date,
                // keeping the order readLogRecords returned.
                upgradeLogRecord.setMessage(records.get(i).getLogRecord().getMessage());
                upgradeLogRecord.setTimestamp(new Date(records.get(i).getLogRecord().getMillis()));
                upgradeLogRecords[i] = upgradeLogRecord;
            }
            return upgradeLogRecords;
        } catch (Exception e) {
            LOG.info("Exception fetching log records.", e);
            return null;
        }
    }
}
