package app.modules

import android.content.Context
import org.json.JSONObject

/** The started modules by id. */
class ModuleManager {
    val modules = HashMap<Int, Module>()
}

/** The app-wide module id counter. */
object ModuleIdCounter {
    var nextId = 1
}

/** A module's settings; "type" selects its kind. */
class ModuleConfig(val settings: JSONObject)

open class Module(val context: Context, val moduleId: Int, val config: ModuleConfig) {
    var started = false
        private set

    fun start() {
        started = true
    }
}

class AuroraModule(context: Context, moduleId: Int, config: ModuleConfig) : Module(context, moduleId, config)
