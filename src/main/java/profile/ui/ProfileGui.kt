/*
 * Builds and runs the player profile screen. It is a row of three columns: a rendered copy of the
 * local player above a stats panel, a tabbed box that shows either info cards or setting switches,
 * and a column of icon buttons. openMenu rebuilds the whole tree from the Profile data on every
 * call and swaps it in as rootElement. openDonateMenu and openNewGui swap in other roots the same
 * way. The selection field is shared state that render hooks all over the tree read: tab clicks
 * only change it and flip box visibility, and each tab's afterRender hook then brings its own
 * visuals in line. Setting switches send one packet per change and then lock themselves for that
 * setting's cooldown.
 */
package profile.ui

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property

import dev.xdark.clientapi.entity.AbstractClientPlayer
import dev.xdark.clientapi.opengl.GlStateManager

import java.util.LinkedHashMap
import java.util.UUID

import me.func.protocol.profile.IconButtonData

import profile.Profile
import profile.data.ProfileSelection
import profile.ui.data.BattlePassCarved
import profile.ui.data.DeliveryCarved
import profile.ui.data.DonateCarved
import profile.ui.element.IconButton

import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.element.ContextGui
import ru.cristalix.uiengine.element.InputElement
import ru.cristalix.uiengine.element.RectangleElement
import ru.cristalix.uiengine.element.buttons.DynamicButton
import ru.cristalix.uiengine.eventloop.animate
import ru.cristalix.uiengine.eventloop.thenAnimate
import ru.cristalix.uiengine.utility.Color
import ru.cristalix.uiengine.utility.ColorButton
import ru.cristalix.uiengine.utility.Easings
import ru.cristalix.uiengine.utility.Flex
import ru.cristalix.uiengine.utility.FlexDirection
import ru.cristalix.uiengine.utility.V3
import ru.cristalix.uiengine.utility.BLUE
import ru.cristalix.uiengine.utility.BLUE_28
import ru.cristalix.uiengine.utility.BLUE_LIGHT
import ru.cristalix.uiengine.utility.RED
import ru.cristalix.uiengine.utility.RED_LIGHT
import ru.cristalix.uiengine.utility.WHITE
import ru.cristalix.uiengine.utility.CENTER
import ru.cristalix.uiengine.utility.LEFT
import ru.cristalix.uiengine.utility.RIGHT
import ru.cristalix.uiengine.utility.TOP
import ru.cristalix.uiengine.utility.BOTTOM
import ru.cristalix.uiengine.utility.TOP_LEFT
import ru.cristalix.uiengine.utility.carved
import ru.cristalix.uiengine.utility.flex
import ru.cristalix.uiengine.utility.hex
import ru.cristalix.uiengine.utility.hsbToRGB
import ru.cristalix.uiengine.utility.minecraftColor
import ru.cristalix.uiengine.utility.rectangle
import ru.cristalix.uiengine.utility.text

import standard.storage.AbstractMenu
import standard.storage.button.StorageNode
import standard.util.load as loadRemoteTexture

import unnamed.Main
import unnamed.writeUuid

/**
 * The uuid and storage properties exist only to satisfy AbstractMenu and are not read anywhere in
 * this class.
 */
class ProfileGui(override val uuid: UUID, override val storage: List<StorageNode<*>>): ContextGui(), AbstractMenu {

    /**
     * Set to true when the donate form becomes the root and back to false whenever openMenu
     * rebuilds the main layout.
     */
    private var openDonate = false
    /**
     * The tab currently shown. Render hooks throughout the tree compare against it, and openMenu
     * resets it to MAIN on every rebuild, so reopening always starts on the main tab.
     */
    private var selection = ProfileSelection.MAIN

    /**
     * These three are lateinit and are only assigned while openMenu builds the tree. The tab click
     * handlers toggle their enabled flags, so those handlers depend on openMenu having run first.
     */
    private lateinit var playerInfo: RectangleElement
    private lateinit var infoBoxMain: RectangleElement
    private lateinit var infoBoxSettings: RectangleElement

    /**
     * A translucent blue (alpha 0.28) used for both the panel fills and their outlines.
     */
    private val mainColor = Color(42, 102, 189, 0.28)
    /**
     * Kept as a field so each openMenu rebuild can overwrite its content with the cleaned group
     * prefix instead of creating a new label.
     */
    private val prefixTextBox = text {
        content = "Игрок"
        align = CENTER
        origin = CENTER
        color = WHITE
        shadow = true
    }

    /**
     * The badge behind the prefix label. Its width is the text width plus 8 units of padding;
     * openMenu recomputes it once the real prefix is known.
     */
    private val prefixBar = carved {
        size = V3(UIEngine.clientApi.fontRenderer().getStringWidth("Игрок") + 8.0, 11.0)
        color = minecraftColor("§8")
        align = RIGHT
        origin = RIGHT
        +prefixTextBox
    }

    init {
        // Clearing first makes the handler below the only key listener this GUI has.
        keyTypedHandlers.clear()

        onKeyTyped { _, keyCode ->
            val inventoryCode = UIEngine.clientApi.settingsManager().getBindingByName("key.inventory").keyCode
            // Key code 1 always closes the screen and empties the menu stack, so no earlier menu
            // is restored after it.
            if (keyCode == 1) {
                Main.menuStack.clear()
                closeGui()
            }
            // The inventory key closes the screen only when Profile.autoOpen is set; otherwise
            // this handler ignores it.
            if (keyCode == inventoryCode) {
                if (Profile.autoOpen) {
                    Main.menuStack.clear()
                    closeGui()
                }
            }
        }

    }

