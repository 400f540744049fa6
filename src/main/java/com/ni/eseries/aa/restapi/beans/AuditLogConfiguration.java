/*
 * Holds the audit log settings: the record limit, the logging level, the policy when the log
 * fills, and the warning threshold. An instance starts from the field defaults, from setDefaults,
 * or as a copy of another. copyNonNull then merges a partial update by taking only the fields the
 * update sets. equals and hashCode cover all four fields, so equal settings hash alike. FullPolicy
 * maps between the API policy names and the firmware policy enum in both directions.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;

import devmgr.api.symbol.SecurityAuditLogFullPolicy;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AuditLogConfiguration  {
  /**
   * Logging scope: either every method, or only PUT, POST and DELETE, as the field documentation
   * describes.
   */
  public enum Level {
    all, writeOnly
  };
  
  /**
   * Each API policy carries its firmware counterpart in fwPolicy, which gives the forward mapping.
   * fromFwPolicy gives the reverse.
   */
  public enum FullPolicy {
    overWrite(SecurityAuditLogFullPolicy.overwrite), 
    preventSystemAccess(SecurityAuditLogFullPolicy.manualClear);
    
    public final SecurityAuditLogFullPolicy fwPolicy; 
    
    FullPolicy(SecurityAuditLogFullPolicy fwPolicy) {
      this.fwPolicy = fwPolicy;
    }
    
    /**
     * Only manualClear maps to preventSystemAccess. Any other firmware value, and null, yields
     * overWrite, because equals on the constant returns false for them.
     */
    public static FullPolicy fromFwPolicy(SecurityAuditLogFullPolicy fwPolicy) {
      return ( SecurityAuditLogFullPolicy.manualClear.equals(fwPolicy) ? FullPolicy.preventSystemAccess : FullPolicy.overWrite);
    }
  }
  
  /**
   * Read from the audit logger type when the class loads, so it is not tied to the 50000 literal
   * used by the field initializer. setDefaults uses this value.
   */
  public final static Integer DEFAULT_MAX_RECORDS = LoggerType.auditLogLogger.getMaxMessages();
  
  public final static Integer DEFAULT_THRES_PCT = 80;
  
  /**
   * Bounds of the documented 60 to 90 range for the warning threshold. The setters here store any
   * value without checking against them.
   */
  public final static Integer DEFAULT_THRES_PCT_MIN = 60;
  
  public final static Integer DEFAULT_THRES_PCT_MAX = 90;
  
  public final static int MAX_RECORDS_BUFFER = 1000;
  
  public static final double RECORD_PURGE_PCT = 0.3; // Purge 30% of records

  /**
   * Defaults to 50000 when the element is absent. It is boxed, so it can also hold null, which
   * copyNonNull skips when merging.
   */
  @XmlElement(defaultValue="50000")
  @ApiModelProperty(value="The maximum number of audit log records to be retained.  This value must be set to 50000 or less.", example = "50000")
  private Integer auditLogMaxRecords=50000;
  
  // audit log level
  @XmlElement(defaultValue="writeOnly")
  @ApiModelProperty(value="If set to 'all', records for all GET, POST, DELETE and PUT executed endpoints will be logged.  If set to 'writeOnly', only records for PUT, DELETE and POST executed endpoints will be logged.", example = "writeOnly")
  private Level auditLogLevel=Level.writeOnly;
  
  // audit log full policy
  @XmlElement(defaultValue="overWrite")
  @ApiModelProperty(value="If set to 'overWrite' and the maximum number of log records has been reached, older records will be automatically deleted so that new log records can be added.  If set to 'preventSystemAccess' and the maximum number of audit log records has been reached, log records will have to be deleted manually before new log records can be added.", example = "overWrite")
  private FullPolicy auditLogFullPolicy=FullPolicy.overWrite;
  
  // audit log warning threshold level
  @XmlElement(defaultValue="80")
  @ApiModelProperty(value="Indicates how full the audit log can get before a MEL event is generated.  This value must be between 60 and 90.", example = "80")
  private Integer auditLogWarningThresholdPct=80;
  
  /**
   * Leaves the field initializer defaults in place: 50000 records, writeOnly, overWrite and 80
   * percent.
   */
  public AuditLogConfiguration() {
  }
  
  /**
   * Copies all four values as they are, nulls included. A null source gives the same defaults as
   * the no-argument constructor.
   */
  public AuditLogConfiguration(AuditLogConfiguration other) {
    if (other==null) {
      return;
    }
    this.auditLogLevel = other.getAuditLogLevel();
    this.auditLogMaxRecords = other.getAuditLogMaxRecords();
    this.auditLogFullPolicy = other.getAuditLogFullPolicy();
    this.auditLogWarningThresholdPct = other.getAuditLogWarningThresholdPct();
  }

  public Integer getAuditLogMaxRecords() {
    return auditLogMaxRecords;
  }

  public void setAuditLogMaxRecords(Integer auditLogMaxRecords) {
    this.auditLogMaxRecords = auditLogMaxRecords;
  }

  public Level getAuditLogLevel() {
    return auditLogLevel;
  }

  public void setAuditLogLevel(Level auditLogLevel) {
    this.auditLogLevel = auditLogLevel;
  }

  public FullPolicy getAuditLogFullPolicy() {
    return auditLogFullPolicy;
  }

  public void setAuditLogFullPolicy(FullPolicy auditLogFullPolicy) {
    this.auditLogFullPolicy = auditLogFullPolicy;
  }

  public Integer getAuditLogWarningThresholdPct() {
    return auditLogWarningThresholdPct;
  }

  public void setAuditLogWarningThresholdPct(Integer auditLogWarningThresholdPct) {
    this.auditLogWarningThresholdPct = auditLogWarningThresholdPct;
  }
  
  /**
   * Resets every field. Unlike the initializers, the record limit comes from DEFAULT_MAX_RECORDS,
   * the logger type's maximum.
   */
  public void setDefaults() {
    auditLogMaxRecords = DEFAULT_MAX_RECORDS;
    auditLogLevel = Level.writeOnly;
    auditLogFullPolicy = FullPolicy.overWrite;
    auditLogWarningThresholdPct = DEFAULT_THRES_PCT;
  }
  
  /**
   * Merges a partial update: each non-null field of cfg overwrites the matching field here, and
   * each null field leaves the current value. Example: writeOnly, 50000, overWrite, 80 merged with
   * a cfg holding only level all and threshold 70 gives all, 50000, overWrite, 70. cfg itself must
   * not be null, because its getters are called directly.
   */
  public void copyNonNull(AuditLogConfiguration cfg) {
    // Update level
    if (cfg.getAuditLogLevel() != null) {
      this.auditLogLevel = cfg.getAuditLogLevel();
    }
    
    // update max records
    if (cfg.getAuditLogMaxRecords() != null) {
      this.auditLogMaxRecords = cfg.getAuditLogMaxRecords();
    }
    
    // Update full policy
    if (cfg.getAuditLogFullPolicy() != null) {
      this.auditLogFullPolicy = cfg.getAuditLogFullPolicy();
    }
    
    // Update warning threshold pct
    if (cfg.getAuditLogWarningThresholdPct() != null) {
      this.auditLogWarningThresholdPct = cfg.getAuditLogWarningThresholdPct();
    }
  }

  /**
   * Equal only for the same class with all four fields equal, where null matches null. Because of
   * the getClass check, a subclass instance never equals a base instance.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other)
        return true;
    if (other == null || getClass() != other.getClass())
        return false;
    AuditLogConfiguration o = (AuditLogConfiguration) other;
    if (auditLogFullPolicy == null ? o.getAuditLogFullPolicy() != null : !auditLogFullPolicy.equals(o.getAuditLogFullPolicy()))
        return false;
    if (auditLogLevel == null ? o.getAuditLogLevel() != null : !auditLogLevel.equals(o.getAuditLogLevel()))
        return false;
    if (auditLogMaxRecords == null ? o.getAuditLogMaxRecords() != null : !auditLogMaxRecords.equals(o.getAuditLogMaxRecords()))
        return false;
    if (auditLogWarningThresholdPct == null ? o.getAuditLogWarningThresholdPct() != null : !auditLogWarningThresholdPct.equals(o.getAuditLogWarningThresholdPct()))
        return false;
    
    return true;
  }
  
  /**
   * Combines the same four fields as equals with the multiplier 31, so equal objects share a hash.
   * Example: with every field null, each step adds 0 and the result is 0.
   */
  @Override
  public int hashCode() {
    int result = getHashCode(auditLogMaxRecords);
    final int code = 31;
    result = code * result + getHashCode(auditLogLevel);
    result = code * result + getHashCode(auditLogFullPolicy);
    result = code * result + getHashCode(auditLogWarningThresholdPct);
    return result;    
  }
  
  /**
   * Null fields count as 0, so hashing does not throw on a missing value.
   */
  private int getHashCode(Object field) {
    return field == null ? 0 : field.hashCode();
  }
}
