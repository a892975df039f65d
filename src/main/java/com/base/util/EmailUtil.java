/*
 * Checks email syntax with a regular expression and masks the local part for display. checkValid
 * treats null as invalid. The masking method expects a non-null address, returns it unchanged when
 * there is no "@" or the local part is under three characters, and otherwise replaces its middle
 * characters with asterisks.
 */
package com.base.util;

import java.util.regex.Pattern;

public final class EmailUtil {
    private static final Pattern EMAIL = Pattern.compile("^([\\.a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,})+)$");

    public static boolean checkValid(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL.matcher(email).matches();
    }


    public static String encropytEmail(String email) {
        int indexOfAt = email.indexOf("@");
        if (indexOfAt < 0) {
            return email ;
        }
        String local = email.substring(0, indexOfAt);
        if (local.length() < 3) {
            return email ;
        }
        // Two leading characters are kept, one for a three-character local part, so one is masked.
        int lead = local.length() > 3 ? 2 : 1;
        StringBuilder sb = new StringBuilder();
        sb.append(local.substring(0, lead));
        for (int i = 0; i < local.length() - lead - 1; i++) {
            sb.append("*");
        }
        sb.append(local.substring(local.length() - 1, local.length()));
        sb.append(email.substring(indexOfAt)) ;
        return sb.toString();

    }
}
