/*
 * Network entries are stored as marshalled Parcel bytes at
 * cacheDir/network_cache/sha1(group)/sha1(key). A lookup scans every group folder for the key's
 * hashed name, and putNetworkCache first deletes any existing copy, so a key lives in at most one
 * group. All network-cache methods are synchronized on the object, so disk access is serialised.
 * Parcel-cache getters read the stored id back and cast whatever the LruCache holds to the
 * caller's type. A value evicted from the cache, or lost with the process, comes back as null.
 */
package com.edmodo.library.util.cache

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.LruCache
import com.edmodo.library.core.AppContext
import java.io.File
import java.security.MessageDigest

/**
 * Two caches:
 * - the network cache keeps [NetworkCacheResult]s on disk, one file per key in a folder per cache
 *   group, so they outlive the process;
 * - the parcel cache keeps values in memory and puts only a cache id into a [Bundle] or [Intent],
 *   so large values never travel through the bundle. The id names the value's owner and key, and
 *   the value can be read back while the process lives and the cache has not dropped it.
 */
object CacheHelper {
    private const val DEFAULT_GROUP = "default"
    private const val PARCEL_CACHE_SIZE = 64

    /**
     * Counts entries, not bytes, since sizeOf is not overridden: adding a 65th distinct id evicts
     * the least recently used one.
     */
    private val parcelCache = LruCache<String, Any>(PARCEL_CACHE_SIZE)

    /**
     * Recomputed on every access, so AppContext must be ready whenever a network-cache method
     * runs.
     */
    private val networkCacheDir: File
        get() = File(AppContext.get().cacheDir, "network_cache")

    /**
     * Each of SHA-1's 20 digest bytes becomes two lowercase hex digits, so every name has 40
     * characters whatever the key contains.
     */
    private fun fileName(key: String): String =
        MessageDigest.getInstance("SHA-1").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * A null group and an empty group both map to the hashed "default" folder, so they share
     * entries.
     */
    private fun groupDir(group: String?): File = File(networkCacheDir, fileName(group?.takeIf { it.isNotEmpty() } ?: DEFAULT_GROUP))

    private fun findNetworkCacheFile(key: String): File? {
        val name = fileName(key)
        // Only one level of group folders is searched, and the first folder holding the key's file
        // wins; a missing cache directory gives null.
        return networkCacheDir.listFiles()?.map { File(it, name) }?.firstOrNull { it.isFile }
    }

