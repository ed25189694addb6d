// The example: plays the Cristalix client that loads the mod, the server that sends it packets, and the
// player that clicks and types, on the stand-in host in stubs/. It prints what the mod shows and sends.
package example

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import me.func.protocol.profile.IconButtonData
import profile.data.BattlePassData
import profile.data.DeliveryData
import profile.data.DonateInfoData
import profile.data.InfoPanelData
import profile.data.SettingData
import ru.cristalix.clientapi.Mod
import ru.cristalix.clientapi.writeUtf8
import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.element.AbstractElement
import ru.cristalix.uiengine.element.InputElement
import ru.cristalix.uiengine.element.TextElement
import unnamed.readUuid
import unnamed.writeUuid
import java.util.UUID

/**
 * Loads the mod by class name through its no-argument constructor, as the host would; the cast
 * fails if that class is not a Mod.
 */
fun loadMod() = Class.forName("unnamed.Main").getDeclaredConstructor().newInstance() as Mod

/**
 * Level, current and max travel as one UTF-8 string joined by semicolons, then total and change as
 * ints: ("12", 350, 1000, 98500, 1500) sends "12;350;1000", 98500, 1500.
 */
fun sendLevelBar(level: String, current: Int, max: Int, total: Int, add: Int) =
    UIEngine.deliver("levelbar:update", Unpooled.buffer().writeUtf8("$level;$current;$max").writeInt(total).writeInt(add))

/**
 * Writes the profile:open packet in exactly the order Profile's channel handler reads it. The two
 * must change together, or every later field is misread.
 */
fun sendProfile(
    autoOpen: Boolean = false,
    displayName: String = "Player",
    prefix: String = "§7Игрок",
    info: List<InfoPanelData> = listOf(),
    settings: Map<UUID, SettingData> = mapOf(),
    donate: DonateInfoData? = null,
    delivery: DeliveryData? = null,
    battlePass: BattlePassData? = null,
    icons: Map<UUID, IconButtonData> = mapOf(),
) {
    val packet = Unpooled.buffer().writeBoolean(autoOpen).writeUtf8(displayName).writeUtf8(prefix)
    // Each collection goes as an int count followed by its entries.
    packet.writeInt(info.size)
    info.forEach { packet.writeUtf8(it.title).writeUtf8(it.value) }
    packet.writeInt(settings.size)
    settings.forEach { (id, it) ->
        packet.writeUuid(id).writeUtf8(it.group).writeUtf8(it.title).writeBoolean(it.disable).writeDouble(it.cooldown).writeBoolean(it.active)
    }
    // Each optional block is a presence flag followed by its fields only when present, so a null
    // block costs one byte.
    packet.writeBoolean(donate != null)
    donate?.let { packet.writeInt(it.crystals).writeInt(it.donate).writeInt(it.total) }
    packet.writeBoolean(delivery != null)
    delivery?.let { packet.writeInt(it.day).writeBoolean(it.take) }
    packet.writeBoolean(battlePass != null)
    battlePass?.let { packet.writeBoolean(it.buy).writeInt(it.level).writeInt(it.maxLevel) }
    packet.writeInt(icons.size)
    icons.forEach { (id, it) -> packet.writeUuid(id).writeUtf8(it.texture).writeUtf8(it.title).writeUtf8(it.description) }
    UIEngine.deliver("profile:open", packet)
}

// reading the screen: the shown elements under a root, and the texts among them
fun AbstractElement.shown(): Sequence<AbstractElement> =
    if (enabled) sequenceOf(this) + children.asSequence().flatMap { it.shown() } else sequenceOf()

fun AbstractElement.texts() = shown().filterIsInstance<TextElement>().map { it.content }.toList()

/**
 * An open menu takes precedence over the overlay, so once a menu closes, the lookups fall back to
 * the overlay.
 */
fun screen() = UIEngine.openGui ?: UIEngine.overlayContext

/**
 * Only enabled branches count, and the first exact match in depth-first order is taken; no match
 * throws.
 */
fun find(content: String) = screen().shown().filterIsInstance<TextElement>().first { it.content == content }

// the player: click the element that holds this text
fun click(content: String) = UIEngine.click(find(content).parent!!)

/**
 * Buffers come in send order. Reading one moves its reader index, so a second read continues where
 * the first stopped.
 */
fun sentPackets(channel: String): List<ByteBuf> = UIEngine.sent.filter { it.first == channel }.map { it.second }

// one line of what is shown; the font's icon glyphs print as ▪
fun show(title: String, root: AbstractElement) =
    println(title + root.texts().filter { it.isNotBlank() }.joinToString(" | ").replace("\n", " / ").replace(Regex("[\ue000-\uf8ff]"), "▪"))

fun main() {
    val mod = loadMod()
    // The mod must be enabled first, because delivering on a channel no module registered throws.
    mod.onEnable()

    sendLevelBar("12", 350, 1000, 98_500, 1_500)
    UIEngine.frame()
    show("Level bar after a gain:  ", UIEngine.overlayContext)
    // Runs the tasks and animations that fall due within 1.5 seconds before the next update.
    UIEngine.advance(1.5)
    sendLevelBar("12", 800, 1000, 120_300, -250)
    show("Level bar after a loss:  ", UIEngine.overlayContext)
    UIEngine.advance(1.5)

    sendProfile(
        displayName = "Player",
        prefix = "§cАдмин",
        info = listOf(InfoPanelData("Уровень", "12"), InfoPanelData("Побед", "340")),
        settings = mapOf(
            UUID.randomUUID() to SettingData("Интерфейс", "Ночной режим", false, 3.0, false),
            UUID.randomUUID() to SettingData("", "Звуки", false, 0.0, true),
        ),
        donate = DonateInfoData(1500, 300, 1800),
        delivery = DeliveryData(3, false),
        battlePass = BattlePassData(true, 14, 50),
        icons = mapOf(UUID.randomUUID() to IconButtonData("https://storage.example/profile/icon/shop.png", "Магазин", "Покупки за кристаллы")),
    )
    // One frame runs the per-frame handlers before the screen is read.
    UIEngine.frame()
    show("Profile menu, main tab:  ", screen())

    // Clicking the element that holds this glyph switches to the settings list, as ProfileTest
    // also checks.
    click("\ue0ef")
    UIEngine.frame()
    show("Profile menu, settings:  ", screen())
    click("Ночной режим")
    val setting = sentPackets("profile:setting").last()
    // The packet holds the setting's UUID and then its new state, read in that order.
    println("Flipped a setting, sent: profile:setting ${setting.readUuid()} ${setting.readBoolean()}")

    click("\ue0ea")
    // The same button text opens the donate dialog here and confirms it below.
    click("Пополнить \ue0e9")
    "500".forEach { UIEngine.openGui!!.keyTyped(it, 0) }
    val input = screen().shown().filterIsInstance<InputElement>().first()
    println("Donate dialog, typed:    " + input.content)
    click("Пополнить \ue0e9")
    println("Topped up, URL opened:   " + UIEngine.clientApi.minecraft().openedUrls.last())

    mod.onDisable()
}
