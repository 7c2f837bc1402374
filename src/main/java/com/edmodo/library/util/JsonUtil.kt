/*
 * Converts between JSON text or bytes and objects through one shared, lazily built Jackson mapper
 * that uses snake_case field names and reads leniently. Readers return null for null or blank
 * input. On a parse failure they print the stack trace and go through logJsonError, which returns
 * null on the main thread but throws on any other thread. Writers return null for null input or
 * failure, and a second mapper copied from the first also writes null fields. The type-driven
 * readers resolve a reflection Type and wrap it in a TypeReference before delegating to fromJson.
 */
package com.edmodo.library.util

import android.os.Looper

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategy
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.TimeZone

import kotlin.jvm.JvmStatic

object JsonUtil {

    /**
     * Reads ignore unknown fields and turn unknown enum constants into null. Writes leave out null
     * fields and emit dates as text with a zone id in the device's default time zone.
     */
    val mapper: ObjectMapper by lazy {
        jacksonObjectMapper()
                .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
                .configure(SerializationFeature.WRITE_DATES_WITH_ZONE_ID, true)
                .setTimeZone(TimeZone.getDefault())
    }

    private val mapperWithNull: ObjectMapper by lazy {
        // copy() keeps every setting of mapper and changes only inclusion, so null fields are
        // written as null.
        mapper.copy().setSerializationInclusion(JsonInclude.Include.ALWAYS)
    }

    private val snakeCaseStrategy by lazy { PropertyNamingStrategy.SnakeCaseStrategy() }

    @JvmStatic
    fun <T: Any> fromJson(json: String?, cls: Class<T>): T? {
        if (json.isNullOrBlank())
            return null

        return try {
            mapper.readValue(json, cls)
        } catch (e: Exception) {
            e.printStackTrace()
            logJsonError(e)
            null
        }
    }

    @JvmStatic
    fun <T: Any> fromJson(json: String?, type: TypeReference<T>): T? {
        if (json.isNullOrBlank())
            return null

        return try {
            mapper.readValue(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            logJsonError(e)
            null
        }
    }

    fun <T: Any> fromJsonWithRequestClass(json: String?, cls: Class<*>): T? {
        // Takes the first type argument of cls's generic superclass: for class R : Base<User>()
        // this is User. A non-generic superclass gives null and thus a null result.
        val javaType = (cls.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.getOrNull(0)
        return fromJsonWithResponseType(json, javaType)
    }

    fun <T: Any> fromJsonWithResponseType(json: String?, javaType: Type?): T? {
        // For these types there is no body worth parsing, so no read is attempted.
        if (javaType == null || javaType == Unit::class.java || javaType == Void::class.java || javaType == Void.TYPE || javaType == Any::class.java)
            return null
        // String targets get the raw JSON text back, unparsed.
        if (javaType == String::class.java)
            @Suppress("UNCHECKED_CAST")
            return json as? T

        return fromJson(json, MyType<T>(javaType))
    }

    /**
     * Lets a Type known only at runtime drive Jackson's TypeReference-based reading.
     */
    private class MyType<D>(val javaType: Type): TypeReference<D>() {
            override fun getType(): Type = javaType
    }

    private fun logJsonError(e: Exception) {
        val readError = RuntimeException("Json Read Error!", e)
        // Off the main thread, including threads without a Looper, the error escapes the calling
        // fromJson as a RuntimeException instead of becoming null.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw readError
    }

    @JvmStatic
    fun toJson(obj: Any?): String? {
        if (obj == null) return null

        return try {
            mapper.writeValueAsString(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun toJsonWithNull(obj: Any?): String? {
        if (obj == null) return null

        try {
            return mapperWithNull.writeValueAsString(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    @JvmStatic
    fun toJsonBytes(obj: Any?): ByteArray{
        // Null input or failed serialization yields an empty byte array, never null.
        return toJson(obj)?.toByteArray() ?: "".toByteArray()
    }

    @JvmStatic
    fun <T: Any> fromJsonBytes(jsonBytes: ByteArray?, cls: Class<T>): T?{
        return fromJson(jsonBytes?.let { String(it) }, cls)
    }

    /**
     * Drops each underscore and uppercases the character after it, so "first_name" becomes
     * "firstName". A trailing underscore is simply dropped.
     */
    fun underscoreCaseToSnakeCase(name: String): String {
        var next_upper = false

        return name.mapNotNull {
            if (it == '_') {
                next_upper = true
                null
            } else {
                if (next_upper) it.toUpperCase().also { next_upper = false }
                else it
            }
        }.joinToString("")
    }

    /**
     * Uses Jackson's snake-case translation, so "firstName" becomes "first_name".
     */
    fun snakeCaseToUnderscoreCase(name: String): String = snakeCaseStrategy.translate(name)
}
