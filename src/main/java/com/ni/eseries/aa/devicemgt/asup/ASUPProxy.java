/*
 * Mutable holder for proxy host, port and credentials.
 */
package com.ni.eseries.aa.devicemgt.asup;

/**
 * HTTP proxy an AutoSupport upload is tunnelled through, with optional credentials.
 */
public class ASUPProxy {
    private String host;
    /**
     * 0 until setPort is called; the String fields stay null until set.
     */
    private int port;
    private String userName;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // The password is left out so the proxy can be logged.
        return "ASUPProxy{host='" + host + "', port=" + port + ", userName='" + userName + "'}";
    }
}
