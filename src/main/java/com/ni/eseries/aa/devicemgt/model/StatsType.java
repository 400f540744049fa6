/*
 * Maps each statistics kind to the name of the response field that carries it, fixed at compile
 * time.
 */
package com.ni.eseries.aa.devicemgt.model;

/**
 * The kinds of statistics the statistics endpoints report. The names are the values clients pass
 * and receive, so valueOf needs this exact spelling. Each value names the field of the statistics
 * responses (RawStatsResponse, HistoricalStatsResponse, ...) that carries that kind.
 */
public enum StatsType {
    storageSystem("systemStats"),
    controller("controllerStats"),
    ioInterface("interfaceStats"),
    drive("diskStats"),
    volume("volumeStats"),
    storagePool("poolStats"),
    application("applicationStats"),
    workload("workloadStats");

    /**
     * The response field name; storagePool maps to "poolStats" and ioInterface to
     * "interfaceStats".
     */
    private final String value;

    /**
     * Enum constructors run once per constant when the class loads.
     */
    StatsType(String value) {
        this.value = value;
    }

    /**
     * The response field name, such as "diskStats" for drive.
     */
    public String getValue() {
        return value;
    }
}
