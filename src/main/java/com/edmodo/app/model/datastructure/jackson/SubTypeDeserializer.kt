/*
 * Deserializes a value declared as an abstract type by choosing a concrete class from the text of
 * one JSON field. Jackson first builds a bare instance, then calls createContextual, which reads
 * the TypeInfo and SubTypes annotations on the target type and returns a configured instance. The
 * configured deserialize reads the object as a tree and looks up the field's text in typesMap.
 * When the lookup fails it uses defaultImpl instead, then hands the JSON text and the chosen class
 * to JsonUtil.fromJson.
 */
package com.edmodo.app.model.datastructure.jackson

import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.BeanProperty
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.deser.ContextualDeserializer
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer
import kotlin.reflect.KClass

/**
 * Simple polymorphism deserializer for Jackson.
 *
 * Any class annotated by @TypeInfo will follow predefined `defaultImpl` and `typesMap` to manage the deserialization.
 * @see[TypeInfo] - specify the basic meta info of defaultImpl & property name.
 * @see[SubTypes][Type] - specify the Type <> value map, which will fallback to defaultImpl if match failed.
 */

class SubTypeDeserializer(
        private val cls: Class<*>,
        private val property: String = "type",
        private val defaultImpl: KClass<*> = Int::class,
        private val typesMap: Map<String, KClass<*>> = emptyMap()) : StdScalarDeserializer<Any>(String::class.java),
        ContextualDeserializer {

    /**
     * The defaults from this constructor do not matter, because createContextual returns a new
     * instance built from the annotations.
     */
    @Suppress("unused")
    constructor(): this (Map::class.java)


    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.CLASS)
    annotation class TypeInfo(val defaultImpl: KClass<out Any>, val property: String = "type")

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.CLASS)
    annotation class SubTypes(vararg val value: Type)

    /**
     * A single Type can map several names to the same class.
     */
    @Repeatable
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.CLASS)
    annotation class Type(val name: Array<String>, val value: KClass<out Any>)


    override fun createContextual(ctxt: DeserializationContext?, property: BeanProperty?): JsonDeserializer<*> {
        val cls: Class<*>? = ctxt?.contextualType?.rawClass
        val typeInfo: TypeInfo? = cls?.getAnnotation(TypeInfo::class.java)
        val subTypes: SubTypes? = cls?.getAnnotation(SubTypes::class.java)

        // An interface also counts as abstract here, so interfaces and abstract classes pass;
        // anything else fails with IllegalArgumentException.
        require(cls != null && cls.kotlin.isAbstract) {
            "SubTypeDeserializer should only be use with interface.\n" +
                    "please reset @JsonDeserialize on ${cls?.name}!"
        }

        requireNotNull(typeInfo){"TypeInfo annotation is required for SubTypeDeserializer!"}
        requireNotNull(subTypes){"SubTypes annotation is required for SubTypeDeserializer!"}

        // For example, Type(name = ["a", "b"], value = X) yields "a"→X and "b"→X. If the same name
        // appears in two Types, toMap keeps the later one.
        val typesMap = subTypes.value.flatMap { it.name.map { name -> name to it.value } }.toMap()

        return SubTypeDeserializer(cls,
                typeInfo.property,
                typeInfo.defaultImpl,
                typesMap)
    }

    override fun deserialize(parser: JsonParser, ctxt: DeserializationContext): Any? {
        val treeNode: JsonNode = parser.readValueAsTree()
        val objectCodec: ObjectMapper = parser.codec as ObjectMapper
        val json: String = objectCodec.writeValueAsString(treeNode) ?: ""
        // findValue also searches nested nodes and returns the first match it reaches. When the
        // field is absent everywhere, node is null, so propertyValue is null too.
        val node = treeNode.findValue(this.property)
        val propertyValue = node?.asText()
        // A null or unrecognised value is not in the map, so subClass is null; for example,
        // "type":"other" falls back to defaultImpl.
        val subClass = typesMap[propertyValue]

        // The tree is turned back into text so that JsonUtil can parse it again as the chosen
        // class.
        val treeToValue: Any? = json.let {
            val impl = subClass ?: defaultImpl
            JsonUtil.fromJson(it, impl.java)
        }

        return treeToValue
    }

}
