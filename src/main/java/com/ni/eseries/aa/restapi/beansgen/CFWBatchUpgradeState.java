/*
 * Lists the states reported for a whole batch firmware upgrade or for one of its phases; toString
 * gives each constant's wire name.
 */
package com.ni.eseries.aa.restapi.beansgen;

/**
 * States of a batch controller firmware upgrade, or of one of its phases.
 */
public enum CFWBatchUpgradeState {

  notStarted("notStarted"),

  running("running"),

  complete("complete"),

  cancelled("cancelled"),

  failed("failed");

  private String value;

  CFWBatchUpgradeState(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
