/*
 * Pairs a request URL with its result string in public fields.
 */
package xyz.alvomex.wuster.event;

public class HttpEncryptError {

    public String url, result;

    public HttpEncryptError(String url, String result) {
        this.url = url;
        this.result = result;
    }
}