    @Synchronized
    fun getNetworkCache(key: String): NetworkCacheResult? {
        // A missing file returns null before a Parcel is obtained, so nothing needs recycling.
        val bytes = findNetworkCacheFile(key)?.readBytes() ?: return null
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            // An entry whose stored key differs from the requested one counts as a miss.
            NetworkCacheResult.createFromParcel(parcel).takeIf { it.key == key }
        } finally {
            // Recycled even when unmarshalling or reading throws; the exception still reaches the
            // caller.
            parcel.recycle()
        }
    }

    /**
     * Replaces what is stored under the result's key, in any group.
     */
    @Synchronized
    fun putNetworkCache(result: NetworkCacheResult) {
        // Deleting first removes a copy kept under another group, which the scan in
        // findNetworkCacheFile could otherwise return instead of this write.
        clearNetworkCacheByKey(result.key)
        val parcel = Parcel.obtain()
        try {
            result.writeToParcel(parcel, 0)
            val file = File(groupDir(result.cacheGroup), fileName(result.key))
            // Creates network_cache and the group folder on the first write into them.
            file.parentFile?.mkdirs()
            file.writeBytes(parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    @Synchronized
    fun clearNetworkCacheByKey(key: String) {
        findNetworkCacheFile(key)?.delete()
    }

    @Synchronized
    fun clearNetworkCacheByGroup(group: String?) {
        // Passing null or "" clears the default folder.
        groupDir(group).deleteRecursively()
    }

    @Synchronized
    fun clearNetworkCache() {
        networkCacheDir.deleteRecursively()
    }

    /**
     * For example, a Bundle used as owner with key "user" gives "android.os.Bundle@12345/user";
     * the same owner and key overwrite the earlier value.
     */
    private fun cacheId(owner: Any, key: String) = "${owner.javaClass.name}@${System.identityHashCode(owner)}/$key"

    /**
     * Keeps [value] and returns the id to store, or null (nothing kept) for a null value.
     */
    private fun keep(owner: Any, key: String, value: Any?): String? =
        value?.let { cacheId(owner, key).also { id -> parcelCache.put(id, value) } }

    /**
     * The cast is unchecked because of erasure, so a wrong T fails only where the caller uses the
     * value; an id missing from the cache gives null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> restore(id: String?): T? = id?.let { parcelCache.get(it) as T? }

    /**
     * A null value stores a null string under key, which the getters read back as null.
     */
    fun putParcelCache(bundle: Bundle, owner: Any, key: String, value: Parcelable?) =
        bundle.putString(key, keep(owner, key, value))

    fun putParcelCache(intent: Intent, owner: Any, key: String, value: Parcelable?) {
        intent.putExtra(key, keep(owner, key, value))
    }

    /**
     * The bundle itself is the owner, so each Bundle instance gets its own ids.
     */
    fun putParcelCache(bundle: Bundle, key: String, value: Parcelable?) = putParcelCache(bundle, bundle, key, value)

    /**
     * The list's element type is unconstrained; it is kept in memory, not parcelled.
     */
    fun <T> putParcelListCache(bundle: Bundle, owner: Any, key: String, value: List<T>?) =
        bundle.putString(key, keep(owner, key, value))

    fun <T> putParcelListCache(intent: Intent, owner: Any, key: String, value: List<T>?) {
        intent.putExtra(key, keep(owner, key, value))
    }

    fun <T> putParcelListCache(bundle: Bundle, key: String, value: List<T>?) = putParcelListCache(bundle, bundle, key, value)

    /**
     * The Parcelable and list getters read the same kind of id; the choice only fixes the declared
     * return type.
     */
    fun <T> getParcelCache(bundle: Bundle?, key: String): T? = restore(bundle?.getString(key))

    fun <T> getParcelCache(intent: Intent?, key: String): T? = restore(intent?.getStringExtra(key))

    fun <T> getParcelListCache(bundle: Bundle?, key: String): List<T>? = restore(bundle?.getString(key))

    fun <T> getParcelListCache(intent: Intent?, key: String): List<T>? = restore(intent?.getStringExtra(key))

    /**
     * These member extensions would have the same JVM signatures as the static overloads above;
     * JvmName keeps them apart.
     */
    @JvmName("putParcelCacheInto")
    fun Intent.putParcelCache(owner: Any, key: String, value: Parcelable?) = putParcelCache(this, owner, key, value)

    @JvmName("putParcelListCacheInto")
    fun <T> Intent.putParcelListCache(owner: Any, key: String, value: List<T>?) = putParcelListCache(this, owner, key, value)

    @JvmName("getParcelCacheFrom")
    fun <T> Intent.getParcelCache(key: String): T? = getParcelCache(this, key)
}

/**
 * Top-level shortcuts that forward to CacheHelper, so callers need not bring its member extensions
 * into scope.
 */
fun Bundle.putParcelCache(owner: Any, key: String, value: Parcelable?) = CacheHelper.putParcelCache(this, owner, key, value)

fun Intent.putParcelCache(owner: Any, key: String, value: Parcelable?) = CacheHelper.putParcelCache(this, owner, key, value)

fun <T> Bundle.putParcelListCache(owner: Any, key: String, value: List<T>?) = CacheHelper.putParcelListCache(this, owner, key, value)

fun <T> Intent.putParcelListCache(owner: Any, key: String, value: List<T>?) = CacheHelper.putParcelListCache(this, owner, key, value)

fun <T> Bundle.getParcelCache(key: String): T? = CacheHelper.getParcelCache(this, key)

fun <T> Intent.getParcelCache(key: String): T? = CacheHelper.getParcelCache(this, key)

fun <T> Bundle.getParcelListCache(key: String): List<T>? = CacheHelper.getParcelListCache(this, key)

fun <T> Intent.getParcelListCache(key: String): List<T>? = CacheHelper.getParcelListCache(this, key)
