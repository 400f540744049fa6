/*
 * Decides whether a password passes the rules of a checking level. It uses a shared default level,
 * which setDefaultLevel can change, and one shared validator.
 */
package com.ni.eseries.aa.utils;

import devmgr.api.symbolutils.UserPasswordValidator;

import javax.annotation.Nullable;

public class PasswordChecker {
  private static PasswordCheckingLevel defaultLevel = PasswordCheckingLevel.simple;
  private static UserPasswordValidator validator = new UserPasswordValidator();

  public static void setDefaultLevel(String level) {
    try {
      // The name must match a constant exactly, such as "complex". Any other name, or null,
      // throws, and the previous default stays.
      defaultLevel =  PasswordCheckingLevel.valueOf(level);
    }catch(Exception e) {
      //do nothing
    }
  }

  public static boolean validatePassword(String password) {
    return validatePassword(password, null);
  }

  public static boolean validatePassword(String password ,@Nullable PasswordCheckingLevel providedlevel) {
    // Passing null means the current default level is used.
    PasswordCheckingLevel level = (providedlevel == null)? defaultLevel : providedlevel;
    boolean ret = false;

    switch(level) {
      case none:
        ret = true;
        break;
      case simple:
        ret = validator.checkSimplePasswordRules(password);
        break;
      case complex:
        ret = validator.checkComplexPasswordRules(password);
    }
    return ret;
  }
}
