/*
 * Launches 500 coroutines that each print after 250 ms and waits for them, then starts the
 * KotlinTest loggers and sleeps 150 seconds so they can log.
 */
package com.ni.eseries.aa.utils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Run some tests.
 */
fun main(args: Array<String>) {
    println("Hello world from Kotlin: $args")

    runBlocking {
        val jobs = List<Job>(500) {
            GlobalScope.launch {
                delay(250)
                println("I'm in a coroutine!")
            }
        }
        // GlobalScope jobs are not children of runBlocking, so each one is joined explicitly.
        for (x in jobs) {
            x.join()
        }
    }

    KotlinTest().runCoroutines()

    // wait for timeout.
    val msec = 150_000L  // two and a half minutes.
    Thread.sleep(msec)
}
