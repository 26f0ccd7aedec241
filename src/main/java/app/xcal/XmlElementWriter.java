/*
 * Wraps a DOM element and appends namespaced child elements under it. Each call returns either the
 * new element or a new writer around it, so nested xCal structures can be built level by level.
 */
package app.xcal;

import biweekly.ICalDataType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlElementWriter {
    public final Element element;
    public final Document document;

    public XmlElementWriter(final Element element) {
        this.element = element;
        // Children are created through the owning document, so the wrapped element must already
        // belong to one.
        this.document = element.getOwnerDocument();
    }

    public Element addChild(final ICalDataType type, final String value) {
        return addTextElement(typeName(type), value);
    }

    public final String typeName(final ICalDataType type) {
        // A null data type becomes "unknown"; otherwise the type's name is lower-cased, e.g. URI
        // gives "uri".
        return (type == null) ? "unknown" : type.getName().toLowerCase();
    }

    public Element addTextElement(final String name, final String value) {
        final Element child = document.createElementNS(XCalNames.NAMESPACE, name);
        child.setTextContent(value);
        element.appendChild(child);
        return child;
    }

    public XmlElementWriter addChildOfType(final ICalDataType type) {
        return addChildElement(type.getName().toLowerCase());
    }

    public XmlElementWriter addChildElement(final String name) {
        // Passes null text, leaving an empty element ready to receive its own children.
        return new XmlElementWriter(addTextElement(name, null));
    }
}
