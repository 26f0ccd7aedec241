/*
 * Builds a map of JAXP Transformer output properties: the xml output method is always present,
 * while indentation and XML version can each be set or cleared.
 */
package app.xcal;

import biweekly.Messages;

import java.util.HashMap;

import javax.xml.transform.OutputKeys;

public class TransformerProperties extends HashMap<String, String> {
    private static final long serialVersionUID = -1038397031136827278L;

    public TransformerProperties(final Integer indent, final String version) {
        this();
        setIndent(indent);
        setVersion(version);
    }

    public TransformerProperties() {
        super();
        put(OutputKeys.METHOD, "xml");
    }

    /**
     * Null clears both indent keys; a non-negative value enables indenting with that amount, e.g.
     * 2 gives indent=yes and indent-amount=2; a negative value throws the library's
     * illegal-argument exception.
     */
    public void setIndent(final Integer indent) {
        if(indent == null) {
            remove(OutputKeys.INDENT);
            remove("{http://xml.apache.org/xslt}indent-amount");
        } else if(indent < 0) {
            throw Messages.INSTANCE.getIllegalArgumentException(11);
        } else {
            put(OutputKeys.INDENT, "yes");
            put("{http://xml.apache.org/xslt}indent-amount", indent.toString());
        }
    }

    /**
     * Null removes the version key, so no version is requested.
     */
    public void setVersion(final String version) {
        if(version == null) {
            remove(OutputKeys.VERSION);
        } else {
            put(OutputKeys.VERSION, version);
        }
    }
}
