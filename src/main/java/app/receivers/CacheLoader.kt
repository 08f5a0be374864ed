/*
 * A KeyedCache whose load takes a non-empty string key, calls owner.checkOnWorker, refreshes the
 * owner's config for that key, then reads the key's entry from a copy of the owner's cache,
 * returning null when the key has no stored config.
 */
package app.receivers

import android.text.TextUtils
import cache.KeyedCache
import com.google.android.gms.internal.measurement.T0_2
import com.google.android.gms.internal.measurement.w_2
import validation.Require
import java.util.LinkedHashMap

class CacheLoader(val owner: ConfigStore ): KeyedCache(20) {
    override fun load(o: Any?): Any? {

        val str = o as String?
        Require.notEmpty(str)
        owner.checkOnWorker()
        Require.notEmpty(str)
        if (!TextUtils.isEmpty(str)) {
            val t0 = owner.configs[str] as T0_2?
            if (t0 != null) {
                // A config whose p() is 0 skips the refresh and yields null; otherwise applyConfig
                // runs on the stored config, with loadConfig as the fallback.
                if (t0.p() != 0) {
                    if (owner.configs.containsKey(str) && owner.configs[str] != null) {
                        owner.applyConfig(str, owner.configs[str] as T0_2)
                    } else {
                      owner.loadConfig(str)
                    }
                    val lruCache = owner.cache
                    val linkedHashMap = LinkedHashMap<Any?, Any?>()

                    // copy the cached entries while holding the cache's lock
                    synchronized(lruCache.lock) {
                        val set = lruCache.storage.map.entries
                        for (entry in set) {
                            linkedHashMap.put(entry.key, entry.value)
                        }
                    }
                    // The lookup runs on the copy after the lock is released, so later cache
                    // changes cannot affect it.
                    return linkedHashMap[str] as w_2?
                }
            }
        }
        return  null

    }

}
