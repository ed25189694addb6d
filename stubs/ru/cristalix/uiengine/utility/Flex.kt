package unnamed

import profile.Profile
import ru.cristalix.clientapi.Mod
import standard.storage.AbstractMenu
import standard.ui.LevelBar
import java.util.Stack

class Main : Mod() {

    private var modules = listOf<Module>()

    override fun onEnable() {
        modules = listOf(LevelBar(), Profile)
        modules.forEach { it.enable() }
    }

    override fun onDisable() {
        modules.forEach { it.disable() }
    }

    companion object {
        val menuStack = Stack<AbstractMenu>()
    }
}
