/*
 * Caches one Format per pattern, time zone and locale in a concurrent map, so concurrent callers
 * can share formats. Subclasses supply createFormat. A null time zone or locale is replaced by the
 * JVM default before the key is built. The default is read at call time, so a later change to it
 * gives a new key.
 */
package com.calnevan.restaurant.common.crash.log;

import java.text.Format;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

abstract class FormatCache<F extends Format> {
    private final ConcurrentMap<CacheKey, F> cache = new ConcurrentHashMap<>(7);

    FormatCache() {
    }

    public F getFormat(String pattern, TimeZone timeZone, Locale locale) {
        Objects.requireNonNull(pattern, "pattern must not be null");
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }

        CacheKey key = new CacheKey(pattern, timeZone, locale);
        F format = cache.get(key);
        // If two threads miss together, both create a format, but putIfAbsent keeps the first one
        // stored. The loser returns that stored instance, so every caller gets the same object for
        // a key.
        if (format == null) {
            format = createFormat(pattern, timeZone, locale);
            F oldFormat = cache.putIfAbsent(key, format);
            if (oldFormat != null) {
                format = oldFormat;
            }
        }

        return format;
    }

    protected abstract F createFormat(String pattern, TimeZone timeZone, Locale locale);

    /**
     * Equality compares the args arrays element by element, so the order of pattern, zone and
     * locale matters.
     */
    private static class CacheKey {
        private final Object[] args;
        private int hash;

        public CacheKey(Object... args) {
            this.args = args;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof CacheKey)) {
                return false;
            } else {
                return Arrays.equals(this.args, ((CacheKey)obj).args);
            }
        }

        @Override
        public int hashCode() {
            // Computed lazily and cached; null elements are skipped
            if (this.hash == 0) {
                int result = 0;
                for (Object element : this.args) {
                    if (element != null) {
                        result = result * 7 + element.hashCode();
                    }
                }
                this.hash = result;
            }
            return this.hash;
        }
    }
}
