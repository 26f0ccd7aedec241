/*
 * Abstract stream writer base that pins the target iCalendar version to 2.0 and keeps a table from
 * parameter name to data type. The constructor seeds the table with the standard parameters, and
 * setParameterType later adds, replaces or removes entries. Names are stored lower-cased, so the
 * table is effectively case-insensitive for anyone who lower-cases before lookup.
 */
package app.xcal;

import biweekly.ICalDataType;
import biweekly.ICalVersion;

import java.util.HashMap;
import java.util.Map;

import biweekly.io.StreamWriter;

public abstract class ParameterTypes extends StreamWriter {
    /**
     * Fixed at 2.0, so getTargetVersion always reports 2.0.
     */
    public final ICalVersion version = ICalVersion.V2_0;
    /**
     * Keys are lower-cased parameter names; lookups must lower-case too or they will miss.
     */
    public final Map<String, ICalDataType> types = new HashMap<String, ICalDataType>();

    public ParameterTypes() {
        setParameterType("ALTREP", ICalDataType.URI);
        setParameterType("CN", ICalDataType.TEXT);
        setParameterType("CUTYPE", ICalDataType.TEXT);
        setParameterType("DELEGATED-FROM", ICalDataType.CAL_ADDRESS);
        setParameterType("DELEGATED-TO", ICalDataType.CAL_ADDRESS);
        setParameterType("DIR", ICalDataType.URI);
        setParameterType("DISPLAY", ICalDataType.TEXT);
        setParameterType("EMAIL", ICalDataType.TEXT);
        setParameterType("ENCODING", ICalDataType.TEXT);
        setParameterType("FEATURE", ICalDataType.TEXT);
        setParameterType("FMTTYPE", ICalDataType.TEXT);
        setParameterType("FBTYPE", ICalDataType.TEXT);
        setParameterType("LABEL", ICalDataType.TEXT);
        setParameterType("LANGUAGE", ICalDataType.TEXT);
        setParameterType("MEMBER", ICalDataType.CAL_ADDRESS);
        setParameterType("PARTSTAT", ICalDataType.TEXT);
        setParameterType("RANGE", ICalDataType.TEXT);
        setParameterType("RELATED", ICalDataType.TEXT);
        setParameterType("RELTYPE", ICalDataType.TEXT);
        setParameterType("ROLE", ICalDataType.TEXT);
        // RSVP is the only seeded boolean; URI and CAL_ADDRESS cover references and calendar
        // users, and everything else is text.
        setParameterType("RSVP", ICalDataType.BOOLEAN);
        setParameterType("SENT-BY", ICalDataType.CAL_ADDRESS);
        setParameterType("TZID", ICalDataType.TEXT);
    }

    @Override
    public ICalVersion getTargetVersion() {
        return version;
    }

    public void setParameterType(final String name, final ICalDataType type) {
        // Lower-casing makes "TZID" and "tzid" the same key; the no-argument toLowerCase uses the
        // default locale.
        final String lowercaseName = name.toLowerCase();

        // A null type deletes the mapping instead of storing null, so cleared and never-set names
        // look the same.
        if(type == null) {
            types.remove(lowercaseName);
        } else {
            types.put(lowercaseName, type);
        }
    }
}
