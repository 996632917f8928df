/*
 * Maps the JSON replies onto plain objects: an outer wrapper, one record type DataNew that nests
 * lists of itself and a single loadMore record, and the Student, Address and Album types. Nearly
 * every server field has only a getter, so its value comes from parsing alone; the few setters are
 * the fields other code may fill or change afterwards. Fields missing from a reply stay null, or 0
 * for numeric fields. The same DataNew shape also serves the school's own record that
 * AppUtils.loadSchoolData reads from school.json and the stored students Drawer loads.
 */
package in.ac.mimetia.service.response;

import java.util.ArrayList;

/**
 * The servers' replies: "status" and a "data" object. The same object holds the cached screen
 * text (details) when it comes from the local store.
 */
public class OtpResponse {
    /**
     * No setter, so it is set only by parsing a reply; it stays null when the reply has no "data"
     * object.
     */
    private DataNew data;
    /**
     * Settable so cached screen text can be put on a fresh object; a reply parsed from the server
     * leaves it null unless its JSON has a "details" key.
     */
    private String details;
    /**
     * A long, unlike the text date inside DataNew; it stays 0 until setDate is called or the JSON
     * carries a numeric "date".
     */
    private long date;

    public DataNew getData() {
        return data;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * One record of any reply: a school, a student's login, a list item or a list of them.
     */
    public static class DataNew {
        /**
         * Numeric, unlike most fields here, so a missing key gives 0 rather than null, and a sent
         * 0 can't be told apart from an absent value.
         */
        private int stableVersion;
        private int currentVersion;
        /**
         * Plain text; the SchoolApi calls with an Authorization header take a token string, and
         * Drawer carries one between screens as the "token" extra.
         */
        private String token;
        /**
         * The nested Student object of a login reply; settable so a record built outside parsing
         * can hold one too.
         */
        private Student user;
        private String localId;
        private String unqid;
        /**
         * For the school record, title is the first line AppUtils.createPdfWithLogos prints under
         * the logos.
         */
        private String title;
        private Address address;
        private String phone;
        private String email;
        /**
         * For the school record, icon and schoolLogo are asset file names: createPdfWithLogos
         * opens each from the app's assets and skips one that fails to open.
         */
        private String icon;
        private String schoolLogo;
        /**
         * Each section comes as a list of this same record type, so one class covers every list
         * screen; a section absent from the reply leaves its list null, not empty, so loops over
         * these getters need a null check first.
         */
        private ArrayList<DataNew> news;
        private ArrayList<DataNew> bulletinBoard;
        private ArrayList<DataNew> assignment;
        private ArrayList<DataNew> questionBank;
        private ArrayList<DataNew> syllabus;
        private ArrayList<DataNew> timeTable;
        private ArrayList<DataNew> tutorials;
        private ArrayList<DataNew> dateSheet;
        private ArrayList<DataNew> homework;
        private ArrayList<DataNew> album;
        private ArrayList<DataNew> events;
        private ArrayList<DataNew> circular;
        private ArrayList<DataNew> annualPlan;
        private ArrayList<DataNew> library;
        private ArrayList<DataNew> attendance;
        private ArrayList<DataNew> notification;
        /**
         * A single nested record of this type, not a list; null when the reply has no such key.
         */
        private DataNew loadMore;
        /**
         * An int, so it reads 0 both when the server sends 0 and when the key is missing.
         */
        private int offset;
        private ArrayList<DataNew> general;
        private ArrayList<DataNew> miscellaneous;
        /**
         * With a default Gson, as loadSchoolData uses, a field is matched to the JSON key of
         * exactly its name, case included, so renaming this field stops it from being filled.
         * AppUtils.createPdfWithLogos reads the same "BLOCK1" array straight from the raw reply
         * text, printing subjectName, grade, marks and maxMarks of each entry.
         */
        private ArrayList<DataNew> BLOCK1;
        private ArrayList<DataNew> annualCalendar;
        private String name;
        /**
         * The value SchoolApi.getPdf sends as its result_unqid query parameter.
         */
        private String resultUnqid;
        /**
         * month and year are text, while SchoolApi.getAttendanceDetails takes ints;
         * AppUtils.monthNameToNumber turns a name such as "March" or "Mar" into 3 and gives 0 for
         * anything it can't match.
         */
        private String month;
        private String year;
        /**
         * A string flag rather than a boolean, with a setter so an item can be marked locally;
         * checks on it must compare the exact text used.
         */
        private String isRead;
        /**
         * Items here are Album objects with a cdn path and an in-memory selection flag, not
         * DataNew records like the other lists.
         */
        private ArrayList<Album> media;
        /**
         * Desc entries, which have no setters, so they exist only as parsed from a reply.
         */
        private ArrayList<Desc> subjects;
        private String remark;
        private String accountNumber;
        /**
         * Amounts, counts and dates from here on are all kept as the strings sent; sums need
         * parsing, and a "yyyy-MM-dd" date can go through AppUtils.formatTimestamp, which hands
         * back the text unchanged when it doesn't match.
         */
        private String fine;
        private String issueDate;
        private String returnDate;
        private String dueDate;
        /**
         * Attendance counts are strings too, so adding present, absent and leave needs integer
         * parsing, and a missing one reads as null.
         */
        private String present;
        private String absent;
        private String leave;
        private String installmentCode;
        private String paidAmount;
        private String installmentMonth;
        private String feeStatus;
        private String installmentDueDate;
        private String miscellaneousFeeNarration;
        private String miscellaneousFeeAmount;
        private String miscellaneousFeeStatus;
        private String miscellaneousFeeId;
        private String miscellaneousFeeUnqid;
        private String sender;
        private String message;
        private String createdAt;
        private String content;
        private String postedDate;
        private String attachment;
        /**
         * Plain strings, unlike media whose items are Album objects.
         */
        private ArrayList<String> images;
        /**
         * Further nested lists of this same record type, null when the reply omits them.
         */
        private ArrayList<DataNew> feeDetails;
        private ArrayList<DataNew> attribute;
        private String amount;
        private String feeDetailUnqid;
        /**
         * Text here, separate from the long date on the outer OtpResponse; the two share a key
         * name at different nesting levels.
         */
        private String date;
        private String status;

        public int getStableVersion() {
            return stableVersion;
        }

        public int getCurrentVersion() {
            return currentVersion;
        }

        public String getToken() {
            return token;
        }

        public Student getUser() {
            return user;
        }

        public void setUser(Student user) {
            this.user = user;
        }

        public String getLocalId() {
            return localId;
        }

        public void setLocalId(String localId) {
            this.localId = localId;
        }

        public String getUnqid() {
            return unqid;
        }

        public void setUnqid(String unqid) {
            this.unqid = unqid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getSchoolLogo() {
            return schoolLogo;
        }

        public void setSchoolLogo(String schoolLogo) {
            this.schoolLogo = schoolLogo;
        }

        public ArrayList<DataNew> getNews() {
            return news;
        }

        public ArrayList<DataNew> getBulletinBoard() {
            return bulletinBoard;
        }

        public ArrayList<DataNew> getAssignment() {
            return assignment;
        }

        public ArrayList<DataNew> getQuestionBank() {
            return questionBank;
        }

        public ArrayList<DataNew> getSyllabus() {
            return syllabus;
        }

        public ArrayList<DataNew> getTimeTable() {
            return timeTable;
        }

        public ArrayList<DataNew> getTutorials() {
            return tutorials;
        }

        public ArrayList<DataNew> getDateSheet() {
            return dateSheet;
        }

        public ArrayList<DataNew> getHomework() {
            return homework;
        }

        public ArrayList<DataNew> getAlbum() {
            return album;
        }

        public ArrayList<DataNew> getEvents() {
            return events;
        }

        public ArrayList<DataNew> getCircular() {
            return circular;
        }

        public ArrayList<DataNew> getAnnualPlan() {
            return annualPlan;
        }

        public ArrayList<DataNew> getLibrary() {
            return library;
        }

        public ArrayList<DataNew> getAttendance() {
            return attendance;
        }

        public ArrayList<DataNew> getNotification() {
            return notification;
        }

        public DataNew getLoadMore() {
            return loadMore;
        }

        public int getOffset() {
            return offset;
        }

        public ArrayList<DataNew> getGeneral() {
            return general;
        }

        public ArrayList<DataNew> getMiscellaneous() {
            return miscellaneous;
        }

        public ArrayList<DataNew> getBLOCK1() {
            return BLOCK1;
        }

        public ArrayList<DataNew> getAnnualCalendar() {
            return annualCalendar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getResultUnqid() {
            return resultUnqid;
        }

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public ArrayList<Album> getMedia() {
            return media;
        }

        public ArrayList<Desc> getSubjects() {
            return subjects;
        }

        public String getRemark() {
            return remark;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getFine() {
            return fine;
        }

        public String getIssueDate() {
            return issueDate;
        }

        public String getReturnDate() {
            return returnDate;
        }

        public String getDueDate() {
            return dueDate;
        }

        public String getPresent() {
            return present;
        }

        public String getAbsent() {
            return absent;
        }

        public String getLeave() {
            return leave;
        }

        public String getInstallmentCode() {
            return installmentCode;
        }

        public String getPaidAmount() {
            return paidAmount;
        }

        public String getInstallmentMonth() {
            return installmentMonth;
        }

        public String getFeeStatus() {
            return feeStatus;
        }

        public String getInstallmentDueDate() {
            return installmentDueDate;
        }

        public String getMiscellaneousFeeNarration() {
            return miscellaneousFeeNarration;
        }

        public String getMiscellaneousFeeAmount() {
            return miscellaneousFeeAmount;
        }

        public String getMiscellaneousFeeStatus() {
            return miscellaneousFeeStatus;
        }

        public String getMiscellaneousFeeId() {
            return miscellaneousFeeId;
        }

        public String getMiscellaneousFeeUnqid() {
            return miscellaneousFeeUnqid;
        }

        public String getSender() {
            return sender;
        }

        public String getMessage() {
            return message;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getContent() {
            return content;
        }

        public String getPostedDate() {
            return postedDate;
        }

        public String getAttachment() {
            return attachment;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public ArrayList<DataNew> getFeeDetails() {
            return feeDetails;
        }

        public ArrayList<DataNew> getAttribute() {
            return attribute;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getFeeDetailUnqid() {
            return feeDetailUnqid;
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

    }

    /**
     * The server-sent fields have only getters; mUsername, mPassword and tokenUser have setters,
     * so code can attach the sign-in name, password and token to the record after parsing.
     */
    public static class Student {
        private String unqid;
        private String firstname;
        private String lastname;
        private String fathersName;
        private String mothersName;
        private String dob;
        /**
         * Kept under this name, so a default Gson fills it only from a "cllass" key.
         */
        private String cllass;
        private String section;
        private String rollNo;
        private String profileImageUrl;
        private String paymentMode;
        private String feeIcon;
        /**
         * A nested list of DataNew records, null when the reply has none.
         */
        private ArrayList<DataNew> terms;
        private String mUsername;
        private String mPassword;
        private String tokenUser;

        public String getUnqid() {
            return unqid;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getFathersName() {
            return fathersName;
        }

        public String getMothersName() {
            return mothersName;
        }

        public String getDob() {
            return dob;
        }

        public String getCllass() {
            return cllass;
        }

        public String getSection() {
            return section;
        }

        public String getRollNo() {
            return rollNo;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        public String getPaymentMode() {
            return paymentMode;
        }

        public String getFeeIcon() {
            return feeIcon;
        }

        public ArrayList<DataNew> getTerms() {
            return terms;
        }

        public String getmUsername() {
            return mUsername;
        }

        public void setmUsername(String mUsername) {
            this.mUsername = mUsername;
        }

        public String getmPassword() {
            return mPassword;
        }

        public void setmPassword(String mPassword) {
            this.mPassword = mPassword;
        }

        public String getTokenUser() {
            return tokenUser;
        }

        public void setTokenUser(String tokenUser) {
            this.tokenUser = tokenUser;
        }

    }

    /**
     * No getters or setters; line and city are set only by reflection, as deserialization does.
     */
    public static class Address {
        private String line;
        private String city;
    }

    public static class Album {
        private String cdnPath;
        /**
         * transient, so Gson neither reads nor writes it: every freshly parsed Album starts
         * unselected, and the flag lives only in memory while a screen uses it.
         */
        private transient boolean selected;

        public String getCdnPath() {
            return cdnPath;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
