package com.ni.eseries.aa.batch

import com.ni.eseries.aa.batch.ProcessingStatus.*
import com.ni.eseries.aa.devicemgt.connection.ManagedPath.ControllerAlias
import java.util.Random

/**
 * This strategy is for use when the paths represent two sets of possible paths to try, one for each pairs of the
 * same controller, making it so that a single controller can be brought down, and we assure that one of the paths
 * is still available.
 *
 */
open class HttpMultiPathStrategy : HttpStepPathStrategy() {

    /**
     * Both controllers start as success so that an alternate with no recorded outcome still counts
     * as retryable, and so the !! in shouldRetry always finds an entry.
     */
    private val statusMap = mutableMapOf<ControllerAlias, ProcessingStatus>()
    var lastTriedPath: ControllerAlias = ControllerAlias.a
    var firstTime: Boolean = true
    init {
        statusMap.put(ControllerAlias.a, ProcessingStatus.success)
        statusMap.put(ControllerAlias.b, ProcessingStatus.success)
    }

    override fun addStartState(paths: Map<ControllerAlias, String>, status: HttpJobStepStatus) {
        logger.trace("Paths: {}, status: {}", paths.toString(), status)
        this.status = status
        this.paths = paths.toMutableMap()
    }

    override fun setLastStatus(status: ProcessingStatus) {
        // The status is stored against whichever controller nextPath returned last, so call this
        // only after nextPath for that request.
        statusMap[lastTriedPath] = status
    }

    // The first call picks a random controller; every call then moves on to the alternate of
    // lastTriedPath, so "last tried path" tells us which path the next request should go to.
    override fun nextPath(): String {

        if (firstTime){
            // The pick is flipped at line 46, so 0 sends the first request to a and 1 sends it to
            // b.
            lastTriedPath = when (Random().nextInt(2)){
                0 -> ControllerAlias.b
                1 -> ControllerAlias.a
                else -> ControllerAlias.a
            }
            firstTime = false
        }
        // If only one controller has a path, the alternate is the same controller, so every call
        // returns that path.
        val ctl = getAlternatePath(lastTriedPath)
        lastTriedPath = ctl
        // getValue throws NoSuchElementException if the chosen controller has no entry in paths.
        return this.paths.getValue(ctl)
    }

    // Retry until the status says we are good, or we run out of retries.
    override fun shouldRetry(): Boolean {
        // A retry depends on the alternate's recorded status, because the next nextPath call moves
        // to the alternate.
        val lastStatus = statusMap[lastTriedPath]
        val alternateCtl = getAlternatePath(lastTriedPath)
        val alternateLastStatus = statusMap[alternateCtl]!!
        val retriesLeft = status.retriesLeft > 0
        val shouldRetry = when(lastStatus){
            null -> false
            // these outcomes are final and are not retried
            success, cancelled, failed,
            executionSSLError -> false
                // for any other condition, we retry if the alternate path allows it.
            executionOtherError, responseProcessingError,
            undefinedError, executionSocketError -> retriesLeft && statusRetryable(alternateLastStatus)
        }
        return shouldRetry
    }

    // get the alternate controller path. this will be determined by how many paths are defined.
    private fun getAlternatePath(current: ControllerAlias): ControllerAlias {
        val pathA = paths.get(ControllerAlias.a)
        val pathB = paths.get(ControllerAlias.b)
        return when (current){
            ControllerAlias.a -> if (pathB != null ) {ControllerAlias.b} else {ControllerAlias.a}
            ControllerAlias.b -> if (pathA != null ) {ControllerAlias.a} else {ControllerAlias.b}
        }
    }
}
