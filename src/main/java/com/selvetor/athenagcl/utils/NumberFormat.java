/*
 * Keeps the decimal mark, thousands separator and locale in static fields set by init, and
 * formatResult reads them. formatResult splits a result into sign, whole part, fraction, exponent
 * and percent, optionally rounds the fraction, groups the whole part and joins the pieces again.
 * format wraps it so that a trailing decimal mark the user is still typing survives.
 */
package com.selvetor.athenagcl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.Logic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Locale;

/**
 * Inserts the locale's thousands separator into result strings and rounds them to three
 * decimals when the settings ask for it. init must run before any formatting, because the marks
 * below start unset.
 */
public class NumberFormat {

    public static char DECIMAL_MARK;
    public static char THOUSAND_SEP;
    public static Locale LOCALE;

    private static final char[] CH_ZEROS = new char[100];

    public static void init(Locale l) {
        // An Arabic locale is replaced by US for LOCALE, while the decimal mark below is still
        // detected from the locale passed in.
        if ("ar".equals(l.toString())) {
            LOCALE = Locale.US;
        } else {
            LOCALE = l;
        }

        Arrays.fill(CH_ZEROS, '0');

        // Detect the decimal mark from the locale's float formatting
        String formatted = String.format(l, "%f", 1.005f);
        // The mark is ',' when the formatted float contains a comma, and '.' otherwise.
        DECIMAL_MARK = (formatted.indexOf(',') == -1) ? '.' : ',';

        // Formatting 9001 reveals the grouping character: "9,001" has length 5 and gives ',' at
        // index 1, while an ungrouped "9001" has length 4 and leaves the separator at 0, meaning
        // none.
        formatted = java.text.NumberFormat.getInstance(LOCALE).format(9001);
        if (formatted.length() == 4) {
            THOUSAND_SEP = 0;
        } else {
            THOUSAND_SEP = formatted.charAt(1);
        }
    }

    public static String formatResult(Context context, String resultString) {
        // A separator of 0 turns grouping off below, either because the setting is off or because
        // the locale has none.
        char sep = Config.shouldSepThousand(context) ? THOUSAND_SEP : 0;
        if (resultString.equals("Infinity") || resultString.equals(Logic.ERROR)
                || resultString.equals("Undefined") || resultString.equals("\u2212Infinity")) {
            return resultString;
        }
        resultString = resultString.trim();
        // Strings of three characters or fewer are returned as they are; the check runs before the
        // sign is stripped, so "−999" still goes through the grouping loop.
        if (TextUtils.isEmpty(resultString) || resultString.length() <= 3) {
            return resultString;
        }

        // The sign is the Unicode minus U+2212, not the ASCII hyphen; it and a trailing '%' are
        // removed here and restored after grouping.
        boolean isNegative = (resultString.charAt(0) == 0x2212);
        boolean isPercent = resultString.charAt(resultString.length() - 1) == '%';
        if (isNegative) {
            resultString = resultString.substring(1);
        }
        if (isPercent) {
            resultString = resultString.substring(0, resultString.length() - 1);
        }

        String mantissa = resultString;
        String eString = "";

        // Parse exponent
        int ePos = resultString.indexOf('e');
        if (ePos != -1) {
            mantissa = resultString.substring(0, ePos);
            eString = resultString.substring(ePos + 1);
        }

        // Parse decimal number
        String fraction = "";
        int spPos = mantissa.indexOf(DECIMAL_MARK);
        if (spPos != -1) {
            fraction = mantissa.substring(spPos + 1);
            mantissa = mantissa.substring(0, spPos);

            // Rounds half up to three decimals, carrying into the whole part: "9.9996" is "10.000".
            if (fraction.length() > 3 && Config.shouldRoundUpPrecision(context)) {
                // BigDecimal needs '.', so the parts are joined with it whatever DECIMAL_MARK is.
                // The rounded plain string ends in a dot and three digits, so cutting the last
                // four characters gives the whole part: "1234567.8912" rounds to "1234567.891",
                // giving mantissa "1234567" and fraction "891".
                String rounded = new BigDecimal(mantissa + "." + fraction)
                        .setScale(3, RoundingMode.HALF_UP).toPlainString();
                mantissa = rounded.substring(0, rounded.length() - 4);
                fraction = rounded.substring(rounded.length() - 3);
            }
        }

        // Reverse, because the code below is simpler
        StringBuilder buffer = new StringBuilder();
        // digits counts characters since the last separator, so a separator follows every third
        // digit counted from the right.
        int digits = 0;
        for (int i = mantissa.length() - 1; i >= 0; i--) {
            buffer.append(mantissa.charAt(i));
            digits++;
            if (digits == 3 && sep != 0) {
                // Separate thousands.
                buffer.append(sep);
                digits = 0;
            }
        }
        // A whole part whose length is a multiple of three ends with a separator after reversal,
        // as "123456" becomes "654,321,", so that separator is dropped before the sign is added.
        if (sep != 0 && buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == sep) {
            buffer.setLength(buffer.length() - 1);
        }

        if (isNegative) {
            buffer.append('\u2212');
        }
        // Reversing restores the order: "7654321" grouped as "765,432,1" reads "1,234,567".
        buffer.reverse();
        if (!TextUtils.isEmpty(fraction)) {
            buffer.append(DECIMAL_MARK).append(fraction);
        }
        if (!TextUtils.isEmpty(eString)) {
            buffer.append('e').append(eString);
        }
        if (isPercent) {
            buffer.append('%');
        }

        return buffer.toString();
    }

    public static String format(Context context, String resultString) {
        int length = resultString.length();
        // Without this, a trailing decimal mark would be lost, because formatResult appends the
        // mark only when a fraction follows; "1234." becomes "1,234.".
        if (length > 0 && resultString.charAt(length - 1) == DECIMAL_MARK) {
            return formatResult(context, resultString.substring(0, length - 1)) + DECIMAL_MARK;
        } else {
            return formatResult(context, resultString);
        }
    }
}
