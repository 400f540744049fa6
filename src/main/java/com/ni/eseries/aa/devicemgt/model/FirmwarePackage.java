package com.ni.eseries.aa.devicemgt.model;

import com.ni.eseries.aa.restapi.beans.FirmwarePackageMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.Path;

/**
 * Interface for all firmware packages.
 */
public interface FirmwarePackage {

    /** How long is the header? */
    int getHeaderLength();

    /**
     * Channel to the source data.
     */
    AsynchronousFileChannel getFileChannel() throws IOException;

    /**
     * Path of the assigned file system path for this metadata
     */
    Path getFileSystemPath();

    /** The version string of firmware. */
    String getVersion();

    /** Returns the type of firmware package. */
    FirmwarePackageType getFirmwareType();

    /**
     * Returns the metadata for this firmware package.
     */
    FirmwarePackageMetadata getPackageMetadata();

    /**
     * The length of data available in the input stream.
     */
    @Deprecated
    int getDownloadableStreamLength();

    /**
     * the input stream.
     */
    @Deprecated
    InputStream getDownloadableStream() throws IOException;
}
