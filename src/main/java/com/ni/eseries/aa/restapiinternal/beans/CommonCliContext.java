/*
 * Plain JAXB bean that describes who calls a CLI command: identity, roles, source address and
 * client type. The setters store their values without any checks.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Who runs a CLI command and from where.
 */
@XmlRootElement
public class CommonCliContext {
    private String userId;
    /**
     * The roles array is kept by reference, not copied, so a caller that changes the array after
     * setting it also changes this context.
     */
    private String[] userRoles;
    private String remoteIpAddress;
    /**
     * Null when the client does not name its type.
     */
    private String clientType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String[] getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(String[] userRoles) {
        this.userRoles = userRoles;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
