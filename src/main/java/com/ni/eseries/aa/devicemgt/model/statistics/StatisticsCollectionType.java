/*
 * Names two statistics collection modes; the constants are lowercase, so name() and valueOf() use
 * exactly those spellings.
 */
package com.ni.eseries.aa.devicemgt.model.statistics;

public enum StatisticsCollectionType {
	historical, live;
}
