package app.support;

public class ThreadSchedulers {

    public static final gb.p_2<?, ?> transformer = observable -> applySchedulers(observable);

    @SuppressWarnings("ALL")
    public static <T> gb.p_2<T, T> getTransformer() {
        // One shared transformer serves every type; the cast allocates nothing per call.
        return (gb.p_2<T, T>) transformer;
    }

    public static gb.o_2 applySchedulers(gb.k_2 observable) {
        return observable
                .J(zb.a_2.c())
                .D(fb.b_2.c());
    }
}
