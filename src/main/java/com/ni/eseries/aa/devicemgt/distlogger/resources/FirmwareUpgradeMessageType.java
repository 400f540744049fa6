/*
 * Lists the message kinds logged during a CFW upgrade: download-step responses, status and event
 * messages, and NVSRAM start and completion.
 */
package com.ni.eseries.aa.devicemgt.distlogger.resources;

public enum FirmwareUpgradeMessageType {
  CFW_UPGRADE_HELLO_RESPONSE,

  CFW_UPGRADE_INITIATE_DOWNLOAD_RESPONSE,

  CFW_UPGRADE_COMPLETE_DOWNLOAD_RESPONSE,

  CFW_UPGRADE_GENERIC_STATUS,

  CFW_UPGRADE_STATUS_MESSAGES,

  CFW_UPGRADE_EVENT_MESSAGES,

  NVSRAM_UPGRADE_INITIATE,

  NVSRAM_UPGRADE_COMPLETE
}
