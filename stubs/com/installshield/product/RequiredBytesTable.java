/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bytes needed, per directory. */
public class RequiredBytesTable {
    private final Map<String, Long> bytes = new LinkedHashMap<String, Long>();

    public void addBytes(String directory, long count) {
        Long old = bytes.get(directory);
        bytes.put(directory, (old == null ? 0 : old.longValue()) + count);
    }

    public void addBytes(RequiredBytesTable other) {
        for (Map.Entry<String, Long> e : other.bytes.entrySet()) {
            addBytes(e.getKey(), e.getValue().longValue());
        }
    }

    public long getBytes(String directory) {
        Long count = bytes.get(directory);
        return count == null ? 0 : count.longValue();
    }

    public long getTotalBytes() {
        long total = 0;
        for (Long count : bytes.values()) {
            total += count.longValue();
        }
        return total;
    }
}
