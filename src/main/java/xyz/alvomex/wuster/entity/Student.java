/*
 * Holds one student's account and profile data as a serializable object: session strings such as
 * token and cookies, profile text fields, and flags for whether this record is the active user,
 * whether this is a first login, and which campus constant applies. Almost every accessor stores
 * or returns its field unchanged; getGrade derives a value from studentId and setClassName
 * rewrites its input before storing it. getDefaultStudent builds a placeholder that is marked as
 * the current user.
 */
package xyz.alvomex.wuster.entity;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Student implements Serializable {
    /**
     * Codes stored in schoolArea; setSchoolArea accepts any int, so values other than these two
     * are not rejected.
     */
    public static final int CAMPUS_HJH = 0;
    public static final int CAMPUS_QS = 1;

    public String token;
    public String avatar;//头像链接
    public String nickname;//昵称
    /**
     * Starts as the empty string rather than null until setStudentId replaces it.
     */
    private String studentId = "";//学号
    private String name;//名字
    private String pictureUrl;//证件照
    private String majorIn;//专业
    private String collage;//院系
    private String className;//班级
    private String gender;//性别
    private String area;//地区
    private String politicalIdentity;//政治面貌
    private String nation;//民族
    private String entryDate;//入学日期
    private String idNumber;//身份证号
    private String studyLevel;//学历
    private String cookies;
    private boolean currentUser = false;//是否为当前使用的用户
    private boolean firstLogin = false;
    private int schoolArea = CAMPUS_HJH;//是哪个校区的学生，0表示CAMPUS_HJH，1表示CAMPUS_QS

    /**
     * Placeholder record: studentId is "default" and currentUser is true, every profile field
     * stays null and schoolArea keeps CAMPUS_HJH.
     */
    public static Student getDefaultStudent() {
        Student student = new Student();
        student.setCurrentUser(true);
        student.setStudentId("default");
        return student;
    }

    public String getArea() {
        return area;
    }

    public String getClassName() {
        return className;
    }

    public String getCollage() {
        return collage;
    }

    public String getCookies() {
        return cookies;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns the first four characters of studentId, e.g. "20190001" gives "2019"; with fewer
     * than four characters, including the initial empty value, substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getGrade() {
        return studentId.substring(0, 4);
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getMajorIn() {
        return majorIn;
    }

    public String getName() {
        return name;
    }

    public String getNation() {
        return nation;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPoliticalIdentity() {
        return politicalIdentity;
    }

    public int getSchoolArea() {
        return schoolArea;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudyLevel() {
        return studyLevel;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Normalises names of the form text, year, 级, number, 班: e.g. "计算机2019级3班" matches with group
     * 1 "计算机", group 2 "19" (the last two digits before 级) and group 3 "3", and is stored as
     * "计算机1903班". A null argument throws NullPointerException from matcher.
     */
    public void setClassName(String className) {
        Pattern p = Pattern.compile("(\\D+).*(\\d{2})级(\\d+)班");
        Matcher m = p.matcher(className);
        // find() accepts a match anywhere in the text; input without one is stored unchanged.
        if (m.find()) {
            // Anything between the leading non-digits and the two year digits, and anything after
            // 班, is dropped; a class number beyond int range makes parseInt throw
            // NumberFormatException.
            this.className = String.format(Locale.CHINA, "%s%s%02d班", m.group(1), m.group(2), Integer.parseInt(m.group(3)));
        } else {
            this.className = className;
        }
    }

    public void setCollage(String collage) {
        this.collage = collage;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setCurrentUser(boolean currentUser) {
        this.currentUser = currentUser;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setMajorIn(String majorIn) {
        this.majorIn = majorIn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPoliticalIdentity(String politicalIdentity) {
        this.politicalIdentity = politicalIdentity;
    }

    public void setSchoolArea(int schoolArea) {
        this.schoolArea = schoolArea;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setStudyLevel(String studyLevel) {
        this.studyLevel = studyLevel;
    }

    @Override
    public String toString() {
        return "Student{" +
                "token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", studentId='" + studentId + '\'' +
                ", name='" + name + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", majorIn='" + majorIn + '\'' +
                ", collage='" + collage + '\'' +
                ", className='" + className + '\'' +
                ", gender='" + gender + '\'' +
                ", area='" + area + '\'' +
                ", politicalIdentity='" + politicalIdentity + '\'' +
                ", nation='" + nation + '\'' +
                ", entryDate='" + entryDate + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", studyLevel='" + studyLevel + '\'' +
                ", cookies='" + cookies + '\'' +
                ", currentUser=" + currentUser +
                ", firstLogin=" + firstLogin +
                ", schoolArea=" + schoolArea +
                '}';
    }
}
