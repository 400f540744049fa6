package com.ni.eseries.aa.restapi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;
import com.ni.eseries.aa.restapi.client.HttpStatusCodes;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandRequest;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandResponse;

import devmgr.api.rpc.Client;
import devmgr.api.runtime.ApiDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * This is a JAX-RS filter that applies to all requests received in the REST API. It handles logging
 * the requests to the audit log. It also supports logging the request and response objects to the
 * debug log.
 *
 */
@Provider
public class LoggingFilter implements
        ContainerRequestFilter, ContainerResponseFilter, WriterInterceptor {
    static final String KEY_USERNAME = "username";

    private static final Logger LOG = LoggerFactory.getLogger(LoggingFilter.class);
    /**
     * Counts every request seen by the request filter, including ones later skipped for logging.
     */
    private static final AtomicLong REQUEST_COUNTER = new AtomicLong();

    /**
     * Conditions to filter out from request logging.
     * <p>
     * Each condition should be a Function that takes in the ContainerRequestContext object and
     * returns true if the condition holds.
     * <p>
     * Conditions are used by {@code filter(ContainerRequestContext, ContainerResponseContext)}.
     */
    @VisibleForTesting
    static List<Function<ContainerRequestContext, Boolean>> REQUEST_LOG_FILTER_CONDITIONS = ImmutableList
            .of(
                    requestContext -> requestContext.getUriInfo().getPath().equals("symrpc")
            );


    private static final int DEFAULT_MAX_INPUT_ENTITY_SIZE = 5000;
    private static final int DEFAULT_MAX_RESPONSE_ENTITY_SIZE = 2000;

    private static final String ENTITY_LOGGER_PROPERTY =
            LoggingFilter.class.getName() + ".responseEntityLogger";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_REQUEST_ID = "requestId";


    private static final Marker AUDIT_MARKER = MarkerFactory.getMarker("AUDIT");
    private final int MAX_INPUT_ENTITY_SIZE;
    private final int MAX_RESPONSE_ENTITY_SIZE;
    private final boolean LOG_RESPONSE_ENTITY;
    private final boolean LOG_INPUT_ENTITY;

    private static final String MAX_LENGTH_KEY_USER_ID = "USER_ID";
    private static final String MAX_LENGTH_KEY_LOGGING_AGENT = "LOGGING_AGENT";
    private static final String MAX_LENGTH_KEY_USER_AGENT = "USER_AGENT";
    private static final String MAX_LENGTH_KEY_URL = "ACCESSED_URL";
    private static final String MAX_LENGTH_KEY_CLI_COMMAND = "CLI_COMMAND_EXECUTED";

    /**
     * Applies to keys not present in INPUT_MAX_LENGTH_MAP.
     */
    private static final int DEFAULT_MAX_LENGTH = 1000; // max length of a field when not found in config map
    private static final ImmutableMap<String, Integer> INPUT_MAX_LENGTH_MAP
            = ImmutableMap.<String, Integer>builder()
            .put(MAX_LENGTH_KEY_USER_ID, 300)
            .put(MAX_LENGTH_KEY_LOGGING_AGENT, 100)
            .put(MAX_LENGTH_KEY_USER_AGENT, 500)
            .put(MAX_LENGTH_KEY_URL, 1000)
            .put(MAX_LENGTH_KEY_CLI_COMMAND, 1000)
            .build();

    // Counters of the clients and user-agents seen in request headers
    private static final int CACHE_EXPIRE_VALUE = 30;
    private static final int CACHE_MAX_SIZE = 1000;
    /**
     * Memory is bounded: at most 1000 distinct keys, and entries unused for 30 days expire. An
     * evicted key starts again from 1.
     */
    private static final Cache<String, AtomicLong> CLIENTS_CACHE =
            CacheBuilder.newBuilder()
                    .expireAfterAccess(CACHE_EXPIRE_VALUE, TimeUnit.DAYS)
                    .maximumSize(CACHE_MAX_SIZE).build();
    private static final Cache<String, AtomicLong> USER_AGENTS_CACHE =
            CacheBuilder.newBuilder()
                    .expireAfterAccess(CACHE_EXPIRE_VALUE, TimeUnit.DAYS)
                    .maximumSize(CACHE_MAX_SIZE).build();

    /**
     * Groups 1 and 2 keep the key and its spacing, and the quoted value is replaced. Matching
     * ignores case, so PASSWORD also matches.
     */
    private static final Pattern CLI_SECRET_PATTERN =
            Pattern.compile("(password|passPhrase|chapSecret)( *= *)\".*\"", Pattern.CASE_INSENSITIVE);
    private static final String CLI_SECRET_REPLACEMENT = "$1$2\"*****\"";

    @Context
    @Inject
    HttpServletRequest req;

    @Context
    @Inject
    HttpServletResponse response;

    @SuppressWarnings("unused")
    @Context
    private ResourceInfo resourceInfo;

    /**
     * Get the value of a counter that keeps track of the number of filtered requests.
     *
     * @return value of counter
     */
    public static long getRequestCount() {
        return REQUEST_COUNTER.get();
    }

    /**
     * Get the valued of counters for the client identifiers in the netapp-client-type header.
     *
     * @return a map of client identifiers and their respective counters
     */
    @Nonnull
    public static Map<String, AtomicLong> getClientCounters() {
        // This is a live view of the cache, so the counts keep changing after it is returned.
        return CLIENTS_CACHE.asMap();
    }

    /**
     * Get the value of counters for the user agent identifiers in the user-agent header.
     *
     * @return a map of user-agent identifiers and their respective counters
     */
    @Nonnull
    public static Map<String, AtomicLong> getUserAgentCounters() {
        return USER_AGENTS_CACHE.asMap();
    }

    public LoggingFilter(@Context Properties properties) {
        MAX_INPUT_ENTITY_SIZE = stringToInt(properties.getProperty("logging.log.inputs.max_size"),
                DEFAULT_MAX_INPUT_ENTITY_SIZE);
        MAX_RESPONSE_ENTITY_SIZE = stringToInt(properties.getProperty("logging.log.responses.max_size"),
                DEFAULT_MAX_RESPONSE_ENTITY_SIZE);
        // Response entity logging is off by default and input entity logging is on. Both also need
        // debug level on the endpoint logger.
        LOG_RESPONSE_ENTITY = Boolean.parseBoolean(properties.getProperty("logging.log.responses", "false"));
        LOG_INPUT_ENTITY = Boolean.parseBoolean(properties.getProperty("logging.log.inputs", "true"));
    }

    /**
     * NumberUtils.isNumber also accepts forms that Ints.tryParse rejects. For example, "5000.5" or
     * a hex literal falls back to the default.
     */
    private int stringToInt(String potentialInt, int defaultValue) {
        // If we did not receive a value, or the value is not an integer, then return the default value
        if (potentialInt != null && NumberUtils.isNumber(potentialInt)) {
            Integer value = Ints.tryParse(potentialInt);
            if (value != null) {
                return value;
            }
        }

        // If we reach here, either there is a NULL for the value, or it is not a number. Return the default.
        return defaultValue;
    }

    /**
     * Attempts to get the user name.
     *
     * <p>If there is no user found, the default "" is returned.
     *
     * @param requestContext current request context for a pending request whose log information is
     *                       being logged.
     * @return user name for the user who initiated the request
     */
    @Nonnull
    private String getUser(ContainerRequestContext requestContext) {
        // See if we can get the user from the session
        String username = getUserFromSession();

        // If not, get it from the passed in context
        if (username == null) {
            Principal principal = requestContext.getSecurityContext().getUserPrincipal();
            if (principal != null) {
                username = principal.getName();
            }
        }

        // OK, we really MUST have an entry for the username. Make one up! This is primarily serving
        // as a full stop for an empty value of "" instead of null.
        if (username == null) {
            // Callers and the MDC always get a non-null name.
            username = "";
        }

        return username;
    }

    @Nullable
    private String getUserFromSession() {
        HttpSession session = req.getSession(false);

        try {
            // getSession(false) avoids creating a session just for logging. An invalidated session
            // throws IllegalStateException from getAttribute, which is treated as no user.
            if (session == null || session.getAttribute("user") == null) {
                return null;
            }

            // Assumes the "user" attribute holds a String.
            return (String) session.getAttribute("user");
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // The loggers for REST endpoint requests are within the sub-resources. Find the right one to
        // log to.
        Logger requestLog = getEndpointLogger();

        // Count the total number of requests.
        REQUEST_COUNTER.incrementAndGet();

        // Set the thread local data for Logback
        MDC.put(KEY_REQUEST_ID, UUID.randomUUID().toString());
        String username = getUser(requestContext);
        MDC.put(KEY_USERNAME, username);
        MDC.put(KEY_START_TIME, String.valueOf(System.currentTimeMillis()));

        requestLog.debug("Entering in Resource: /{} ", requestContext.getUriInfo().getPath());
        requestLog.debug("Method Name: {} ", resourceInfo.getResourceMethod().getName());

        MDC.put("resource", resourceInfo.getResourceMethod().getDeclaringClass().getSimpleName());

        requestLog.debug("Class: {} ", resourceInfo.getResourceClass().getCanonicalName());

        if (requestLog.isDebugEnabled()) {
            logPathParameters(requestContext, requestLog);
            logQueryParameters(requestContext, requestLog);
            logMethodAnnotations(requestLog);
            logRequestHeader(requestContext, requestLog);
        }

        // The entity is read only when it will actually be logged. MediaType.equals also compares
        // parameters, and a null type never matches.
        if (LOG_INPUT_ENTITY && requestLog.isDebugEnabled()
                && isMediaTypeLoggable(requestContext.getMediaType())
                && requestContext.hasEntity()) {
            InputStream inputStream = requestContext.getEntityStream();
            StringBuilder entityStringBuilder = new StringBuilder();

            // The entity is read for logging and then rewound with mark/reset in
            // logInboundEntity(), so the resource method can still consume it.
            InputStream wrappedStream = logInboundEntity(entityStringBuilder, inputStream);
            requestContext.setEntityStream(wrappedStream);

            if (entityStringBuilder.length() > 0) {
                requestLog.debug("Entity Stream: {}", entityStringBuilder);
            }
        }
    }

    private boolean isMediaTypeLoggable(@Nullable MediaType type) {
        return MediaType.APPLICATION_JSON_TYPE.equals(type) || MediaType.APPLICATION_XML_TYPE.equals(
                type);
    }

    /**
     * Read the start of the entity into the builder for logging and rewind the stream.
     *
     * @param builder  receives the entity text to log
     * @param inStream entity as input stream
     * @return the stream to use as the request entity
     * @throws IOException if there are errors reading from the entity data
     */
    private InputStream logInboundEntity(StringBuilder builder, InputStream inStream)
            throws IOException {
        // Nothing is read from a stream that cannot be reset, because those bytes would be lost to
        // the resource method.
        if (!inStream.markSupported()) {
            builder.append("Stream does not support marking");
            return inStream;
        }

        InputStream stream = inStream;
        // The mark limit is one byte past the logging limit so that reading that extra byte still
        // allows reset(). The extra byte only shows the body was longer. With the default 5000,
        // one read call asks for up to 5001 bytes; if 5001 come back, 5000 are logged followed by
        // " ...more...".
        stream.mark(MAX_INPUT_ENTITY_SIZE + 1);
        byte[] entity = new byte[MAX_INPUT_ENTITY_SIZE + 1];

        // Read in the entity until the maximum logging length
        int entitySize = stream.read(entity);

        // Log the entity to String builder
        builder.append(new String(entity, 0, Math.min(entitySize, MAX_INPUT_ENTITY_SIZE),
                Charset.forName("UTF-8")));

        // Make sure we know if we cut off the message early
        if (entitySize > MAX_INPUT_ENTITY_SIZE) {
            builder.append(" ...more...");
        }

        // Reset the Input stream for the resource method to be able to read it
        stream.reset();

        return stream;
    }

    private String translateObjectToJson(Object obj) {
        try {
            return ObjectMapperFactory.getObjectMapper().writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            LOG.warn("Unable to generate JSON!", e);
            // On failure, an empty string is logged in place of the JSON.
            return "";
        }
    }

    private void logPathParameters(ContainerRequestContext requestContext, Logger requestLogger) {
        MultivaluedMap<String, String> pathParams = requestContext.getUriInfo().getPathParameters();
        Map<String, String> outputPathParameters = Maps.newHashMapWithExpectedSize(pathParams.size());

        for (Map.Entry<String, List<String>> entry : pathParams.entrySet()) {
            // Only the first value of each path parameter is logged, or "" when it has none.
            outputPathParameters.put(entry.getKey(), Iterables.getFirst(entry.getValue(), ""));
        }

        requestLogger.debug("Path Parameters: {}", translateObjectToJson(outputPathParameters));
    }

    private void logQueryParameters(ContainerRequestContext requestContext, Logger requestLogger) {
        requestLogger.debug("Query Parameters: {}",
                translateObjectToJson(requestContext.getUriInfo().getQueryParameters()));
    }

    private void logMethodAnnotations(Logger requestLogger) {
        Annotation[] annotations = resourceInfo.getResourceMethod().getDeclaredAnnotations();
        if (annotations != null && annotations.length > 0) {
            List<String> stringAnnotations = Lists.newArrayListWithCapacity(annotations.length);
            for (Annotation annotation : annotations) {
                stringAnnotations.add(annotation.toString());
            }

            requestLogger.debug("Resource Annotations: {}", translateObjectToJson(stringAnnotations));
        }
    }

    private void logRequestHeader(ContainerRequestContext requestContext, Logger requestLogger) {
        MultivaluedMap<String, String> headers = requestContext.getHeaders();

        // Mask credentials so they do not end up in the debug log
        Map<String, List<String>> loggedHeaders = Maps.newLinkedHashMap();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            boolean secret = "authorization".equalsIgnoreCase(entry.getKey())
                    || "cookie".equalsIgnoreCase(entry.getKey());
            // Authorization and Cookie values, matched without regard to case, are replaced by a
            // single "*****". Other headers are logged as received, in their original order.
            loggedHeaders.put(entry.getKey(), secret ? ImmutableList.of("*****") : entry.getValue());
        }
        requestLogger.debug("Headers: {}", translateObjectToJson(loggedHeaders));
    }

    private Map<String, String> buildAuditData(ContainerRequestContext requestContext,
                                               ContainerResponseContext responseContext, long executionTime) {
        Map<String, String> data = Maps.newLinkedHashMap();

        // If it's already set in the MDC, use that as the value.
        String username = MDC.get("username");
        // Reuses the name stored under KEY_USERNAME by the request filter. An empty value is
        // treated as missing, so the lookup is tried again.
        if (username == null || "".equals(username)) {
            username = getUser(requestContext);
        }
        data.put("user", username);

        data.put("resource", req.getRequestURI());
        data.put("remoteAddress", req.getRemoteAddr());
        data.put("method", req.getMethod());
        // A missing query string is stored as null, not omitted.
        data.put("query", RestapiUtilities.getSanitizedQueryString(req).orNull());
        data.put("status", Integer.toString(responseContext.getStatus()));
        data.put("executionTime", Long.toString(executionTime));
        return data;
    }

    /**
     * Get the appropriate endpoint logger.
     *
     * @return the resource class's logger if available, this filter class's logger otherwise.
     */
    @Nonnull
    private Logger getEndpointLogger() {
        // Falls back to this filter's logger when no resource class was matched.
        Class<?> cls = resourceInfo != null && resourceInfo.getResourceClass() != null ? resourceInfo.getResourceClass() : getClass();
        return LoggerFactory.getLogger(cls);
    }

    @Override
    public void filter(ContainerRequestContext requestContext,
                       ContainerResponseContext responseContext) throws IOException {

        // Check if we should skip logging this request
        for (Function<ContainerRequestContext, Boolean> function : REQUEST_LOG_FILTER_CONDITIONS) {
            // A match returns before timing, the AUDIT line, response entity logging and the audit
            // log record. The only condition is a path, relative to the application base, equal to
            // "symrpc".
            if (function.apply(requestContext)) {
                return;
            }
        }

        // The loggers for REST endpoint requests are within the sub-resources. Find the right one to
        // log to.
        Logger requestLog = getEndpointLogger();

        // Report the execution time.
        long executionTime;
        // This is the value the request filter stored under KEY_START_TIME. When it is missing or
        // empty, -1 is reported as the execution time in the audit data.
        String stTime = MDC.get("startTime");
        if (null != stTime && !stTime.isEmpty()) {
            long startTime = Long.parseLong(stTime);
            executionTime = System.currentTimeMillis() - startTime;
            requestLog.debug("Total request execution time: {}ms", executionTime);
        } else {
            executionTime = -1;
        }

        Map<String, String> data = buildAuditData(requestContext, responseContext, executionTime);
        // The AUDIT line is written at info level whether or not debug logging is on.
        requestLog.info(AUDIT_MARKER, translateObjectToJson(data));

        // Log the response body only if enabled, loggable and present
        if (LOG_RESPONSE_ENTITY && isMediaTypeLoggable(responseContext.getMediaType())
                && responseContext.hasEntity() && requestLog.isDebugEnabled()) {
            LoggingStream stream = new LoggingStream(responseContext.getEntityStream(),
                    MAX_RESPONSE_ENTITY_SIZE);
            responseContext.setEntityStream(stream);
            // The stream is stored as a request property so that aroundWriteTo() for the same
            // request can find it. The property name is qualified by this class name.
            requestContext.setProperty(ENTITY_LOGGER_PROPERTY, stream);
        } else {
            // If we are marked as not logging the response entity, we need to clear the MDC here
            // instead of at the end of aroundWriteTo()
            MDC.clear();
        }

        Object sourceProperty = requestContext.getProperty(InterControllerFilter.SOURCE_PROPERTY);
        // Requests whose InterControllerFilter.SOURCE_PROPERTY is set to true get no audit log
        // record. A non-Boolean value here throws ClassCastException.
        if (sourceProperty == null || !(Boolean) sourceProperty) {
            auditLogRequest(requestContext, responseContext, data);
        }
    }

    @Override
    public void aroundWriteTo(WriterInterceptorContext context)
            throws IOException, WebApplicationException {
        // The response filter sets this property only when it chose to log the response entity. A
        // null here means the MDC was already cleared there.
        LoggingStream stream = (LoggingStream) context.getProperty(ENTITY_LOGGER_PROPERTY);
        // The body is written through the LoggingStream during proceed(), so the copy is complete
        // only after it returns.
        context.proceed();
        if (stream != null) {
            Logger requestLog = getEndpointLogger();
            requestLog.debug("Response Entity: {}", stream);
            context.removeProperty(ENTITY_LOGGER_PROPERTY);
            MDC.clear();
        }
    }

    private void auditLogRequest(ContainerRequestContext requestContext,
                                 ContainerResponseContext responseContext,
                                 Map<String, String> data) {
        AuditLogRecord record = generateAuditLogRecord(responseContext, data);
        // Read on the request thread, like the record itself, because the transform below runs
        // later on the DatabaseExecutor pool.
        Boolean active = getRequestAttribute("com.ni.eseries.aa.restapi.servants.basesymboltunnel.active");

        AuditLogService auditLogService = AuditLogServiceFactory.getService();
        ListenableFuture<AuditLogConfiguration> future = auditLogService.loadConfiguration();

        Futures.transform(future, (AuditLogConfiguration config) -> {
            LOG.debug("Successful load audit log configuration");

            String path = record.getAccessedUrl();

            boolean isWriteOnly = config.getAuditLogLevel() == AuditLogConfiguration.Level.writeOnly;
            boolean isCliEvent = isCliEndpoint(path);
            boolean isSymEvent = isSymbolEndpoint(path);
            boolean isSymActiveEvent = isSymEvent && (active != null && active);
            // CLI and symbol paths are excluded here, so a POST to a symbol path is recorded under
            // writeOnly only when active is true.
            boolean isWriteEvent = !isCliEvent && !isSymEvent && !record.getMethod().equals("GET");

            LOG.trace("isWriteOnly: {}, isCliEvent: {}, isSymActiveEvent: {}, isWriteEvent: {}",
                    isWriteOnly, isCliEvent, isSymActiveEvent, isWriteEvent);

            // Under the writeOnly level, only CLI calls, symbol calls with the active attribute
            // true, and non-GET calls to other paths are recorded. Any other level records every
            // request. For example, under writeOnly a GET to a symbol path with active unset is
            // dropped.
            if (!isWriteOnly || isCliEvent || isSymActiveEvent || isWriteEvent) {
                logRecord(record);
            }

            return null;
        }, DatabaseExecutor.getPool());
    }

    private void updateClientCounters(@Nullable String client) {
        if (client != null) {
            AtomicLong clientCount = CLIENTS_CACHE.getIfPresent(client);

            if (clientCount == null) {
                // First sighting of this value.
                CLIENTS_CACHE.put(client, new AtomicLong(1));
            } else {
                clientCount.incrementAndGet();
            }
        }
    }

    private void updateUserAgentCounters(@Nullable String userAgent) {
        if (userAgent != null) {
            AtomicLong userAgentCount = USER_AGENTS_CACHE.getIfPresent(userAgent);

            if (userAgentCount == null) {
                USER_AGENTS_CACHE.put(userAgent, new AtomicLong(1));
            } else {
                userAgentCount.incrementAndGet();
            }
        }
    }

    @Nonnull
    @SuppressWarnings("deprecation")
    private AuditLogRecord generateAuditLogRecord(@Nonnull ContainerResponseContext responseContext, @Nonnull Map<String, String> data) {
        Logger requestLog = getEndpointLogger();
        int httpStatus = responseContext.getStatus();
        // The servlet container returns a new buffer on each call, so appending the query does not
        // change later getRequestURL() results.
        StringBuffer accessedUrlBuffer = req.getRequestURL();
        requestLog.debug("Generating audit log record, request: {}", data.get("resource"));

        // construct the URL + query
        Optional<String> queryString = RestapiUtilities.getSanitizedQueryString(req);
        if (queryString.isPresent()) {
            accessedUrlBuffer.append("?").append(queryString.get());
        }

        String accessedUrl = truncateInput(MAX_LENGTH_KEY_URL, accessedUrlBuffer.toString());
        String clientIp = data.get("remoteAddress");
        // The reason phrase follows the request's locale.
        String reasonPhrase = HttpStatusCodes.getLocalizedReasonPhrase(httpStatus, req.getLocale());
        String userId = truncateInput(MAX_LENGTH_KEY_USER_ID, data.get("user"));
        String method = data.get("method");

        // The header is absent for "genericAgent" only. The counters are keyed by the full value,
        // while the record gets the truncated one.
        String client = req.getHeader("netapp-client-type") == null ? "genericAgent" : req.getHeader("netapp-client-type");
        String truncatedClient = truncateInput(MAX_LENGTH_KEY_LOGGING_AGENT, client);
        updateClientCounters(client);

        String userAgent = req.getHeader("user-agent");
        String truncatedUserAgent = truncateInput(MAX_LENGTH_KEY_USER_AGENT, userAgent);
        updateUserAgentCounters(userAgent);

        String optionalText = null;
        String cliReturnStatus = null;
        String cliCommandExecuted = null;
        String symbolProcedure = null;

        if (isCliEndpoint(req.getRequestURL().toString())) {
            CommonCliCommandRequest cliCmd = getRequestAttribute("com.ni.eseries.aa.restapiinternal.servants.devicecliimpl.clireq");
            if (cliCmd != null && cliCmd.getCommand() != null) {
                // Secrets are masked before truncation, so the pattern sees the whole command. For
                // example, set password = "abc" becomes set password = "*****".
                cliCommandExecuted = truncateInput(MAX_LENGTH_KEY_CLI_COMMAND, maskCliSecrets(cliCmd.getCommand().getCommand()));
            }

            cliReturnStatus = getRequestAttribute("com.ni.eseries.aa.restapiinternal.servants.devicecliimpl.clistatus");

            // CLI calls use the CLI status for the permission-denied text; other calls use HTTP
            // 403.
            if (CommonCliCommandResponse.Status.permissionDenied.name().equals(cliReturnStatus)) {
                optionalText = AuditLogServiceFactory.getService().getResourceBundle().getString("AUDIT_LOG_PERMISSION_DENIED");
            }
        } else {
            if (isSymbolEndpoint(req.getRequestURL().toString())) {
                Integer procId = getRequestAttribute("com.ni.eseries.aa.restapi.servants.basesymboltunnel.proc");
                LOG.debug("procId: {}", procId);
                if (procId != null) {
                    ApiDefinition.ProcTableEntry procTableEntry = Client.api.getProcByNumber(procId);
                    // An unknown procedure number leaves symbolProcedure null.
                    symbolProcedure = (procTableEntry != null) ? procTableEntry.procName : null;
                }
            }

            if (httpStatus == Response.Status.FORBIDDEN.getStatusCode()) {
                optionalText = AuditLogServiceFactory.getService().getResourceBundle().getString("AUDIT_LOG_PERMISSION_DENIED");
            }
        }
        return new AuditLogRecord.AuditLogRecordBuilder(clientIp, userId, truncatedClient)
                .userAgent(truncatedUserAgent)
                .accessedUrl(accessedUrl)
                .method(method)
                .httpStatus(httpStatus)
                .cliReturnStatus(cliReturnStatus)
                .isFederated(false)
                .httpReasonPhrase(reasonPhrase)
                .cliCommandExecuted(cliCommandExecuted)
                .symbolProcedure(symbolProcedure)
                .optionalText(optionalText)
                .build();
    }

    /**
     * @param path Accessed URL
     * @return true if this path represents a CLI endpoint
     */
    private static boolean isCliEndpoint(String path) {
        return path.contains("cli/command") || path.contains("cli/command-files");
    }

    /**
     * @param path Accessed URL
     * @return true if this path represents a symbol endpoint
     */
    private static boolean isSymbolEndpoint(@Nonnull String path) {
        return path.contains("symbol") || path.contains("symrpc");
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <V> V getRequestAttribute(@Nullable String key) {
        // The cast is unchecked. A type mismatch surfaces as ClassCastException at the caller's
        // assignment.
        return (req.getAttribute(key) != null) ? (V) req.getAttribute(key) : null;
    }

    private static int getInputMaxLength(@Nullable String key) {
        Integer value = INPUT_MAX_LENGTH_MAP.get(key);
        int maxLength;
        if (value != null) {
            maxLength = value;
        } else {
            // if there is no matching key, return a default
            maxLength = DEFAULT_MAX_LENGTH;
        }
        return maxLength;
    }

    /**
     * Truncate the input to the maximum length configured for the given key.
     *
     * @param key key of the maximum length to apply
     * @param val value to truncate
     * @return returns substring of val or a null
     */
    @Nullable
    private String truncateInput(@Nullable String key, @Nullable String val) {
        if (val == null) {
            return null;
        }
        // Lengths count UTF-16 chars, and null passes through as null. A 1200-char URL keeps its
        // first 1000 chars.
        return val.substring(0, Math.min(val.length(), getInputMaxLength(key)));
    }

    private void logRecord(@Nonnull AuditLogRecord record) {
        AuditLogServiceFactory.getService().logRecord(record);
    }

    private String maskCliSecrets(String command) {
        Matcher matcher = CLI_SECRET_PATTERN.matcher(command);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, CLI_SECRET_REPLACEMENT);
        }

        // Each replacement is non-empty, so an empty buffer means no match was found and the
        // command is returned unchanged.
        if (buffer.length() == 0) {
            return command;
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * An OutputStream implementation that also stores its contents into a copy.
     * <p>
     * This is used to log the entity body from the response.
     * <p>
     * WARNING: This class is not thread-safe.
     */
    private static class LoggingStream extends OutputStream {
        private final int MAX_RESPONSE_ENTITY_LENGTH;

        private final OutputStream inner;
        private final ByteArrayOutputStream copyStream = new ByteArrayOutputStream();

        LoggingStream(@Nonnull OutputStream inner, int max_entity_len) {
            this.inner = inner;
            MAX_RESPONSE_ENTITY_LENGTH = max_entity_len;
        }

        @Override
        public String toString() {
            byte[] entity = copyStream.toByteArray();
            // At most MAX_RESPONSE_ENTITY_LENGTH bytes are decoded. A cut inside a multi-byte
            // UTF-8 sequence decodes as a replacement character.
            String ret = new String(entity, 0, Math.min(entity.length, MAX_RESPONSE_ENTITY_LENGTH),
                    Charset.forName("UTF-8"));
            if (entity.length > MAX_RESPONSE_ENTITY_LENGTH) {
                ret = ret + " ....more....";
            }
            return ret;
        }

        @Override
        public void write(int i) throws IOException {
            // The check uses <=, so the copy stops at MAX_RESPONSE_ENTITY_LENGTH + 1 bytes. That
            // one extra byte lets toString() tell an over-limit body apart from one exactly at the
            // limit. With the default 2000, at most 2001 bytes are kept.
            if (copyStream.size() <= MAX_RESPONSE_ENTITY_LENGTH) {
                // limit the amount of data copied so we do not run out of memory
                copyStream.write(i);
            }
            // Every byte always reaches the wrapped stream, whatever the copy limit. The copy is
            // for logging only.
            inner.write(i);
        }

        @Override
        public void flush() throws IOException {
            inner.flush();
        }

        @Override
        public void close() throws IOException {
            inner.close();
        }

    }
}
