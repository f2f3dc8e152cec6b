/*
 * Gson adapter that writes a User as an object holding CLASSNAME and DATA entries and reads it
 * back by loading the named class. Serialization and deserialization must both use this adapter
 * for the stored shape to round-trip.
 */
package com.mitevo.phoenix.meeting.provider.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

// Stores the concrete class name next to the data so the right User subclass is restored
class UserDeserializer : JsonDeserializer<User>, JsonSerializer<User> {

    private val CLASSNAME = "CLASSNAME"
    private val DATA = "DATA"

    override fun serialize(src: User?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val jsonObject = JsonObject()

        jsonObject.addProperty(CLASSNAME, src?.javaClass?.name)
        // serialize without an explicit type uses the runtime class of src, so DATA holds the
        // subclass's fields.
        jsonObject.add(DATA, context?.serialize(src))

        return jsonObject
    }

    /**
     * A null element, a missing CLASSNAME or DATA entry, an unknown class name or a failed nested
     * deserialization all give null instead of a User.
     */
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): User? {
        json ?: return null
        val jsonObject = json.asJsonObject

        if (jsonObject.get(CLASSNAME) == null) return null
        if (jsonObject.get(DATA) == null) return null

        val prim = jsonObject.get(CLASSNAME) as JsonPrimitive
        val data: JsonElement = jsonObject.get(DATA)
        val className = prim.asString

        try {
            // The class comes from the stored name, e.g. a CLASSNAME of some.pkg.Sub makes DATA be
            // read as Sub.
            return context?.deserialize(data, Class.forName(className))
        } catch (e: Exception) {
            return null
        }
    }
}
