/*
 * Lifecycle contract that Main drives: enable when the mod starts, disable when it stops.
 */
package unnamed

interface Module {
    fun enable()
    fun disable()
}