    /**
     * Replaces the current root with a fixed 150 by 191 top-up form: an icon, a digits-only amount
     * field and two buttons. Both buttons leave the form by closing without animation and then
     * calling openMenu, which rebuilds and reopens the main layout.
     */
    fun openDonateMenu() {
        // This is the same no-argument call the setting rows use to drop their tooltip, so a
        // tooltip from the previous layout does not stay on screen.
        sendToolTip()
        openDonate = true
        // The old root is detached first so that only one layout is ever attached; rootElement is
        // pointed at the new panel at the end of the method.
        rootElement?.let { removeChild(it) }

        val background = carved {
            carveSize = 3.0
            outLineSize = 1.0
            size = V3(150.0, 191.0)
            align = CENTER
            origin = CENTER
            color = mainColor
            outLineColor = mainColor

            +rectangle {
                size = V3(81.0, 81.0)
                align = TOP
                origin = TOP
                offset = V3(0.0, 16.0)
                // The icon keeps its default look until the remote texture arrives. Color and
                // texture are applied only on a successful load, so a failed load leaves it
                // unchanged.
                loadRemoteTexture("https://storage.example/profile/icon/hd_donate.png").whenComplete { location, error ->
                    if (location != null && error == null) {
                        color = WHITE
                        textureLocation = location
                    }
                }
            }

            // Kept in a val so the top-up click handler can read what was typed.
            val input = +InputElement(this@ProfileGui).apply {
                // Only digits are accepted, up to 7 of them, so the amount passed on is a string
                // of 0 to 7 digits and may be empty.
                allowSymbols = "1234567890"
                hint = "Введите сумму"
                maxSymbol = 7
                carveSize = 2.0
                outLineSize = 1.0
                size = V3(136.0, 19.0)
                align = BOTTOM
                origin = BOTTOM
                offset = V3(0.0, -57.0)
                color = Color(42, 102, 189)
                outLineColor = Color(74, 140, 236)
                colorSelect = Color(21, 53, 98)
                hintText.color = Color(255, 255, 255, 0.62)
                +text {
                    content = "\ue0fb"
                    align = RIGHT
                    origin = RIGHT
                    offset = V3(-6.0, 0.5)
                    color = Color(255, 255, 255, 0.62)
                }
            }

            +DynamicButton("Пополнить \ue0e9", ColorButton.BLUE).apply {
                dynamicSizeX = 136.0
                align = BOTTOM
                origin = BOTTOM
                offset = V3(0.0, -32.0)
                onLeftClick {
                    // Closing without animation and then calling openMenu leaves the rebuilt
                    // profile screen open behind the page that opens next.
                    closeGui(false)
                    openMenu()
                    val urlDonate = "https://shop.example/donate"
                    // The player name and the raw field text are appended as query parameters;
                    // typing 500 gives amount=500, and an empty field gives amount= with nothing
                    // after it.
                    UIEngine.clientApi.minecraft().openUrl("$urlDonate?nick=${UIEngine.clientApi.minecraft().player.name}&amount=${input.content}")
                }
            }

            +DynamicButton("Отменить", ColorButton.RED).apply {
                dynamicSizeX = 136.0
                align = BOTTOM
                origin = BOTTOM
                offset = V3(0.0, -7.0)
                onLeftClick {
                    closeGui(false)
                    openMenu()
                }
            }
        }

        // The unary plus adds the panel as a child and returns it, so rootElement refers to the
        // attached element.
        rootElement = +background
    }

