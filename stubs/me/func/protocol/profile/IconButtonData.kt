// Stand-in for the func protocol library's icon button record.
package me.func.protocol.profile

data class IconButtonData(val texture: String, val title: String, val description: String)
