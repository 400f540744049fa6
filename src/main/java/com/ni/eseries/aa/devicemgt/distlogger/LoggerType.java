/*
 * Enumerates the kinds of network log, each with a name, a message count, a resource bundle, a
 * storage collection name and a timestamp flag. Two static from methods translate between a
 * collection name and a constant. Only seven constants are covered by them: the timestamp records,
 * systemReplLogger and systemConfigLogger make both methods throw IllegalArgumentException.
 */
package com.ni.eseries.aa.devicemgt.distlogger;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Logger types used in NetworkLogger
 */

@ApiModel
public enum LoggerType {

    // Each LoggerType is specific to a particular kind of message.
    // Each entry carries its name, the maximum number of messages,
    // its resource bundle name, its collection name and whether it
    // is a timestamp record.

    // ////////////////////////////////////////////////////////////////////////////
    //                  CFW FIRMWARE LOGGER MESSAGES

    cfwUpgradeLogger("cfwUpgradeLogger", 1000, "resources.cfwStrings", "cfw_upgrade_log", false),

    // ////////////////////////////////////////////////////////////////////////////
    //                  DRIVE LOGGER MESSAGES

    driveUpgradeLogger("driveUpgradeLogger", 1000, "resources.driveFWStrings", "drive_upgrade_log", false),
    /**
     * Each constant's collection name is distinct, which from(String) needs so that it resolves a
     * name to exactly one constant.
     */
    iomServiceLogger("iomServiceLogger", 1000, "resources.iomFWStrings", "iom_service_log", false),

    // ////////////////////////////////////////////////////////////////////////////
    //                  NVSRAM LOGGER MESSAGES

    nvsramUpgradeLogger("nvsramUpgradeLogger", 1000, "resources.cfwStrings", "nvsram_upgrade_log", false),

    // ////////////////////////////////////////////////////////////////////////////
    //                  Time Stamp Records


    cfwUpgradeTimestamp("cfwUpgradeTimestamp", 1, "", "", true),
    /**
     * Timestamp records hold a count of 1 and empty bundle and collection names, so they have no
     * collection to look up.
     */
    driveUpgradeTimestamp("driveUpgradeTimestamp", 1, "", "", true),
    iomServiceTimestamp("iomServiceTimestamp", 1, "", "", true),
    nvsramUpgradeTimestamp("nvsramUpgradeTimestamp", 1, "", "", true),

    // Batch Logger
    batchLogger("batchLogger", 5000, "resources.batchLogStrings", "batch_log", false),

    // ////////////////////////////////////////////////////////////////////////////
    //                  System replication messages
    systemReplLogger("systemReplLogger", 10000, "resources.systemReplStrings", "sysrepl_log", false),

    // ////////////////////////////////////////////////////////////////////////////
    //                  CFW batch upgrade messages
    cfwBatchUpgradeLogger("cfwBatchUpgradeLogger", 10000, "resources.cfwBatchUpgradeStrings", "cfw_batch_upgrade_log", false),

    // ////////////////////////////////////////////////////////////////////////////
    //                  System config messages
    systemConfigLogger("systemConfigLogger", 10000, "resources.systemConfigStrings", "sysconfig_log", false),

    // ////////////////////////////////////////////////////////////////////////////
    //                  Auditlog messages
    auditLogLogger("auditLogLogger", 50000, "resources.auditLogStrings", "audit_log", false);

    // ////////////////////////////////////////////////////////////////////////////

    // Maps a collection name to its LoggerType
    public static LoggerType from(String collection)
    {
        // A switch on a null String throws NullPointerException before any case is tried. Valid
        // names not listed also throw; for example "sysrepl_log" fails even though
        // systemReplLogger uses it.
        switch(collection){
            case "cfw_upgrade_log":
                return cfwUpgradeLogger;
            case "drive_upgrade_log":
                return driveUpgradeLogger;
            case "iom_service_log":
                return iomServiceLogger;
            case "nvsram_upgrade_log":
                return nvsramUpgradeLogger;
            case "audit_log":
                return auditLogLogger;
            case "batch_log":
                return batchLogger;
            case "cfw_batch_upgrade_log":
                return cfwBatchUpgradeLogger;
            default:
                throw new IllegalArgumentException("Invalid option: " + collection);
        }
    }

    public static String from(LoggerType loggerType)
    {
        // A null argument throws NullPointerException. For covered constants the result equals
        // loggerType.getCollectionName(); systemConfigLogger goes to default and throws rather
        // than returning "sysconfig_log".
        switch(loggerType){
            case auditLogLogger:
                return auditLogLogger.getCollectionName();

            case cfwUpgradeLogger:
                return cfwUpgradeLogger.getCollectionName();

            case nvsramUpgradeLogger:
                return nvsramUpgradeLogger.getCollectionName();

            case driveUpgradeLogger:
                return driveUpgradeLogger.getCollectionName();

            case iomServiceLogger:
                return iomServiceLogger.getCollectionName();

            case batchLogger:
                return batchLogger.getCollectionName();

            case cfwBatchUpgradeLogger:
                return cfwBatchUpgradeLogger.getCollectionName();

            default:
                throw new IllegalArgumentException("Invalid option: " + loggerType.getName());
        }
    }

    /**
     * Every constant passes its own identifier as its name, so getName() equals name().
     * PublisherHandler relies on this when it calls Enum.valueOf with a logger name.
     */
    @ApiModelProperty(required = true, value = "The name of this logger")
    private String name;
    /**
     * Ranges from 1 for the timestamp records up to 50000 for auditLogLogger.
     */
    private int maxMessages;
    private String resourceBundleName;
    private boolean isTimestamp;
    private String collectionName;

    /**
     * Unlike the field order, the bundle name comes before the collection name and the timestamp
     * flag comes last. Swapping the two strings in a new constant would still compile.
     */
    LoggerType(String name, int maxMessages, String bundleName, String collectionName, boolean isTimestamp)
    {
        this.name = name;
        this.maxMessages = maxMessages;
        this.resourceBundleName = bundleName;
        this.collectionName = collectionName;
        this.isTimestamp = isTimestamp;
    }

    public String getName() {
        return name;
    }

    public int getMaxMessages()
    {
        return maxMessages;
    }

    /**
     * Returns an empty string for timestamp records.
     */
    public String getResourceName()
    {
        return resourceBundleName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public boolean isTimestampRecord() { return isTimestamp; }

}