    /**
     * Rebuilds the whole main layout from the current Profile data, resets the tab to MAIN,
     * attaches the result as the new root and opens the GUI. It is also the return path from the
     * donate form.
     */
    override fun openMenu() {
        selection = ProfileSelection.MAIN
        openDonate = false
        rootElement?.let { removeChild(it) }

        // Three columns laid out left to right with 10 units between them: the player card, the
        // tabbed box and the icon column.
        val element = flex {
            align = CENTER
            origin = CENTER
            flexDirection = FlexDirection.RIGHT
            flexSpacing = 10.0

            +carved boxElement@{
                carveSize = 3.0
                size = V3(135.0, 236.0)
                color = mainColor

                // outline drawn above the content
                +carved {
                    carveSize = 3.0
                    outLineSize = 1.0
                    // Reuses the card's own size so the overlay outline matches the card exactly.
                    size = this@boxElement.size
                    align = CENTER
                    origin = CENTER
                    offset = V3(0.0, 0.0, 500.0)
                    color = Color(0, 0, 0, 0.0)
                    outLineColor = mainColor
                }

                // Kept in a field so that both tab click handlers can keep this area enabled.
                playerInfo = +rectangle {
                    size = V3(135.0, 235.0)
                    origin = CENTER
                    align = CENTER
                    // These two lines set properties on the enclosing card, not on this rectangle.
                    // Scissor clips the card's children to its bounds.
                    this@boxElement.mainGui = this@ProfileGui
                    this@boxElement.scissor = true
                    // Visible whenever the main or settings tab is shown, which covers every value
                    // selection is given in this class.
                    enabled = selection in setOf(ProfileSelection.MAIN, ProfileSelection.SETTINGS)

                    +text {
                        localDisable = true
                        content = Profile.displayName
                        origin = TOP
                        align = TOP
                        // The z offset of 500 lifts the name above the player model drawn in the
                        // same area.
                        offset = V3(0.0, 8.0, 500.0)
                    }

                    +rectangle {
                        origin = BOTTOM
                        align = BOTTOM
                        offset = V3(0.0, -25.0)
                        color = WHITE

                        // Reads the skin and cloak properties from the live player's profile. Only
                        // the first value of each key is used, and a missing key becomes an empty
                        // string.
                        val currentPlayer = UIEngine.clientApi.minecraft().player
                        val playerName = currentPlayer.name
                        val gameProfile = currentPlayer.playerInfo.gameProfile
                        val properties = gameProfile.properties
                        val skinURL = if (properties.containsKey("skinURL")) properties.get("skinURL").stream().findFirst().get().value else ""
                        val skinDigest = if (properties.containsKey("skinDigest")) properties.get("skinDigest").stream().findFirst().get().value else ""
                        val cloakURL = if (properties.containsKey("cloakURL")) properties.get("cloakURL").stream().findFirst().get().value else ""
                        val cloakDigest = if (properties.containsKey("cloakDigest")) properties.get("cloakDigest").stream().findFirst().get().value else ""
                        val id = currentPlayer.uniqueID
                        // A separate player entity is created only for display. It gets a random
                        // entity id in the range 0 until Int.MAX_VALUE and the real player's UUID.
                        val player = UIEngine.clientApi.entityProvider().newEntity(1000, UIEngine.clientApi.minecraft().world) as AbstractClientPlayer
                        player.setEntityId((Math.random() * Int.MAX_VALUE).toInt())
                        player.setUniqueId(id)

                        // A fresh GameProfile with the same id and name. The skin pair is copied
                        // only when the skin URL is non-empty, and the cloak pair likewise, so a
                        // missing URL adds no property at all rather than an empty one.
                        val profileCopy = GameProfile(id, playerName)
                        if (skinURL.isNotEmpty()) {
                            profileCopy.properties.put("skinURL", Property("skinURL", skinURL))
                            profileCopy.properties.put("skinDigest", Property("skinDigest", skinDigest))
                        }
                        if (cloakURL.isNotEmpty()) {
                            profileCopy.properties.put("cloakURL", Property("cloakURL", cloakURL))
                            profileCopy.properties.put("cloakDigest", Property("cloakDigest", cloakDigest))
                        }

                        player.setGameProfile(profileCopy)

                        // The model is drawn each frame only while the GUI is open and a tab that
                        // shows this card is selected, after a uniform scale of 90 on all three
                        // axes.
                        beforeRender {
                            if (opened && selection in setOf(ProfileSelection.MAIN, ProfileSelection.SETTINGS)) {
                                GlStateManager.scale(90f, 90f, 90f)
                                UIEngine.clientApi.p13nProvider().renderPlayerWithModels(player)
                            }
                        }
                    }
                }

                +carved {
                    carveSize = 3.0
                    align = BOTTOM
                    origin = BOTTOM
                    offset = V3(0.0, -1.0, 500.0)
                    color = Color(42, 102, 189, 0.62)

                    // with more rows than fit, the panel stays collapsed and expands on hover
                    val expandable = Profile.infoPanelDatas.size + 1 > 4

                    val infoList = flex {
                        flexDirection = FlexDirection.DOWN
                        flexSpacing = 5.0
                        // Automatic layout is turned off. The update() call at the end of this
                        // block lays the list out once, and that must happen before
                        // infoList.size.y is read below for the mask height.
                        autoUpdate = false
                        align = TOP_LEFT
                        origin = TOP_LEFT

                        +rectangle {
                            size = V3(121.0, 11.0)
                            +text {
                                content = "Группа"
                                align = LEFT
                                origin = LEFT
                            }

                            var prefix = Profile.prefix
                            // Checked before any stripping, because the code removal below deletes
                            // the §k marker.
                            val isRGB = prefix.contains("§k")

                            // For a prefix containing ¨, the codes are stripped first and
                            // characters 1 to 6 of what remains are read as a hex color at alpha
                            // 0.82. A result shorter than 7 characters falls back to ffffff.
                            if (prefix.contains("¨")) {
                                prefix = prefix.replace(Regex("§."), "")
                                prefixBar.color = hex(if (prefix.length >= 7) prefix.substring(1, 7) else "ffffff", 0.82)
                            }
                            // If § is still present, the first two characters are taken as a
                            // Minecraft color code with alpha 0.82. When both branches match, this
                            // one runs second and its color wins; strings shorter than 2
                            // characters fall back to §r.
                            if (prefix.contains("§")) {
                                prefixBar.color = minecraftColor(if (prefix.length >= 2) prefix.substring(0, 2) else "§r")
                                prefixBar.color.alpha = 0.82
                            }

                            // & is first turned into §, then two-character codes and ¨ with its
                            // six following characters are removed, leaving only visible text. For
                            // example, "&cVIP" becomes "§cVIP" and then "VIP".
                            prefix = prefix.replace("&", "§")
                            prefix = prefix.replace(Regex("§."), "")
                            prefix = prefix.replace(Regex("¨......"), "")

                            // The badge is resized to fit the cleaned text plus 8 units of
                            // padding.
                            prefixBar.size = V3(UIEngine.clientApi.fontRenderer().getStringWidth(prefix) + 8.0, 11.0)

                            if (isRGB) {
                                prefixBar.afterRender {
                                    if (opened && selection in setOf(ProfileSelection.MAIN, ProfileSelection.SETTINGS)) {
                                        // The hue runs through one full cycle every 5 seconds;
                                        // when millis % 5000 is 1250, the hue is 0.25.
                                        val color = hsbToRGB(System.currentTimeMillis() % 5_000 / 5_000f, 1f, 1f)
                                        // The packed RGB int is unpacked with shifts and masks;
                                        // infix shr and `and` apply left to right, so each line
                                        // shifts first and masks second.
                                        val red = color shr 16 and 0xFF
                                        val green = color shr 8 and 0xFF
                                        val blue = color and 0xFF
                                        prefixBar.color = Color(red, green, blue)
                                    }
                                }
                            }

                            // The shared label receives the cleaned text, and the shared badge is
                            // attached to this row on each rebuild.
                            prefixTextBox.content = prefix
                            +prefixBar
                        }

                        // Only the first 9 entries are shown, so together with the group row the
                        // list has at most 10 rows.
                        Profile.infoPanelDatas.take(9).forEach {
                            +rectangle {
                                size = V3(121.0, 11.0)
                                +text {
                                    content = it.title
                                    align = LEFT
                                    origin = LEFT
                                }

                                +text {
                                    content = it.value
                                    align = RIGHT
                                    origin = RIGHT
                                }
                            }
                        }

                        update()
                    }

                    // The collapsed height of 59 is exactly four 11-unit rows plus three 5-unit
                    // gaps (44 + 15). A panel that cannot expand shows the full laid-out list
                    // height.
                    val maskHeight = if (expandable) 59.0 else infoList.size.y

                    val infoMask = +rectangle {
                        align = TOP
                        origin = TOP
                        offset = V3(0.0, 7.0)
                        color = Color(255, 255, 255)
                        // A mask with color writing turned off shows nothing itself; it only clips
                        // infoList to this rectangle's size.
                        colorMask = false
                        mask = true
                        +infoList
                        size = V3(121.0, maskHeight)
                    }

                    // This small bar appears only on an expandable panel, as a hint that more rows
                    // are hidden.
                    val line = +rectangle {
                        enabled = expandable
                        size = V3(20.0, 1.0)
                        align = BOTTOM
                        origin = BOTTOM
                        offset = V3(0.0, -5.0)
                        color = Color(255, 255, 255)

                        afterRender {
                            // The bounce fires only while the bar is fully opaque, which means the
                            // panel is not hovered, and only when the clock is in the first 16 ms
                            // of each 1.5 s cycle. Three chained 0.13 s steps move the bar to -3,
                            // then -6, then back to its rest offset of -5.
                            if (opened && color.alpha == 1.0 && System.currentTimeMillis() % 1_500L <= 15) {
                                animate(0.13, Easings.CIRC_OUT) {
                                    offset.y = -3.0
                                }.thenAnimate(0.13, Easings.CIRC_OUT) {
                                    offset.y = -6.0
                                }.thenAnimate(0.13, Easings.CIRC_OUT) {
                                    offset.y = -5.0
                                }
                            }
                        }
                    }

                    // Hovering grows the mask to the full list height and hides the bar; leaving
                    // returns the mask to 59. For example, 6 data rows give 7 rows, or 7·11 + 6·5
                    // = 107, so the panel is 121 tall when hovered and 77 when collapsed.
                    onHover {
                        if (!expandable) return@onHover

                        animate(0.13, Easings.CIRC_OUT) {
                            val sizeY = if (hovered) infoList.size.y else 59.0
                            line.color.alpha = if (hovered) 0.0 else 1.0
                            size.y = sizeY + (if (hovered) 14.0 else 18.0)
                            infoMask.size.y = sizeY
                        }
                    }

                    // The starting size follows the same rule as the hover animation: mask height
                    // plus 18 while collapsed and expandable, or plus 14 when the panel cannot
                    // expand.
                    size = V3(133.0, maskHeight + (if (expandable) 18.0 else 14.0))
                }
            }

            +carved {
                carveSize = 3.0
                outLineSize = 1.0
                size = V3(215.0, 236.0)
                color = mainColor
                outLineColor = mainColor

                +flex {
                    flexDirection = FlexDirection.RIGHT
                    flexSpacing = 10.0
                    align = TOP_LEFT
                    origin = TOP_LEFT
                    offset = V3(7.0, 7.0)

                    +rectangle {
                        // A local copy of whether this tab is current. The afterRender hook below
                        // updates it whenever selection changes anywhere else.
                        var selected = selection == ProfileSelection.MAIN

                        val title = +text {
                            // The selected tab shows its word, and an unselected tab shows only a
                            // glyph; the rectangle's width is measured from whichever is shown.
                            content = if (selected) "Главная" else "\ue0ea"
                            origin = CENTER
                            align = CENTER
                            offset = if (selected) V3(0.0, 0.0) else V3(1.0, 0.5)
                            color = if (selected) Color(74, 140, 236) else Color(255, 255, 255)
                        }
                        size = V3(UIEngine.clientApi.fontRenderer().getStringWidth(title.content).toDouble(), 10.0)

                        val underline = +rectangle {
                            size = V3(if (selected) 10.0 else 5.0, 1.0)
                            align = BOTTOM
                            origin = BOTTOM
                            offset = V3(0.0, 2.0)
                            color = Color(74, 140, 236, if (selected) 1.0 else 0.0)
                        }

                        // The hover highlight applies only to an unselected tab; the selected tab
                        // already uses the full highlight color.
                        onHover {
                            if (selected) return@onHover
                            animate(0.13, Easings.CIRC_OUT) {
                                if (hovered) {
                                    title.color = Color(74, 140, 236, 0.62)
                                    underline.color.alpha = 0.62
                                } else {
                                    title.color = Color(255, 255, 255)
                                    underline.color.alpha = 0.0
                                }
                            }
                        }

                        afterRender {
                            // Runs every frame but acts only when selection and the local flag
                            // disagree. Clicking another tab therefore switches this one back to
                            // its glyph form on the next frame.
                            if (opened && (selection == ProfileSelection.MAIN) != selected) {
                                selected = selection == ProfileSelection.MAIN
                                title.content = if (selected) "Главная" else "\ue0ea"
                                val sizeX = UIEngine.clientApi.fontRenderer().getStringWidth(title.content).toDouble()
                                animate(0.13, Easings.CIRC_OUT) {
                                    size = V3(sizeX, 10.0)
                                    if (selected) {
                                        title.offset = V3(0.0, 0.0)
                                        title.color = Color(74, 140, 236)
                                        underline.size = V3(10.0, 1.0)
                                        underline.color.alpha = 1.0
                                    } else {
                                        title.offset = V3(1.0, 0.5)
                                        title.color = Color(255, 255, 255)
                                        underline.size = V3(5.0, 1.0)
                                        underline.color.alpha = 0.0
                                    }
                                }
                            }
                        }

                        // The click only changes selection and which boxes are enabled; the tabs'
                        // visuals then follow through their afterRender hooks.
                        onLeftClick {
                            if (selected) return@onLeftClick
                            selection = ProfileSelection.MAIN
                            playerInfo.enabled = true
                            infoBoxMain.enabled = true
                            infoBoxSettings.enabled = false
                        }
                    }

                    // The settings tab is added only when at least one setting exists. The
                    // settings box below is built either way but stays disabled without this tab.
                    if (Profile.settingData.isNotEmpty()) {
                        +rectangle {
                            var selected = selection == ProfileSelection.SETTINGS

                            val title = +text {
                                content = if (selected) "Настройки" else "\ue0ef"
                                origin = CENTER
                                align = CENTER
                                offset = if (selected) V3(0.0, 0.0) else V3(1.0, 0.5)
                                color = if (selected) Color(74, 140, 236) else Color(255, 255, 255)
                            }
                            size = V3(UIEngine.clientApi.fontRenderer().getStringWidth(title.content).toDouble(), 10.0)

                            val underline = +rectangle {
                                size = V3(if (selected) 10.0 else 5.0, 1.0)
                                align = BOTTOM
                                origin = BOTTOM
                                offset = V3(0.0, 2.0)
                                color = Color(74, 140, 236, if (selected) 1.0 else 0.0)
                            }

                            onHover {
                                if (selected) return@onHover
                                animate(0.13, Easings.CIRC_OUT) {
                                    if (hovered) {
                                        title.color = Color(74, 140, 236, 0.62)
                                        underline.color.alpha = 0.62
                                    } else {
                                        title.color = Color(255, 255, 255)
                                        underline.color.alpha = 0.0
                                    }
                                }
                            }

                            afterRender {
                                if (opened && (selection == ProfileSelection.SETTINGS) != selected) {
                                    selected = selection == ProfileSelection.SETTINGS
                                    title.content = if (selected) "Настройки" else "\ue0ef"
                                    val sizeX = UIEngine.clientApi.fontRenderer().getStringWidth(title.content).toDouble()
                                    animate(0.13, Easings.CIRC_OUT) {
                                        size = V3(sizeX, 10.0)
                                        if (selected) {
                                            title.offset = V3(0.0, 0.0)
                                            title.color = Color(74, 140, 236)
                                            underline.size = V3(10.0, 1.0)
                                            underline.color.alpha = 1.0
                                        } else {
                                            title.offset = V3(1.0, 0.5)
                                            title.color = Color(255, 255, 255)
                                            underline.size = V3(5.0, 1.0)
                                            underline.color.alpha = 0.0
                                        }
                                    }
                                }
                            }

                            onLeftClick {
                                if (selected) return@onLeftClick
                                selection = ProfileSelection.SETTINGS
                                playerInfo.enabled = true
                                infoBoxMain.enabled = false
                                infoBoxSettings.enabled = true
                            }
                        }
                    }

                    +rectangle {
                        val title = +text {
                            content = "\ue3eb"
                            origin = CENTER
                            align = CENTER
                            offset = V3(1.0, 0.5)
                        }
                        size = V3(UIEngine.clientApi.fontRenderer().getStringWidth(title.content).toDouble(), 10.0)

                        val underline = +rectangle {
                            size = V3(5.0, 1.0)
                            align = BOTTOM
                            origin = BOTTOM
                            offset = V3(0.0, 2.0)
                            color = Color(74, 140, 236, 0.0)
                        }

                        onHover {
                            animate(0.13, Easings.CIRC_OUT) {
                                if (hovered) {
                                    title.color = Color(74, 140, 236, 0.62)
                                    underline.color.alpha = 0.62
                                } else {
                                    title.color = Color(255, 255, 255)
                                    underline.color.alpha = 0.0
                                }
                            }
                        }

                        onLeftClick {
                            Main.menuStack.clear()
                            UIEngine.clientApi.p13nProvider().openGui()
                        }
                    }
                }

                // The settings box is placed below the tab strip and is enabled only on the
                // SETTINGS tab. The mask clips the scrolling list to its 201 by 202 area.
                infoBoxSettings = +rectangle {
                    enabled = selection == ProfileSelection.SETTINGS
                    size = V3(201.0, 202.0)
                    origin = TOP_LEFT
                    align = TOP_LEFT
                    offset = V3(7.0, 26.0)
                    color = Color(255, 255, 255)
                    colorMask = false
                    mask = true

                    val settingsList = +flex {
                        flexDirection = FlexDirection.DOWN
                        flexSpacing = 10.0
                        origin = TOP
                        align = TOP

                        // Insertion-ordered, so the groups appear in the order in which their
                        // first setting is met.
                        val groups = LinkedHashMap<String, Flex>()

                        // The first pass creates every group column, with its heading, before any
                        // row is added. An empty or single-space group name goes to the default
                        // group, so items in "A", "" and "A" produce the group "A" first and then
                        // the default group.
                        Profile.settingData.values.forEach { item ->
                            var group = item.group
                            if (group.isEmpty() || group == " ") group = "Общие"

                            if (!groups.containsKey(group)) {
                                groups[group] = +flex {
                                    flexDirection = FlexDirection.DOWN
                                    flexSpacing = 5.0
                                    origin = TOP
                                    align = TOP
                                    +text {
                                        content = group
                                        origin = LEFT
                                        align = LEFT
                                    }
                                }
                            }
                        }

                        // The second pass adds one row per setting to its group column. The map
                        // key index is the UUID sent back to the server when the switch is
                        // toggled.
                        Profile.settingData.forEach { (index, item) ->
                            val title = item.title
                            val disable = item.disable
                            val cooldown = item.cooldown
                            var group = item.group
                            if (group.isEmpty() || group == " ") group = "Общие"
                            // The row's closures share this state: active holds the current value
                            // and oldActiveSetting the value last animated, isOldHover and isHover
                            // hold the hover state last handled and the hover state now, and
                            // coolingDown blocks clicks.
                            var active = item.active
                            var oldActiveSetting = item.active
                            // Starting at true while isHover starts at false means the first frame
                            // on the settings tab sees a change and applies the normal colors.
                            var isOldHover = true
                            var isHover = false
                            var coolingDown = false

                            // The group is always found, because the first pass created every
                            // group that can appear here.
                            val groupList = groups[group] ?: return@forEach

                            groupList.addChild(rectangle {
                                size = V3(199.0, 13.0)

                                val titleText = +text {
                                    this.content = title
                                    align = LEFT
                                    origin = LEFT
                                }

                                // The icon is not added to the row directly: it is placed inside
                                // the knob, and the knob inside the track.
                                val icon = text {
                                    this.content = if (active) "\ue389" else "\ue0ec"
                                    align = CENTER
                                    origin = CENTER
                                    offset = V3(1.5, 0.0)
                                }

                                val knob = carved {
                                    carveSize = 2.0
                                    // The knob sits at the right end when active and at the left
                                    // end when inactive.
                                    align = if (active) RIGHT else LEFT
                                    origin = if (active) RIGHT else LEFT
                                    size = V3(13.0, 13.0)

                                    // A disabled setting is grey whatever its state; otherwise the
                                    // knob is blue when active and red when inactive.
                                    color = if (disable)
                                        Color(112, 112, 112)
                                    else {
                                        if (active)
                                            BLUE
                                        else
                                            RED
                                    }

                                    +icon
                                }

                                val back = +carved {
                                    carveSize = 2.0
                                    size = V3(26.0, 13.0)
                                    align = RIGHT
                                    origin = RIGHT

                                    color = if (disable)
                                        Color(112, 112, 112)
                                    else {
                                        if (active)
                                            BLUE
                                        else
                                            RED
                                    }
                                    // The track uses the same color at alpha 0.28, so the opaque
                                    // knob stands out against it.
                                    color.alpha = 0.28

                                    +knob
                                }

                                var activeToolTip = false

                                // Runs each frame, but only while the GUI is open on the settings
                                // tab, and reacts only to a change in value or hover state.
                                beforeTransform {
                                    if (!opened || selection != ProfileSelection.SETTINGS) return@beforeTransform

                                    if (oldActiveSetting != active || isOldHover != isHover) {
                                        isOldHover = isHover
                                        // Both the row and the masked box must be hovered, so rows
                                        // scrolled outside the visible area do not show tooltips
                                        // or highlights.
                                        if (isHover && infoBoxSettings.hovered) {
                                            // The tooltip is sent once per hover. The cooldown
                                            // line is added only when the cooldown is above zero,
                                            // with seconds cut to a whole number, so 2.7 shows as
                                            // 2.
                                            if (!activeToolTip) {
                                                activeToolTip = true
                                                val cooldownText = "\n\nЗадержка при повторном\nиспользовании ${cooldown.toInt()}с"
                                                sendToolTip(titleText.content + (if (cooldown > 0.0) cooldownText else ""))
                                            }
                                            // Only enabled switches change color on hover;
                                            // disabled ones stay grey.
                                            if (!disable) {
                                                animate(0.13, Easings.CIRC_OUT) {
                                                    back.color = if (active) BLUE_LIGHT else RED_LIGHT
                                                    back.color.alpha = 0.28
                                                    knob.color = if (active) BLUE_LIGHT else RED_LIGHT
                                                }
                                            }
                                        } else {
                                            if (activeToolTip) {
                                                activeToolTip = false
                                                sendToolTip()
                                            }
                                            if (!disable) {
                                                animate(0.13, Easings.CIRC_OUT) {
                                                    back.color = if (active) BLUE else RED
                                                    back.color.alpha = 0.28
                                                    knob.color = if (active) BLUE else RED
                                                }
                                            }
                                        }
                                    }

                                    // A value change swaps the icon and animates the switch: the
                                    // knob widens to 18 and shrinks back to 13 while it slides
                                    // over 0.26 s to the opposite end.
                                    if (oldActiveSetting != active) {
                                        oldActiveSetting = active
                                        icon.content = if (active) "\ue389" else "\ue0ec"

                                        animate(0.13, Easings.CIRC_OUT) {
                                            knob.size.x = 18.0
                                        }.thenAnimate(0.13, Easings.CIRC_OUT) {
                                            knob.size.x = 13.0
                                        }

                                        animate(0.26, Easings.CIRC_OUT) {
                                            knob.align = if (active) RIGHT else LEFT
                                            knob.origin = if (active) RIGHT else LEFT
                                        }
                                    }
                                }

                                // This only records the hover state; beforeTransform acts on it on
                                // the next frame.
                                onHover {
                                    isHover = hovered
                                }

                                var shaking = false

                                onLeftClick {
                                    // Clicks are ignored when the pointer is outside the settings
                                    // box or the setting is disabled.
                                    if (!infoBoxSettings.hovered || disable) return@onLeftClick
                                    when {
                                        coolingDown -> {
                                            if (!shaking) {
                                                shaking = true
                                                // shake the switch while the cooldown is running
                                                animate(0.1, Easings.CIRC_OUT) {
                                                    back.offset.y = -4.0
                                                }.thenAnimate(0.1, Easings.CIRC_OUT) {
                                                    back.offset.y = 4.0
                                                }.thenAnimate(0.1, Easings.CIRC_OUT) {
                                                    back.offset.y = -4.0
                                                }.thenAnimate(0.1, Easings.CIRC_OUT) {
                                                    back.offset.y = 4.0
                                                }.thenAnimate(0.1, Easings.CIRC_OUT) {
                                                    back.offset.y = -2.0
                                                }.thenAnimate(0.1, Easings.CIRC_OUT) {
                                                    back.offset.y = 2.0
                                                }.thenAnimate(0.1, Easings.CIRC_OUT) {
                                                    back.offset.y = 0.0
                                                }
                                                // Seven 0.1 s steps take 0.7 s, so the guard is
                                                // released as the shake ends, and repeated clicks
                                                // during the shake do not restart it.
                                                UIEngine.schedule(0.7) { shaking = false }
                                            }
                                        }
                                        else -> {
                                            // The local value and the shared item are both updated
                                            // before the packet, which carries the setting's UUID
                                            // and its new value. The visual switch follows on the
                                            // next beforeTransform. Further clicks are locked
                                            // until the cooldown delay has passed.
                                            active = !active
                                            coolingDown = true
                                            item.active = active
                                            UIEngine.sendPacket("profile:setting") {
                                                writeUuid(index)
                                                writeBoolean(active)
                                            }
                                            UIEngine.schedule(cooldown) { coolingDown = false }
                                        }
                                    }
                                }
                            })
                        }

                        // Each group column is laid out once all of its rows have been added.
                        groups.values.forEach { group ->
                            group.update()
                        }
                    }

                    afterRender {
                        if (opened && hovered && wheel != 0 && selection == ProfileSelection.SETTINGS) {
                            var cancelNewValueY = false
                            var newValueY = 0.0
                            val scrolledY: Double = settingsList.offset.y + wheel / 4.0
                            // The wheel value is divided by 4, and the offset is kept between
                            // lowestY and 0. For example, a 300-tall list in this 202-tall box
                            // gives lowestY -98; scrolling from -90 with a wheel of -40 gives
                            // -100, which is clamped to -98. A list no taller than the box always
                            // stays at 0.
                            val lowestY = -(settingsList.size.y - size.y)

                            // keep the list inside the visible area
                            when {
                                settingsList.size.y <= size.y || scrolledY >= 0 -> {
                                    newValueY = 0.0
                                    cancelNewValueY = true
                                }
                                scrolledY <= lowestY -> {
                                    newValueY = lowestY
                                    cancelNewValueY = true
                                }
                            }

                            animate(0.13, Easings.CIRC_OUT) {
                                settingsList.offset.y = if (cancelNewValueY) newValueY else scrolledY
                            }
                        }
                    }
                }

                // The main box has the same geometry as the settings box and is enabled only on
                // the MAIN tab.
                infoBoxMain = +rectangle {
                    enabled = selection == ProfileSelection.MAIN
                    size = V3(201.0, 202.0)
                    origin = TOP_LEFT
                    align = TOP_LEFT
                    offset = V3(7.0, 26.0)
                    color = Color(255, 255, 255)
                    colorMask = false
                    mask = true

                    val mainList = +flex {
                        flexDirection = FlexDirection.DOWN
                        flexSpacing = 5.0
                        // Layout runs once through update() after the optional cards are added,
                        // which also gives the scroll hook below a correct list height.
                        autoUpdate = false
                        origin = TOP
                        align = TOP

                        +carved {
                            carveSize = 3.0
                            outLineSize = 1.0
                            size = V3(199.0, 29.0)
                            color = BLUE_28
                            outLineColor = BLUE_28

                            +text {
                                content = "Ваша статистика"
                                align = LEFT
                                origin = LEFT
                                offset = V3(7.0, 0.0)
                            }

                            +DynamicButton("Перейти \ue0e9", ColorButton.BLUE).apply {
                                align = RIGHT
                                origin = RIGHT
                                offset = V3(-7.0, 0.0)
                                onLeftClick {
                                    val minecraft = UIEngine.clientApi.minecraft()
                                    // Opens the statistics page for the local player's name.
                                    minecraft.openUrl("https://statistics.example/profile/${minecraft.player.name}")
                                }
                            }
                        }

                        // Each card is added only when its data is non-null, always in the order
                        // donate, delivery, battle pass.
                        Profile.donateInfoData?.let { item ->
                            +DonateCarved(this@ProfileGui, item.crystals, item.donate, item.total)
                        }

                        Profile.deliveryData?.let { item ->
                            +DeliveryCarved(this@ProfileGui, item.day, item.take)
                        }

                        Profile.battlePassData?.let { item ->
                            +BattlePassCarved(this@ProfileGui, item.buy, item.level, item.maxLevel)
                        }

                        update()
                    }

                    afterRender {
                        // The same clamped, animated scrolling as the settings list, applied to
                        // the main list while the MAIN tab is shown.
                        if (opened && hovered && wheel != 0 && selection == ProfileSelection.MAIN) {
                            var cancelNewValueY = false
                            var newValueY = 0.0
                            val scrolledY: Double = mainList.offset.y + wheel / 4.0
                            val lowestY = -(mainList.size.y - size.y)

                            // keep the list inside the visible area
                            when {
                                mainList.size.y <= size.y || scrolledY >= 0 -> {
                                    newValueY = 0.0
                                    cancelNewValueY = true
                                }
                                scrolledY <= lowestY -> {
                                    newValueY = lowestY
                                    cancelNewValueY = true
                                }
                            }

                            animate(0.13, Easings.CIRC_OUT) {
                                mainList.offset.y = if (cancelNewValueY) newValueY else scrolledY
                            }
                        }
                    }
                }
            }

            // ICONS

            +flex {
                // The icon column has a fixed height of 235 with overflowWrap set, and it is laid
                // out once by the update() call after all buttons are added.
                flexDirection = FlexDirection.DOWN
                flexSpacing = 6.0
                autoUpdate = false
                overflowWrap = true
                size = V3(0.0, 235.0)

                // Server-supplied buttons come first, keyed by their own UUIDs. The five fixed
                // buttons after them get a new random UUID on every rebuild.
                Profile.iconButtonData.forEach { (index, item) ->
                    +IconButton(index, item, this@ProfileGui)
                }

                +IconButton(UUID.randomUUID(), IconButtonData(
                    "https://storage.example/profile/icon/vk.png",
                    "Группа VK",
                    ""
                ), this@ProfileGui)

                +IconButton(UUID.randomUUID(), IconButtonData(
                    "https://storage.example/profile/icon/tg.png",
                    "Группа Telegram",
                    ""
                ), this@ProfileGui)

                +IconButton(UUID.randomUUID(), IconButtonData(
                    "https://storage.example/profile/icon/discord.png",
                    "Канал Discord",
                    ""
                ), this@ProfileGui)

                +IconButton(UUID.randomUUID(), IconButtonData(
                    "https://storage.example/profile/icon/bag_bot.png",
                    "Репорт Бот для Багов",
                    ""
                ), this@ProfileGui)

                +IconButton(UUID.randomUUID(), IconButtonData(
                    "https://storage.example/profile/icon/bot2fa.png",
                    "2FA Защита",
                    "Установи дополнительную защиту\nна свой аккаунт через специального\nбота в Telegram,"
                ), this@ProfileGui)

                update()
            }
        }

        rootElement = +element

        // The scale is updated after the new root is attached, and only then is the GUI opened.
        updateScale()
        open()
    }

    /**
     * A thin wrapper whose defaults give an animated close that also unlocks.
     */
    private fun closeGui(animate: Boolean = true, unlock: Boolean = true) {
        close(animate, unlock)
    }

    override fun closeMenu() { }

    /**
     * Replaces the layout with a double-size loading text, closes without animation, and sends the
     * clicked index to the server as an int on the "profile:main:click" channel.
     */
    fun openNewGui(click: Int) {
        sendToolTip()
        rootElement?.let { removeChild(it) }
        rootElement = +text {
            content = "Загрузка\n\n\uf03a"
            align = CENTER
            origin = CENTER
            scale = V3(2.0, 2.0)
        }
        updateScale()
        closeGui(false)
        UIEngine.sendPacket("profile:main:click") {
            writeInt(click)
        }
    }

}
