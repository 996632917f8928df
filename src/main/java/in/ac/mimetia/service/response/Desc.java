/*
 * Has only getters, so values come solely from deserialization; marks and maxMarks stay strings,
 * so comparing or summing them needs parsing first, and a missing key reads as null.
 */
package in.ac.mimetia.service.response;

/**
 * One subject of a result, or one subject of a class material item.
 */
public class Desc {
    private String subjectName;
    private String descIndicator;
    private String grade;
    private String marks;
    private String maxMarks;

    public String getSubjectName() {
        return subjectName;
    }

    public String getDescIndicator() {
        return descIndicator;
    }

    public String getGrade() {
        return grade;
    }

    public String getMarks() {
        return marks;
    }

    public String getMaxMarks() {
        return maxMarks;
    }
}
