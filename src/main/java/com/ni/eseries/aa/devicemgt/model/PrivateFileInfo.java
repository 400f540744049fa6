/*
 * Describes a stored file by its size, identifier and URI. updatePrivateFileInfo replaces all
 * three at once, doing the work of the three setters in one call.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel()
@XmlRootElement
public class PrivateFileInfo {
  /**
   * Kept as given, with no check for negative values.
   */
  @ApiModelProperty(required = true, value = "The size of the file")
  private long fileSize;
  @ApiModelProperty(required = true, value = "The GUID for the file")
  private String fileID;
  @ApiModelProperty(required = true, value = "The URL for the file")
  private URI fileURL;

  /**
   * Leaves the size 0 and both the identifier and URI null until they are set.
   */
  public PrivateFileInfo() { }

  public PrivateFileInfo(long fileSize, String id, URI fileUrl) {
    this.fileSize = fileSize;
    this.fileID = id;
    this.fileURL = fileUrl;
  }

  public long getFileSize() {
    return this.fileSize;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public String getFileID() {
    return this.fileID;
  }

  public void setFileID(String fileId) {
    this.fileID = fileId;
  }

  public URI getFileURL() {
    return this.fileURL;
  }

  public void setFileURL(URI fileUrl) {
    this.fileURL = fileUrl;
  }

  public void updatePrivateFileInfo(long fileSize, String fileId, URI fileUrl) {
    this.fileSize = fileSize;
    this.fileID = fileId;
    this.fileURL = fileUrl;
  }
}
