// Stand-in for the client's OpenGL state: nothing is drawn here.
package dev.xdark.clientapi.opengl

object GlStateManager {
    fun scale(x: Float, y: Float, z: Float) {}
}
