/*
 * Terminal state carrying a message and an optional replication failure.
 */
package com.ni.eseries.aa.batch

class Complete(
    val msg: String,
    val exception: ReplicationServiceException? = null
) : StateBase()
