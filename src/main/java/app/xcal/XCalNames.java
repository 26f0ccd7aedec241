/*
 * Shared xCal namespace URI and the qualified names of the structural elements wrapping calendars,
 * components, properties and parameters.
 */
package app.xcal;

import javax.xml.namespace.QName;

public interface XCalNames {
    public static final String NAMESPACE = "urn:ietf:params:xml:ns:icalendar-2.0";

    QName ICALENDAR = new QName(NAMESPACE, "icalendar");
    QName VCALENDAR = new QName(NAMESPACE, "vcalendar");
    QName COMPONENTS = new QName(NAMESPACE, "components");
    QName PROPERTIES = new QName(NAMESPACE, "properties");
    QName PARAMETERS = new QName(NAMESPACE, "parameters");
}
