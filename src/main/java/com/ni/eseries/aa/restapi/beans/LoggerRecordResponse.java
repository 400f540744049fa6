package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response for getting log records
 *
 */
@ApiModel
@XmlRootElement
public class LoggerRecordResponse implements Serializable{

  /**
   * Type of the records in logRecords. No default is assigned, so it is null until setRecordType
   * is called.
   */
  @ApiModelProperty(required = false, value = "Type of log records returned")
  private LoggerType recordType;

  @ApiModelProperty(required = false, value = "A Map of log records requested")
  private List<LocalizedLogMessage> logRecords;

  /**
   * Keyed by logger type, so each type holds at most one timestamp. It is marked required, but
   * nothing here enforces that, and the map stays null until it is set.
   */
  @ApiModelProperty(required = true, value = "A Map of timestamps for each logger type")
  private Map<LoggerType, Date> timeStamps;
  
  

  /**
   * @return the recordType
   */
  public LoggerType getRecordType() {
    return recordType;
  }



  /**
   * @param recordType the recordType to set
   */
  public void setRecordType(LoggerType recordType) {
    this.recordType = recordType;
  }



  /**
   * @return the logRecords
   */
  public List<LocalizedLogMessage> getLogRecords() {
    // Returns the stored list itself, so changes the caller makes show up in this response.
    return logRecords;
  }



  /**
   * @param logRecords the logRecords to set
   */
  public void setLogRecords(List<LocalizedLogMessage> logRecords) {
    this.logRecords = logRecords;
  }



  /**
   * @return the timeStamps
   */
  public Map<LoggerType, Date> getTimeStamps() {
    return timeStamps;
  }



  /**
   * @param timeStamps the timeStamps to set
   */
  public void setTimeStamps(Map<LoggerType, Date> timeStamps) {
    this.timeStamps = timeStamps;
  }
  
  
  
  


}
