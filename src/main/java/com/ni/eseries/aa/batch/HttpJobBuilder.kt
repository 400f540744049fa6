package com.ni.eseries.aa.batch

import com.google.common.annotations.VisibleForTesting
import com.ni.eseries.aa.devicemgt.StorageDevice
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException
import com.ni.eseries.aa.devicemgt.connection.ManagedPath
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType
import com.ni.eseries.aa.restapi.servants.LdapImpl
import com.ni.eseries.aa.restapi.servants.ScratchFileImpl
import java.io.File
import java.net.MalformedURLException
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.ws.rs.core.MultivaluedMap
import org.apache.http.entity.ContentType
import org.apache.http.nio.entity.NStringEntity

/**
 * A builder to construct an HttpJob from inputs.  This will assemble a set of URLs across
 * storage systems and validate those.
 *
 * In order for the builder to fully validate the URLs supplied, the device manager
 * is used to resolve information about the systems involved in this operation.
 */

class HttpJobBuilder {
    private var jobInfo = HttpJobConfig()
    private var urlsValidated = false
    private var userId = ""
    private var testExecutorUsed = false
    // when not set, the controller client security manager defaults are used
    var sslContext: SSLContext? = null
    var hostNameVerifier: HostnameVerifier? = null
    var forceRetries = false // means we're really testing.

    /**
     * 2 shl 20 is 2 × 1,048,576 = 2,097,152 bytes, the cap build() applies to string payloads.
     */
    private val TWO_MEG = 2 shl 20
    private val TEMP_PREFIX = "multipart"
    private val TEMP_SUFFIX = ".bin"
    /**
     * build() accepts timeouts from 0 through 1200 and retries from 0 through 6, both inclusive.
     */
    private val maxTimeoutSeconds = 1200
    private val maxRetries = 6
    private var locale = java.util.Locale.US
    private val adminUserId = "admin"


    /**
     * Instantiate a new builder for constructing an HttpJob.
     */
    fun newJob(): HttpJobBuilder {
        // Only the job config is reset; user ID, locale, forceRetries and the validated and
        // test-executor flags keep their earlier values.
        jobInfo = HttpJobConfig()
        return this
    }

    /**
     * Construct the HTTP job, enforcing a few constraints.
     *
     */
    fun build(): HttpJobConfig {
        // constrain the things which must/ought to exist for the job
        if (jobInfo.jobName.isBlank()) throw BatchServiceException("Job must have a name", ExceptionTypes.batchNameMissing)
        if (jobInfo.systemIds.count() == 0) throw BatchServiceException("Job must have at least one system Id", ExceptionTypes.batchSystemIdMissing)
        try {
            // The validated dispatch form is stored; a MalformedURLException becomes a batchBadUrl
            // error that carries the raw URL.
            jobInfo.dispatch = URLUtils.urlValidator(jobInfo.url)
        } catch (e: MalformedURLException) {
            throw BatchServiceException("Job has bad URL: ${jobInfo.url}", ExceptionTypes.batchBadUrl, jobInfo.url)
        }
        if (userId.isEmpty()) throw BatchServiceException("User ID must be set")
        if (jobInfo.roleList.isEmpty()) throw BatchServiceException("Role list must be set for job")

        // validateUrls() must have been called before build().
        if (urlsValidated.not()) throw BatchServiceException("URLs have not been validated")

        // Sanity checks
        val contents = jobInfo.entity
        // Only JSON string bodies are size-checked; multipart bodies go to a temp file and have no
        // limit here.
        if (contents is NStringEntity) {
            if (contents.contentLength > TWO_MEG) throw BatchServiceException("Payload larger than 2 MB", ExceptionTypes.batchExcessivePayloadSize)
        }
        // For example, 1200 passes but 1201 and -1 are rejected.
        if (jobInfo.timeoutSeconds > maxTimeoutSeconds || jobInfo.timeoutSeconds < 0) {
            val dataType = SanModelException.getErrorString(ApiErrorCodeType.devicemgrerror, "batchDataTypeTimeout", locale)
            throw BatchServiceException("Timeout seconds invalid", ExceptionTypes.batchInvalidInputData, dataType, "${jobInfo.timeoutSeconds}")
        }
        if (jobInfo.numberRetries > maxRetries || jobInfo.numberRetries < 0) {
            val dataType = SanModelException.getErrorString(ApiErrorCodeType.devicemgrerror, "batchDataTypeRetries", locale)
            throw BatchServiceException("Max retries invalid", ExceptionTypes.batchInvalidInputData, dataType, "${jobInfo.numberRetries}")
        }

        // Check role list.
        checkRoles()
        return jobInfo
    }

