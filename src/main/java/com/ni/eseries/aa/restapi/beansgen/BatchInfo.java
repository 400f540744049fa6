/*
 * Wraps the list of per-batch summaries, with value equality and a readable multi-line toString.
 */
package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Metadata for all existing batches.
 */
public class BatchInfo {
  /**
   * Starts as an empty list, so a BatchInfo with no batches reports [] rather than null.
   */
  private List<BatchMetadata> info = new ArrayList<>();

  @ApiModelProperty(value = "Metadata for each existing batch.")
  public List<BatchMetadata> getInfo() {
    return info;
  }

  public void setInfo(List<BatchMetadata> info) {
    this.info = info;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BatchInfo batchInfo = (BatchInfo) o;
    return Objects.equals(this.info, batchInfo.info);
  }

  @Override
  public int hashCode() {
    return Objects.hash(info);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatchInfo {\n");
    sb.append("    info: ").append(toIndentedString(info)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first, e.g. "[a\nb]" becomes "[a\n    b]", so nested toString
    // output lines up under the field label.
    return o.toString().replace("\n", "\n    ");
  }
}
