/*
 * HttpWorker typed on itself and built with no lifecycle owner, so stopWork never runs from a
 * lifecycle.
 */
package xyz.alvomex.wuster.utils;

public class Library extends HttpWorker<Library> {
    protected Library() {
        super(null);
    }
}
