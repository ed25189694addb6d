/*
 * Drives the profile menu through the host-side UIEngine. Each test resets the engine, enables the
 * mod and delivers a packet built by sendProfile. It then plays frames, hovers, clicks and clock
 * advances, checking shown texts, sent packets, tooltips and client calls. gui reads the top of
 * Main.menuStack, so it always names the menu opened by the latest packet.
 */
package profile

import com.mojang.authlib.properties.Property
import dev.xdark.clientapi.resource.ResourceLocation
import example.click
import example.find
import example.loadMod
import example.screen
import example.sendProfile
import example.sentPackets
import example.shown
import example.texts
import me.func.protocol.profile.IconButtonData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import profile.data.InfoPanelData
import profile.data.SettingData
import profile.ui.ProfileGui
import profile.ui.element.IconButton
import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.element.RectangleElement
import ru.cristalix.uiengine.utility.Color
import standard.util.load
import unnamed.Main
import unnamed.readUuid
import java.awt.image.BufferedImage
import java.nio.file.Path
import java.util.UUID
import javax.imageio.ImageIO

class ProfileTest {

    private val gui get() = Main.menuStack.peek() as ProfileGui

    @BeforeEach
    fun start() {
        UIEngine.reset()
        loadMod().onEnable()
    }

    @Test
    fun `the main tab shows the player, the group, the info rows, the statistics link and the icons`() {
        val player = UIEngine.clientApi.minecraft().player
        // Fills the skin and cloak properties so the model check below compares a non-empty set.
        listOf("skinURL", "skinDigest", "cloakURL", "cloakDigest").forEach {
            player.playerInfo.gameProfile.properties.put(it, Property(it, "$it of Player"))
        }
        val shop = UUID.randomUUID()
        sendProfile(displayName = "Dragon", prefix = "§cАдмин", info = listOf(InfoPanelData("Побед", "340")),
            icons = mapOf(shop to IconButtonData("file:/none.png", "Магазин", "")))
        UIEngine.frame()

        assertSame(gui, UIEngine.openGui)
        // Pre-order texts: the name, the group label, the group name with its § code stripped,
        // then the info row's title and value.
        assertEquals(listOf("Dragon", "Группа", "Админ", "Побед", "340"), screen().texts().take(5))
        assertEquals(Color(255, 85, 85, 0.82), find("Админ").parent!!.color)
        // The model is the one handed to renderPlayerWithModels, and it must carry the player's
        // UUID and profile properties.
        val model = UIEngine.clientApi.p13nProvider().renderedPlayer!!
        assertEquals(player.uniqueID, model.uniqueID)
        assertEquals(player.playerInfo.gameProfile.properties, model.playerInfo.gameProfile.properties)

        click("Перейти \ue0e9")
        // The statistics URL is built from the client player's name, not from the displayName
        // sent.
        assertEquals(listOf("https://statistics.example/profile/Player"), UIEngine.clientApi.minecraft().openedUrls)

        val icons = screen().shown().filterIsInstance<IconButton>().toList()
        // There are six buttons though only one icon was sent: the server's comes first and the
        // menu adds the rest, the sixth with a fixed tooltip.
        assertEquals(6, icons.size)
        UIEngine.click(icons[0])
        // A click hovers first, and an empty description leaves the tooltip as the bare title.
        assertEquals("Магазин", gui.toolTip)
        assertEquals(shop, sentPackets("profile:icon:click").single().readUuid())
        UIEngine.hover(icons[5])
        assertEquals("2FA Защита\nУстанови дополнительную защиту\nна свой аккаунт через специального\nбота в Telegram,", gui.toolTip)
        UIEngine.hover(null)
        assertNull(gui.toolTip)
    }

    @Test
    fun `the group takes a hex colour, or cycles its colours for §k`() {
        // A ¨ prefix takes six hex digits: ff8800 gives 255, 136, 0 at the badge's 0.82 alpha.
        sendProfile(prefix = "¨ff8800Спонсор")
        assertEquals(Color(255, 136, 0, 0.82), find("Спонсор").parent!!.color)

        sendProfile(prefix = "§k§6Легенда")
        // After one frame the cycling colour is fully opaque, with its strongest channel at 255.
        UIEngine.frame()
        val cycling = find("Легенда").parent!!.color
        assertEquals(1.0, cycling.alpha)
        assertEquals(255, maxOf(cycling.red, cycling.green, cycling.blue))
    }

    @Test
    fun `more than three info rows fold to 59 and unfold on hover, nine at most`() {
        sendProfile(info = (1..10).map { InfoPanelData("Строка $it", "$it") })
        // The mask is the great-grandparent of the group label. Its heights fit 11 plus 16 per
        // row: two rows give 43, three folded rows 59, and nine unfolded rows 155, so rows past
        // the ninth are dropped.
        val mask = find("Группа").parent!!.parent!!.parent!!
        assertEquals(59.0, mask.size.y)
        assertFalse("Строка 10" in screen().texts())
        UIEngine.hover(mask)
        UIEngine.advance(0.13)
        assertEquals(155.0, mask.size.y)
        UIEngine.hover(null)
        UIEngine.advance(0.13)
        assertEquals(59.0, mask.size.y)

        sendProfile(info = (1..2).map { InfoPanelData("Строка $it", "$it") })
        assertEquals(43.0, find("Группа").parent!!.parent!!.parent!!.size.y)
    }

