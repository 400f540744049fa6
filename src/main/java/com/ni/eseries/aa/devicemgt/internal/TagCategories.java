/*
 * Holds fixed display strings for tag categories, one public constant per category, with most
 * multi-word values joined by hyphens. A value does not always echo its constant name, so code
 * should refer to the constant rather than retype the text.
 */
package com.ni.eseries.aa.devicemgt.internal;

/**
 * String constants for the different tag categories.
 */
public class TagCategories {

  public final static String STORAGE_SYSTEMS = "Storage-Systems";
  
  public final static String DIAGNOSTICS = "Diagnostics";
  
  public final static String COPY_SERVICES = "Copy-Services";

  public final static String VOLUMES = "Volumes";
  
  public final static String MAPPING = "Mapping";
  
  public final static String HARDWARE = "Hardware";
  
  /**
   * STATS holds "Statistics", not an abbreviation.
   */
  public final static String STATS = "Statistics";
  
  public final static String MONITORING = "Monitoring";
  
  public final static String FIRMWARE = "Firmware";
  
  public final static String MIRRORING = "Mirroring";
  
  /**
   * FILE_HANDLING holds "File-Management", so the name and value differ.
   */
  public final static String FILE_HANDLING = "File-Management";
  
  public final static String DRIVE_FIRMWARE = "Drive-Firmware";
  
  public final static String SERVICE_CATALOG = "Service-Catalog";

  public final static String ADMIN = "Administration";

  public final static String CONFIG = "Configuration";

  /**
   * ASUP, DEVICE_ASUP and AUTO_SUPPORT are three distinct values: "Asup", "Device-ASUP" and
   * "AutoSupport".
   */
  public final static String ASUP = "Asup";

  public final static String BETA = "Beta";

  public final static String SYNC_MIRRORING = "Synchronous-Mirroring";

  public final static String SECURITY = "Security";

  public final static String WORKLOADS = "Workloads";

  public final static String AUTHENTICATION = "Authentication";
  
  public final static String LDAP = "LDAP";

  public final static String CONTAINERS = "Containers";


  public final static String DEVICE_ASUP="Device-ASUP";

  public final static String AUTO_SUPPORT = "AutoSupport";

  public static final String KEY_VALUES = "Key-Values";
  
  public static final String COUNTERS = "Counters";
}
