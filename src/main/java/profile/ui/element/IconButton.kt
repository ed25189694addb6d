/*
 * Builds a 34 by 34 button for one server-sent icon. A centered 22 by 22 rectangle takes the
 * remote image as its texture once loading finishes. Hovering sends the title as the menu's
 * tooltip and clears it on leave, and a left click sends the icon's UUID on profile:icon:click.
 */
package profile.ui.element

import me.func.protocol.profile.IconButtonData
import profile.ui.ProfileGui
import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.element.CarvedRectangle
import ru.cristalix.uiengine.utility.CENTER
import ru.cristalix.uiengine.utility.Color
import ru.cristalix.uiengine.utility.V3
import ru.cristalix.uiengine.utility.WHITE
import ru.cristalix.uiengine.utility.rectangle
import standard.util.load as loadRemoteTexture
import unnamed.writeUuid
import java.util.UUID

class IconButton(index: UUID, item: IconButtonData, gui: ProfileGui) : CarvedRectangle() {

    init {
        carveSize = 3.0
        size = V3(34.0, 34.0)
        color = Color(42, 102, 189, 0.28)

        +rectangle {
            size = V3(22.0, 22.0)
            align = CENTER
            origin = CENTER
            // On a failed or empty load the rectangle keeps its defaults and stays blank, as
            // ProfileTest checks.
            loadRemoteTexture(item.texture).whenComplete { location, error ->
                if (location != null && error == null) {
                    color = WHITE
                    textureLocation = location
                }
            }
        }

        onHover {
            if (hovered) {
                // The if is the whole right operand, so an empty description leaves just the
                // title.
                gui.sendToolTip(item.title + if (item.description.isEmpty()) "" else "\n" + item.description)
            } else {
                gui.sendToolTip()
            }
        }

        onLeftClick {
            UIEngine.sendPacket("profile:icon:click") {
                writeUuid(index)
            }
        }
    }
}
