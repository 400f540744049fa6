/*
 * Supplies a coroutine scope backed either by its own single-thread executor or by another
 * executor's dispatcher paired with a parent job.
 */
package com.ni.eseries.aa.batch

import java.util.concurrent.Executors

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Kotlin coroutine scopes
 */
class CoroutineExecutor : CoroutineScope {

    override val coroutineContext: CoroutineContext

    private val coroutineParent: Job?

    val context: CoroutineContext
        get() = coroutineParent ?: coroutineContext

    /**
     * Only the instance that created the executor shuts the dispatcher down; an instance built on
     * a parent job shares that dispatcher and leaves it running.
     */
    fun close() {
        if (coroutineParent == null)
        (coroutineContext as ExecutorCoroutineDispatcher).close()
    }

    constructor(name: String) {
        coroutineContext = Executors.newSingleThreadExecutor(CoroutineThreadFactory(name)).asCoroutineDispatcher()
        coroutineParent = null
    }

    constructor(executor: CoroutineExecutor, parent: Job) {
        this.coroutineContext = executor.coroutineContext
        coroutineParent = parent
    }
}
