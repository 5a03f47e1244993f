/*
 * Holds an animation duration, defaulting to 1000, and a late-set animator set.
 */
package app.animation

import android.animation.AnimatorSet
import android.app.Activity

class AnimationConfig(cx: Activity) {
    @JvmField
    var duration: Long = 1000
    lateinit var animatorSet: AnimatorSet
}
