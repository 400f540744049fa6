/*
 * Creates named non-daemon threads at normal priority in the thread group of whoever constructed
 * the factory; every thread gets the same name.
 */
package com.ni.eseries.aa.batch

import java.util.concurrent.ThreadFactory

class CoroutineThreadFactory(private val name: String) : ThreadFactory {
    private val group: ThreadGroup

    init {
        val thread = Thread.currentThread()
        group = thread.threadGroup
    }

    override fun newThread(r: Runnable): Thread {
        val thread = Thread(group, r, name, 0)
        thread.isDaemon = false
        thread.priority = Thread.NORM_PRIORITY
        return thread
    }
}
