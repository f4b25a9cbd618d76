/*
 * Gives a capacity hint: a Collection's own size, or 10 for any other Iterable, whose length is
 * not known without walking it.
 */
package collections;

import java.util.Collection;

public final class IterableUtils {
    private IterableUtils() {
    }

    public static int collectionSizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
