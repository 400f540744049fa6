/*
 * Operation kinds written into AutoSupport log entries.
 */
package com.ni.eseries.aa.devicemgt.asup;

/**
 * Kind of AutoSupport operation a log entry belongs to.
 */
public enum ASUPTaskType {
    Configuration, Delivery
}
