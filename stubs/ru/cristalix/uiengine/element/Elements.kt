// Stand-in for UIEngine's elements: they hold their properties, children and handlers; nothing is drawn.
package ru.cristalix.uiengine.element

import dev.xdark.clientapi.resource.ResourceLocation
import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.utility.Color
import ru.cristalix.uiengine.utility.V3
import ru.cristalix.uiengine.utility.WHITE

/**
 * Adding a child appends it to `children` and makes this element its parent; removing one clears
 * its parent; and the unary plus inside a builder adds the receiver to the enclosing element. An
 * opened ContextGui becomes `UIEngine.openGui` until it is closed. Its `keyTyped` passes each key
 * to a copy of the handler list, so an InputElement appends allowed characters up to `maxSymbol`.
 */
open class AbstractElement {
    var size = V3()
    var origin = V3()
    var align = V3()
    var offset = V3()
    var scale = V3(1.0, 1.0, 1.0)
    var color = Color(0, 0, 0, 0.0)
    var enabled = true
    var hovered = false
    var parent: AbstractElement? = null
        private set
    val children = mutableListOf<AbstractElement>()
    val hoverHandlers = mutableListOf<() -> Unit>()
    val leftClickHandlers = mutableListOf<() -> Unit>()
    val beforeRenderHandlers = mutableListOf<() -> Unit>()
    val afterRenderHandlers = mutableListOf<() -> Unit>()
    val beforeTransformHandlers = mutableListOf<() -> Unit>()

    fun addChild(vararg elements: AbstractElement) = elements.forEach {
        children += it
        it.parent = this
    }

    fun removeChild(vararg elements: AbstractElement) = elements.forEach {
        children -= it
        it.parent = null
    }

    operator fun <T : AbstractElement> T.unaryPlus(): T = also { this@AbstractElement.addChild(it) }

    operator fun <T : AbstractElement> plus(child: T): T = child.also { addChild(it) }

    fun onHover(handler: () -> Unit) { hoverHandlers += handler }
    fun onLeftClick(handler: () -> Unit) { leftClickHandlers += handler }
    fun beforeRender(handler: () -> Unit) { beforeRenderHandlers += handler }
    fun afterRender(handler: () -> Unit) { afterRenderHandlers += handler }
    fun beforeTransform(handler: () -> Unit) { beforeTransformHandlers += handler }
}

open class RectangleElement : AbstractElement() {
    @Volatile
    var textureLocation: ResourceLocation? = null
    var mask = false
    var colorMask = true
}

open class CarvedRectangle : RectangleElement() {
    var carveSize = 2.0
    var outLineSize = 0.0
    var outLineColor = Color(0, 0, 0, 0.0)
    var scissor = false
    var mainGui: ContextGui? = null
}

class TextElement : AbstractElement() {
    // the size follows the content, measured as the client's font measures it
    var content = ""
        set(value) {
            field = value
            val lines = value.lines()
            size = V3(lines.maxOf { UIEngine.clientApi.fontRenderer().getStringWidth(it) }.toDouble(), 9.0 * lines.size)
        }
    var shadow = false
    var localDisable = false

    init {
        color = WHITE
    }
}

// a screen the player opens; the host types keys into it and reads the tooltip it shows
open class ContextGui : RectangleElement() {
    var opened = false
        private set
    var rootElement: AbstractElement? = null
    var wheel = 0
    var toolTip: String? = null
        private set
    val keyTypedHandlers = mutableListOf<(Char, Int) -> Unit>()

    fun onKeyTyped(handler: (Char, Int) -> Unit) { keyTypedHandlers += handler }

    fun open() {
        opened = true
        UIEngine.openGui = this
    }

    fun close(animate: Boolean = true, unlock: Boolean = true) {
        opened = false
        if (UIEngine.openGui === this) UIEngine.openGui = null
    }

    fun updateScale() {}

    fun sendToolTip(text: String) { toolTip = text }
    fun sendToolTip() { toolTip = null }

    fun keyTyped(char: Char, keyCode: Int) = keyTypedHandlers.toList().forEach { it(char, keyCode) }
}

class InputElement(gui: ContextGui) : CarvedRectangle() {
    var content = ""
    var hint = ""
    val hintText = TextElement()
    var allowSymbols = ""
    var maxSymbol = Int.MAX_VALUE
    var colorSelect = Color(0, 0, 0)

    init {
        gui.onKeyTyped { char, _ ->
            if (char in allowSymbols && content.length < maxSymbol) content += char
        }
    }
}
