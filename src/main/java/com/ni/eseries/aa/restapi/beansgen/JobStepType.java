/*
 * Names the HTTP method a batch job step sends; toString returns the method name as written.
 */
package com.ni.eseries.aa.restapi.beansgen;

/**
 * The HTTP request type of a batch job step.
 */
public enum JobStepType {

  GET("GET"),

  POST("POST"),

  PUT("PUT"),

  DELETE("DELETE");

  private String value;

  JobStepType (String v) {
    value = v;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
