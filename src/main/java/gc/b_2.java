/*
 * Turns a two-argument block plus its receiver into a resumable object, and unwraps continuations.
 * a() hands the work to the block's own u() when the block is an hc.a_2. Otherwise it builds one
 * of two anonymous subclasses: j_2 when the completion's c() value is fc.h_2.b, hc.d_2 when it is
 * not. Both subclasses share the same label-driven w(). b() returns y() for an hc.d_2 and returns
 * any other continuation unchanged.
 */
package gc;

import cc.s_2;

import fc.d_2;
import fc.g_2;

import hc.h_2;
import hc.j_2;

import nc.p_2;

import oc.l_2;
import oc.v_2;

public class b_2 {

    // Builds a coroutine for the block with its receiver; it runs the block once on first resume
    public static final <R, T> d_2<s_2> a(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver, d_2<? super T> completion) {
        l_2.e(block, "<this>");
        l_2.e(completion, "completion");
        // Every branch below works with this wrapped completion, not the raw one passed in.
        d_2 probeCompletion = h_2.a(completion);
        if (block instanceof hc.a_2) {
            return ((hc.a_2) block).u(receiver, probeCompletion);
        }
        g_2 coroutineContext = probeCompletion.c();
        return coroutineContext == fc.h_2.b ? (d_2) new j_2(probeCompletion) {
            // 0 before the first w() call, 1 once the block has been invoked, 2 after the second
            // call; any later call throws.
            private int label;

            @Override
            public Object w(Object result) {
                // Trace: the first w(r0) sets label 1 and returns the block's value. The second
                // w(r1) sets label 2 and returns r1 untouched. A third call reaches default and
                // throws.
                switch (this.label) {
                    case 0:
                        this.label = 1;
                        cc.l_2.b(result);

                        // Passes this object itself as the block's second argument, and the
                        // block's return value becomes w()'s result.
                        result = ((p_2) v_2.b(block, 2)).k(receiver, this);
                        break;
                    case 1:
                        this.label = 2;
                        cc.l_2.b(result);
                        break;
                    default:
                        throw new IllegalStateException("This coroutine had already completed".toString());
                }
                return result;
            }
        } : (d_2) new hc.d_2(probeCompletion, coroutineContext) {
            // Same three-step label scheme as the j_2 branch above; only the superclass and its
            // extra context argument differ.
            private int label;

            @Override
            public Object w(Object result) {
                switch (this.label) {
                    case 0:
                        this.label = 1;
                        cc.l_2.b(result);

                        result = ((p_2) v_2.b(block, 2)).k(receiver, this);
                        break;
                    case 1:
                        this.label = 2;
                        cc.l_2.b(result);
                        break;
                    default:
                        throw new IllegalStateException("This coroutine had already completed".toString());
                }
                return result;
            }
        };
    }

    // Returns the intercepted form when the continuation supports it, else the continuation itself
    public static final <T> d_2<T> b(d_2<? super T> continuation) {
        l_2.e(continuation, "<this>");
        // A null here means the argument is not an hc.d_2, so the method returns it as given
        // instead of calling y().
        hc.d_2 continuationImpl = continuation instanceof hc.d_2 ? (hc.d_2) continuation : null;
        return continuationImpl != null ? (d_2<T>) continuationImpl.y() : (d_2<T>) continuation;
    }
}
