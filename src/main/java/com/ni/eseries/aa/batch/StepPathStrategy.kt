package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath

/**
 * Generic parameters let each implementation pick its own path and status types.
 */
interface StepPathStrategy<AvailPaths, JobStatus, Path, LastOpStatus, OptionalPath> {
    //SELECT A PATH TO USE FOR THIS STEP//

    fun addStartState(availPaths: AvailPaths, status: JobStatus)

    fun shouldRetry(): Boolean
    fun retryPrep()

    fun nextPath(): Path
    fun setLastStatus(status: LastOpStatus)
    fun getPath(controller: ManagedPath.ControllerAlias): OptionalPath

    //STORE PATH USED FOR THIS STEP//
    fun setPath(controller: ManagedPath.ControllerAlias, path: Path)
}
