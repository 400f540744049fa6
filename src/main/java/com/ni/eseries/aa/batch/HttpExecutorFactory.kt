/*
 * Builds suspendable executors that each send one HTTP request for a job step through an Apache
 * async client and write the outcome onto the step status. getExecutor wraps the call parameters
 * in an ExecutorHolder, whose lambda does the work. The lambda asks the retry strategy for a path,
 * builds the request with createClient and suspends until HttpFutureCallback resumes it. It then
 * either copies the response into the status or maps the exception through processError. Both
 * branches hand off to the status handler, and the resulting ProcessingStatus is fed back to the
 * retry strategy. Headers are filtered in both directions by one shared predicate. On the way out,
 * headers carrying the user, the roles and the client type are appended.
 */
package com.ni.eseries.aa.batch

import com.google.common.annotations.VisibleForTesting
import com.ni.eseries.aa.devicemgt.connection.ManagedPath
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory
import com.ni.eseries.aa.devicemgt.distlogger.resources.BatchLogMessageType
import java.io.IOException
import java.net.ConnectException
import java.nio.channels.AsynchronousCloseException
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.nio.channels.NoConnectionPendingException
import java.text.MessageFormat
import java.util.Optional
import java.util.ResourceBundle
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.logging.Level
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import org.apache.http.Header
import org.apache.http.HttpEntity
import org.apache.http.HttpException
import org.apache.http.HttpResponse
import org.apache.http.NoHttpResponseException
import org.apache.http.ProtocolException
import org.apache.http.ProtocolVersion
import org.apache.http.auth.AuthScope
import org.apache.http.auth.MalformedChallengeException
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.entity.GzipDecompressingEntity
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.concurrent.FutureCallback
import org.apache.http.conn.ConnectTimeoutException
import org.apache.http.conn.ConnectionPoolTimeoutException
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient
import org.apache.http.message.BasicHeader
import org.apache.http.message.BasicHttpResponse
import org.apache.http.message.BasicStatusLine
import org.apache.http.util.EntityUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Apache client based Executor with support for JAX-RS Response type.
 *
 * @property payload entity to send to controller
 * @property headerMap headers to send to controller
 * @property roleList roles sent to the controller
 * @property requestType HTTP verb for request
 */
