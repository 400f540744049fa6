/*
 * Sealed base for replication job states: execute does a state's work, and nextState chooses the
 * following state, returning this by default.
 */
package com.ni.eseries.aa.batch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

sealed class StateBase() {
    constructor(sysReplJob: SysReplicationJob) : this() {
        this.sysReplJob = sysReplJob
    }
    val log: Logger = LoggerFactory.getLogger(this.javaClass)

    lateinit var sysReplJob: SysReplicationJob
    /**
     * Stays None until the preceding state links itself here.
     */
    var previousState: StateBase = None

    open fun nextState(): StateBase {
        return this
    }

    open suspend fun execute() {
        log.debug("Executing state: " + this.javaClass.name)
    }
}
