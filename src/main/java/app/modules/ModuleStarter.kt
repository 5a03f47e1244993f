/*
 * Runnable that creates a module with a new id, chooses the module class from the config's "type"
 * setting, starts it, and then registers it with the manager.
 */
package app.modules

import android.content.Context

class ModuleStarter(val manager: ModuleManager, val context: Context, val config: ModuleConfig) : Runnable {

    override fun run() {
        val applicationContext = context.applicationContext
        val moduleConfig = config
        // take the current id and advance the shared counter
        val id: Int = ModuleIdCounter.nextId++
        val type = moduleConfig.settings.getString("type")
        val moduleM: Module
        moduleM = if (type == "aurora") AuroraModule(applicationContext, id, moduleConfig) else Module(
            applicationContext, id, moduleConfig
        )
        moduleM.start()
        // The module is registered only after start() returns, keyed by the module's own moduleId.
        manager.modules[moduleM.moduleId] = moduleM
    }

}
