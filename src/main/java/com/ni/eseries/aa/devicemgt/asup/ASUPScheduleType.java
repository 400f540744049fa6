/*
 * Schedule labels written into the AutoSupport log.
 */
package com.ni.eseries.aa.devicemgt.asup;

/**
 * Schedule of the automatic dispatches, as recorded in the AutoSupport log.
 */
public enum ASUPScheduleType {
    DAILY, WEEKLY, MONTHLY, NONE, UNKNOWN
}
