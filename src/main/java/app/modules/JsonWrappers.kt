package app.modules

import org.json.JSONArray
import org.json.JSONObject

/** A JSONObject shared between threads: every access locks [json]. */
class JsonObjectWrapper(val json: JSONObject = JSONObject()) {
    constructor(string: String?) : this(JSONObject(string))

    fun putString(key: String, value: String?) {
        synchronized(json) { json.put(key, value) }
    }

    fun putInteger(value: Int, key: String) {
        synchronized(json) { json.put(key, value) }
    }

    override fun toString() = synchronized(json) { json.toString() }
}

/** A JSONArray shared between threads: every access locks [array]. */
class JsonArrayWrapper(val array: JSONArray = JSONArray()) {
    fun getString(index: Int): String = synchronized(array) { array.optString(index) }

    override fun toString() = synchronized(array) { array.toString() }
}
