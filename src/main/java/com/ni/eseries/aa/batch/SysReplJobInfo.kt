package com.ni.eseries.aa.batch

import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType

/**
 * System Replication Job Info
 */
data class SysReplJobInfo(
    var jobId: String = "",
    var startTime: Long = 0,
    var sourceSystemId: String = "",
    var targetSystemIds: List<String> = listOf(),
    var inputDocument: String = "",
    var applyElements: List<SystemConfigType> = listOf(),
    var percentComplete: Int = 0,
    var currentState: SysReplJobState = SysReplJobState.notStarted,

    // Per-system failure tracking
    var systemFailureCount: Int = 0,
    var failedTargetIds: MutableSet<String> = mutableSetOf(),
    var failedTargetHttpStatus: MutableMap<String, Pair<Int, StateNames>> = mutableMapOf(),

    // Monitoring
    var lastPollTime: Long = 0,
    var elapsedTime: Long = 0,
    var kJob: kotlinx.coroutines.Job = kotlinx.coroutines.Job(),

    var loggerContext: String = "",
    var timeoutMinutes: Int = 40
)
