package support.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small least-recently-used map: the entry used longest ago goes once more than MAX_SIZE are held.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private static final int MAX_SIZE = 16;

    public LruCache() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > MAX_SIZE;
    }
}
