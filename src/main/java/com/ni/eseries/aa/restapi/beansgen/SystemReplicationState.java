/*
 * Lists the states a replication job can report. toString returns each constant's stored string,
 * which here matches the constant's name exactly.
 */
package com.ni.eseries.aa.restapi.beansgen;

/**
 * States of a system replication job.
 */
public enum SystemReplicationState {
  
  running("running"),
  
  complete("complete"),
  
  failed("failed"),
  
  cancelled("cancelled"),
  
  timeout("timeout"),
  
  notStarted("notStarted");

  private String value;

  SystemReplicationState(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
