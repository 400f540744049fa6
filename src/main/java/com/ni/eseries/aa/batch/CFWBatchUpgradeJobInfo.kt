package com.ni.eseries.aa.batch

import com.ni.eseries.aa.restapi.beansgen.SystemInfo
import java.io.File
import java.util.Optional
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/**
 * CFW Batch Upgrade job data.
 * This is the work data for each job.
 */
data class CFWBatchUpgradeJobInfo(
    var jobId: String = "",
    val mutex: Mutex = Mutex(),
    val jobControl: CFWBatchUpgradeJobControl = CFWBatchUpgradeJobControl(),
    var startTime: Long = 0,
    var systemInfos: List<SystemInfo> = listOf(),
    var systemStates: MutableMap<String, CFWBatchUpgradeSystemState> = mutableMapOf(),
    var firmwareFile: Optional<File> = Optional.empty(),
    var nvsramFile: Optional<File> = Optional.empty(),
    var activate: Boolean = false,
    var percentComplete: Int = 0,
    var currentState: CFWBatchUpgradeJobState = CFWBatchUpgradeJobState.notStarted,
    var systemFailureCount: Int = 0,
    var elapsedTime: Long = 0,
    var kJob: Job = Job(),
    var loggerContext: String = "",
    var timeoutMinutes: Int = 60
)
