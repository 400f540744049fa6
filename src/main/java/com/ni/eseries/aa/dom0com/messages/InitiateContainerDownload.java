/*
 * Adds bypassSigCheck, activateOnly and source, all preset here; the implicit super() call first
 * applies the InitiateDownload defaults.
 */
package com.ni.eseries.aa.dom0com.messages;

public class InitiateContainerDownload extends InitiateDownload {
    public String bypassSigCheck;
    public String activateOnly;
    public String source;

    public InitiateContainerDownload() {
        bypassSigCheck = "true";
        activateOnly = "true";
        source = "REST-API";
    }
}
