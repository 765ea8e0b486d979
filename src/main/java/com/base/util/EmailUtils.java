/*
 * Validates and masks email addresses.
 */
package com.base.util;

import java.util.regex.Pattern;

public final class EmailUtils {
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^([\\.a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,}){1,2})$");

    public static boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static String maskEmail(String email) {
        int index = email.indexOf("@");
        if (index < 0) {
            return email;
        }

        String username = email.substring(0, index);
        // Usernames under three characters are returned unchanged, as is input without an @.
        if (username.length() < 3) {
            return email;
        }

        StringBuilder userDisplay = new StringBuilder();
        userDisplay.append(username.substring(0, 2));
        for (int i = 0; i < username.length() - 3; i++) {
            userDisplay.append("*");
        }
        userDisplay.append(username.substring(username.length() - 1, username.length()));

        return userDisplay.append(email.substring(index)).toString();
    }
}