    @Test
    fun `a setting flips on click, waits out its cooldown, and a disabled one ignores clicks`() {
        val night = UUID.randomUUID()
        sendProfile(settings = mapOf(
            night to SettingData("", "Ночной режим", false, 3.0, false),
            UUID.randomUUID() to SettingData(" ", "Звуки", false, 0.0, true),
            UUID.randomUUID() to SettingData("Чат", "Упоминания", true, 0.0, true),
        ))
        click("\ue0ef")
        UIEngine.frame()
        // Blank and whitespace-only groups both fall under the header Общие, while a named group
        // gets its own header. The glyph after each title follows its active state.
        assertEquals(listOf("Общие", "Ночной режим", "\ue0ec", "Звуки", "\ue389", "Чат", "Упоминания", "\ue389"),
            screen().texts().dropWhile { it != "Общие" })

        click("Ночной режим")
        UIEngine.frame()
        // One packet holds the UUID and then the new state, and the shared SettingData is changed
        // in place.
        val packet = sentPackets("profile:setting").single()
        assertEquals(night, packet.readUuid())
        assertTrue(packet.readBoolean())
        assertTrue(Profile.settingData.getValue(night).active)
        assertEquals(listOf("Ночной режим", "\ue389"), screen().texts().dropWhile { it != "Ночной режим" }.take(2))
        // A setting with a cooldown adds it, in seconds, to its tooltip.
        assertEquals("Ночной режим\n\nЗадержка при повторном\nиспользовании 3с", gui.toolTip)

        // A click inside the 3-second cooldown sends nothing but moves the switch's second child,
        // and a disabled setting ignores its click, so there is still only one packet.
        click("Ночной режим")
        UIEngine.advance(0.1)
        assertEquals(-4.0, find("Ночной режим").parent!!.children[1].offset.y)
        click("Упоминания")
        assertEquals(1, sentPackets("profile:setting").size)
        // Past the cooldown a click sends again; skipping the 16 UUID bytes leaves the new state,
        // now false.
        UIEngine.advance(3.0)
        click("Ночной режим")
        assertFalse(sentPackets("profile:setting").last().skipBytes(16).readBoolean())

        UIEngine.hover(find("Звуки").parent)
        UIEngine.frame()
        assertEquals("Звуки", gui.toolTip)
    }

    @Test
    fun `the tabs switch between the main list and the settings`() {
        sendProfile(settings = mapOf(UUID.randomUUID() to SettingData("", "Звуки", false, 0.0, true)))
        click("\ue0ef")
        UIEngine.frame()
        assertTrue("Звуки" in screen().texts() && "Настройки" in screen().texts())
        assertFalse("Ваша статистика" in screen().texts())
        click("\ue0ea")
        UIEngine.frame()
        assertTrue("Ваша статистика" in screen().texts() && "Главная" in screen().texts())
        assertFalse("Звуки" in screen().texts())

        // A packet with no settings leaves no settings tab to click.
        sendProfile()
        assertFalse("\ue0ef" in screen().texts())
    }

    @Test
    fun `the wheel scrolls a list and holds it inside the visible area`() {
        sendProfile(settings = (1..15).associate { UUID.randomUUID() to SettingData("", "Настройка $it", false, 0.0, true) })
        click("\ue0ef")
        val list = find("Общие").parent!!.parent!!
        UIEngine.hover(list)
        // With the list hovered, a wheel of -120 moves it 30 up, a quarter pixel per unit. From
        // -30, -1000 would reach -280 but stops at -77, and +1000 from there stops at 0.
        for ((wheel, offset) in listOf(-120 to -30.0, -1000 to -77.0, 1000 to 0.0)) {
            UIEngine.frame(wheel)
            UIEngine.advance(0.13)
            assertEquals(offset, list.offset.y)
        }

        click("\ue0ea")
        val mainList = find("Ваша статистика").parent!!.parent!!
        UIEngine.hover(mainList)
        UIEngine.frame(-120)
        UIEngine.advance(0.13)
        assertEquals(0.0, mainList.offset.y)
    }

    @Test
    fun `the wardrobe button clears the menu stack and opens the wardrobe`() {
        sendProfile()
        // The wardrobe glyph empties the menu stack and asks the client to open its wardrobe GUI.
        click("\ue3eb")
        assertTrue(Main.menuStack.isEmpty())
        assertTrue(UIEngine.clientApi.p13nProvider().guiOpened)
    }

    @Test
    fun `Esc closes the menu, the inventory key only when the server asks`() {
        sendProfile(autoOpen = false)
        val menu = gui
        // Key code 18 is the client's inventory binding. With autoOpen false it leaves the menu
        // open, while key code 1 closes it.
        menu.keyTyped('e', 18)
        assertTrue(menu.opened)
        menu.keyTyped('\u0000', 1)
        assertFalse(menu.opened)
        assertTrue(Main.menuStack.isEmpty())

        sendProfile(autoOpen = true)
        gui.keyTyped('e', 18)
        assertNull(UIEngine.openGui)
        assertTrue(Main.menuStack.isEmpty())
    }

    @Test
    fun `an icon image that can be read becomes its texture, one that can't leaves it blank`(@TempDir dir: Path) {
        val image = dir.resolve("shop.png").toFile()
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", image)
        val readable = image.toURI().toString()
        sendProfile(icons = mapOf(
            UUID.randomUUID() to IconButtonData(readable, "Магазин", ""),
            UUID.randomUUID() to IconButtonData(dir.resolve("missing.png").toUri().toString(), "Кейсы", ""),
        ))
        load(readable).join() // the loader reads in order: the icons' images are read by now
        // Destructuring takes the first two buttons, the server's icons, which come ahead of the
        // menu's own.
        val (shown, blank) = screen().shown().filterIsInstance<IconButton>().map { (it.children.single() as RectangleElement).textureLocation }.toList()
        assertEquals(ResourceLocation("remote", readable), shown)
        assertNotNull(UIEngine.clientApi.textureManager().textures[shown])
        assertNull(blank)
    }
}
