// Stand-in for Mojang's authlib game profile: an id, a name and a multimap of properties.
package com.mojang.authlib

import com.google.common.collect.LinkedHashMultimap
import com.google.common.collect.Multimap
import com.mojang.authlib.properties.Property
import java.util.UUID

class GameProfile(val id: UUID, val name: String) {
    val properties: Multimap<String, Property> = LinkedHashMultimap.create()
}
