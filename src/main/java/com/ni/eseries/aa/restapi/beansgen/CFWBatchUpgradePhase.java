/*
 * Lists the phases a batch controller firmware upgrade moves through, each holding its wire name,
 * which toString returns unchanged.
 */
package com.ni.eseries.aa.restapi.beansgen;

/**
 * Phases of a batch controller firmware upgrade.
 */
public enum CFWBatchUpgradePhase {

  none("none"),

  healthCheck("healthCheck"),

  fileTransfer("fileTransfer"),

  activate("activate"),

  waitForReboot("waitForReboot"),

  complete("complete");

  private String value;

  CFWBatchUpgradePhase(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
