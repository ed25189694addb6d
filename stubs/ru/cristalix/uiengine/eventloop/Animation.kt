// Stand-in for UIEngine's animations: no tweening. Each block runs on the stand-in clock when its turn
// ends, so the properties take their final values then.
package ru.cristalix.uiengine.eventloop

import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.utility.Easings

class Animation(val end: Double)

fun animate(seconds: Double, easing: Easings, block: () -> Unit) = Animation(UIEngine.schedule(seconds, block))

fun Animation.thenAnimate(seconds: Double, easing: Easings, block: () -> Unit) = Animation(UIEngine.runAt(end + seconds, block))
