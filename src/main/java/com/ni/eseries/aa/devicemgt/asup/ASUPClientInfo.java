/*
 * Immutable pair of subject header and model name a client registered for its bundles.
 */
package com.ni.eseries.aa.devicemgt.asup;

/**
 * Names a registered client puts in the bundle header instead of the defaults.
 */
public class ASUPClientInfo {
    private final String clientSubjectHeader;
    private final String clientModelName;

    public ASUPClientInfo(String clientSubjectHeader, String clientModelName) {
        this.clientSubjectHeader = clientSubjectHeader;
        this.clientModelName = clientModelName;
    }

    public String getClientSubjectHeader() {
        return clientSubjectHeader;
    }

    public String getClientModelName() {
        return clientModelName;
    }

    @Override
    public String toString() {
        // Both fields are included.
        return "ASUPClientInfo{clientSubjectHeader='" + clientSubjectHeader + "', clientModelName='"
                + clientModelName + "'}";
    }
}