internal class HttpExecutorFactory(
    val payload: HttpEntity?,
    val headerMap: MultivaluedMap<String, Any>,
    val roleList: List<String>,
    val requestType: HttpVerb = HttpVerb.get
) : ExecutorFactory {

    /**
     * Controller response timeout in seconds, used as the socket timeout of each request.
     */
    var timeoutSeconds = 60
    /**
     * Holds milliseconds (60 * 1000 = 60000), not seconds; createClient uses it directly as the
     * socket timeout when timeoutSeconds is zero or negative.
     */
    val defaultTimeoutSeconds = 60 * 1000

    /**
     * Copied into ApacheClientBuilder on every createClient call, so a change here takes effect on
     * the next request.
     */
    var sslContext: SSLContext = SSLContext.getDefault()
    /**
     * Passed to ApacheClientBuilder as is, null included.
     */
    var hostNameVerifier: HostnameVerifier? = null

    internal val debugLog: Logger = LoggerFactory.getLogger(this::class.java)

    // Headers that are not passed through to or from the controller.
    private val headerFilter = { headerName: String ->
        when (headerName.toLowerCase()) {
            "content-type", "content-length", "cookie", "x-xsrf-token",
            "referer", "netapp-suppress-basicauth", "origin",
            "accept-encoding", "set-cookie", "authorization",
            "host", "netapp-client-type", "netapp-userid", "netapp-roles" -> false
            else -> true
        }
    }

    /**
     * Every call creates a fresh ExecutorHolder bound to these arguments, while the payload,
     * headers, roles and verb come from this factory and are shared by every executor it returns.
     */
    override fun getExecutor(
        uri: Map<ManagedPath.ControllerAlias, String>,
        userName: String,
        useBasicAuth: Boolean,
        credential: String,
        retryStrategy: StepPathStrategy<Map<ManagedPath.ControllerAlias, String>,
            HttpJobStepStatus, String, ProcessingStatus, Optional<String>>,
        statusHandler: JobStepStatusHandler
    ): suspend (stepStatus: JobStepStatus) -> Unit {
        return ExecutorHolder(uri, userName, useBasicAuth, credential, retryStrategy, statusHandler)
            .returnExecutor()
    }

    /**
     * Turns the caller's header map into outgoing headers, dropping names the filter rejects in
     * any letter case, and emitting one header per value; for {"X-A": ["1","2"], "Cookie": ["c"]}
     * the result is two X-A headers and no Cookie. Each value is cast to String, so a non-String
     * value throws ClassCastException.
     */
    private fun stripNonUsedHeaders(headers: MultivaluedMap<String, Any>): List<Header> {
        val newHeaders = ArrayList<Header>()
        headers
            .filter { headerFilter(it.key) }
            .forEach { key, value -> value.forEach { newHeaders.add(BasicHeader(key, it as String)) } }
        return newHeaders
    }

    /**
     * Reverse direction for response headers; repeated names such as two Via headers accumulate
     * under one key, while filtered ones such as Set-Cookie are dropped entirely.
     */
    private fun stripNonUsedHeaders(headers: List<Header>): MultivaluedMap<String, Any> {
        val newHeaders = MultivaluedHashMap<String, Any>()
        headers
            .filter { headerFilter(it.name) }
            .forEach { newHeaders.add(it.name, it.value)}
        return newHeaders
    }

    /**
     * Because the filter removed these names from the caller's headers, the copies added here are
     * the only ones sent. Roles ["admin","monitor"] become "admin,monitor"; an empty role list
     * yields an empty header value. The content type is added only when a payload supplied one.
     */
    private fun addNetappHeaders(userName: String, headers: List<Header>, contentType: Header?): List<Header> {

        val newHeaders = ArrayList<Header>()
        newHeaders.addAll(headers)
        contentType?.let { newHeaders.add(contentType) }
        newHeaders.add(BasicHeader("Accept-Encoding", "gzip"))

        newHeaders.add(BasicHeader("netapp-userid", userName))
        newHeaders.add(BasicHeader("netapp-roles", roleList.joinToString(",")))
        newHeaders.add(BasicHeader("netapp-client-type", "scalableServer"))

        return newHeaders
    }

    /**
     * Formats error messages.
     *
     * @param httpStatus - status from controller
     */
    private fun formatHttpErrorMessage(httpStatus: Int): String {
        // The bundle is looked up on every call; the message pattern's first placeholder receives
        // the numeric status code.
        val databundle = ResourceBundle.getBundle("com.ni.eseries.aa.devicemgt.model.exceptions.WebServiceErrorStrings")
        return MessageFormat.format(databundle.getString("httpStatusError"), httpStatus)
    }

    /**
     * Formats error messages.
     *
     * @param exception - exception
     */
    private fun formatExceptionMessage(exception: Throwable): String {
        // exception.toString() supplies the class name plus message, if any, for the placeholder.
        val databundle = ResourceBundle.getBundle("com.ni.eseries.aa.devicemgt.model.exceptions.WebServiceErrorStrings")
        return MessageFormat.format(databundle.getString("batchExceptionCaught"), exception.toString())
    }

    /**
     * Inner class, so each call reads the factory's current payload, headers, verb, timeout and
     * SSL settings rather than values frozen at construction.
     */
    inner class ExecutorHolder(
        val uri: Map<ManagedPath.ControllerAlias, String>,
        val userName: String,
        val useBasicAuth: Boolean,
        val credential: String,
        retryStrategy: StepPathStrategy<Map<ManagedPath.ControllerAlias, String>,
            HttpJobStepStatus, String, ProcessingStatus, Optional<String>>,
        val statusHandler: JobStepStatusHandler
    ) {
        val retryStrategy = retryStrategy

        /**
         * This lambda implements a suspended operation that performs the HTTP call and processes the
         * response.
         */
        private val executeWithHttp: suspend (stepStatus: JobStepStatus) -> (Unit) =
            { status: JobStepStatus ->

                debugLog.debug("JobStep - systemID: {} HTTP Client Job", status.systemID)
                val httpStatus = status as HttpJobStepStatus

                // Ask the retry strategy for the path to use.
                val path = retryStrategy.nextPath()

                status.execPath = path
                status.verb = requestType.name

                // Create a client and invoke the target.
                val (client, httpContext, request) = createClient(path, payload, headerMap)

                debugLog.trace("Invoking HTTP call - {}: {}", requestType, path)
                var response: HttpResponse

                // Invoke the client call.
                val errorExc = try {
                    // suspendCoroutine parks the coroutine until HttpFutureCallback resumes it; a
                    // failed or cancelled request makes the resume rethrow here, so it lands in
                    // the catch below.
                    response = suspendCoroutine { continuation ->
                        client.execute(request, httpContext, HttpFutureCallback(continuation))
                    }
                    // A null errorExc selects the response-processing branch below.
                    null
                } catch (e: Exception) {
                    // Assigned only so that response is definitely set after the try; when an
                    // exception was caught, the else branch below never reads it.
                    response = BasicHttpResponse(
                        BasicStatusLine(ProtocolVersion("TLS1.2", 0, 0), 200, "")
                    )
                    // The caught exception becomes errorExc and routes control to processError.
                    e
                } finally {
                    // Release the connection so everything cleans up once the response is returned.
                    request.releaseConnection()
                }

                // Process the client exception and if there isn't any then process the response.
                val processingStatus =
                    if (errorExc == null) {
                        // Any exception while reading or classifying the response, including one
                        // thrown by the status handler, is recorded as a 422 failure, and
                        // handleSuccess is then skipped.
                        try {
                            debugLog.trace(
                                "Successful HTTP call - {}: {}, status: {}",
                                requestType, path, response.statusLine.statusCode
                            )

                            // Set before the status code is examined, so an error response such as
                            // 500 still counts as complete at 100 percent; processStatus decides
                            // success or failure.
                            status.percentComplete = 100
                            status.complete = true

                            // Copy response to status.
                            httpStatus.stepResult.httpStatusCode = response.statusLine.statusCode
                            // Only headers that pass the filter are merged into the step result.
                            httpStatus.stepResult.resultHttpHeaders.putAll(stripNonUsedHeaders(response.allHeaders.asList()))

                            if (response.entity != null) {
                                val responseEntity = getDecodedEntity(response)
                                // Reads the whole, possibly decompressed, body into memory as a
                                // string.
                                val content = EntityUtils.toString(responseEntity)
                                httpStatus.stepResult.httpReturnBody = content
                            }

                            // process the step status and use our custom status handler to invoke the retry strategy.
                            status.jobStepResultStatus = processStatus(status)
                            // Always passes ProcessingStatus.success, whatever the HTTP code was;
                            // the handler's return value becomes the status given to
                            // setLastStatus.
                            val retryStatus = statusHandler.handleSuccess(status, retryStrategy, ProcessingStatus.success)
                            retryStatus
                        } catch (e: Exception) {
                            debugLog.error("Processing HTTP results error", e)
                            status.percentComplete = 100
                            status.complete = true
                            // The exception text replaces any body already copied from the
                            // response.
                            httpStatus.stepResult.httpStatusCode = 422
                            httpStatus.stepResult.httpReturnBody = formatExceptionMessage(e)
                            status.jobStepResultStatus = JobStepState.failed
                            ProcessingStatus.failed
                        }
                    } else {
                        // Client threw an exception.
                        debugLog.trace(
                            "Failed HTTP call - {}: {}, exception: {}",
                            requestType,
                            path,
                            errorExc::class.java.name
                        )
                        // processError sets the code, state and body on the status before
                        // handleError decides the retry outcome.
                        val failedStatus = processError(errorExc, status)

                        // process failed status and retry strategy.
                        statusHandler.handleError(status, retryStrategy, errorExc, failedStatus)
                    }

                // Record the outcome for the retry strategy.
                retryStrategy.setLastStatus(processingStatus)
            }

        /**
         * Returns the lambda for executing the HTTP call
         */
        fun returnExecutor(): suspend (stepStatus: JobStepStatus) -> (Unit) {
            // Returns the same lambda instance on every call.
            return executeWithHttp
        }

        /**
         * Parses and returns an entity based on identity or gzip encoding.
         *
         * @param response - HttpResponse object.
         * @return the decoded entity.
         */
        internal fun getDecodedEntity(response: HttpResponse): HttpEntity {
            val entity = response.entity
            // Callers check for a null entity first, so entity is dereferenced here without a null
            // check.
            val contentEncoding = entity.contentEncoding
            val contentEncodingString = contentEncoding?.value?.toLowerCase()
            // The comparison is case-insensitive, so "GZIP" is decompressed too; any other
            // encoding, such as deflate, is returned untouched.
            return if (contentEncodingString == "gzip") {
                GzipDecompressingEntity(response.entity)
            } else {
                response.entity
            }
        }

        /**
         * Maps the HTTP status code of the step to a job step state.
         *
         * @param stepStatus - status of the job step
         */
        internal fun processStatus(stepStatus: JobStepStatus): JobStepState {
            // Throws ClassCastException for a status that is not an HttpJobStepStatus.
            val status = stepStatus as HttpJobStepStatus
            // fromStatusCode returns null for codes it does not know, which falls to the else
            // branch; for example 204 gives success, 504 gives timeout, and 302 or 404 give
            // failed.
            return when (Response.Status.fromStatusCode(status.stepResult.httpStatusCode)) {
                Response.Status.OK, Response.Status.ACCEPTED,
                Response.Status.NO_CONTENT, Response.Status.CREATED -> {
                    JobStepState.success
                }
                Response.Status.REQUEST_TIMEOUT, Response.Status.GATEWAY_TIMEOUT -> {
                    JobStepState.timeout
                }
                else -> {
                    JobStepState.failed
                }
            }.also {
                // On any non-success result the controller's body is overwritten, so a 404 body is
                // replaced by the formatted status message.
                if (it != JobStepState.success) {
                    status.stepResult.httpReturnBody = formatHttpErrorMessage(status.stepResult.httpStatusCode)
                }
            }
        }

        /**
         * Formats error messages and describes them.
         *
         * @param processingExc - exception
         */
        @VisibleForTesting
        fun processError(processingExc: Throwable, status: JobStepStatus): ProcessingStatus {
            val status = status as HttpJobStepStatus
            var processingStatus = ProcessingStatus.undefinedError

            // Unwraps only one level; an ExecutionException without a cause is kept and reaches
            // its own branch below.
            val realException = if (processingExc is ExecutionException) {
                processingExc.cause ?: processingExc
            } else {
                processingExc
            }

            // The body is set before classification, so every branch keeps this message.
            status.stepResult.httpReturnBody = formatExceptionMessage(realException)

            // Unlike the success path, a client-side failure leaves the step incomplete at 0
            // percent.
            status.percentComplete = 0
            status.complete = false

            // Order matters because the first match wins. NoHttpResponseException and the connect
            // timeouts are IOException subclasses, and MalformedChallengeException is a
            // ProtocolException, which is an HttpException. They must stay above the broader
            // branches to keep their own codes.
            when (realException) {
                is NoHttpResponseException -> {
                    status.stepResult.httpStatusCode = 400
                    status.jobStepResultStatus = JobStepState.failed
                    processingStatus = ProcessingStatus.executionOtherError
                }

                is ConnectTimeoutException, is ConnectionPoolTimeoutException -> {
                    status.stepResult.httpStatusCode = 408
                    status.jobStepResultStatus = JobStepState.timeout
                    processingStatus = ProcessingStatus.executionSocketError
                }

                is MalformedChallengeException -> {
                    status.stepResult.httpStatusCode = 401
                    status.jobStepResultStatus = JobStepState.failed
                    processingStatus = ProcessingStatus.failed
                }

                is ProtocolException -> {
                    status.stepResult.httpStatusCode = 400
                    status.jobStepResultStatus = JobStepState.connectFailed
                    processingStatus = ProcessingStatus.failed
                }

                is ExecutionException -> {
                    status.stepResult.httpStatusCode = 400
                    status.jobStepResultStatus = JobStepState.failed
                    // Reached only for an ExecutionException that had no cause.
                    processingStatus = ProcessingStatus.executionSSLError
                }

                is HttpException, is ConnectException,
                is NoConnectionPendingException,
                is ClosedChannelException, is AsynchronousCloseException,
                is ClosedByInterruptException, is IOException -> {
                    status.stepResult.httpStatusCode = 400
                    status.jobStepResultStatus = JobStepState.connectFailed
                    processingStatus = ProcessingStatus.executionOtherError
                }

                else -> {
                    // Catches everything else, for example the CancellationException delivered by
                    // HttpFutureCallback.cancelled or any RuntimeException.
                    status.stepResult.httpStatusCode = 401
                    status.jobStepResultStatus = JobStepState.failed
                    processingStatus = ProcessingStatus.undefinedError
                }
            }
            // Error - minimal logging information
            debugLog.error(
                "JobName: {}, JobId: {}, URI {}, Exception caught {}",
                status.jobName, status.jobStepId, uri, processingExc
            )

            // The audit entry records the unwrapped exception, while the debug log above records
            // the original one.
            doAuditLog(status, realException)
            return processingStatus
        }

        private fun doAuditLog(status: JobStepStatus, exception: Throwable) {
            val status = status as HttpJobStepStatus

            val auditLog = NetworkLoggerFactory.getInstance().getLogger(LoggerType.batchLogger)
            // Uses the enum constant name as declared, e.g. "post: " followed by the path chosen
            // by the retry strategy.
            val commandExecuted = requestType.name + ": " + status.execPath

            // Map an id and attributes to a logger
            val id = BatchService.batchLogDevId
            // The id and context must be set before log is called, so that the message carries
            // them.
            auditLog.setIdAndContext(id, status.auditLogContext)

            // Post the message for translation and sending to destination
            auditLog.log(
                Level.ALL,
                BatchLogMessageType.BATCH_JOB_EXECUTION_FAILED.name, arrayOf(
                status.jobName,
                status.systemID,
                commandExecuted,
                status.jobStepResultStatus,
                status.stepResult.httpStatusCode,
                exception.toString())
            )
        }

        /**
         * Creates the HTTP client, its context and the request for the call.
         *
         * @param uri - URI for HTTP
         * @param payload - body to be included, if any
         * @param headers - HTTP headers
         * @return the client, its context and the request.
         */
        internal fun createClient(
            uri: String,
            payload: HttpEntity?,
            headers: MultivaluedMap<String, Any>
        ): Triple<CloseableHttpAsyncClient, HttpClientContext, HttpRequestBase> {
            // These are assigned on ApacheClientBuilder itself rather than on an instance, so the
            // last executor to call createClient determines the settings used by getApacheClient.
            ApacheClientBuilder.sslContext = sslContext
            ApacheClientBuilder.hostNameVerifier = hostNameVerifier

            // With timeoutSeconds = 30 the socket timeout is 30000 ms; 0 or any negative value
            // falls back to 60000 ms.
            val timeout = if (timeoutSeconds > 0) timeoutSeconds * 1000 else defaultTimeoutSeconds
            // Builds from a copy, so the builder's base config is not modified by the per-request
            // timeout.
            val requestConfig = RequestConfig.copy(ApacheClientBuilder.requestConfig).setSocketTimeout(timeout)
                .setContentCompressionEnabled(true)
                .build()

            val apacheClient = ApacheClientBuilder.getApacheClient()

            // Per-request context.
            val localContext = HttpClientContext.create()

            // Add credential to localContext.
            if (useBasicAuth) {
                // Credentials apply to any host and port, but only within this request's context;
                // without basic auth, no credentials provider is set.
                val credentialsProvider = BasicCredentialsProvider()
                credentialsProvider.setCredentials(
                    AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                    UsernamePasswordCredentials(userName, credential)
                )
                localContext.credentialsProvider = credentialsProvider
            }

            // Builds request based on verb
            val httpRequest: HttpRequestBase
            // The when is exhaustive over HttpVerb, which is what lets httpRequest be assigned
            // exactly once.
            when (requestType) {
                HttpVerb.post -> {
                    httpRequest = HttpPost(uri)
                }
                HttpVerb.get -> {
                    httpRequest = HttpGet(uri)
                }
                HttpVerb.delete -> {
                    httpRequest = HttpDelete(uri)
                }
                HttpVerb.put -> {
                    httpRequest = HttpPut(uri)
                }
            }

            var contentType: Header? = null
            // Only POST and PUT requests extend HttpEntityEnclosingRequestBase; for GET and DELETE
            // the payload and its content type are ignored.
            if (payload != null && httpRequest is HttpEntityEnclosingRequestBase) {
                // A MultipartEntity is cloned so that each request gets its own copy; any other
                // entity object is reused on every call.
                httpRequest.entity = if (payload is MultipartEntity) payload.clone() else payload
                contentType = payload.contentType
            }

            // Per-request config carrying the socket timeout computed above.
            httpRequest.config = requestConfig

            // Set headers
            val allHeaders = addNetappHeaders(userName, stripNonUsedHeaders(headers), contentType)
            // setHeaders replaces any headers already on the request with the filtered list plus
            // the added ones.
            httpRequest.setHeaders(allHeaders.toTypedArray())

            return Triple(apacheClient, localContext, httpRequest)
        }
    }

    /**
     * Adapts the Apache callback to a coroutine continuation; each of the three callbacks resumes
     * it once.
     */
    class HttpFutureCallback(continuation: Continuation<HttpResponse>) : FutureCallback<HttpResponse> {
         val continuation: Continuation<HttpResponse> = continuation

        override fun completed(result: HttpResponse?) {
            // The !! throws NullPointerException if the client completes with a null response.
            continuation.resumeWith(Result.success(result!!))
        }

        override fun failed(ex: Exception?) {
            // Resuming with failure makes suspendCoroutine rethrow this exception inside
            // executeWithHttp.
            continuation.resumeWith(Result.failure(ex!!))
        }

        override fun cancelled() {
            // A cancelled request surfaces as CancellationException, which processError maps to
            // its final branch with status 401.
            continuation.resumeWith(Result.failure(CancellationException()))
        }
    }
}
