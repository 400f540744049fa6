/*
 * Keeps a one-way started flag for a service that is started once during embedded startup.
 */
package com.ni.eseries.aa.utils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Embedded-mode service that SAMDeviceManager starts once the device and its event queue are up,
 * before the SYMbol proxy. No caller in this project names a feature it switches, so starting it
 * only records that it has started; later calls do nothing.
 */
public final class EnableAndDisableService {
    private static final Logger LOG = LoggerFactory.getLogger(EnableAndDisableService.class);
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();

    private EnableAndDisableService() {
    }

    public static void initialize() {
        // compareAndSet lets exactly one caller, even among concurrent ones, flip the flag and
        // log; every later call sees true and returns.
        if (INITIALIZED.compareAndSet(false, true)) {
            LOG.info("Enable and disable service started.");
        }
    }
}
