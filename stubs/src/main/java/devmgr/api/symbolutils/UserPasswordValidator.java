// Stand-in for the vendor library's devmgr.api.symbolutils.UserPasswordValidator: only the members this project calls.
package devmgr.api.symbolutils;

/**
 * Password rules. Simple: at least 8 characters, no blanks. Complex: simple, plus an upper-case
 * letter, a lower-case letter, a digit and another character.
 */
public class UserPasswordValidator {
    private static final int MIN_LENGTH = 8;

    public boolean checkSimplePasswordRules(String password) {
        return password != null && password.length() >= MIN_LENGTH && password.chars().noneMatch(Character::isWhitespace);
    }

    public boolean checkComplexPasswordRules(String password) {
        return checkSimplePasswordRules(password)
                && password.chars().anyMatch(Character::isUpperCase)
                && password.chars().anyMatch(Character::isLowerCase)
                && password.chars().anyMatch(Character::isDigit)
                && password.chars().anyMatch(c -> !Character.isLetterOrDigit(c));
    }
}
