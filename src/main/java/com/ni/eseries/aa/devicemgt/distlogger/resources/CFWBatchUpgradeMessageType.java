/*
 * Holds the single message kind used to tag CFW batch upgrade logs.
 */
package com.ni.eseries.aa.devicemgt.distlogger.resources;

public enum CFWBatchUpgradeMessageType {
  CFW_BATCH_UPGRADE_LOG
}
