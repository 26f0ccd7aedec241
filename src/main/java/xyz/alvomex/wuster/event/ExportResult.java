/*
 * Reports an export outcome: a type code, a status and, for ICS results, a file path; the path
 * constructor fixes type TYPE_ICS and status 0.
 */
package xyz.alvomex.wuster.event;

public class ExportResult {
    public static final int TYPE_ICS = 0;//ics导出结果
    public static final int TYPE_SCHEDULE = 1;//添加课表的结果

    public int type;//结果对应的操作是什么
    public int status;
    public String path;//ics文件路径

    public ExportResult(int type, int status) {
        this.status = status;
        this.type = type;
    }

    public ExportResult(String path) {
        this.type = TYPE_ICS;
        this.status = 0;
        this.path = path;
    }
}
