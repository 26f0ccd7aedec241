/*
 * Holds a URL; the no-arg constructor leaves it null, so getUrl can return null.
 */
package xyz.alvomex.wuster.event;

public class TokenError {

    private String url;

    public TokenError(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public TokenError() {
    }
}
