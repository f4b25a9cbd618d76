/*
 * String helpers: trimming, plain replacement, multi-delimiter splitting and an optionally
 * case-blind containment test.
 */
package text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(String value) {
        return value.trim();
    }

    public static String replace(String value, String oldValue, String newValue) {
        return value.replace(oldValue, newValue);
    }

    /** Splits on any of the delimiters, empty parts kept; limit 0 means no limit, mask marks defaults. */
    public static List<String> split(CharSequence value, String[] delimiters, int limit, int mask) {
        String text = value.toString();
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index = 0;
        // A limit n stops splitting once n-1 parts exist, so "a,b,c" with "," and limit 2 gives
        // "a" and "b,c"; limit 0 splits "a,,b" into "a", "" and "b".
        while (index < text.length() && (limit == 0 || parts.size() < limit - 1)) {
            String found = null;
            for (String delimiter : delimiters) {
                if (!delimiter.isEmpty() && text.startsWith(delimiter, index)) {
                    found = delimiter;
                    break;
                }
            }
            if (found == null) {
                index++;
            } else {
                parts.add(text.substring(start, index));
                index += found.length();
                start = index;
            }
        }
        // The tail is always added, so empty input gives one empty part and "a," gives "a" and "".
        parts.add(text.substring(start));
        return parts;
    }

    public static boolean contains(CharSequence value, CharSequence other, boolean ignoreCase) {
        String text = value.toString();
        String part = other.toString();
        // Both sides are lowercased with Locale.ROOT so the result does not depend on the device
        // locale.
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }
}
