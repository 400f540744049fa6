/*
 * Names for the stages a replication job can be in.
 */
package com.ni.eseries.aa.batch

enum class StateNames() {
    notStarted,
    complete,
    initiatingReplictaion,
    monitoringReplication,
    evaluateBatchData,
    gatheringResults,
    retrievingSourceConfig,
    suspending,
    writingLogs
}
