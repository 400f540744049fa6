/*
 * Lists the DFW upgrade message kinds, from starting the download to result or halt.
 */
package com.ni.eseries.aa.devicemgt.distlogger.resources;

public enum DriveFirmwareUpgradeMessageType {
  DFW_UPGRADE_START_DOWNLOAD,

  DFW_FIRMWARE_SEND_DRIVE_FILE,

  DFW_INITIATE_UPGRADE,

  DFW_DRIVE_UPDATED,

  DFW_UPGRADE_RESULT,

  DFW_UPGRADE_HALTED
}
