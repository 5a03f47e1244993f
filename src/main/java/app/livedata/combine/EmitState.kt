/*
 * Holds a source's latest value, with a flag that tells "never emitted" apart from "emitted null".
 */
package app.livedata.combine

class EmitState<T> {
    var value: T? = null
    var hasValue = false
}
