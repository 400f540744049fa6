package com.ni.eseries.aa.devicemgt.internal;

import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CFWPackageMetadata;
import com.ni.eseries.aa.utils.ControllerFirmwareUtility;

import devmgr.api.symbol.CompatibleFirmware;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbolutils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller firmware package encapsulation 
 *
 */
public class ControllerFirmwarePackage implements FirmwarePackage, Comparable<ControllerFirmwarePackage> {

    private static final Logger LOG = LoggerFactory.getLogger(ControllerFirmwarePackage.class);


    /* The underlying downloadable firmware package */
    private DownloadableFirmwarePackage delegate;
    /* The filesystem path of this package */
    private Path filesystemPath;
    /* The firmware version of this package */
    private String firmwareVersion;
    /* The creation date of this firmware package */
    private String creationDate;

    /**
     * Constructs a new ControllerFirmwarePackage
     * @param pathToFile The path to the file on the system
     * @throws IOException
     * @throws FileNotDownloadableException If the file is invalid
     */
    public ControllerFirmwarePackage(Path pathToFile)
            throws IOException, FileNotDownloadableException{
        // Construction fails with invalidType unless the file holds a firmware image, so every
        // instance wraps one. Path, version and date are read once here and cached.
        delegate = new DownloadableFirmwarePackage(pathToFile.toFile());
        
        if(!delegate.containsFirmwareImage()) {
            throw new FileNotDownloadableException(FileNotDownloadableException.FileNotDownloadableReason.invalidType, null);
        }

        filesystemPath = delegate.getFileSystemPath();
        firmwareVersion = delegate.getVersion();
        creationDate = delegate.getCreationDate();
    }


    @Override
    public Path getFileSystemPath() {
        return filesystemPath;
    }

    @Override
    public String getVersion() {
        return firmwareVersion;
    }

    @Override
    public FirmwarePackageType getFirmwareType() {
        return delegate.getFirmwareType();
    }

    @Override
    public int getHeaderLength() {
        return delegate.getHeaderLength();
    }

    @Override
    public AsynchronousFileChannel getFileChannel() throws IOException {
        return delegate.getFileChannel();
    }

    @Override
    public int getDownloadableStreamLength() {
        return delegate.getDownloadableStreamLength();
    }

    @Override
    public InputStream getDownloadableStream() throws IOException {
        return delegate.getDownloadableStream();
    }

    /**
     * Determines if this firmware package is compatible with the given device.
     * 
     * @param graph
     *            The object bundle for the given device.
     * @return {@code true} if this downloadable firmware is compatible with the
     *         graph.
     * @throws SanModelException if the device's firmware version cannot be parsed
     */
    public boolean isDeviceHardwareCompatible(ObjectBundle graph) throws SanModelException {

        // get the array of active controller board ids for this device
        List<String> boardIds = new ArrayList<>();
        List<String> subModels = new ArrayList<>();
        // Board and submodel IDs are gathered from every controller. Each one must appear in the
        // package's lists, and one miss rejects the package. With no controllers, both checks
        // pass.
        for (Controller c : graph.getController()) {
            boardIds.add(c.getBoardID());
            subModels.add(c.getBoardSubmodelID());
        }

        // getCompatibleBoardTypes and verify are contained
        List<String> compatibleBoards = delegate.getCompatibleBoardTypes();
        for (String boardId : boardIds) {
            if (!compatibleBoards.contains(boardId)) {
                return false; // this is a requirement not a subset
            }
        }

        // getCompatible Submodels and verify
        List<String> compatibleSubmodels = delegate.getCompatibleSubmodels();

        for (String smid : subModels) {
            if(!compatibleSubmodels.contains(smid)) {
                return false;
            }
        }

        // determine the array of controller fw versions that we can be
        // upgraded from
        String version = graph.getSa().getSaData().getFwVersion();
        // A device version that cannot be parsed gives null and becomes an illegalParam
        // SanModelException instead of a false result.
        byte[] data = ByteUtils.getIPByteArray(version);
        if (data == null) {
            throw SanModelException.mkSymbolException(ReturnCode.illegalParam);
        }
        String fw = ByteUtils.getHexString(data);

        CompatibleFirmware match = null;
        // First the package's list is searched for the device's version. Only if nothing matches
        // is the device's list searched for the package's version. The first match ends the
        // search, and its isCompatible flag decides the result.
        for (CompatibleFirmware f : delegate.getFirmwareCompatibilities()) {
            String compatFirmware = f.getFwVersion();
            if (ControllerFirmwareUtility.isVersionNumberMatch(fw, compatFirmware)) {
                match = f;
                break;
            }
        }

        if (match == null) {
            for (CompatibleFirmware f : graph.getSa().getCompatibility()) {
                String versionStr = ByteUtils.hexStringToCharString(ByteUtils.getHexString(delegate
                    .getFirmwareVersionAsBytes()));
                if (ControllerFirmwareUtility.isVersionNumberMatch(versionStr, f.getFwVersion())) {
                    match = f;
                    break;
                }
            }
        }

        // No entry matching in either list counts as incompatible.
        if (match == null || !match.isCompatible()) {
            return false;
        }

        return true;
    }


    /**
     * Converts up to four dot-separated numbers into bytes; parts that are
     * not numbers become 0xff.
     * @param ipAddr The dotted version string
     * @return The version bytes
     */
    public static byte[] getVersionByteArray(String ipAddr) {
        // At most four parts are converted and extra parts are ignored. Fewer parts give a shorter
        // array, and an empty string gives one byte.
        int size = 4;
        String[] parts = ipAddr.split("\\.");
        if (parts.length < size) {
            size = parts.length;
        }

        byte[] ret = new byte[size];

        for (int i = 0; i < size; i++) {
            int n = 0xff;
            try {
                // Non-numeric parts become 0xff, and values are truncated to the low byte. For
                // example, "8.20.x.300" gives {8, 20, 0xff, 44}, because 300 & 0xff is 44.
                n = Integer.parseInt(parts[i]);
            } catch (NumberFormatException ex) {
                n = 0xff;
            }
            ret[i] = (byte) (n & 0x000000ff);
        }

        return ret;
    }


