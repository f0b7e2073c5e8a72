/*
 * Serializes a parameter map to a JSON array of one-key objects and parses such arrays back into
 * typed parameters. toJson writes one object per entry in the map's iteration order. fromJson
 * merges every key of every object into one map, so a later duplicate key replaces an earlier one.
 * Integral numbers go through putNumber to become long parameters, and the gender key gets special
 * handling.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender
import org.json.JSONArray
import org.json.JSONObject

/**
 * Example: name mapped to String "a" and age mapped to Long 30 gives [{"name":"a"},{"age":30}].
 * Empty entries are written as JSON null so that fromJson can restore them.
 */
fun toJson(map: Map<String, PeopleParameter>): String {
    val array = JSONArray()

    for ((key, value) in map) {
        when (value) {
            is PeopleParameterString -> array.put(JSONObject().accumulate(key, value.value))
            is PeopleParameterLong -> array.put(JSONObject().accumulate(key, value.value))
            is PeopleParameterGender -> array.put(JSONObject().accumulate(key, value.value))
            is PeopleParameterBoolean -> array.put(JSONObject().accumulate(key, value.value))
            is PeopleParameterDouble -> array.put(JSONObject().accumulate(key, value.value))
            is PeopleParameterEmpty -> array.put(JSONObject().accumulate(key, JSONObject.NULL))
        }
    }
    // An empty map yields "[]", which fromJson short-circuits.
    return array.toString()
}

fun fromJson(json: String): MutableMap<String, PeopleParameter> {
    // Only an empty string or exactly "[]" skips parsing. Any other text, including whitespace,
    // goes to JSONArray, which throws on malformed input.
    if (json == "" || json == "[]") {
        return mutableMapOf()
    }
    val map = mutableMapOf<String, PeopleParameter>()
    val array = JSONArray(json)

    for (i in 0 until array.length()) {
        // The cast throws ClassCastException if an element is not an object, such as a bare
        // number.
        val item = array.get(i) as JSONObject
        val iterator = item.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // isNull is checked first because get would return JSONObject.NULL, which matches no
            // branch below.
            if (item.isNull(key)) {
                map[key] = PeopleParameterEmpty()
                continue
            }
            val value = item.get(key)
            // Values of other types, such as nested objects or arrays, match no branch and are
            // dropped. Whole numbers arrive as Int or Long, so 30 ends as a long parameter, while
            // 30.5 stays double.
            when (value) {
                is Double -> map[key] = PeopleParameterDouble(value)
                is Long -> putNumber(key, value, map)
                is Boolean -> {
                    if (key == "cheater") {
                        if (value == false) {
                            map[key] = PeopleParameterBoolean(false)
                        } else {
                            map[key] = PeopleParameterBoolean(true)
                        }
                        continue
                    }
                    map[key] = PeopleParameterBoolean(value)
                }
                is String -> {
                    // A gender string that matches no DTDGender name exactly, including a
                    // difference in case, is skipped rather than stored as a string.
                    if (key == "gender") {
                        if (value == DTDGender.Unknown.name) {
                            map[key] = PeopleParameterGender(DTDGender.Unknown)
                        }
                        if (value == DTDGender.Male.name) {
                            map[key] = PeopleParameterGender(DTDGender.Male)
                        }
                        if (value == DTDGender.Female.name) {
                            map[key] = PeopleParameterGender(DTDGender.Female)
                        }
                        continue
                    }
                    map[key] = PeopleParameterString(value)
                }
                is Int -> putNumber(key, value, map)
            }
        }
    }

    return map
}

// Stores an integral JSON value as a long parameter.
fun putNumber(key: String, value: Any, map: MutableMap<String, PeopleParameter>) {
    // Int and Long widen unchanged, so Int 42 becomes 42L. Any non-Number value throws.
    if (key == "age") {
        when (value) {
            is Number -> map[key] = PeopleParameterLong(value.toLong())
            else -> throw Exception("not a number")
        }
    } else {
        when (value) {
            is Number -> map[key] = PeopleParameterLong(value.toLong())
            else -> throw Exception("not a number")
        }
    }
}
