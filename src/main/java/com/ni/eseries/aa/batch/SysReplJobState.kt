/*
 * Defines the possible states of a system replication job.
 */
package com.ni.eseries.aa.batch

enum class SysReplJobState {
    notStarted,
    running,
    monitoringReplication,
    gatheringLogStatus,
    complete,
    timeout,
    cancel,
    error
}
