/*
 * Starts ten endless coroutines on one dedicated thread, each logging its coroutine context every
 * ten seconds; runCoroutines launches them and returns without waiting.
 */
package com.ni.eseries.aa.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import org.slf4j.LoggerFactory
import kotlin.coroutines.CoroutineContext

/**
 * Launches background coroutines on a single-thread context that log periodically.
 */
class KotlinTest {
    val log = LoggerFactory.getLogger(this.javaClass)
    lateinit var jobs: Job

    @ObsoleteCoroutinesApi
    fun runCoroutines() {
        // All ten coroutines share this one thread, so their logging steps run one at a time.
        val ctx = newSingleThreadContext("myContext")
        val scope = CoroutineScope(ctx)
        log.info("entering runCoroutines()")
        val localJobs = List<Job>(10) {
            scope.launch {
                // Inside launch, coroutineContext is the new coroutine's own, so each log line
                // shows its own job.
                runBackground(coroutineContext)
            }
        }
    }

    @ObsoleteCoroutinesApi
    suspend fun runBackground(context: CoroutineContext) {
        while (true) {
            log.info("runBackground() - context: ${context}")
            // delay suspends instead of blocking, which frees the shared thread for the other
            // coroutines.
            delay(10_000)
        }
    }

}
