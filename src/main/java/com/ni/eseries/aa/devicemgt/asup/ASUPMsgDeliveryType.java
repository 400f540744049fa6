/*
 * Transports an AutoSupport message can be sent over.
 */
package com.ni.eseries.aa.devicemgt.asup;

/**
 * Transport an AutoSupport message is delivered over.
 */
public enum ASUPMsgDeliveryType {
    NONE, HTTPS, HTTP, SMTP
}
