// Stand-in for the client's resource location: the name a texture is registered under.
package dev.xdark.clientapi.resource

data class ResourceLocation(val namespace: String, val path: String)
