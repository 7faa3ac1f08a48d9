package com.daldavo.util;

/**
 * Stored form of an admin password: the SHA-1 of the password followed by the account name, so the
 * same password gives different values for different accounts.
 */
public class PasswordUtil {

    public static String makePassword(String password, String username) {
        return ShaUtil.toSHA1(password + username);
    }
}
