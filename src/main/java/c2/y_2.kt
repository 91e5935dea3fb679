/*
 * One-argument function picked by a: 0 casts input to A_2, other values to Z_2, giving null when
 * the cast fails.
 */
package c2

import kotlin.jvm.internal.Lambda

class y_2(
    @JvmField val a: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(input: Any?): Any? = when (a) {
        0 -> input as? A_2
        else  -> input as? Z_2
    }

    companion object {
        @JvmField val b = y_2(0)
        @JvmField val c = y_2(1)
    }
}
