/*
 * Holds the record of one SSL connection event between a local endpoint and a server. It keeps
 * what happened, the server type, both addresses and ports, and an error message. Each setter
 * returns this, so a record can be built in one chained expression.
 */
package com.ni.eseries.aa.utils;

public class SSLServerConnection {

  /**
   * The kind of event that a record describes.
   */
  public enum Action {
    initiated,
    terminated,
    failed
  }

  private Action action;
  private String serverType;
  private String localIpAddress;
  /**
   * Ports are plain ints with no range check, and an unset port reads as 0.
   */
  private int localPort;
  private String serverIpAddress;
  private int serverPort;
  /**
   * Like the other String fields, this stays null until it is set.
   */
  private String errorMessage;

  public Action getAction() {
    return action;
  }

  public SSLServerConnection setAction(Action action) {
    this.action = action;

    return this;
  }

  public String getServerType() {
    return serverType;
  }

  public SSLServerConnection setServerType(String serverType) {
    this.serverType = serverType;

    return this;
  }

  public String getLocalIpAddress() {
    return localIpAddress;
  }

  public SSLServerConnection setLocalIpAddress(String localIpAddress) {
    this.localIpAddress = localIpAddress;

    return this;
  }

  public int getLocalPort() {
    return localPort;
  }

  public SSLServerConnection setLocalPort(int localPort) {
    this.localPort = localPort;

    return this;
  }

  public String getServerIpAddress() {
    return serverIpAddress;
  }

  public SSLServerConnection setServerIpAddress(String serverIpAddress) {
    this.serverIpAddress = serverIpAddress;

    return this;
  }

  public int getServerPort() {
    return serverPort;
  }

  public SSLServerConnection setServerPort(int serverPort) {
    this.serverPort = serverPort;

    return this;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public SSLServerConnection setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;

    return this;
  }
}
