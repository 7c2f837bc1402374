/*
 * Keeps named target lookups in a shared map and builds java.lang.reflect.Proxy instances that run
 * the lookup on every call, forwarding the call when the result implements the interface and
 * otherwise answering with a default value.
 */
package com.edmodo.library.core.kotlin

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

/**
 * Forwards an interface to an object looked up on every call, so a class can implement a listener
 * by handing its calls to, say, its current main fragment.
 */
object DelegateHandler {
    /**
     * Every read and write of this map holds its lock.
     */
    private val bases = HashMap<String, () -> Any?>()

    /**
     * Names where [delegate] looks up its target; the next [delegate] under [name] keeps [base].
     */
    fun setDelegateBase(name: String, base: () -> Any?) {
        synchronized(bases) { bases[name] = base }
    }

    /**
     * An implementation of [cls] whose calls go to what the base last set under [name] returns,
     * when that implements [cls]; otherwise a call does nothing and returns null (zero or false for
     * a primitive).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> delegate(cls: Class<T>, name: String): T {
        val base = synchronized(bases) { bases[name] }
        return Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { _, method, args ->
            base?.invoke()?.takeIf { cls.isInstance(it) }?.let {
                try {
                    // A method without parameters arrives with null args.
                    method.invoke(it, *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                    // Rethrows what the target threw instead of the reflection wrapper, so callers
                    // of the interface see the original exception.
                    throw e.targetException
                }
            } ?: defaultFor(method.returnType)
        } as T
    }

    /**
     * A proxy may not return null for a primitive return type, so each primitive gets its zero or
     * false; void and reference types get null.
     */
    private fun defaultFor(type: Class<*>): Any? = when (type) {
        Boolean::class.javaPrimitiveType -> false
        Char::class.javaPrimitiveType -> '\u0000'
        Byte::class.javaPrimitiveType -> 0.toByte()
        Short::class.javaPrimitiveType -> 0.toShort()
        Int::class.javaPrimitiveType -> 0
        Long::class.javaPrimitiveType -> 0L
        Float::class.javaPrimitiveType -> 0f
        Double::class.javaPrimitiveType -> 0.0
        else -> null
    }
}
