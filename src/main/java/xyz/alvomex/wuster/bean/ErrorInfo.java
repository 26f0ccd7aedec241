/*
 * Holds an error's type and message as two public fields, assigned by the constructor.
 */
package xyz.alvomex.wuster.bean;

public class ErrorInfo {
    public String type;
    public String error;

    public ErrorInfo(String type, String error) {
        this.type = type;
        this.error = error;
    }
}
