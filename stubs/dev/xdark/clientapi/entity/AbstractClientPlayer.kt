// Stand-in for the client's player entity: it only holds its id, UUID and game profile.
package dev.xdark.clientapi.entity

import com.mojang.authlib.GameProfile
import java.util.UUID

class PlayerInfo(var gameProfile: GameProfile)

class AbstractClientPlayer(name: String) {
    var entityNumber = 0
        private set
    var uniqueID: UUID = UUID.randomUUID()
        private set
    val playerInfo = PlayerInfo(GameProfile(uniqueID, name))
    val name get() = playerInfo.gameProfile.name

    fun setEntityId(id: Int) { entityNumber = id }
    fun setUniqueId(id: UUID) { uniqueID = id }
    fun setGameProfile(profile: GameProfile) { playerInfo.gameProfile = profile }
}
