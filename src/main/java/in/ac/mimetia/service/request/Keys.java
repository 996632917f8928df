/*
 * Holds only constant strings, no state; a field map built with them spells each key once, and
 * changing a value changes what the servers receive.
 */
package in.ac.mimetia.service.request;

/**
 * Names of the form fields sent to the servers.
 */
public class Keys {
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String IMEI = "imei";
    public static final String GCMID = "gcm_id";
    public static final String SCHOOL_ID = "school_id";
    public static final String REG_NO = "reg_no";
    public static final String API_KEY = "api_key";
    public static final String STUDENT_KEY = "student_key";
}
