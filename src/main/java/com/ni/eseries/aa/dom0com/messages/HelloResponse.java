package com.ni.eseries.aa.dom0com.messages;

/**
 * Response from Hello sent to the download manager
 *
 */
public class HelloResponse {

    /**
     * status and version both start null until they are filled.
     */
    public StatusEnum status;
    public String version;


    public enum StatusEnum {
        success, error, invalid_version
    }
}
