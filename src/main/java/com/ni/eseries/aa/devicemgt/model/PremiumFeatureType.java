/*
 * Names the premium features, one constant each. The trailing comma after pitview is legal Java.
 */
package com.ni.eseries.aa.devicemgt.model;

import java.io.Serializable;

public enum PremiumFeatureType implements Serializable {
  snapshot, volumecopy, rvm, thinvolume, pit, flashReadCache, performanceTier, raid6, ssd, arvm, secureVolume, proxyKeyManagement,
  pitgroup, pitview,
}
