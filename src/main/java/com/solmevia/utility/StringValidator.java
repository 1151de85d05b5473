/*
 * Static checks for form input: email, phone number, username pattern, length and byte size.
 */
package com.solmevia.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {

    public static boolean isEqual(String str1, String str2) {
	return str1.equals(str2);
    }

    public static boolean isEmail(String str) {
	if (str == null || str.equals(""))
	    return false;
	// Requires only an "@" somewhere, so "@" alone passes.
	return str.contains("@");
    }

    public static boolean isLengthWithin(String str, int maxLength) {
    if (str == null || str.equals(""))
        return false;
	return str.length() <= maxLength && str.trim().length() != 0;
    }

    public static boolean isValidUsername(String str, int minLength) {
	if (str.length() < minLength)
	    return false;
	// Needs at least two characters with letters or digits at both ends and word characters, dots
	// or hyphens between; "ab.c1" matches, "a_" does not.
	Pattern pattern = Pattern.compile("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]");
	Matcher matcher = pattern.matcher(str);
	return matcher.matches();
    }

    public static boolean isPhoneNumber(String str) {
    if (str == null || str.equals(""))
        return false;
	// Accepts exactly eleven digits starting with 1.
	Pattern pattern = Pattern.compile("^1\\d{10}");
	Matcher matcher = pattern.matcher(str);
	return matcher.matches();
    }

    public static boolean isEmailOrPhone(String str) {
	return isEmail(str) || isPhoneNumber(str);
    }

    public static boolean isStandardUsername(String str) {
	return isValidUsername(str, 6);
    }

    public static boolean fitsByteLimit(String str) {
	// Counts bytes in the platform default charset and requires strictly fewer than 16.
	return str.getBytes().length < 16;
    }
}
