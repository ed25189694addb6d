// Stand-in for the Cristalix client API: no game runs behind it. It measures text with a fixed width per
// character and records what the mod asks of the client (URLs opened, models rendered, the wardrobe
// opened, textures registered), for the host side to read.
package dev.xdark.clientapi

import dev.xdark.clientapi.entity.AbstractClientPlayer
import dev.xdark.clientapi.resource.ResourceLocation
import java.awt.image.BufferedImage
import java.util.concurrent.ConcurrentHashMap

class ClientApi {
    private val settings = SettingsManager()
    private val minecraft = Minecraft()
    private val p13n = P13nProvider()
    private val textures = TextureManager()

    fun fontRenderer() = FontRenderer
    fun settingsManager() = settings
    fun minecraft() = minecraft
    fun entityProvider() = EntityProvider
    fun p13nProvider() = p13n
    fun textureManager() = textures
}

object FontRenderer {
    fun getStringWidth(text: String) = text.length * 6
}

class KeyBinding(var keyCode: Int)

class SettingsManager {
    val bindings = mutableMapOf("key.inventory" to KeyBinding(18))
    fun getBindingByName(name: String) = bindings.getValue(name)
}

class Minecraft {
    val player = AbstractClientPlayer("Player")
    val world = Any()
    val openedUrls = mutableListOf<String>()
    fun openUrl(url: String) { openedUrls += url }
}

object EntityProvider {
    fun newEntity(type: Int, world: Any): Any = AbstractClientPlayer("")
}

class P13nProvider {
    var renderedPlayer: AbstractClientPlayer? = null
    var guiOpened = false
    fun renderPlayerWithModels(player: AbstractClientPlayer) { renderedPlayer = player }
    fun openGui() { guiOpened = true }
}

class TextureManager {
    val textures = ConcurrentHashMap<ResourceLocation, BufferedImage>()
    fun loadTexture(location: ResourceLocation, image: BufferedImage) { textures[location] = image }
}
