/*
 * Holds the settings for an HTTP batch job as a data class that implements JobConfig by overriding
 * jobName. Every property is a var with a default, so a config can be built empty and then filled
 * in. Unless set, a job sends a GET with no body, one retry, a 60-second timeout and
 * Dispatch.none.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath
import java.io.File
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.MultivaluedMap
import org.apache.http.HttpEntity

/**
 * The generated copy is shallow, so copies share these mutable maps and lists. The generated
 * equals compares the lambdas by reference.
 */
data class HttpJobConfig(
        override var jobName : String = "",
        var systemIds : MutableList<String> = mutableListOf(),
        var httpVerb : HttpVerb = HttpVerb.get,
        var url: String = "",
        var entity: HttpEntity? = null,
        var numberRetries: Int = 1,
        var timeoutSeconds: Int = 60,
        var controllerId: ManagedPath.ControllerAlias? = null,
        var dispatch: Dispatch = Dispatch.none,
        var headerMap: MultivaluedMap<String, Any> = MultivaluedHashMap(),
        var roleList: List<String> = listOf(),
        var mappedUrls: MutableMap<String, Map<ManagedPath.ControllerAlias, String>> = mutableMapOf(),
        var executors: MutableMap<String, (suspend (jobStepStatus : JobStepStatus) -> Unit)> = mutableMapOf(),
        var retryStrategy: MutableMap<String, HttpStepPathStrategy> = mutableMapOf(),
        var statusHandlerFactory: (String) -> JobStepStatusHandler = { JobStepStatusHandler() },
        var multipartFile : File? = null
): JobConfig
