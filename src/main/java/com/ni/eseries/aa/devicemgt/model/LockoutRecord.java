/*
 * Tracks attempts for a lockout: the attempt count, the last attempt's time value and whether a
 * message was sent. It has no logic of its own.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "")
public class LockoutRecord {

  /**
   * With no constructor, all three fields start at zero or false.
   */
  private int attempts;
  private long lastAttempt;
  private boolean messageSent;

  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }

  public void setLastAttempt(long lastAttempt) {
    this.lastAttempt = lastAttempt;
  }

  public void setMessageSent(boolean messageSent) {
    this.messageSent = messageSent;
  }

  public int getAttempts() {
    return this.attempts;
  }

  public long getLastAttempt() {
    return this.lastAttempt;
  }

  public boolean getMessageSent() {
    return this.messageSent;
  }
}
