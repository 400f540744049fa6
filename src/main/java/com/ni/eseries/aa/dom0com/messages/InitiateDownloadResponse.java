/*
 * Reply to a download start; dataPort is an Integer, so it can be null, for example when no port
 * is given.
 */
package com.ni.eseries.aa.dom0com.messages;

public class InitiateDownloadResponse {

    public StatusEnum status;
    public Integer dataPort;
    public String reason;

    public enum StatusEnum {
    success, operation_in_progress, error
    }
}
