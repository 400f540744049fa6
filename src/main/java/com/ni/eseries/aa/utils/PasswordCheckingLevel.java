/*
 * Levels for PasswordChecker: none passes every password, while the others choose validator rules.
 */
package com.ni.eseries.aa.utils;

public enum PasswordCheckingLevel {
  none,
  simple,
  complex
}
