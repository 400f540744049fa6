/*
 * Enumerates a job's lifecycle states. toString returns each state's camel-case wire text, for
 * example "notStarted" for NOTSTARTED.
 */
package com.ni.eseries.aa.restapi.beansgen;

public enum JobState {

  NOTSTARTED("notStarted"),

  STARTING("starting"),

  RUNNING("running"),

  CANCELLED("cancelled"),

  COMPLETE("complete");

  private String value;

  JobState (String v) {
    value = v;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

}
