/*
 * Decodes the server's profile:open packet into shared state that the profile menu reads, then
 * opens a new menu on top of Main.menuStack. Each packet replaces the previous one entirely:
 * scalars are overwritten, lists and maps are cleared and refilled, and an absent optional block
 * becomes null.
 */
package profile

import me.func.protocol.profile.IconButtonData
import profile.data.BattlePassData
import profile.data.DeliveryData
import profile.data.DonateInfoData
import profile.data.InfoPanelData
import profile.data.SettingData
import profile.ui.ProfileGui
import ru.cristalix.clientapi.readUtf8
import ru.cristalix.uiengine.UIEngine
import unnamed.Main
import unnamed.Module
import unnamed.readUuid
import java.util.UUID

object Profile : Module {

    var autoOpen = false
    var displayName = ""
    var prefix = ""
    val infoPanelDatas = mutableListOf<InfoPanelData>()
    /**
     * Insertion order keeps the server's order. A repeated UUID keeps its first place but takes
     * the last value.
     */
    val settingData = LinkedHashMap<UUID, SettingData>()
    var donateInfoData: DonateInfoData? = null
    var deliveryData: DeliveryData? = null
    var battlePassData: BattlePassData? = null
    val iconButtonData = LinkedHashMap<UUID, IconButtonData>()

    override fun enable() {
        UIEngine.registerChannel("profile:open") {
            autoOpen = readBoolean()
            displayName = readUtf8()
            prefix = readUtf8()

            infoPanelDatas.clear()
            repeat(readInt()) { infoPanelDatas.add(InfoPanelData(readUtf8(), readUtf8())) }

            settingData.clear()
            repeat(readInt()) {
                // Arguments are evaluated left to right, so the reads follow the constructor's
                // parameter order, which must match the sender's write order.
                settingData[readUuid()] = SettingData(readUtf8(), readUtf8(), readBoolean(), readDouble(), readBoolean())
            }

            donateInfoData = if (readBoolean()) DonateInfoData(readInt(), readInt(), readInt()) else null
            deliveryData = if (readBoolean()) DeliveryData(readInt(), readBoolean()) else null
            battlePassData = if (readBoolean()) BattlePassData(readBoolean(), readInt(), readInt()) else null

            iconButtonData.clear()
            repeat(readInt()) { iconButtonData[readUuid()] = IconButtonData(readUtf8(), readUtf8(), readUtf8()) }

            // Every packet creates a fresh menu with a random id and no storage, and pushes it
            // before opening it.
            val gui = ProfileGui(UUID.randomUUID(), listOf())
            Main.menuStack.push(gui)
            gui.openMenu()
        }
    }

    override fun disable() {}
}
