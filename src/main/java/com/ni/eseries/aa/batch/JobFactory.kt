/*
 * Maps a JobConfig to its Job: only HttpJobConfig is handled, as an HttpJobImpl sharing the given
 * executor, channel and batch; any other type throws BatchServiceException.
 */
package com.ni.eseries.aa.batch

import kotlinx.coroutines.channels.Channel

/**
 * factory to create a single job consisting of coroutine instances
 */
object JobFactory {

    @JvmStatic fun createJob(config: JobConfig, executor: CoroutineExecutor,
                             channel: Channel<JobStepStatus>,
                             builder: Batch): Job = when (config){
                is HttpJobConfig -> HttpJobImpl(config, executor, channel, builder)
                else -> throw BatchServiceException("Unknown type of JobConfig")
            }

}
