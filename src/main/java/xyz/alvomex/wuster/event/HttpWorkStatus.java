/*
 * Pairs an int status code with a payload of any type T, both set by the constructor.
 */
package xyz.alvomex.wuster.event;

//联网任务情况
public class HttpWorkStatus<T> {
    public int status;//任务执行情况
    public T data;//任务的数据
    public HttpWorkStatus(int status, T data) {
        this.status = status;
        this.data = data;
    }
}