    //
    // Implementation detail with local use only.
    //
    private fun checkRoles() {
        // Roles are matched by the enum's string form, so spelling and case must match exactly.
        val validRoles = LdapImpl.Role.values().map { it.toString() }.toHashSet()
        // root.admin is accepted in addition to the LDAP roles
        validRoles.add("root.admin")
        jobInfo.roleList.forEach {
            if (validRoles.contains(it).not()) {
                val dataType = SanModelException.getErrorString(ApiErrorCodeType.devicemgrerror, "batchDataTypeRoles", locale)
                throw BatchServiceException("Illegal role detected", ExceptionTypes.batchInvalidInputData, dataType, it)
            }
        }
    }

    /**
     * Call this after the system IDs, URL, body, headers, roles, verb and timeout are set, since
     * executors built here capture those values.
     */
    fun validateUrls(devMgr: DeviceManager): HttpJobBuilder {
        jobInfo.systemIds.forEach {
            val urls = URLUtils.buildUrlsForDispatch(devMgr, it, jobInfo.url)
            jobInfo.mappedUrls[it] = urls
        }
        urlsValidated = true
        generateExecutors(devMgr)
        return this
    }

    private fun generateExecutors(devMgr: DeviceManager) {
        // usually this is not performed if the unit test executor has been applied to build the object
        if (testExecutorUsed) return

        val factory = HttpExecutorFactory(jobInfo.entity, jobInfo.headerMap, jobInfo.roleList, jobInfo.httpVerb).also {
            // Explicitly set values win; null falls back to the shared security manager.
            it.sslContext = sslContext ?: ControllerClientSecurityManager.getInstance().sslContext
            it.hostNameVerifier = hostNameVerifier ?: ControllerClientSecurityManager.getInstance().hostnameVerifier
            it.timeoutSeconds = jobInfo.timeoutSeconds
        }

        jobInfo.systemIds.forEach {
            // Every system uses basic auth as admin, with that device's stored password.
            val doBasic = true
            val userIdUsed: String
            val passwordUsed: String
            // the device's stored password is always used together with the admin user
            val d: StorageDevice = devMgr.getDevice(it)
            userIdUsed = adminUserId
            passwordUsed = d.password
            // This replaces the strategy made by setSystemIds() or setControllerId(), so the
            // executor and getRetryStrategy() share one instance.
            val retry = generateRetryStrategy()
            val status = jobInfo.statusHandlerFactory(it)
            jobInfo.retryStrategy[it] = retry
            // getValue cannot fail here, because validateUrls() mapped every system ID just
            // before.
            jobInfo.executors[it] = factory.getExecutor(jobInfo.mappedUrls.getValue(it), userIdUsed, doBasic, passwordUsed, retry, status)
        }
    }

    @VisibleForTesting
    fun setExecutor(systemId: String, executor: suspend JobStepStatus.() -> Unit): HttpJobBuilder {
        jobInfo.executors[systemId] = executor
        // Turns off generateExecutors(), so real executors are never built for this builder.
        testExecutorUsed = true
        return this
    }

    fun setUserId(userId: String): HttpJobBuilder {
        this.userId = userId
        return this
    }

    fun setLocale(locale: Locale): HttpJobBuilder {
        this.locale = locale
        return this
    }

