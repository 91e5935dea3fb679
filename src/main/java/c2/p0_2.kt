package c2

/**
 * Sequence step over the state of [f]: yields `e` of a p_2 state, or `e` of every
 * p_2 node in the list of a d0_2 state.
 */
class p0_2(
    completion: L1.e_2?,
    @JvmField val f: q0_2
) : N1.h_2(completion), (Any?, Any?) -> Any? {
    @JvmField var b: t0_2? = null
    @JvmField var c: h2.k_2? = null
    @JvmField var d: Int = 0
    @JvmField var e: Any? = null

    override fun create(value: Any?, completion: L1.e_2): L1.e_2 {
        val step = p0_2(completion, f)
        step.e = value
        return step
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as a2.h_2, p2 as L1.e_2) as p0_2).invokeSuspend(I1.n_2.a)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = M1.a_2.COROUTINE_SUSPENDED
        val label = d
        val list: t0_2?
        val scope: a2.h_2
        var node: h2.k_2
        if (label != 0) {
            if (label == 1) {
                R0.c0_2.C0(result)
                return I1.n_2.a
            }
            if (label != 2) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Resuming after a yield inside the node loop: continue with the next node
            val current = c
            list = b
            scope = e as a2.h_2
            R0.c0_2.C0(result)
            node = current!!.j()
        } else {
            R0.c0_2.C0(result)
            scope = e as a2.h_2
            val state = f.M()
            if (state is p_2) {
                d = 1
                scope.e(state.e, this)
                return suspended
            }
            if (state !is d0_2) return I1.n_2.a
            list = state.e()
            if (list == null) return I1.n_2.a
            node = list.i() as h2.k_2
        }
        while (node != list) {
            if (node is p_2) {
                e = scope
                b = list
                c = node
                d = 2
                scope.e(node.e, this)
                return suspended
            }
            node = node.j()
        }
        return I1.n_2.a
    }
}
