/*
 * Serializable release record with name, date, url, description, code, force value and size
 * fields.
 */
package xyz.alvomex.wuster.event;

import java.io.Serializable;

public class VersionUpdate implements Serializable {

    public String name, date, url, description;

    public int code, force;

    public long size;

}
