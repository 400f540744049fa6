package com.ni.eseries.aa.devicemgt.bdb;

/**
 * A bean for JMX access to perform administration functions.
 */
public interface DataManagerMXBean {

  /**
   * Empties only the secondary index databases; primary records are kept.
   */
  void truncateSecondary();

  void truncate();

  long getRowCount();

  void iterateAll();

  void deleteAll();
}
