/*
 * Presents a firmware or combined content package file as drive firmware by wrapping a
 * DownloadableFirmwarePackage. The constructor parses the file through the delegate, rejects
 * packages without a firmware image, and caches the path, version string and creation date.
 * Stream, length, header and channel calls are forwarded to the delegate. Ordering uses major and
 * minor parts cut by position from the cached version string.
 */
package com.ni.eseries.aa.devicemgt.internal;

import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException.FileNotDownloadableReason;
import com.ni.eseries.aa.restapi.beans.FirmwarePackageMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.Path;

public class DriveFirmwarePackage implements FirmwarePackage, Comparable<DriveFirmwarePackage> {

	private DownloadableFirmwarePackage delegate;

	private Path filesystemPath;
	private String firmwareVersion;
	private String creationDate;

	public DriveFirmwarePackage(final Path pathToFile) throws IOException, FileNotDownloadableException {

		this.delegate = new DownloadableFirmwarePackage(pathToFile.toFile());
		if (!this.delegate.containsFirmwareImage()) {
			// Parse errors from the delegate propagate unchanged; this extra check turns an NVSRAM
			// package into invalidType, with no file name attached.
			throw new FileNotDownloadableException(FileNotDownloadableReason.invalidType, null);
		}
		this.filesystemPath = this.delegate.getFileSystemPath();
		this.firmwareVersion = this.delegate.getVersion();
		this.creationDate = this.delegate.getCreationDate();
	}

	/**
	 * Orders packages newest first: by major version, then minor version, then the full version string,
	 * each in descending order.
	 */
	@Override
	public int compareTo(final DriveFirmwarePackage other) {
		// The parts are compared as strings, so the order is lexicographic; calling compareTo on
		// other rather than this gives descending order.
		int majorVersionComparison = other.getMajorFirmwareVersion().compareTo(getMajorFirmwareVersion());
		if (majorVersionComparison != 0)
			return majorVersionComparison;

		int minorVersionComparison = other.getMinorFirmwareVersion().compareTo(getMinorFirmwareVersion());
		if (minorVersionComparison != 0)
			return minorVersionComparison;

		// When major and minor are equal, the whole version string decides, again in descending
		// order.
		return other.getVersion().compareTo(getVersion());
	}

	@Override
	public int getHeaderLength() {
		return this.delegate.getHeaderLength();
	}

	@Override
	public AsynchronousFileChannel getFileChannel() throws IOException {
		return this.delegate.getFileChannel();
	}

	@Override
	public Path getFileSystemPath() {
		return this.filesystemPath;
	}

	@Override
	public String getVersion() {
		return this.firmwareVersion;
	}

	@Override
	public FirmwarePackageType getFirmwareType() {
		return FirmwarePackageType.drive;
	}

	@Override
	public FirmwarePackageMetadata getPackageMetadata() {
		return null;
	}

	@Override
	public int getDownloadableStreamLength() {
		return this.delegate.getDownloadableStreamLength();
	}

	@Override
	public InputStream getDownloadableStream() throws IOException {
		return this.delegate.getDownloadableStream();
	}

	public String getMajorFirmwareVersion() {
		return DriveFirmwarePackage.getMajorFirmwareVersion(this.firmwareVersion);
	}

	public static String getMajorFirmwareVersion(String version) {

		String formattedFwVersion = version;
		String formatted = "0000";
		if (formattedFwVersion.contains(".") && formattedFwVersion.length() >= 11) {
			formatted = "0" + formattedFwVersion.charAt(1) + formattedFwVersion.substring(3, 5);
		} else if (formattedFwVersion.length() >= 8) {
			formatted = "0" + formattedFwVersion.charAt(1) + formattedFwVersion.substring(2, 4);
		}

		return formatted;
	}

	public String getMinorFirmwareVersion() {
		return DriveFirmwarePackage.getMinorFirmwareVersion(this.firmwareVersion);
	}

	public static String getMinorFirmwareVersion(String version) {

		String formattedFwVersion = version;
		String formatted = "00";
		if (formattedFwVersion.contains(".") && formattedFwVersion.length() >= 11) {
			formatted = formattedFwVersion.substring(6, 8);
		} else if (formattedFwVersion.length() >= 8) {
			formatted = formattedFwVersion.substring(4, 6);
		}

		return formatted;
	}

}
