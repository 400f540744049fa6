/*
 * An unreadable sector record that forwards every location field to an UnreadableSectorTableEntry
 * it wraps, adding only a drive reference string that the entry does not carry. Reads and writes
 * go straight to that entry, so both views always agree.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.UnreadableSectorTableEntry;
import devmgr.api.symbol.UsmRecordType;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel(description = "Identifies the location of an unreable sector.")
@XmlRootElement
public class UnreadableSectorEntryResult {

  /**
   * Shared reference: writes through the setters change the entry the caller passed in.
   */
  private UnreadableSectorTableEntry delegate;

  /**
   * Held here only, so it is not part of the wrapped entry and is lost if only the entry is kept.
   */
  private String driveRef;

  /**
   * A null entry is stored as is; any later getter or setter on a forwarded field then throws
   * NullPointerException.
   */
  public UnreadableSectorEntryResult(UnreadableSectorTableEntry delegate) {
    this.delegate = delegate;
  }

  /**
   * Creates an empty entry so the setters have somewhere to write.
   */
  public UnreadableSectorEntryResult() {
    delegate = new UnreadableSectorTableEntry();
  }

  public String getVolumeRef() {
    return delegate.getVolumeRef();
  }

  public void setDriveLBA(long x) {
    delegate.setDriveLBA(x);
  }

  public int getTrayNo() {
    return delegate.getTrayNo();
  }

  public long getVolumeLBA() {
    return delegate.getVolumeLBA();
  }

  public void setSlotNo(int x) {
    delegate.setSlotNo(x);
  }

  public void setTimeStamp(long x) {
    delegate.setTimeStamp(x);
  }

  public int getSlotNo() {
    return delegate.getSlotNo();
  }

  public UsmRecordType getRecordType() {
    return delegate.getRecordType();
  }

  public void setVolumeRef(String x) {
    delegate.setVolumeRef(x);
  }

  public void setTrayNo(int x) {
    delegate.setTrayNo(x);
  }

  public void setVolumeLBA(long x) {
    delegate.setVolumeLBA(x);
  }

  public void setRecordType(UsmRecordType x) {
    delegate.setRecordType(x);
  }

  public long getDriveLBA() {
    return delegate.getDriveLBA();
  }

  public long getTimeStamp() {
    return delegate.getTimeStamp();
  }

  public String getDriveRef() {
    return driveRef;
  }

  public void setDriveRef(String x) {
    this.driveRef = x;
  }

}
