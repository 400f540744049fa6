/*
 * Builds write redirection handlers for one pair of key and value classes. getInstance only
 * captures the classes and the two flags in a Builder; the short form sets both preserveFailedOps
 * and useRedirectionStub to false. The Builder's build picks either the forwarding implementation
 * or a stub and keeps it, so each Builder yields at most one handler.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteRedirectionFactory {
    private static final Logger LOG = LoggerFactory.getLogger(WriteRedirectionFactory.class);

    private WriteRedirectionFactory() {
    }

    public static <PK, V> Builder<PK, V> getInstance(final Class<PK> primaryKeyClass, final Class<V> valueClass,
                                                     final boolean preserveFailedOps, final boolean useRedirectionStub) {
        return new Builder<>(primaryKeyClass, valueClass, preserveFailedOps, useRedirectionStub);
    }

    public static <PK, V> Builder<PK, V> getInstance(final Class<PK> primaryKeyClass, final Class<V> valueClass) {
        return new Builder<>(primaryKeyClass, valueClass, false, false);
    }

    public static class Builder<PK, V> {

        // Required parameters
        private final Class<PK> primaryKeyClass;
        private final Class<V> valueClass;
        private final boolean preserveFailedOps;
        private final boolean useRedirectionStub;

        // Handler created on the first build
        private WriteRedirectionHandler<PK, V> writeRedirectionHandler;

        Builder(final Class<PK> primaryKeyClass, final Class<V> valueClass,
                final boolean preserveFailedOps, final boolean useRedirectionStub) {
            this.primaryKeyClass = primaryKeyClass;
            this.valueClass = valueClass;
            this.preserveFailedOps = preserveFailedOps;
            this.useRedirectionStub = useRedirectionStub;
        }

        /**
         * The first call decides: the forwarding implementation is chosen only when the device
         * manager reports embedded and no stub was asked for, and the stub otherwise. Later calls
         * return the cached handler without checking again, so a change in the embedded state does
         * not affect a Builder that has already built.
         */
        public WriteRedirectionHandler<PK, V> build() {
            if (writeRedirectionHandler == null) {
                final boolean embedded = DeviceManagerFactory.getInstance().getDeviceManager().isEmbedded();
                // For example, embedded true with useRedirectionStub false gives the
                // implementation, while embedded false gives the stub whatever the flag says.
                if (embedded && !this.useRedirectionStub) {
                    WriteRedirectionFactory.LOG.debug("Using write redirection implementation.");
                    this.writeRedirectionHandler =
                            new WriteRedirectionHandlerImpl<>(this.primaryKeyClass, this.valueClass, this.preserveFailedOps);
                } else {
                    WriteRedirectionFactory.LOG.debug("Using write redirection stub.");
                    this.writeRedirectionHandler = new WriteRedirectionHandlerStub<>();
                }
            }

            return this.writeRedirectionHandler;
        }
    }
}
