/*
 * Small collection helpers that build a new ArrayList from a collection and join items into one
 * string with optional prefix, postfix and per-item transform.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> ArrayList<T> toMutableList(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    /** Joins the items with the separator; a null prefix, postfix or transform takes its default (mask marks them). */
    public static <T> String joinToString(Iterable<T> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function<T, CharSequence> transform, int mask) {
        // A null prefix or postfix counts as empty text, and the mask is never read.
        StringBuilder builder = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (T item : items) {
            // The separator goes before every item but the first; for example, a, b and c with ",
            // " give "a, b, c", and no items give just prefix plus postfix.
            if (count++ > 0) {
                builder.append(separator);
            }
            // Without a transform each item goes through String.valueOf, so a null item appears as
            // "null".
            builder.append(transform == null ? String.valueOf(item) : transform.apply(item));
        }
        return builder.append(postfix == null ? "" : postfix).toString();
    }
}
