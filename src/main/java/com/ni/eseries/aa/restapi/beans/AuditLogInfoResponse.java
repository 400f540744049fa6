/*
 * Summarizes the audit log for a query-info call: the record count and the first and last record
 * times, each held both as an epoch number and as a date string. The two value constructors use
 * DateTimeConverter to derive one form of each time from the other. Each setter changes one field
 * and leaves its twin alone.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.utils.DateTimeConverter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * RestObject response for AuditLog query info
 */
@ApiModel()
@XmlRootElement()
public class AuditLogInfoResponse implements Serializable {

  @ApiModelProperty(value = "Total audit log records.", required = true)
  private int totalLogRecords;

  @ApiModelProperty(value = "First record timestamp.", required = true)
  private long firstRecordTimestamp;

  @ApiModelProperty(value = "First record date in the form of 'yyyy-mm-ddThh:mm:ssZ'", required =
      true)
  private String firstRecordDate;

  @ApiModelProperty(value = "Last record timestamp.", required = true)
  private long lastRecordTimestamp;

  @ApiModelProperty(value = "Last record date in the form of 'yyyy-mm-ddThh:mm:ssZ'", required =
      true)
  private String lastRecordDate;

  /**
   * Leaves the count and both timestamps at 0 and both dates null, for frameworks that fill the
   * bean through setters.
   */
  public AuditLogInfoResponse() {
  }

  /**
   * Takes the epoch timestamps as given and builds the matching date strings from them.
   */
  public AuditLogInfoResponse(int totalLogRecords, long firstRecordTimestamp,
                              long lastRecordTimestamp) {
    this.totalLogRecords = totalLogRecords;
    this.firstRecordTimestamp = firstRecordTimestamp;
    this.lastRecordTimestamp = lastRecordTimestamp;
    this.firstRecordDate = DateTimeConverter.getStringFromEpochTime(firstRecordTimestamp);
    this.lastRecordDate = DateTimeConverter.getStringFromEpochTime(lastRecordTimestamp);
  }

  /**
   * Mirrors the timestamp constructor: it keeps the date strings as given and parses each into its
   * epoch value. Whatever DateTimeConverter does with a malformed or null string decides how this
   * constructor behaves.
   */
  public AuditLogInfoResponse(int totalLogRecords, String firstRecordDate, String lastRecordDate) {
    this.totalLogRecords = totalLogRecords;
    this.firstRecordDate = firstRecordDate;
    this.lastRecordDate = lastRecordDate;
    this.firstRecordTimestamp = DateTimeConverter.getEpochTime(firstRecordDate);
    this.lastRecordTimestamp = DateTimeConverter.getEpochTime(lastRecordDate);
  }

  public int getTotalLogRecords() {
    return totalLogRecords;
  }

  public void setTotalLogRecords(int totalLogRecords) {
    this.totalLogRecords = totalLogRecords;
  }

  public long getFirstRecordTimestamp() {
    return firstRecordTimestamp;
  }

  public void setFirstRecordTimestamp(long firstRecordTimestamp) {
    this.firstRecordTimestamp = firstRecordTimestamp;
  }

  public long getLastRecordTimestamp() {
    return lastRecordTimestamp;
  }

  /**
   * Updates only the number; call setLastRecordDate as well, or the two forms of the last record
   * time disagree.
   */
  public void setLastRecordTimestamp(long lastRecordTimestamp) {
    this.lastRecordTimestamp = lastRecordTimestamp;
  }

  public String getFirstRecordDate() {
    return firstRecordDate;
  }

  public void setFirstRecordDate(String firstRecordDate) {
    this.firstRecordDate = firstRecordDate;
  }

  public String getLastRecordDate() {
    return lastRecordDate;
  }

  public void setLastRecordDate(String lastRecordDate) {
    this.lastRecordDate = lastRecordDate;
  }
}
