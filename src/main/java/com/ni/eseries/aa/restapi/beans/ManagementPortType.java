/*
 * Two port kinds, symbol and https; the empty constructor adds no state.
 */
package com.ni.eseries.aa.restapi.beans;

public enum ManagementPortType {
  symbol,
  https;

  ManagementPortType(){
  }
}
