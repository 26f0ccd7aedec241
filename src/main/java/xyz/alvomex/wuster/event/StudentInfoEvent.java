/*
 * The Student-taking constructor sets status 0, while the status-only constructor leaves student
 * null for failure results.
 */
package xyz.alvomex.wuster.event;

import xyz.alvomex.wuster.entity.Student;

//联网获取用户信息的结果
public class StudentInfoEvent {
    public int status;//获取的结果，0表示成功，否则失败
    public Student student;//学生信息

    public StudentInfoEvent(int status) {
        this.status = status;
    }

    public StudentInfoEvent(Student student) {
        this.status = 0;
        this.student = student;
    }
}