    fun setInputHeaders(headers: MultivaluedMap<String, Any>): HttpJobBuilder {
        jobInfo.headerMap = headers
        return this
    }

    fun setJobName(jobName: String): HttpJobBuilder {
        jobInfo.jobName = jobName
        return this
    }

    fun setUrl(url: String): HttpJobBuilder {
        jobInfo.url = url
        return this
    }

    fun setRoles(roles: List<String>): HttpJobBuilder {
        jobInfo.roleList = roles
        return this
    }

    fun setJobType(type: HttpVerb): HttpJobBuilder {
        jobInfo.httpVerb = type
        return this
    }

    fun setSystemIds(ids: List<String>): HttpJobBuilder {
        jobInfo.systemIds = ids.toMutableList()
        // The strategy map is rebuilt to match the new ID list.
        genStrategies()
        return this
    }

    fun setSystemId(id: String): HttpJobBuilder {
        jobInfo.systemIds.add(id)
        jobInfo.retryStrategy[id] = generateRetryStrategy()
        return this
    }

    fun setBodyPayload(body: String): HttpJobBuilder {
        // An empty body leaves any previously set entity in place.
        if (body.isNotEmpty()) {
            jobInfo.entity = NStringEntity(body, ContentType.APPLICATION_JSON)
        }
        return this
    }

    //
    // Copies the caller's multipart form data into a temporary file
    // in the scratch directory and uses that file as the job payload.
    //
    fun setBodyPayload(body: MultipartFormBody): HttpJobBuilder {
        if (body.isNotEmpty()) {
            // used temporarily until the final run time does something with the data.
            val tmp_dir = ScratchFileImpl.findScratchDir()

            // generate a temporary file in the scratch directory.
            // Code must delete it afterwards.
            val outputFile = File.createTempFile(TEMP_PREFIX, TEMP_SUFFIX, tmp_dir)
            try {
                outputFile.outputStream().use { body.writeTo(it) }
            } catch (e: Throwable) {
                outputFile.delete()
                throw e
            }
            jobInfo.entity = MultipartEntity(outputFile, body.getContentType())
            jobInfo.multipartFile = outputFile // saves file for later deletion
        }
        return this
    }

    fun setNumberRetries(retries: Int): HttpJobBuilder {
        jobInfo.numberRetries = retries
        return this
    }

    fun setTimeout(timeoutSeconds: Int): HttpJobBuilder {
        jobInfo.timeoutSeconds = timeoutSeconds
        return this
    }

    fun setStatusHandlerFactory(statusHandlerFactory: (String) -> (JobStepStatusHandler)): HttpJobBuilder {
        jobInfo.statusHandlerFactory = statusHandlerFactory
        return this
    }

    //
    // Invoking this will cause the retry strategies to be rebuilt.
    //
    fun setControllerId(controllerId: ManagedPath.ControllerAlias): HttpJobBuilder {
        jobInfo.controllerId = controllerId
        genStrategies()
        return this
    }

    private fun genStrategies() {
        // Clearing drops strategies for IDs that are no longer listed.
        jobInfo.retryStrategy.clear()
        jobInfo.systemIds.forEach {
            jobInfo.retryStrategy[it] = generateRetryStrategy()
        }
    }

    @VisibleForTesting
    fun getRetryStrategy(systemId: String): HttpStepPathStrategy {
        return jobInfo.retryStrategy.getValue(systemId)
    }

    @VisibleForTesting
    fun getSystemIds(): List<String> {
        return jobInfo.systemIds
    }

    private fun generateRetryStrategy(): HttpStepPathStrategy {
        val strategy: HttpStepPathStrategy?
        val controllerId = jobInfo.controllerId
        // forceRetries takes precedence over a controller ID, and it must be set before
        // setSystemIds(), setControllerId() or validateUrls() to be reflected in the strategies.
        strategy = when {
            this.forceRetries -> ForceRetryStrategy()
            controllerId != null -> HttpSinglePathStrategy(controllerId)
            else -> HttpMultiPathStrategy()
        }
        return strategy
    }
}
