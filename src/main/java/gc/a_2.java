/*
 * Three-constant enum; b() returns a fresh array of them in declaration order.
 */
package gc;

public enum a_2 {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    public static final a_2[] b() {
        return new a_2[]{COROUTINE_SUSPENDED, UNDECIDED, RESUMED};
    }
}
