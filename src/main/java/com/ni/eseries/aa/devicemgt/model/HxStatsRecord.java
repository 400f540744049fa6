/*
 * Holds one stored statistics record: a lookup key, a map of named cumulative statistics bundles,
 * the controller that supplied them and the time they were collected. StatsType turns a collection
 * name into the kind of object the statistics cover. The single-map constructor fills in the rest
 * with defaults: no key, an empty source controller and the current time.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;

import devmgr.api.symbol.CumulativeStatisticsBundle;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Database stats record.")
public class HxStatsRecord implements Serializable {

    public static enum StatsType {
        disk, controller, volume, iface, any;

        /**
         * Matches on the lowercased name, so "HXSTATS_DISK" gives disk. Any other name, such as
         * "hxstats_array", gives any, and a null name throws NullPointerException.
         */
        public static StatsType from(String collection) {
            switch (collection.toLowerCase()) {
                case "hxstats_volume" -> {
                    return volume;
                }
                case "hxstats_disk" -> {
                    return disk;
                }
                case "hxstats_interface" -> {
                    return iface;
                }
                case "hxstats_controller" -> {
                    return controller;
                }
                default -> {
                    return any;
                }
            }
        }
    }

    ;

    private StatisticsKey key;
    @ApiModelProperty(required = true, value = "")
    static final long serialVersionUID = 2l;
    /**
     * Bundles keyed by string. The map passed to the constructor or setter is stored as that same
     * reference.
     */
    private Map<String, CumulativeStatisticsBundle> rawStats;

    @ApiModelProperty(value = "The controller that is providing the statistics record. It is only applicable in the " +
      "Embedded Web Services mode.")
    private java.lang.String sourceController = "";
    /**
     * Starts at 0. The single-map constructor sets it from System.currentTimeMillis(), so in that
     * case it holds milliseconds since the epoch.
     */
    private Long collectionTime = (long) 0;

    public HxStatsRecord() {
    }

    public HxStatsRecord(StatisticsKey key, Map<String, CumulativeStatisticsBundle> rawStats, final String sourceController, final Long collectionTime) {
        this.key = key;
        this.rawStats = rawStats;
        this.sourceController = sourceController;
        this.collectionTime = collectionTime;
    }

    public HxStatsRecord(Map<String, CumulativeStatisticsBundle> rawStats) {
        // The key stays null until setKey is called.
        this(null, rawStats, "", System.currentTimeMillis());
    }

    public StatisticsKey getKey() {
        return key;
    }

    public void setKey(StatisticsKey key) {
        this.key = key;
    }

    public void setRawStats(Map<String, CumulativeStatisticsBundle> rawStats) {
        this.rawStats = rawStats;
    }

    public Map<String, CumulativeStatisticsBundle> getRawStats() {
        return rawStats;
    }

    public String getSourceController() {
        return sourceController;
    }

    public void setSourceController(final String sourceController) {
        this.sourceController = sourceController;
    }

    public Long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(Long collectionTime) {
        this.collectionTime = collectionTime;
    }
}
