/*
 * Carries one page of audit log records back to a REST client, along with the total record count
 * and two deprecated ordinal bounds. It is a plain mutable bean: a no-argument constructor and
 * setters fill it, and its Swagger and JAXB annotations shape its documentation and XML form.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.internal.DeprecatedSince;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * RestObject response holding the requested audit log records.
 */
@ApiModel()
@XmlRootElement()
public class AuditLogGetResponse implements Serializable {

  /**
   * Boxed, so it stays null until set. The required flag in the Swagger model is documentation
   * only, and nothing here enforces it.
   */
  @ApiModelProperty(value = "Total audit log records available in the database",
      required = true)
  private Integer totalLogRecords;

  @ApiModelProperty(value = "The log records requested", required = true)
  private List<AuditLogRecord> logRecords;

  /**
   * Deprecated fields are still serialized, so removing one changes the response shape that
   * clients read.
   */
  @Deprecated
  @DeprecatedSince("3.0")
  @ApiModelProperty(value = "First record ordinal" +
      "Deprecated: This field isn't overly useful since the ordinal values are currently unstable "
      + "and are relative based on the records returned.", required = true)
  private Integer firstRecordOrdinal;

  @Deprecated
  @DeprecatedSince("3.0")
  @ApiModelProperty(value = "Last record ordinal. Deprecated: This field isn't overly useful since "
      + "the ordinal values are currently unstable and are relative based on the records returned."
      , required = true)
  private Integer lastRecordOrdinal;

  public AuditLogGetResponse() {}

  public Integer getTotalLogRecords() {
    return totalLogRecords;
  }

  public void setTotalLogRecords(Integer totalLogRecords) {
    this.totalLogRecords = totalLogRecords;
  }

  public List<AuditLogRecord> getLogRecords() {
    return logRecords;
  }

  /**
   * Stores the caller's list by reference, so later changes to that list show up in this response.
   */
  public void setLogRecords(List<AuditLogRecord> logRecords) {
    this.logRecords = logRecords;
  }

  public Integer getFirstRecordOrdinal() {
    return firstRecordOrdinal;
  }

  public void setFirstRecordOrdinal(Integer firstRecordOrdinal) {
    this.firstRecordOrdinal = firstRecordOrdinal;
  }

  public Integer getLastRecordOrdinal() {
    return lastRecordOrdinal;
  }

  public void setLastRecordOrdinal(Integer lastRecordOrdinal) {
    this.lastRecordOrdinal = lastRecordOrdinal;
  }
}
