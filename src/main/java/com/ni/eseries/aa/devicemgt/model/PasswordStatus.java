/*
 * Possible states of a password check, including a security lockout.
 */
package com.ni.eseries.aa.devicemgt.model;

public enum PasswordStatus {
  unknown, invalid, valid, securityLockout
}
