// Stand-in for the Cristalix UIEngine: no window and no renderer. Channels dispatch the bytes the host
// delivers, sent packets are recorded, a clock runs what `schedule` and the animations have due, and the
// host side below plays the server and the player (frames, hover, clicks).
package ru.cristalix.uiengine

import dev.xdark.clientapi.ClientApi
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import ru.cristalix.uiengine.element.AbstractElement
import ru.cristalix.uiengine.element.ContextGui
import ru.cristalix.uiengine.element.RectangleElement
import ru.cristalix.uiengine.utility.Flex

object UIEngine {
    var clientApi = ClientApi()
        private set
    var overlayContext = RectangleElement()
        private set
    private val channels = HashMap<String, ByteBuf.() -> Unit>()
    private val tasks = mutableListOf<Pair<Double, () -> Unit>>()
    private var now = 0.0

    fun registerChannel(name: String, handler: ByteBuf.() -> Unit) { channels[name] = handler }

    fun sendPacket(name: String, writer: ByteBuf.() -> Unit) { sent += name to Unpooled.buffer().apply(writer) }

    fun schedule(seconds: Double, task: () -> Unit) = runAt(now + seconds, task)

    internal fun runAt(time: Double, task: () -> Unit): Double {
        tasks += time to task
        return time
    }

    // ---- host side: for the example and the tests ----

    val sent = mutableListOf<Pair<String, ByteBuf>>()
    var openGui: ContextGui? = null

    fun deliver(channel: String, packet: ByteBuf) = channels.getValue(channel)(packet)

    fun advance(seconds: Double) {
        val end = now + seconds
        while (true) {
            val task = tasks.filter { it.first <= end }.minByOrNull { it.first } ?: break
            tasks.remove(task)
            now = task.first
            task.second()
        }
        now = end
    }

    fun frame(wheel: Int = 0) {
        val gui = openGui
        gui?.wheel = wheel
        listOfNotNull(overlayContext, gui).forEach(::render)
        gui?.wheel = 0
    }

    private fun render(element: AbstractElement) {
        if (!element.enabled) return
        element.beforeTransformHandlers.forEach { it() }
        if (element is Flex && element.autoUpdate) element.update()
        element.beforeRenderHandlers.forEach { it() }
        element.children.toList().forEach(::render)
        element.afterRenderHandlers.forEach { it() }
    }

    // the element and its ancestors are hovered, every other element is not
    fun hover(target: AbstractElement?) {
        val under = generateSequence(target) { it.parent }.toSet()
        fun walk(element: AbstractElement) {
            if (element.hovered != element in under) {
                element.hovered = element in under
                element.hoverHandlers.forEach { it() }
            }
            element.children.toList().forEach(::walk)
        }
        listOfNotNull(overlayContext, openGui).forEach(::walk)
    }

    fun click(target: AbstractElement) {
        hover(target)
        target.leftClickHandlers.forEach { it() }
    }

    fun reset() {
        clientApi = ClientApi()
        overlayContext = RectangleElement()
        channels.clear()
        tasks.clear()
        sent.clear()
        openGui = null
    }
}
