/*
 * Two-argument function picked by a: 0 calls W on p1 with p2, any other value returns p1 cast to
 * Boolean.
 */
package c2

import kotlin.jvm.internal.Lambda

class x_2(
    @JvmField val a: Int
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? = when (a) {
        0 -> (p1 as L1.j_2).W(p2 as L1.h_2)
        else -> p1 as Boolean
    }

    companion object {
        @JvmField val b = x_2(0)
        @JvmField val c = x_2(1)
    }
}
