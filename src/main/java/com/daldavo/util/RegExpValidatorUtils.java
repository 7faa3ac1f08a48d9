package com.daldavo.util;

import java.util.regex.Pattern;

/**
 * Format checks of scanned or typed text.
 */
public class RegExpValidatorUtils {
    private static final Pattern URL = Pattern.compile("^((https?|ftp)://|www\\.)\\S+$", Pattern.CASE_INSENSITIVE);

    /**
     * True for a web address: http://, https://, ftp:// or www. followed by no spaces.
     */
    public static boolean IsUrl(String str) {
        return str != null && URL.matcher(str).matches();
    }
}
