/*
 * Lets lambdas that throw checked exceptions be used where java.util.function.Function would not
 * compile.
 */
package app.net;

// 支持抛出异常的Function
public interface ThrowingFunction<T, R> {
    R apply(T t) throws Exception;
}
