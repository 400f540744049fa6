/*
 * Holds the filter a client sends to ask for audit log messages, either as a range of record
 * ordinals or as a begin and end time. Every field is optional and is either boxed or a string, so
 * an absent value stays null. This class does not parse the times or check that the range is
 * ordered; that is left to whatever reads it.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request object for querying messages from the audit log by ordinal or time range.
 */
@XmlRootElement()
@ApiModel(description = "Object used when requesting messages from the Audit Log")
public class AuditLogMessagesRequest implements Serializable {

  /**
   * Null when the client gives no ordinal bound, which lets a reader tell an absent bound from 0.
   */
  @ApiModelProperty(value = "Starting record ordinal")
  private Integer startRecordOrdinal;

  @ApiModelProperty(value = "Ending record ordinal")
  private Integer endingRecordOrdinal;

  /**
   * Kept as the raw text the client sent; the formats listed in the annotation are not checked
   * here.
   */
  @ApiModelProperty(value = "Beginning timestamp(UTC) in the forms of:<br>"
      + "yyyy-mm-ddThh:mm:ssZ',<br>"
      + "'yyyy-mm-ddThh:mm:ss.sssZ',<br>"
      + "'yyyy-mm-ddThh:mm:ss+|-hh:mm"
      + " <br><br>"
      + "EXAMPLES:<br>"
      + "'2018-01-15T05:06:08Z',<br>"
      + "'2018-07-12T17:57:14.922Z',<br>"
      + "'2018-07-13T14:59:52+00:00'")
  private String beginTime;

  @ApiModelProperty(value = "Ending timestamp(UTC) in the forms of:<br>"
      + "yyyy-mm-ddThh:mm:ssZ',<br>"
      + "'yyyy-mm-ddThh:mm:ss.sssZ',<br>"
      + "'yyyy-mm-ddThh:mm:ss+|-hh:mm"
      + " <br><br>"
      + "EXAMPLES:<br>"
      + "'2018-01-15T05:06:08Z',<br>"
      + "'2018-07-12T17:57:14.922Z',<br>"
      + "'2018-07-13T14:59:52+00:00'")
  private String endTime;

  public Integer getStartRecordOrdinal() {
    return startRecordOrdinal;
  }

  public void setStartRecordOrdinal(Integer startRecordOrdinal) {
    this.startRecordOrdinal = startRecordOrdinal;
  }

  public Integer getEndingRecordOrdinal() {
    return endingRecordOrdinal;
  }

  public void setEndingRecordOrdinal(Integer endingRecordOrdinal) {
    this.endingRecordOrdinal = endingRecordOrdinal;
  }

  public String getBeginTime() {
    return beginTime;
  }

  public void setBeginTime(String beginTime) {
    this.beginTime = beginTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }
}
