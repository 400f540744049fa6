/*
 * Lists the ten kinds of support data file that can be named.
 */
package com.ni.eseries.aa.devicemgt.model;

public enum SupportFileType {

  driveData,
  traceBuffers,
  ioPathStatistics,
  supportBundle,
  coreDump,
  storageArrayConfiguration,
  deviceProfile,
  firmwareInventory,
  unreadableSectors,
  iscsiSessionsConnections
}
