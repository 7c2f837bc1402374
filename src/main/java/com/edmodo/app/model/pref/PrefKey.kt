package com.edmodo.app.model.pref

/**
 * A preference: the scope (file) it lives in, its stored name, the value read while nothing is
 * stored, and the type of its value. Create keys through the PrefKey function below, which fills
 * in the type.
 */
class PrefKey<T>(
    val scope: PrefScope,
    val name: String,
    val defaultValue: T?,
    /**
     * Decides what an unset key without a default reads as: false, 0 or 0L for Boolean, Int and
     * Long, null for the other types. A List is stored as JSON text.
     */
    val type: Class<*>
)

/**
 * PrefKey<String>(PrefScope.Builder.USER, "name") or PrefKey(scope, "name", true).
 */
inline fun <reified T> PrefKey(scope: PrefScope, name: String, defaultValue: T? = null): PrefKey<T> =
    PrefKey(scope, name, defaultValue, T::class.java)
