/*
 * Binds one configured prefix to the xCal namespace for namespace resolution, in both directions;
 * any other prefix or namespace gets null back.
 */
package app.xcal;

import java.util.Arrays;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class ICalNamespaceContext implements NamespaceContext {
    public final String prefix;

    public ICalNamespaceContext(final String prefix) {
        this.prefix = prefix;
    }

    public String getNamespaceURI(final String prefix) {
        return this.prefix.equals(prefix) ? XCalNames.NAMESPACE : null;
    }

    public String getPrefix(final String namespaceURI) {
        return XCalNames.NAMESPACE.equals(namespaceURI) ? this.prefix : null;
    }

    public Iterator<String> getPrefixes(final String namespaceURI) {
        // Returns a one-element iterator over the configured prefix, and null rather than an empty
        // iterator for other namespaces.
        return XCalNames.NAMESPACE.equals(namespaceURI) ? Arrays.asList(prefix).iterator() : null;
    }
}