    @Override
    public CFWPackageMetadata getPackageMetadata() {
        CFWPackageMetadata md = new CFWPackageMetadata();
        // The filename comes from the cached path. The package creation date is reported as the
        // uploaded date.
        md.setFilename(filesystemPath.getFileName().toString());
        md.setVersion(firmwareVersion);
        md.setUploadedDate(creationDate);
        md.setFirmwarePackageType(getFirmwareType());
        return md;
    }

    /**
     * Checks to see if this package is compatible given a controllers dacstore configuration
     * @param dacstoreMap Whether each dacstore limit is supported, keyed by limit
     * @return True if the package has no dacstore limit or its limit is supported
     */
    public boolean isDacstoreCompatible(Map<Integer, Boolean> dacstoreMap){

        if(isDacstoreLimited()){
            int dacstoreLimit = delegate.getDacStoreLimit();
            // A limit missing from the map counts as unsupported. A key mapped to a null Boolean
            // throws NullPointerException on unboxing.
            if(dacstoreMap.containsKey(dacstoreLimit)){
                return dacstoreMap.get(dacstoreLimit);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the major version of the firmware
     * @return The major version
     */
    public String getMajorFirmwareVersion() {
        return getMajorFirmwareVersion(this.firmwareVersion);
    }


    /**
     * Gets the major version of the firmware
     * @param version The firmware version.
     * @return The major version
     */
    public static String getMajorFirmwareVersion(String version) {
        // if we have an incorrectly formatted number return 0000
        String formattedFwVersion = version;
        String formatted = "0000";
        if (formattedFwVersion.contains(".") && (formattedFwVersion.length() >= 11)) {
            // we have a dotted fw version to compare
            formatted = "0" + formattedFwVersion.charAt(1) + formattedFwVersion.substring(3, 5);

        } else if (formattedFwVersion.length() >= 8) {
            // an undotted version string
            formatted = "0" + formattedFwVersion.charAt(1) + formattedFwVersion.substring(2, 4);
        }

        return formatted;
    }

    public int getBuildType() {
        int result = -1;
        String formattedFwVersion = getVersion();
        // The first character is read as a decimal digit. A non-digit first character or an empty
        // version gives -1. isReleasedBuild is true only when the first character is '0'.
        if (formattedFwVersion.length() > 0) {
            result = Character.digit(formattedFwVersion.charAt(0), 10);
        }
        return result;
    }

    public boolean isReleasedBuild() {
        return getBuildType() == 0;
    }


    /**
     * Gets the minor version of the firmware
     * @return The minor version
     */
    public String getMinorFirmwareVersion() {
        return getMinorFirmwareVersion(this.firmwareVersion);
    }


    /**
     * Gets the minor version of the firmware
     * @param version The firmware version
     * @return The minor version
     */
    public static String getMinorFirmwareVersion(String version) {
        String formattedFwVersion = version;
        String formatted = "00";
        // if we have an incorrectly formatted number return 00
        if (formattedFwVersion.contains(".") && (formattedFwVersion.length() >= 11)) {
            // we have a dotted fw version to compare
            formatted = formattedFwVersion.substring(6, 8);
        } else if (formattedFwVersion.length() >= 8) {
            // an undotted version string
            formatted = formattedFwVersion.substring(4, 6);
        }

        return formatted;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        // Classes are compared exactly, so a subclass instance is never equal to this class.
        // creationDate is not part of identity.
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        ControllerFirmwarePackage that = (ControllerFirmwarePackage) o;

        if(!delegate.equals(that.delegate)) {
            return false;
        }
        if(!filesystemPath.equals(that.filesystemPath)) {
            return false;
        }
        if(!firmwareVersion.equals(that.firmwareVersion)) {
            return false;
        }

        return true;
    }

    public boolean isDacstoreLimited() {
        return delegate.isDacStoreLimited();
    }

    public int getDacstoreLimit() {
        return delegate.getDacStoreLimit();
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal packages hash alike.
        int result = delegate.hashCode();
        result = 31 * result + filesystemPath.hashCode();
        result = 31 * result + firmwareVersion.hashCode();
        return result;
    }

    @Override
    public int compareTo(ControllerFirmwarePackage other) {
        //compare major versions
        int majorVersionComparison = other.getMajorFirmwareVersion().compareTo(this.getMajorFirmwareVersion());
        if(majorVersionComparison != 0) {
            return majorVersionComparison;
        }

        //compare minor versions
        int minorVersionComparison = other.getMinorFirmwareVersion().compareTo(this.getMinorFirmwareVersion());
        if(minorVersionComparison != 0) {
            return minorVersionComparison;
        }

        //compare full version
        return other.getVersion().compareTo(this.getVersion());
    }

    /**
     * Checks whether moving from the given version to this package would be a downgrade
     * @param version The version to compare (using string sorting)
     * @return True if the given major version is newer than this package's, false o/w
     */
    public boolean isDowngrade(String version) {
        // Only major versions are compared, as fixed-width strings. Given "0830" against a package
        // at "0820" is a downgrade, but a higher minor version within the same major is not.
        int majorVersionComparison = getMajorFirmwareVersion(version).compareTo(this.getMajorFirmwareVersion());
        return majorVersionComparison > 0;
    }

    @Override
    public String toString() {
        return this.getFileSystemPath().toString();
    }
}
