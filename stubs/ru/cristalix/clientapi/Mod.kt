// Stand-in for the Cristalix client API's mod base class and its string codec: the host loads a subclass,
// calls onEnable when the mod starts and onDisable when it stops.
package ru.cristalix.clientapi

import io.netty.buffer.ByteBuf

abstract class Mod {
    abstract fun onEnable()
    abstract fun onDisable()
}

// a string travels as its UTF-8 byte length (int), then the bytes
fun ByteBuf.readUtf8(): String = readCharSequence(readInt(), Charsets.UTF_8).toString()

fun ByteBuf.writeUtf8(text: String): ByteBuf {
    val bytes = text.toByteArray(Charsets.UTF_8)
    return writeInt(bytes.size).writeBytes(bytes)
}
