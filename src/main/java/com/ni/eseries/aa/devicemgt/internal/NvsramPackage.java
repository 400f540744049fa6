/*
 * Represents an NVSRAM firmware package file, passing stream, channel, header and
 * compatibility-list access to a DownloadableFirmwarePackage built from the same file. The
 * version, major and minor version are cut from fixed positions in the file name, while the stored
 * name and creation date come from the delegate. isStorageDeviceCompatible checks the controllers
 * of an ObjectBundle against the delegate's board and submodel lists, and compareTo sorts packages
 * by those name-derived versions.
 */
package com.ni.eseries.aa.devicemgt.internal;

import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException;
import com.ni.eseries.aa.restapi.beans.NvsramPackageMetadata;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class NvsramPackage implements FirmwarePackage, Comparable<NvsramPackage> {
  /**
   * Built before the name check, so its own failures are raised before an unknown version is
   * reported.
   */
  private DownloadableFirmwarePackage delegate;
  private String fileName;
  private String version;
  private String creationDate;
  private String majorVersion;
  private String minorVersion;

  public NvsramPackage(Path pathToFile) throws IOException, FileNotDownloadableException {
    this.delegate = new DownloadableFirmwarePackage(pathToFile.toFile());
    deriveVersionFromFilename(pathToFile.toFile());
    // Taken from the delegate's path; equals and hashCode depend only on this value.
    this.fileName = delegate.getFileSystemPath().toFile().getName();
    this.creationDate = delegate.getCreationDate();
  }

  private void deriveVersionFromFilename(File file) throws FileNotDownloadableException {
    String name = file.getName();
    // Names over 20 characters, shorter than the 16 characters the substrings below read, or not
    // ending in ".dlp" are rejected.
    if (name.length() > 20 || name.length() < 16) {
      throw new FileNotDownloadableException(
          FileNotDownloadableException.FileNotDownloadableReason.unknownVersion,
          file.getName());
    }
    if (!name.endsWith(".dlp")) {
      throw new FileNotDownloadableException(
          FileNotDownloadableException.FileNotDownloadableReason.unknownVersion,
          file.getName());
    }
    // For "X123456789ABCDEF.dlp" the version is "123456789ABCDEF", the major version "678"
    // (indices 6 to 8) and the minor version "DEF" (indices 13 to 15).
    this.version = name.substring(1, 16);
    this.majorVersion = name.substring(6, 9);
    this.minorVersion = name.substring(13, 16);
  }

  @Override
  public Path getFileSystemPath() {
    return delegate.getFileSystemPath();
  }

  @Override
  public String getVersion() {
    return version;
  }

  public String getMajorVersion() {
    return majorVersion;
  }

  public String getMinorVersion() {
    return minorVersion;
  }

  @Override
  public FirmwarePackageType getFirmwareType() {
    return FirmwarePackageType.nvsram;
  }

  @Override
  public int getDownloadableStreamLength() {
    return delegate.getDownloadableStreamLength();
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
  public InputStream getDownloadableStream() throws IOException {
    return delegate.getDownloadableStream();
  }

  /**
   * Every controller's board ID and submodel ID must appear in the matching delegate list, and an
   * empty list places no limit on that attribute. A graph with no controllers is therefore
   * compatible.
   */
  public boolean isStorageDeviceCompatible(ObjectBundle graph) {
    List<String> boardIds = new ArrayList<>();
    List<String> subModels = new ArrayList<>();
    for (Controller c : graph.getController()) {
      boardIds.add(c.getBoardID());
      subModels.add(c.getBoardSubmodelID());
    }
    List<String> compatibleBoards = delegate.getCompatibleBoardTypes();
    if (!compatibleBoards.isEmpty()) {
      for (String boardId : boardIds) {
        if (!compatibleBoards.contains(boardId)) {
          return false;
        }
      }
    }
    List<String> compatibleSubmodels = delegate.getCompatibleSubmodels();
    if (!compatibleSubmodels.isEmpty()) {
      for (String smid : subModels) {
        if (!compatibleSubmodels.contains(smid)) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public NvsramPackageMetadata getPackageMetadata() {
    // A new metadata object is built on each call from the values stored at construction.
    NvsramPackageMetadata md = new NvsramPackageMetadata();
    md.setFilename(fileName);
    md.setVersion(version);
    md.setUploadedDate(creationDate);
    md.setFirmwarePackageType(FirmwarePackageType.nvsram);
    return md;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    NvsramPackage that = (NvsramPackage) o;

    // Packages with the same file name are equal even when other fields differ.
    if (fileName != null ? !fileName.equals(that.fileName) : that.fileName != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return fileName != null ? fileName.hashCode() : 0;
  }

  @Override
  public int compareTo(NvsramPackage o) {
    // Arguments are compared in reverse, so newer versions sort first: major version "081" comes
    // before "080", and ties fall back to the full version string. Packages with the same versions
    // but different file names compare as 0.
    int result = o.getMajorVersion().compareTo(getMajorVersion());
    if (result != 0) {
      return result;
    } else {
      return o.version.compareTo(getVersion());
    }
  }
}
