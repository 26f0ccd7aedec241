/*
 * Wraps one boolean, set through the constructor and kept in a public field.
 */
package xyz.alvomex.wuster.event;

//HTTP加载状态事件
public class HttpLoading {
    public boolean loading;//网络加载中
    public HttpLoading(boolean loading) {
        this.loading = loading;
    }
}
