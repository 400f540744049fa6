/*
 * Holds the cache settings of one volume: a flush-delay choice plus five on/off switches, each
 * kept in a plain field behind a getter and setter pair. VolumeConfig holds one of these in its
 * cacheSettings field. Nothing here validates a value or checks one switch against another. The
 * required flags on the Swagger annotations only describe the API model; the setters do not
 * enforce them.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Cache settings for a volume")
public class VolumeCacheConfig {

  /**
   * Starts as null and stays null until setCacheFlushModifier is called, because unlike the
   * boolean fields it has no default value.
   */
  @ApiModelProperty(
      required = true,
      value =
          "The cache flush modifier value, which indicates the amount of time dirty data is retained in write cache prior to being flushed to disk")
  private VolumeCacheFlushModifier cacheFlushModifier;

  /**
   * This and the other flags are primitive booleans, so an unset flag reads as false and cannot be
   * told apart from an explicit false.
   */
  @ApiModelProperty(
      required = true,
      value =
          "Indicates whether write-back caching of dirty data is allowed when the cache memory's battery is not available or not functioning")
  private boolean cachingWithoutBatteriesEnabled;

  @ApiModelProperty(
      required = true,
      value = "Indicates whether cache mirroring is enabled for the volume")
  private boolean mirrorEnabled;

  @ApiModelProperty(
      required = true,
      value = "Indicates whether automatic cache read-ahead is enabled for the volume")
  private boolean readAheadEnabled;

  @ApiModelProperty(
      required = true,
      value = "Indicates whether read caching is enabled for the volume")
  private boolean readCacheEnabled;

  @ApiModelProperty(
      required = true,
      value = "Indicates whether write-back caching is enabled for the volume")
  private boolean writeCacheEnabled;

  public VolumeCacheFlushModifier getCacheFlushModifier() {
    return cacheFlushModifier;
  }

  /**
   * Stores the given value as is, including null, which clears the flush setting.
   */
  public void setCacheFlushModifier(VolumeCacheFlushModifier cacheFlushModifier) {
    this.cacheFlushModifier = cacheFlushModifier;
  }

  public boolean isCachingWithoutBatteriesEnabled() {
    return cachingWithoutBatteriesEnabled;
  }

  public void setCachingWithoutBatteriesEnabled(boolean cachingWithoutBatteriesEnabled) {
    this.cachingWithoutBatteriesEnabled = cachingWithoutBatteriesEnabled;
  }

  public boolean isMirrorEnabled() {
    return mirrorEnabled;
  }

  public void setMirrorEnabled(boolean mirrorEnabled) {
    this.mirrorEnabled = mirrorEnabled;
  }

  public boolean isReadAheadEnabled() {
    return readAheadEnabled;
  }

  public void setReadAheadEnabled(boolean readAheadEnabled) {
    this.readAheadEnabled = readAheadEnabled;
  }

  public boolean isReadCacheEnabled() {
    return readCacheEnabled;
  }

  public void setReadCacheEnabled(boolean readCacheEnabled) {
    this.readCacheEnabled = readCacheEnabled;
  }

  public boolean isWriteCacheEnabled() {
    return writeCacheEnabled;
  }

  public void setWriteCacheEnabled(boolean writeCacheEnabled) {
    this.writeCacheEnabled = writeCacheEnabled;
  }
}
