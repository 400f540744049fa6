package com.ni.eseries.aa.devicemgt.distlogger;

import com.ni.eseries.aa.devicemgt.model.Pair;

import devmgr.api.symbolutils.ByteUtils;

import java.util.Date;
import java.util.Random;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.validation.constraints.NotNull;

/**
 * Wrapper for java Logger class that adds handling for context
 * across the network, thread specific values.
 *
 */
public class LoggerWithContext extends Logger {

    // per-thread pair of (context, device id)
    private static final ThreadLocal<Pair<String, String>> logContext = new ThreadLocal<>();
    /**
     * One Random instance is shared by all threads and seeded with the current time in
     * milliseconds.
     */
    private static Random rand = new Random(new Date().getTime());
    private static String DEFAULT_DEV_ID = "1";

    protected LoggerWithContext(String name)
    {
        // The null argument means the logger has no resource bundle.
        super(name, null);
    }

    /**
     * An existing logger with this name is cast to LoggerWithContext, so these names must only be
     * registered through this method.
     */
    public static LoggerWithContext getLogger(String name)
    {
        LogManager manager = LogManager.getLogManager();
        Logger tmpLogger = manager.getLogger(name);
        LoggerWithContext logWContext = null;
        if(tmpLogger == null) {
            logWContext = new LoggerWithContext(name);
            manager.addLogger(logWContext);
        }
        else
            logWContext = (LoggerWithContext) tmpLogger;
        return logWContext;
    }

    /**
     * Sets the log context values to be used, along with default device id
     */
    public void setContext(String context) {
        // logContext is static, so a context set through any logger applies to every
        // LoggerWithContext on this thread.
        logContext.set(new Pair<>(context, DEFAULT_DEV_ID));
    }

    /**
     * Sets the log context and the device Id to be used
     */
    public void setIdAndContext(@NotNull String deviceId, @NotNull String context)
    {
        logContext.set(new Pair<>(context, deviceId));
    }

    /**
     * Sets device id for the log context.
     * Needed for logging to be able to distinguish
     * different devices.
     */
    public void setDeviceID(String id) {
        // When this thread has no context yet, a random one is created first, so the device id is
        // never set on a missing pair.
        if(logContext.get() == null)
            generateAndSetContext();
        logContext.get().setRight(id);
    }

    /**
     * generate log context and set it for it to be used
     * in the logging framework
     */
    public void generateAndSetContext() {
        setContext(generateContext());
    }

    /**
     * random based context generation
     * Sequential context will cause issues with multiple servers
     * emitting log messages from different nodes
     */
    public String generateContext() {
        // This gives 64 random bits per context.
        byte[] contextVal = new byte[8];
        rand.nextBytes(contextVal);
        return ByteUtils.getHexString(contextVal);
    }

    /**
     * Pooled threads would otherwise keep the previous task's context and device id.
     */
    public void clearContext() {
        logContext.remove();
    }

    /**
     * Returns an empty string, not null, when this thread has no context.
     */
    public String getContext() {
        if(logContext.get() == null)
            return "";
        return logContext.get().getLeft();
    }

    public String getDeviceID()
    {
        if(logContext.get() == null)
            return "";
        return logContext.get().getRight();
    }
}
