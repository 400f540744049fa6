/*
 * Flush-delay choices for write-cached data, declared in order from immediate up to infinite;
 * ordinal() follows that order, so reordering the constants changes it.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

public enum VolumeCacheFlushModifier {
  immediate,
  twoHundredFiftyMillis,
  fiveHundredMillis,
  sevenHundredFiftyMillis,
  fifteenHundredMillis,
  oneSecond,
  twoSeconds,
  fiveSeconds,
  tenSeconds,
  twentySeconds,
  sixtySeconds,
  oneHundredTwentySeconds,
  threeHundredSeconds,
  twelveHundredSeconds,
  thirtySixHundredSeconds,
  infinite,
}
