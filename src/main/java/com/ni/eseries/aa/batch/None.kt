package com.ni.eseries.aa.batch

/**
 * Singleton placeholder state that has no replication job.
 */
object None : StateBase()
