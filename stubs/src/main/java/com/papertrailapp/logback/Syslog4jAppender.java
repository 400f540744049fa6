// Stand-in for com.papertrailapp:logback-syslog4j's Syslog4jAppender: Maven Central's 1.0.0 is built on org.productivity.java.syslog4j and cannot take the org.graylog2.syslog4j configs this project passes.
package com.papertrailapp.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.util.LevelToSyslogSeverity;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.Layout;

import org.graylog2.syslog4j.SyslogConfigIF;
import org.graylog2.syslog4j.SyslogIF;
import org.graylog2.syslog4j.SyslogRuntimeException;

/** Sends each event's layout text to syslog through org.graylog2.syslog4j, at the event's level. */
public class Syslog4jAppender<E> extends AppenderBase<E> {
    private SyslogConfigIF syslogConfig;
    private Layout<E> layout;
    private SyslogIF syslog;

    public void setSyslogConfig(SyslogConfigIF syslogConfig) {
        this.syslogConfig = syslogConfig;
    }

    public void setLayout(Layout<E> layout) {
        this.layout = layout;
    }

    @Override
    public void start() {
        if (syslogConfig == null || layout == null) {
            addError("Appender [" + name + "] needs a syslog config and a layout.");
            return;
        }
        try {
            // An instance of the config's own syslog class, not registered with Syslog, so it
            // does not clash with instances created under the same protocol name.
            Class<?> syslogClass = syslogConfig.getSyslogClass();
            SyslogIF instance = (SyslogIF) syslogClass.getDeclaredConstructor().newInstance();
            instance.initialize(syslogClass.getSimpleName(), syslogConfig);
            syslog = instance;
        } catch (ReflectiveOperationException | SyslogRuntimeException e) {
            addError("Appender [" + name + "] could not create its syslog instance.", e);
            return;
        }
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        if (syslog != null) {
            try {
                syslog.shutdown();
            } catch (SyslogRuntimeException e) {
                addWarn("Appender [" + name + "] could not shut down its syslog instance.", e);
            }
            syslog = null;
        }
    }

    @Override
    protected void append(E event) {
        int level = event instanceof ILoggingEvent
                ? LevelToSyslogSeverity.convert((ILoggingEvent) event) : SyslogIF.LEVEL_INFO;
        syslog.log(level, layout.doLayout(event));
    }
}
