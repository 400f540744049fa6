/*
 * Package-level constants for setting up the JE environment: properties file name, cache percent,
 * replication group name, and disk limits in bytes.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.ni.eseries.aa.restapi.beans.SizeUnit;

public class DataManagerParams {

  static final String JE_PROPERTIES = "je.properties";
  static final int CACHE_PERCENT = 5;
  static final String REPLICATION_GROUP_NAME = "ControllerReplication";
  static final long EMBEDDED_MAX_DISK_UTILIZATION_BYTES = SizeUnit.gb.toBytes(10L);
  static final String DEFAULT_FREE_DISK_MINIMUM_BYTES = String.valueOf(SizeUnit.gb.toBytes(1L));
}
