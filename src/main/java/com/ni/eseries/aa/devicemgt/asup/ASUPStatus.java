/*
 * Status values written into AutoSupport log entries.
 */
package com.ni.eseries.aa.devicemgt.asup;

/**
 * Outcome recorded with an AutoSupport log entry; NONE marks the start of an operation.
 */
public enum ASUPStatus {
    NONE, SUCCESSFUL, FAILED, MODIFIED
}
