package standard.util

import dev.xdark.clientapi.resource.ResourceLocation
import ru.cristalix.uiengine.UIEngine
import java.io.IOException
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import javax.imageio.ImageIO

// one thread reads the images in the order they are asked for
private val loader = Executors.newSingleThreadExecutor { Thread(it, "texture-loader").apply { isDaemon = true } }

// reads and decodes the image off the caller's thread and registers it with the client as a texture
fun load(url: String): CompletableFuture<ResourceLocation> = CompletableFuture.supplyAsync({
    // ImageIO.read gives null when no reader knows the data. Throwing turns that into a failed
    // future, as a read error does.
    val image = ImageIO.read(URI(url).toURL()) ?: throw IOException("Not an image: $url")
    // The URL itself is the path, so the same URL always maps to the same location.
    val location = ResourceLocation("remote", url)
    UIEngine.clientApi.textureManager().loadTexture(location, image)
    location
}, loader)
