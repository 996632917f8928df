/*
 * Keeps a local SQLite store with two tables. Student rows hold one school and student pairing
 * each, with school details and the student as JSON. Screen rows cache a JSON payload and a
 * timestamp per school, student and activity. Each public method opens the database, runs its
 * statement inside a transaction and closes the database in a finally block. Exceptions are
 * printed and swallowed, so failures show up as empty lists, zero ids or a blank OtpResponse.
 */
package in.ac.mimetia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.ac.mimetia.service.response.OtpResponse;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * These fragments are spliced into the CREATE statements. Each carries its own spaces, and
     * PRIMARY_KEY_TYPE ends with a comma so the next column follows straight on.
     */
    public final String TEXT_TYPE = " TEXT ";
    public final String PRIMARY_KEY_TYPE = " INTEGER PRIMARY KEY AUTOINCREMENT , ";
    public final String INTEGER_TYPE = " INTEGER ";
    public final String TABLE_SCREENS = "screens";
    public final String TABLE_STUDENT = "student";
    /**
     * Column names are concatenated into the SQL below, while every value goes in through ?
     * bindings.
     */
    private String columnId = "id";
    private String schoolName = "schl_nm";
    private String studentName = "stu_nm";
    private String schoolAddress = "schl_address";
    private String schoolImage = "schl_image";
    private String schoolLogo = "logo";
    private String schoolEmail = "schl_mail";
    private String schoolPhone = "schl_mobile";
    private String schoolId = "schl_id";
    private String studentId = "stu_id";
    private String studentPass = "stu_pass";
    private String date = "date";
    private String activity = "activity";
    private String details = "details";


    public DatabaseHelper(Context context) {
        // Version 2 makes onUpgrade run on databases opened at a lower version. onCreate runs only
        // when the database file does not exist yet.
        super(context, "birla.db", null, 2);
    }

    /**
     * Counts sqlite_master entries of type table with that name. A null name, or a null or closed
     * database, returns false without running a query.
     */
    boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createScreensTable(db);
        createStudentTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (!tableExists(db, TABLE_SCREENS)) {
            createScreensTable(db);
        }

        if (!tableExists(db, TABLE_STUDENT)) {
            createStudentTable(db);
        } else {
            // If the student table already exists, onUpgrade adds the logo column instead of
            // recreating the table, so stored rows are kept.
            addLogoColumn(db);
        }
    }


    private void addLogoColumn(SQLiteDatabase database) {

        database.execSQL(" ALTER TABLE " + TABLE_STUDENT + " ADD COLUMN " + schoolLogo + TEXT_TYPE + " ;");
    }

    private void createScreensTable(SQLiteDatabase database) {

        database.execSQL(" CREATE TABLE " + TABLE_SCREENS + " ( "
                + columnId + PRIMARY_KEY_TYPE
                + schoolId + TEXT_TYPE + ","
                + studentId + TEXT_TYPE + ","
                + activity + TEXT_TYPE + ","
                + details + TEXT_TYPE + ","
                + date + INTEGER_TYPE + " );");
    }

    /**
     * The table includes the logo column, so onCreate needs no ALTER. The student password column
     * is written only by updateStudent, not by insertStudent.
     */
    private void createStudentTable(SQLiteDatabase database) {
        database.execSQL(" CREATE TABLE " + TABLE_STUDENT + " ( "
                + columnId + PRIMARY_KEY_TYPE
                + schoolId + TEXT_TYPE + ","
                + studentId + TEXT_TYPE + ","
                + schoolName + TEXT_TYPE + ","
                + details + TEXT_TYPE + ","
                + schoolAddress + TEXT_TYPE + ","
                + schoolImage + TEXT_TYPE + ","
                + schoolPhone + TEXT_TYPE + ","
                + schoolEmail + TEXT_TYPE + ","
                + studentPass + TEXT_TYPE + ","
                + studentName + TEXT_TYPE + " , "
                + schoolLogo + TEXT_TYPE + " );");
    }

    /**
     * Picks one filter in order. A non-empty local id wins, then student id together with school
     * id, then school id alone. If all three are empty, it returns every student row. None of the
     * arguments may be null, because isEmpty is called on them. Each row becomes a DataNew with
     * the local id and school fields, and with the address and student JSON parsed back by Gson.
     */
    public ArrayList<OtpResponse.DataNew> queryStudents(String id, String studentIds, String schoolIds) {

        ArrayList<OtpResponse.DataNew> results = new ArrayList<OtpResponse.DataNew>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String sql = "Select * from " + TABLE_STUDENT + " ;";
            String[] args = null;

            if (!id.isEmpty()) {
                sql = "Select * from " + TABLE_STUDENT + " where " + columnId + "=? ;";
                args = new String[]{id};
            } else if (!studentIds.isEmpty()) {
                sql = "Select * from " + TABLE_STUDENT + " where " + studentId + "=? and " + schoolId + "=? ;";
                args = new String[]{studentIds, schoolIds};
            } else if (!schoolIds.isEmpty()) {
                // Without an id or a student id, schoolIds filters by school alone.
                sql = "Select * from " + TABLE_STUDENT + " where " + schoolId + "=? ;";
                args = new String[]{schoolIds};
            }

            // This read writes nothing, so the transaction is ended without being marked
            // successful.
            db.beginTransaction();
            Cursor cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    OtpResponse.DataNew school = new OtpResponse.DataNew();
                    school.setLocalId(cursor.getString(cursor.getColumnIndex(columnId)));
                    school.setUnqid(cursor.getString(cursor.getColumnIndex(schoolId)));
                    school.setTitle(cursor.getString(cursor.getColumnIndex(schoolName)));
                    // serializeNulls affects only writing, so parsing works as usual. An empty or
                    // null stored string, as insertStudent writes for a missing address, parses to
                    // null.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    OtpResponse.Student student = gson.fromJson(cursor.getString(cursor.getColumnIndex(details)), new TypeToken<OtpResponse.Student>() {
                    }.getType());
                    OtpResponse.Address address = gson.fromJson(cursor.getString(cursor.getColumnIndex(schoolAddress)), new TypeToken<OtpResponse.Address>() {
                    }.getType());
                    school.setAddress(address);
                    school.setPhone(cursor.getString(cursor.getColumnIndex(schoolPhone)));
                    school.setEmail(cursor.getString(cursor.getColumnIndex(schoolEmail)));
                    school.setIcon(cursor.getString(cursor.getColumnIndex(schoolImage)));
                    school.setUser(student);
                    school.setSchoolLogo(cursor.getString(cursor.getColumnIndex(schoolLogo)));
                    results.add(school);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return results;
    }

    /**
     * Overwrites the JSON and date of every screen row that matches school, student and activity,
     * binding null arguments as empty strings. If no row matches, nothing changes, so the first
     * row for a key has to come from insertScreen.
     */
    public void updateScreenDetails(String sId, String stuId, String activities, String json, long updatedDate) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String sql = "update " + TABLE_SCREENS + " set " + details + "=?, " + date + "=? where " + schoolId + "=? AND " + studentId + "=? AND " + activity + "=? ";
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, json == null ? "" : json);
            statement.bindLong(2, updatedDate);
            statement.bindString(3, sId == null ? "" : sId);
            statement.bindString(4, stuId == null ? "" : stuId);
            statement.bindString(5, activities == null ? "" : activities);
            statement.execute();
            statement.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Adds a screen row and returns its rowid from executeInsert. Only sId is null-checked. A null
     * stuId, activities or json makes bindString throw, which is caught, so 0 is returned.
     */
    public long insertScreen(String sId, String stuId, String activities, String json, long updatedDate) {

        long screenId = 0;
        String sql = "insert into " + TABLE_SCREENS + " (" + schoolId + " , " + studentId + " , " + activity + " , " + date + " , " + details + " ) values (?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, sId == null ? "" : sId);
            statement.bindString(2, stuId);
            statement.bindString(3, activities);
            statement.bindLong(4, updatedDate);
            statement.bindString(5, json);
            screenId = statement.executeInsert();
            statement.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return screenId;
    }

    /**
     * Inserts one student row and returns the new rowid as a string, or "0" if the insert throws.
     * The name is stored as first and last name joined by a space. The address and user are stored
     * as Gson JSON, or as empty strings when null. getUser is dereferenced for binds 2 and 4.
     */
    public String insertStudent(OtpResponse.DataNew school) {
        String sql = "insert into " + TABLE_STUDENT + " (" + schoolId + " , " + studentId + " , " + schoolName + " , " + studentName + " , " + schoolAddress + " , " + details + " , " + schoolEmail + " , " + schoolPhone + " , " + schoolImage + " , " + schoolLogo + " ) values (?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        long id = 0;
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, school.getUnqid() == null ? "" : school.getUnqid());
            statement.bindString(2, school.getUser().getUnqid() == null ? "" : school.getUser().getUnqid());
            statement.bindString(3, school.getTitle() == null ? "" : school.getTitle());
            statement.bindString(4, (school.getUser().getFirstname() == null ? "" : school.getUser().getFirstname()) + " " + (school.getUser().getLastname() == null ? "" : school.getUser().getLastname()));
            statement.bindString(5, school.getAddress() == null ? "" : new Gson().toJson(school.getAddress()));
            statement.bindString(6, school.getUser() == null ? "" : new Gson().toJson(school.getUser()));
            statement.bindString(7, school.getEmail() == null ? "" : school.getEmail());
            statement.bindString(8, school.getPhone() == null ? "" : school.getPhone());
            statement.bindString(9, school.getIcon() == null ? "" : school.getIcon());
            statement.bindString(10, school.getSchoolLogo() == null ? "" : school.getSchoolLogo());

            id = statement.executeInsert();
            statement.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return String.valueOf(id);
    }

    /**
     * Returns true when no student row matches the student and school ids, and false when one
     * does. Each match overwrites savedId, and only whether it ends up empty matters. A query that
     * throws leaves savedId empty, which also counts as unregistered.
     */
    public boolean isUnregistered(String sId, String stuId) {

        boolean isAvailable = true;
        String savedId = "";
        String sql = "Select * from " + TABLE_STUDENT + " where " + studentId + "=? and " + schoolId + " =?;";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(sql, new String[]{stuId, sId});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    savedId = cursor.getString(cursor.getColumnIndex(columnId));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        if (!savedId.isEmpty()) {
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Updates the row whose local id comes from getLocalId, as returned by insertStudent or read
     * back by queryStudents. It sets the student id, name, password and user JSON. The password
     * and local id are bound without null checks, so a null value throws inside the try and no row
     * changes.
     */
    public void updateStudent(OtpResponse.DataNew school) {

        String sql = "update " + TABLE_STUDENT + " set " + studentId + " =?, " + studentName + " =?, " + studentPass + " =?, " + details + "=? where " + columnId + " =? ";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindString(1, school.getUser().getUnqid() == null ? "" : school.getUser().getUnqid());
            statement.bindString(2, (school.getUser().getFirstname() == null ? "" : school.getUser().getFirstname()) + " " + (school.getUser().getLastname() == null ? "" : school.getUser().getLastname()));
            statement.bindString(3, school.getUser().getmPassword());
            statement.bindString(4, new Gson().toJson(school.getUser()));
            statement.bindString(5, school.getLocalId());
            statement.execute();
            statement.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns a new OtpResponse holding the details and date of the matching screen row, and an
     * empty stuId drops the student filter. With several matches the last row read wins. With
     * none, the response keeps its default values.
     */
    public OtpResponse getScreenDetails(String schId, String stuId, String activities) {

         SQLiteDatabase db = this.getWritableDatabase();
        OtpResponse screen = new OtpResponse();
        try {
            String sql = "Select * from " + TABLE_SCREENS + " where " + schoolId + "=? AND " + studentId + "=? AND " + activity + "=? ; ";
            String[] args = new String[]{schId, stuId, activities};
            if (stuId.isEmpty()) {
                sql = "Select * from " + TABLE_SCREENS + " where " + schoolId + "=? AND " + activity + "=? ; ";
                args = new String[]{schId, activities};
            }
            db.beginTransaction();
            Cursor cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    screen.setDetails(cursor.getString(cursor.getColumnIndex(details)));
                    screen.setDate(cursor.getLong(cursor.getColumnIndex(date)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return screen;
    }
}
