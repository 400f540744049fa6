/*
 * Enumerates the states a single job step can be in. toString gives the camel-case wire text, so
 * CONNECTFAILED prints as "connectFailed" rather than its constant name.
 */
package com.ni.eseries.aa.restapi.beansgen;

public enum JobStepState {

  NOTSTARTED("notStarted"),

  INPROGRESS("inProgress"),

  SUCCESS("success"),

  FAILED("failed"),

  CANCELLED("cancelled"),

  TIMEOUT("timeout"),

  CONNECTFAILED("connectFailed");

  private String value;

  JobStepState (String v) {
    value = v;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

}
