/*
 * Formats a double to a fixed number of decimal places with a generated DecimalFormat pattern;
 * zero returns "0" whatever the length.
 */
package app.support;

import java.text.DecimalFormat;

public class DecimalUtils {

    public static String formatDecimal(double num, int length) {
        if (num == 0) {
            return "0";
        }
        String pattern = "#";
        StringBuilder builder = new StringBuilder(pattern);
        if (length > 0) {
            builder.append(".");
        }
        // For length 2 the pattern becomes "#.00", so 3.14159 gives "3.14"; a length of 0 or less
        // leaves "#", which gives an integer.
        for (int i = 1; i <= length; i++) {
            builder.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(builder.toString());
        return decimalFormat.format(num);
    }

}
