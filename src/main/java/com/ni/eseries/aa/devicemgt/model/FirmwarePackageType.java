package com.ni.eseries.aa.devicemgt.model;

/**
 * The types for firmware files.
 */
public enum FirmwarePackageType {
    /**
     * Constant names are lowercase, so valueOf lookups must match this exact case.
     */
    esm, drive, controller, nvsram, bundle, unknown
}
