/*
 * Keeps the audit module's local SQLite data, inserting, updating, deleting and querying users,
 * schedule tasks, audit templates, attempted audits and each attempt's sections, questions,
 * comments, images and action plan observations through one handle opened by DBHelper_Audit.
 * Attempted audits in AUDIT_ATTEMPTED_TB are parent rows; section, question, comment and image
 * rows point back through AUDIT_KEY, which holds the parent's _id. open() must run first, since
 * every data method uses the database field it sets. Queries return Cursors, most moved to the
 * first row, that callers must close. Values reach SQL as bound '?' arguments from bindArgs or
 * spliced into the clause text.
 */
package grc.srtek.com.smartgrc.Audit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each instance holds its own handle: open() builds a fresh helper per call, so two adapters on
 * the same context keep separate database objects and separate close() duties.
 */
public class DataBase_Adapter {

    /**
     * Row id column; AUDIT_ATTEMPTED_TB's _id is the value children store in AUDIT_KEY, and image
     * rows are addressed by it in updateImageStatus and fetchImagePerQuesByPrimaryID.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_USERID = "UserID";
    public static final String KEY_USERNAME = "USER_NAME";
    public static final String KEY_USERPASSWORD = "USER_PASSWORD";
    public static final String KEY_EMPLOYEEID = "EMPLOYEE_ID";
    /**
     * AUDIT_ID holds a template's id and is copied into attempted, section, question and comment
     * rows, so a filter on it alone reaches every attempt of that template, not one attempt.
     */
    public static final String KEY_AUDITID = "AUDIT_ID";
    public static final String KEY_AUDITNAME = "AUDIT_NAME";
    public static final String KEY_AUDITXML = "AUDIT_XML";
    public static final String KEY_SECTIONCOUNT = "SECTION_COUNT";
    public static final String KEY_SECTIONACOUNT = "SECTION_ACOUNT";
    public static final String KEY_STOREID = "STORE_ID";
    public static final String KEY_STORECODE = "STORE_CODE";
    public static final String KEY_AUDITPURPOSE = "AUDIT_PURPOSE";
    public static final String KEY_AUDITMANAGER = "AUDIT_MANAGER";
    public static final String KEY_AUDITEVALUTOR = "AUDIT_EVALUTOR";
    public static final String KEY_AUDITDATE = "AUDIT_DATE";
    public static final String KEY_MANAGERONSHIFT = "MANAGER_ON_SHIFT";
    /**
     * Completion flags are text; the queries below compare AUDIT_ISCOMPLETE with the exact strings
     * 'Yes' and 'No', so any other spelling or case appears in neither the open nor the completed
     * list.
     */
    public static final String KEY_AUDITISCOMPLETE = "AUDIT_ISCOMPLETE";
    public static final String KEY_AUDITISPOSTED = "AUDIT_ISPOSTED";
    public static final String KEY_ADDITIONALCOMMENT = "ADDITIONAL_COMMENT";
    public static final String KEY_SECTIONID = "SECTION_ID";
    public static final String KEY_SECTIONNAME = "SECTION_NAME";
    public static final String KEY_SECTIONPOINTS = "SECTION_POINTS";
    public static final String KEY_SECTIONQCOUNT = "SECTION_QCOUNT";
    public static final String KEY_QUESTIONID = "QUESTION_ID";
    public static final String KEY_QUESTIONPOINT = "QUESTION_POINT";
    public static final String KEY_QUESTIONPT = "QUESTION_PT";
    public static final String KEY_ANSWERID = "ANSWER_ID";
    public static final String KEY_ANSWERPOINT = "ANSWER_POINT";
    public static final String KEY_ANSWERTEXT = "ANSWER_TEXT";
    public static final String KEY_HASFIELD = "HAS_FIELD";
    public static final String KEY_FIELDCOUNT = "FIELD_COUNT";
    public static final String KEY_FIELID = "FIELD_ID";
    public static final String KEY_FIELDDESC = "FIELD_DESC";
    public static final String KEY_FIELDTYPE = "FIELD_TYPE";
    public static final String KEY_COMMENT = "COMMENT";
    public static final String KEY_COMMENTID = "COMMENT_ID";
    public static final String KEY_COMMENTTYPE = "COMMENT_TYPE";
    public static final String KEY_SCORE = "SCORE_POINTS";
    public static final String KEY_QUESTIONISCOMPLETE = "QUESTION_ISCOMPLETE";
    public static final String KEY_AUDITPOINTS = "AUDIT_POINTS";
    public static final String KEY_RESTROTYPE = "RESTRO_TYPE";
    public static final String KEY_AXUS = "AXUS_TYPE";
    public static final String KEY_USERPROFILE = "Profile";
    public static final String KEY_USERSTATUS = "Status";
    public static final String KEY_USEREMPNAME = "Name";
    public static final String KEY_USEREMAIL = "Email";
    public static final String KEY_Action_PlanId = "Action_plan_id";
    public static final String KEY_observation_id = "observation_id";
    public static final String KEY_observation_text = "observation_text";
    public static final String KEY_required_action = "required_action";
    public static final String KEY_user_id = "user_id";
    /**
     * The three offline columns are written only by the two offline create methods and matched
     * only by fetchOfflineAttemptedAuditByUserId; rows from the other create methods do not set
     * them.
     */
    public static final String KEY_OFFLINE_SCHEDULE = "offline_schedule";
    public static final String KEY_OFFLINE_DISTRIBUTOR = "offline_distributor";
    public static final String KEY_OFFLINE_OUTLET = "offline_outlet";
    /**
     * Several methods repeat these names as local literals, such as "AUDIT_ATTEMPTED_TB", and
     * ScheduleTask and AUDIT_QUESTION_IMAGE exist only as literals, so renaming a table means
     * changing the constant and every matching string.
     */
    public static final String DATABASE_TABLE = "AUDIT_USER_TB";
    public static final String DATABASE_TABLE1 = "AUDIT_TB";
    public static final String DATABASE_TABLE2 = "AUDIT_ATTEMPTED_TB";
    public static final String DATABASE_TABLE3 = "AUDIT_SECTION_TB";
    public static final String DATABASE_TABLE4 = "AUDIT_QUESTION_TB";
    public static final String DATABASE_TABLE5 = "AUDIT_QUESTION_COMMENTS_TB";
    public static final String DATABASE_TABLE6 = "AUDIT_QUESTION_ADDITIONAL_FIELD_TB";
    public static final String DATABASE_TABLE7 = "Reference_Guide";
    public static final String DATABASE_TABLE_8 = "ACTION_PLAN_OBSERVATION";
    /**
     * Replaced on each open(); close() closes only the database handle, not this helper.
     */
    private DBHelper_Audit dbHelper;
    /**
     * Set by open() and used by every data method; it stays null until the helper's
     * getReadableDatabase call succeeds, so any data call before that throws NullPointerException.
     */
    private SQLiteDatabase database;
    private Context mContext;

    public DataBase_Adapter(Context c) {
        // Only the context is kept here; no storage work happens until open(), so construction
        // itself cannot fail on the database.
        mContext = c;
    }

    /**
     * Returns this in every case so a caller can write new DataBase_Adapter(c).open(). Exceptions
     * are printed and swallowed, so a failed open is not reported to the caller; the database
     * field then keeps its earlier value, which is null on a first call.
     */
    public DataBase_Adapter open() throws SQLException {
        try {
            dbHelper = new DBHelper_Audit(mContext);
            database = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The field is left set after closing, so a later data call on this instance needs a fresh
     * open(); cursors returned earlier should be closed before this runs.
     */
    public void close() {
        if (database != null)
            database.close();
    }

    /**
     * Turns each value into text with String.valueOf so numbers and Longs can fill '?' slots; the
     * order must follow the placeholders. A null value becomes the four-letter string "null", not
     * SQL NULL: bindArgs("7", null) gives {"7", "null"}, and a col=? test then matches only rows
     * storing that text. No values give an empty array.
     */
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /********************************************************
     * FUNCTIONS and QUERY FOR AUDIT USER       ............
     * ************************************************************************/

    public long createAuditUser(String lUserName, String lPassword, String lStatus, String lEmail, String lName, String lId, String lProfilee) {
        // Nothing here looks for an existing row with the same UserID before inserting; the result
        // is the new row id, or -1 when SQLite rejects the row.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USERNAME, lUserName);
        initialValues.put(KEY_USERPASSWORD, lPassword);
        initialValues.put(KEY_USEREMPNAME, lName);
        initialValues.put(KEY_USERSTATUS, lStatus);
        initialValues.put(KEY_USERPROFILE, lProfilee);
        initialValues.put(KEY_USERID, lId);
        initialValues.put(KEY_USEREMAIL, lEmail);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor fetchAuditUser() {
        final String TABLE_NAME = "AUDIT_USER_TB";
        // Returns every stored user; the result has no ORDER BY, so row order is whatever SQLite
        // yields.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        if (c != null) {
            // moveToFirst's result is dropped: on an empty result the cursor has no current row,
            // so callers should check getCount() before reading columns. This pattern repeats in
            // the fetch methods below.
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchRefGuideTextAccordingToSection(String lSectionName) {
        final String TABLE_NAME = "Reference_Guide";
        // Both sides go through UPPER, so "Kitchen" matches a stored "KITCHEN"; SQLite's UPPER
        // folds only ASCII letters, so accented names must match exactly.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " where UPPER(Section_Name)=UPPER(?)", bindArgs(lSectionName));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean deleteAuditUSER() {
        // Empties the whole user table; true only when the delete reports more than zero rows.
        return database.delete(DATABASE_TABLE, null, null) > 0;
    }

    public boolean UpdateTask(String lID, String lActivityTask, String lDate, String lStartTime, String lEndTime, String lShift, String lPoints, String lOthers, String lStoreName, String lStoreId) {
        // Rewrites all editable columns of one task found by ID; Area_Coach_ID and Status keep
        // their stored values.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Activity_Task", lActivityTask);
        initialValues.put("task_date", lDate);
        initialValues.put("start_time", lStartTime);
        initialValues.put("end_time", lEndTime);
        initialValues.put("shift", lShift);
        initialValues.put("Points", lPoints);
        initialValues.put("Others", lOthers);
        initialValues.put("StoreId", lStoreId);
        initialValues.put("StoreName", lStoreName);
        // lID is spliced into the clause text, so it must be a bare number; at most one row
        // changes when ID is unique.
        return database.update("ScheduleTask", initialValues, "ID=" + lID, null) > 0;
    }


    //create task
    public long CreateTask(String lAreaCoachID, String lActivityTask, String lDate, String lStartTime, String lEndTime, String lShift, String lPoints, String lOthers, String lStoreName, String lStoreId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Area_Coach_ID", lAreaCoachID);
        initialValues.put("Activity_Task", lActivityTask);
        initialValues.put("task_date", lDate);
        initialValues.put("start_time", lStartTime);
        initialValues.put("end_time", lEndTime);
        initialValues.put("shift", lShift);
        initialValues.put("Points", lPoints);
        initialValues.put("Others", lOthers);
        initialValues.put("StoreId", lStoreId);
        initialValues.put("StoreName", lStoreName);
        // Every task from this overload starts as "Pending"; the overload below takes Status from
        // the caller.
        initialValues.put("Status", "Pending");
        return database.insert("ScheduleTask", null, initialValues);
    }


    //create task
    public long CreateTask(String lAreaCoachID, String lActivityTask, String lDate, String lStartTime, String lEndTime, String lShift, String lPoints, String lOthers, String lStoreName, String lStoreId, String lStatus) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Area_Coach_ID", lAreaCoachID);
        initialValues.put("Activity_Task", lActivityTask);
        initialValues.put("task_date", lDate);
        initialValues.put("start_time", lStartTime);
        initialValues.put("end_time", lEndTime);
        initialValues.put("shift", lShift);
        initialValues.put("Points", lPoints);
        initialValues.put("Others", lOthers);
        initialValues.put("StoreId", lStoreId);
        initialValues.put("StoreName", lStoreName);
        // Same columns as the overload above, with Status supplied by the caller instead of fixed.
        initialValues.put("Status", lStatus);
        return database.insert("ScheduleTask", null, initialValues);
    }


    public boolean UpdateTask(String lAreaCoachID, String lActivityTask, String lDate, String lStartTime, String lEndTime, String lShift, String lPoints, String lOthers, String lStoreName, String lStoreId, String lStatus) {
        ContentValues initialValues = new ContentValues();
        // Only Status changes; the other arguments serve to find the row.
        initialValues.put("Status", lStatus);
        // StoreId is spliced between bound slots, so it must be a bare number. The seven bound
        // values follow the placeholder order Area_Coach_ID, Activity_Task, task_date, start_time,
        // end_time, shift, Others; every row matching them all is updated.
        return database.update("ScheduleTask", initialValues, "Area_Coach_ID=? and Activity_Task=? and task_date=? and start_time=? and end_time=? and shift=? and StoreId=" + lStoreId + " and Others=?", bindArgs(lAreaCoachID, lActivityTask, lDate, lStartTime, lEndTime, lShift, lOthers)) > 0;
    }


    public boolean deleteTasksOfTheDay(String lDate) {
        // Matches task_date only, so tasks of every coach on that date go.
        database.delete("ScheduleTask", "task_date=?", bindArgs(lDate));
        // Returns true whether or not any row was removed, so the result carries no count.
        return true;
    }


    public Cursor fetchTasks(String lAreaCoachID, String lDate, String lShift) {
        final String TABLE_NAME = "ScheduleTask";
        // All three values are bound, and the date must be given in the same text form that
        // CreateTask stored, since it is compared as given.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE Area_Coach_ID=? and task_date=? and shift= ?", bindArgs(lAreaCoachID, lDate, lShift));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchTasksOfTheDay(String lAreaCoachID, String lDate) {
        final String TABLE_NAME = "ScheduleTask";
        // Same as fetchTasks without the shift filter, so one coach's whole day comes back.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE Area_Coach_ID=? and task_date=?", bindArgs(lAreaCoachID, lDate));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchTasksOfTheDay(String lDate) {
        final String TABLE_NAME = "ScheduleTask";
        // No coach filter: every coach's tasks on that date are returned.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE task_date=?", bindArgs(lDate));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean UpdateTaskStatus(String id, String lStatus) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Status", lStatus);
        // Finds the task by ID as a bound value, unlike the ten-argument UpdateTask which splices
        // it.
        return database.update("ScheduleTask", initialValues, "ID=?", bindArgs(id)) > 0;
    }


    public Cursor fetchTask(String lAreaCoachID, String lDate, String lShift, String lTask) {
        final String TABLE_NAME = "ScheduleTask";
        // Several rows can match if the same task was created twice in one slot; callers reading
        // only the first row see one of them.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE Area_Coach_ID=? and task_date=? and shift= ? and Activity_Task= ?", bindArgs(lAreaCoachID, lDate, lShift, lTask));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchTaskofDayAndSlot(String lAreaCoachID, String lDate, String lShift) {
        final String TABLE_NAME = "ScheduleTask";
        // Runs the same filter as the three-argument fetchTasks; a change to one query does not
        // carry to the other.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE Area_Coach_ID=? and task_date=? and shift= ?", bindArgs(lAreaCoachID, lDate, lShift));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchTaskById(String lId) {
        final String TABLE_NAME = "ScheduleTask";
        // At most one row when ID is unique; an unknown id gives an empty cursor, not null.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE ID=?", bindArgs(lId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchTasks(String lAreaCoachID, String lDate1, String lDate2, String lDate3, String lDate4, String lDate5, String lDate6, String lDate7) {
        final String TABLE_NAME = "ScheduleTask";
        // The IN list has exactly seven slots; to ask for fewer days, repeat a date, since a null
        // would bind the text "null". There is no ORDER BY.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE Area_Coach_ID=? and task_date in (?,?,?,?,?,?,?)", bindArgs(lAreaCoachID, lDate1, lDate2, lDate3, lDate4, lDate5, lDate6, lDate7));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchTaskSum(String lAreaCoachID, String lDate1, String lDate2, String lDate3, String lDate4, String lDate5, String lDate6, String lDate7) {
        final String TABLE_NAME = "ScheduleTask";
        // One row per date and shift with columns task_date, shift and Points. Points are stored
        // as text and summed by SQLite: rows for one date and shift with Points "3" and "5" give
        // 8, and text SQLite cannot read as a number counts as 0.
        Cursor c = database.rawQuery("SELECT task_date,shift, sum(Points)as Points FROM " + TABLE_NAME + " WHERE Area_Coach_ID=? and task_date in (?,?,?,?,?,?,?) Group By task_date,shift", bindArgs(lAreaCoachID, lDate1, lDate2, lDate3, lDate4, lDate5, lDate6, lDate7));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchTasksCount() {
        final String TABLE_NAME = "ScheduleTask";
        // An aggregate without GROUP BY always yields one row, Count, which is 0 for an empty
        // table, so moveToFirst succeeds here.
        Cursor c = database.rawQuery("SELECT count(*) as Count from " + TABLE_NAME, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }




    /********************************************************
     * FUNCTIONS and QUERY FOR AUDIT       ............
     * ************************************************************************/

    public long createAudit(String sAuditID, String sAuditName, String sAuditXmlfile, String sSectionCount, String sAuditPoints) {
        // Stores one template with its XML, section count and total points; insertAuditTB stores
        // only id, XML and name.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_AUDITNAME, sAuditName);
        initialValues.put(KEY_AUDITXML, sAuditXmlfile);
        initialValues.put(KEY_SECTIONCOUNT, sSectionCount);
        initialValues.put(KEY_AUDITPOINTS, sAuditPoints);
        return database.insert(DATABASE_TABLE1, null, initialValues);
    }

    public boolean deleteAudit(long lAuditId) {
        // lAuditId is a long, so the spliced text is always digits; attempted rows of this
        // template are not touched.
        return database.delete(DATABASE_TABLE1, KEY_AUDITID + "=" + lAuditId, null) > 0;
    }

    public void deleteAllAudit() {
        // Empties the template table only; attempted audits and their children stay.
        database.delete(DATABASE_TABLE1, null, null);
    }

    public Cursor fetchAllAudits() {
        // Unlike most fetch methods this cursor is not moved, so it sits before the first row and
        // callers should loop with moveToNext.
        return database.query(DATABASE_TABLE1, new String[]
                {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_AUDITXML, KEY_SECTIONCOUNT, KEY_AUDITPOINTS}, null, null, null, null, null);
    }

    public Cursor fetchAudit(long lAuditId) throws SQLException {
        // distinct=true drops duplicate rows, though _id in the projection already makes each row
        // differ.
        Cursor c = database.query(true, DATABASE_TABLE1, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_AUDITXML, KEY_SECTIONCOUNT, KEY_AUDITPOINTS}, KEY_AUDITID + "=" + lAuditId, null,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //Popullating by user id
    public Cursor fetchAllAuditsByUser(String lUserId) throws SQLException {
        final String TABLE_NAME_AUDIT_ATTEMPTED_TB = "AUDIT_ATTEMPTED_TB";
        // Reads attempted audits, not templates, for one employee, all columns.
        Cursor c = database.rawQuery("SELECT * from " + TABLE_NAME_AUDIT_ATTEMPTED_TB + " where " + KEY_EMPLOYEEID + "=?", bindArgs(lUserId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateAuditSectionCount(String sAuditID, String sSectionCount, String sAuditpoints) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SECTIONCOUNT, sSectionCount);
        initialValues.put(KEY_AUDITPOINTS, sAuditpoints);
        // sAuditID is spliced unquoted, so it must be a bare number; all template rows with that
        // AUDIT_ID change.
        return database.update(DATABASE_TABLE1, initialValues, KEY_AUDITID + "=" + sAuditID, null) > 0;
    }

    public boolean updateAuditPoints(String sAuditID, String sAuditpoints) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AUDITPOINTS, sAuditpoints);
        // Same matching rule as updateAuditSectionCount, changing only AUDIT_POINTS.
        return database.update(DATABASE_TABLE1, initialValues, KEY_AUDITID + "=" + sAuditID, null) > 0;
    }

    public Cursor fetchAuditPoints(String sAuditID) {
        // Returns only the AUDIT_POINTS column for the template.
        Cursor c = database.query(true, DATABASE_TABLE1, new String[]
                        {KEY_AUDITPOINTS}, KEY_AUDITID + "=" + sAuditID, null,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public long createAttemptedAudit(String sAuditID, String sAuditName, String sStrCode, String sStrName, String sAuditPurpose, String sAuditManager, String sAuditEvalutor, String sAuditDate, String sMangerOnShift, String sAuditIsComplete, String sAuditIsPosted, String sAdditionalComment, String EmployeeID, String RestroType, String AXUS, String RGMID, String lDis_Id, String lUniqueId) {
        // lid starts at 0, so a caught exception returns 0, while an insert SQLite rejects returns
        // -1; a stored row id is positive, so callers can treat anything below 1 as failure.
        long lid = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_AUDITID, sAuditID);
            initialValues.put(KEY_AUDITNAME, sAuditName);
            initialValues.put(KEY_STORECODE, sStrCode);
            initialValues.put("StoreName", sStrName);
            initialValues.put(KEY_AUDITPURPOSE, sAuditPurpose);
            initialValues.put(KEY_AUDITMANAGER, sAuditManager);
            initialValues.put(KEY_AUDITEVALUTOR, sAuditEvalutor);
            initialValues.put(KEY_AUDITDATE, sAuditDate);
            initialValues.put(KEY_MANAGERONSHIFT, sMangerOnShift);
            initialValues.put(KEY_AUDITISCOMPLETE, sAuditIsComplete);
            initialValues.put(KEY_AUDITISPOSTED, sAuditIsPosted);
            initialValues.put(KEY_ADDITIONALCOMMENT, sAdditionalComment);
            initialValues.put(KEY_EMPLOYEEID, EmployeeID);
            initialValues.put(KEY_RESTROTYPE, RestroType);
            initialValues.put(KEY_AXUS, AXUS);
            // RGM_ID, Distributor_ID, uniqueID and StoreName are literal column names;
            // fetchAttemptedAudit and the five-argument fetchSuperVisorAttemptedAuditByUserType
            // filter on two of them, so the spellings must stay in step.
            initialValues.put("RGM_ID", RGMID);
            initialValues.put("Distributor_ID", lDis_Id);
            initialValues.put("uniqueID", lUniqueId);
            lid = database.insert(DATABASE_TABLE2, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lid;
    }



    public long createOfflineAttemptedAudit(String sAuditID, String sAuditName, String sStrCode, String sStrName, String sAuditPurpose, String sAuditManager, String sAuditEvalutor, String sAuditDate, String sMangerOnShift, String sAuditIsComplete, String sAuditIsPosted, String sAdditionalComment, String EmployeeID, String RestroType, String AXUS, String RGMID, String lDis_Id, String lUniqueId,String lAuditJSON,String lSchedule,String lDistributor,String lOutlet) {
        // Same 0 / -1 failure results as createAttemptedAudit.
        long lid = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_AUDITID, sAuditID);
            initialValues.put(KEY_AUDITNAME, sAuditName);
            initialValues.put(KEY_STORECODE, sStrCode);
            initialValues.put("StoreName", sStrName);
            initialValues.put(KEY_AUDITPURPOSE, sAuditPurpose);
            initialValues.put(KEY_AUDITMANAGER, sAuditManager);
            initialValues.put(KEY_AUDITEVALUTOR, sAuditEvalutor);
            initialValues.put(KEY_AUDITDATE, sAuditDate);
            initialValues.put(KEY_MANAGERONSHIFT, sMangerOnShift);
            initialValues.put(KEY_AUDITISCOMPLETE, sAuditIsComplete);
            initialValues.put(KEY_AUDITISPOSTED, sAuditIsPosted);
            initialValues.put(KEY_ADDITIONALCOMMENT, sAdditionalComment);
            initialValues.put(KEY_EMPLOYEEID, EmployeeID);
            initialValues.put(KEY_RESTROTYPE, RestroType);
            initialValues.put(KEY_AXUS, AXUS);
            initialValues.put("RGM_ID", RGMID);
            initialValues.put("Distributor_ID", lDis_Id);
            initialValues.put("uniqueID", lUniqueId);
            // Adds the template JSON and the three offline keys on top of the online columns;
            // fetchOfflineAttemptedAuditByUserId finds the row again by those keys plus AUDIT_ID
            // and EMPLOYEE_ID.
            initialValues.put("Audit_Template", lAuditJSON);
            initialValues.put(KEY_OFFLINE_DISTRIBUTOR, lDistributor);
            initialValues.put(KEY_OFFLINE_OUTLET, lOutlet);
            initialValues.put(KEY_OFFLINE_SCHEDULE, lSchedule);
            lid = database.insert(DATABASE_TABLE2, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lid;
    }


    public long createAttemptedAudit(String sAuditID, String sAuditName, String sStrCode, String sStrName, String sAuditPurpose, String sAuditManager, String sAuditEvalutor, String sAuditDate, String sMangerOnShift, String sAuditIsComplete, String sAuditIsPosted, String sAdditionalComment, String EmployeeID, String RestroType, String AXUS, String RGMID, String lDis_Id, String lUniqueId,String lAuditJSON) {
        long lid = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_AUDITID, sAuditID);
            initialValues.put(KEY_AUDITNAME, sAuditName);
            initialValues.put(KEY_STORECODE, sStrCode);
            initialValues.put("StoreName", sStrName);
            initialValues.put(KEY_AUDITPURPOSE, sAuditPurpose);
            initialValues.put(KEY_AUDITMANAGER, sAuditManager);
            initialValues.put(KEY_AUDITEVALUTOR, sAuditEvalutor);
            initialValues.put(KEY_AUDITDATE, sAuditDate);
            initialValues.put(KEY_MANAGERONSHIFT, sMangerOnShift);
            initialValues.put(KEY_AUDITISCOMPLETE, sAuditIsComplete);
            initialValues.put(KEY_AUDITISPOSTED, sAuditIsPosted);
            initialValues.put(KEY_ADDITIONALCOMMENT, sAdditionalComment);
            initialValues.put(KEY_EMPLOYEEID, EmployeeID);
            initialValues.put(KEY_RESTROTYPE, RestroType);
            initialValues.put(KEY_AXUS, AXUS);
            initialValues.put("RGM_ID", RGMID);
            initialValues.put("Distributor_ID", lDis_Id);
            initialValues.put("uniqueID", lUniqueId);
            // Keeps the template JSON in Audit_Template, which fetchSpecificAttemptedAudit
            // returns; the offline columns are not set.
            initialValues.put("Audit_Template", lAuditJSON);
            lid = database.insert(DATABASE_TABLE2, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lid;
    }


    /**
     * Writes the same columns from the same arguments as createOfflineAttemptedAudit; only the
     * order of the puts differs, which does not change the stored row.
     */
    public long createAttemptedOfflineAudit(String sAuditID, String sAuditName, String sStrCode, String sStrName, String sAuditPurpose, String sAuditManager, String sAuditEvalutor, String sAuditDate, String sMangerOnShift, String sAuditIsComplete, String sAuditIsPosted, String sAdditionalComment, String EmployeeID, String RestroType, String AXUS, String RGMID, String lDis_Id, String lUniqueId, String lAuditJSON, String lSchedule, String lDistributor, String lOutlet) {
        long lid = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_AUDITID, sAuditID);
            initialValues.put(KEY_AUDITNAME, sAuditName);
            initialValues.put(KEY_STORECODE, sStrCode);
            initialValues.put("StoreName", sStrName);
            initialValues.put(KEY_AUDITPURPOSE, sAuditPurpose);
            initialValues.put(KEY_AUDITMANAGER, sAuditManager);
            initialValues.put(KEY_AUDITEVALUTOR, sAuditEvalutor);
            initialValues.put(KEY_AUDITDATE, sAuditDate);
            initialValues.put(KEY_MANAGERONSHIFT, sMangerOnShift);
            initialValues.put(KEY_AUDITISCOMPLETE, sAuditIsComplete);
            initialValues.put(KEY_AUDITISPOSTED, sAuditIsPosted);
            initialValues.put(KEY_ADDITIONALCOMMENT, sAdditionalComment);
            initialValues.put(KEY_EMPLOYEEID, EmployeeID);
            initialValues.put(KEY_RESTROTYPE, RestroType);
            initialValues.put(KEY_AXUS, AXUS);
            initialValues.put("RGM_ID", RGMID);
            initialValues.put("Distributor_ID", lDis_Id);
            initialValues.put("uniqueID", lUniqueId);
            initialValues.put("Audit_Template", lAuditJSON);
            initialValues.put(KEY_OFFLINE_SCHEDULE, lSchedule);
            initialValues.put(KEY_OFFLINE_DISTRIBUTOR, lDistributor);
            initialValues.put(KEY_OFFLINE_OUTLET, lOutlet);
            lid = database.insert(DATABASE_TABLE2, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lid;
    }


    public boolean deleteAttemptedAudit(long lAuditId) {

        // Matches AUDIT_ID, the template id, so every attempt of that template goes, and its
        // section, question, comment and image rows remain; deleteAttemptedAuditBySyncKey removes
        // one attempt with its children.
        return database.delete(DATABASE_TABLE2, KEY_AUDITID + "=" + lAuditId, null) > 0;
    }

    /**
     * Removes the section, question, comment and image rows for the audit key before the parent
     * row. The deletes do not share a transaction. If one fails part way, the parent row is still
     * there, so the audit stays listed and the delete can be run again. The return value reflects
     * only the parent delete. lSyncKey is compared both with AUDIT_KEY in the children and with _id in the
     * parent, so it must be the parent's _id. It is spliced into the SQL text, so it must be a
     * bare number.
     */
    public boolean deleteAttemptedAuditBySyncKey(String lSyncKey) {

        database.delete(DATABASE_TABLE3, "AUDIT_KEY=?", bindArgs(lSyncKey));
        deleteQuesBySyncKey(lSyncKey);
        deleteCommentAuditBySyncKey(lSyncKey);
        deleteImagePerQuesBYAUDITKEY(lSyncKey);
        return database.delete(DATABASE_TABLE2, "_id" + "=" + lSyncKey, null) > 0;
    }

    public boolean deleteQuesBySyncKey(String lSyncKey) {
        // Can be called alone; the parent row and its sections then stay in place.
        return database.delete(DATABASE_TABLE4, "AUDIT_KEY=?", bindArgs(lSyncKey)) > 0;
    }

    public boolean deleteCommentAuditBySyncKey(String lSyncKey) {
        // Removes comments of every type for that audit key.
        return database.delete(DATABASE_TABLE5, "AUDIT_KEY=?", bindArgs(lSyncKey)) > 0;
    }

    public void deleteAllAttemptedAudit() {
        // Empties only the parent table; child rows keyed by AUDIT_KEY remain.
        database.delete(DATABASE_TABLE2, null, null);
    }

    public Cursor fetchAllAttemptedAudits() {
        final String TABLE_NAME = "AUDIT_ATTEMPTED_TB";
        // All attempts of all employees, every column.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Function to insert image per Question in to the Table
     *
     * @param lServer_Key
     * @param lImage_Name
     * @param lImgBmp
     * @param lStatus
     * @param lQusId
     */
    public long insertImagePerQuestion(String lServer_Key, String lImage_Name, byte[] lImgBmp, String lStatus, String lQusId, String lUniqueId,String lImgPostID) {
        // The image bytes are kept in the row as a blob, and AUDIT_KEY ties it to the attempt so
        // deleteAttemptedAuditBySyncKey removes it. Returns 0 if an exception was caught, -1 if
        // SQLite rejected the row.
        long lid = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("AUDIT_KEY", lServer_Key);
            initialValues.put("IMAGE_NAME", lImage_Name);
            initialValues.put("IMAGE_BITMAP", lImgBmp);
            initialValues.put("IMAGE_STATUS", lStatus);
            initialValues.put("QUS_ID", lQusId);
            initialValues.put("UniqueID", lUniqueId);
            initialValues.put("image_Post_ID", lImgPostID);
            lid = database.insert("AUDIT_QUESTION_IMAGE", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lid;
    }


    /**
     * Updating the status of the image after uplaoded onto the server
     *
     * @param lImgPostId
     * @param lImgName
     * @param lImageId
     */
    public boolean updateImageStatus(String lImgPostId, String lImgName, String lImageId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("image_Post_ID", lImgPostId);
        // The stored post id and the status "online" are what fetchImagePerQuesByStatus(key,
        // "online") later filters on.
        initialValues.put("IMAGE_STATUS", "online");
        // Both the file name and the _id must match, so a wrong pairing changes nothing and
        // returns false.
        return database.update("AUDIT_QUESTION_IMAGE", initialValues, "IMAGE_NAME=? and " + KEY_ROWID + "=?", bindArgs(lImgName, lImageId)) > 0;
    }


    /**
     * Updating the status of the image after uplaoded onto the server
     * @param lImgPostId
     * @param lImgName
     * @param lAuditKey
     * @param lQusID
     */
    public boolean updateImageStatus(String lImgPostId, String lImgName, String lAuditKey, String lQusID) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("image_Post_ID", lImgPostId);
        initialValues.put("IMAGE_STATUS", "online");
        // Found by name, audit key and question instead of _id; two images of one question with
        // the same name under one key would both be marked.
        return database.update("AUDIT_QUESTION_IMAGE", initialValues, "IMAGE_NAME=? and AUDIT_KEY=? and QUS_ID=?", bindArgs(lImgName, lAuditKey, lQusID)) > 0;
    }


    /***
     * Updating Question with the unique ID
     * @param lUniqueId
     * @param lAuditKey
     * @param lQusId
     */
    public boolean updateUniqueIDInQuesTable(String lUniqueId, String lAuditKey, String lQusId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("UniqueID", lUniqueId);
        // Sets UniqueID on each question row with this QUESTION_ID under the audit key; true if at
        // least one row changed.
        return database.update(DATABASE_TABLE4, initialValues, KEY_QUESTIONID + "=? and AUDIT_KEY=?", bindArgs(lQusId, lAuditKey)) > 0;
    }

    public boolean deleteImagePerQues() {

        // Removes every image of every audit.
        return database.delete("AUDIT_QUESTION_IMAGE", null, null) > 0;
    }


    public boolean deleteImagePerQues(String lPrimarykey) {

        // lPrimarykey is spliced into the text, so it must be a bare row id.
        return database.delete("AUDIT_QUESTION_IMAGE", "_id" + "=" + lPrimarykey, null) > 0;
    }


    public boolean deleteImagePerQuesBYAUDITKEY(String lPrimarykey) {

        // Same rows as deleteImagePerQuesBYQUSID, but the key is spliced, so it must be a bare
        // number.
        return database.delete("AUDIT_QUESTION_IMAGE", "AUDIT_KEY=" + lPrimarykey, null) > 0;
    }


    public boolean deleteImagePerQuesBYQUSID(String lAuditKey) {

        // Matches AUDIT_KEY only, so every image of that audit goes, whichever question it belongs
        // to.
        return database.delete("AUDIT_QUESTION_IMAGE", "AUDIT_KEY=?", bindArgs(lAuditKey)) > 0;
    }


    public boolean deleteImagePerQuesBYQUSName(String lAuditKey, String lQusId, String lFileName, String lUniqueId) {
        // The signature order (key, question, file, unique id) differs from the placeholder order
        // AUDIT_KEY, IMAGE_NAME, QUS_ID, UniqueID; bindArgs is called in placeholder order, so
        // keep the two in step.
        return database.delete("AUDIT_QUESTION_IMAGE", "AUDIT_KEY=? and IMAGE_NAME"
                + "=? and QUS_ID=? and UniqueID" +
                "=?", bindArgs(lAuditKey, lFileName, lQusId, lUniqueId)) > 0;
    }

    public Cursor fetchImagePerQuesByPrimaryID(String lId) {
        Cursor c;
        try {
            final String TABLE_NAME = "AUDIT_QUESTION_IMAGE";
            String query = "SELECT * FROM " + TABLE_NAME + " Where " + KEY_ROWID + "=?";
            c = database.rawQuery(query, bindArgs(lId));
            if (c != null) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            // Any exception gives null instead of a cursor, so callers must test for null as well
            // as for an empty result; the same holds for the three image queries below.
            c = null;
        }
        return c;
    }

    public Cursor fetchImagePerQues(String lSyncKey, String lQusId) {
        Cursor c;
        try {
            final String TABLE_NAME = "AUDIT_QUESTION_IMAGE";
            String query = "SELECT * FROM " + TABLE_NAME + " Where AUDIT_KEY=? " + "and QUS_ID=?";
            // Returns every image of one question in one attempt.
            c = database.rawQuery(query, bindArgs(lSyncKey, lQusId));
            if (c != null) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    public Cursor fetchImagePerQues(String lSyncKey) {
        Cursor c;
        try {
            final String TABLE_NAME = "AUDIT_QUESTION_IMAGE";
            String query = "SELECT * FROM " + TABLE_NAME + " Where AUDIT_KEY=?";
            // Returns all images of the attempt, across its questions.
            c = database.rawQuery(query, bindArgs(lSyncKey));
            if (c != null) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    public Cursor fetchImagePerQuesByStatus(String lSyncKey, String lStatus) {
        Cursor c;
        try {
            final String TABLE_NAME = "AUDIT_QUESTION_IMAGE";
            String query = "SELECT * FROM " + TABLE_NAME + " Where AUDIT_KEY=? " + "and IMAGE_STATUS=?";
            // With lStatus "online" this lists images already marked by updateImageStatus; any
            // other text selects rows still holding that status.
            c = database.rawQuery(query, bindArgs(lSyncKey, lStatus));
            if (c != null) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    public Cursor fetchUserType(String lRowID) {
        Cursor c;
        try {
            final String TABLE_NAME = "AUDIT_ATTEMPTED_TB";
            String query = "SELECT " + KEY_AUDITPURPOSE + " FROM " + TABLE_NAME + " Where " + KEY_ROWID + "=?";
            // Returns only AUDIT_PURPOSE for one attempt; values such as 'supervisor' are what the
            // supervisor queries below filter on. Null on exception.
            c = database.rawQuery(query, bindArgs(lRowID));
            if (c != null) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    public Cursor fetchOutlet(String lRowID) {
        Cursor c;
        try {
            final String TABLE_NAME = "AUDIT_ATTEMPTED_TB";
            String query = "SELECT " + KEY_STORECODE + " FROM " + TABLE_NAME + " Where " + KEY_ROWID + "=?";
            // Returns only STORE_CODE for one attempt; null on exception.
            c = database.rawQuery(query, bindArgs(lRowID));
            if (c != null) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    public Cursor fetchCountOfAllAttemptedAudits(String lUserId) {
        // One row with column count_col, 0 when the employee has no attempts.
        Cursor c = database.rawQuery("SELECT Count(*) as count_col FROM " + DATABASE_TABLE2 + " where " + KEY_EMPLOYEEID + "=?", bindArgs(lUserId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAllAttemptedOpenAudits() {
        // Not moved to the first row; returns open attempts of every employee, with no user
        // filter.
        return database.query(DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_AUDITISCOMPLETE + "='No'",
                null, null, null, null, null);
    }

    public Cursor fetchAttemptedAudit(String lAuditId, String sStoreCode, String sDistID) throws SQLException {
        // The signature takes the audit id first, but placeholders and bindArgs run STORE_CODE,
        // AUDIT_ID, Distributor_ID; keep that order when editing.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_STORECODE + "=? and "
                        + KEY_AUDITID + "=? and " + " Distributor_ID=?",
                bindArgs(sStoreCode, lAuditId, sDistID), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAttemptedAuditByUserId(String lAuditId, String sStoreCode, String sDistID, String sUserId) throws SQLException {
        // Adds EMPLOYEE_ID to the fetchAttemptedAudit filter, bound last.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_STORECODE + "=? and "
                        + KEY_AUDITID + "=? and " + " Distributor_ID=? and "
                        + KEY_EMPLOYEEID + "=?",
                bindArgs(sStoreCode, lAuditId, sDistID, sUserId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchOfflineAttemptedAuditByUserId(String lAuditId, String lSchedule, String lDistibutor, String sUserId, String lOutlet) throws SQLException {
        // Placeholders run offline_schedule, AUDIT_ID, offline_distributor, EMPLOYEE_ID,
        // offline_outlet, matching the bindArgs order; online-created rows never match because
        // they do not set the offline columns.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_OFFLINE_SCHEDULE + "=? and "
                        + KEY_AUDITID + "=? and " + " " + KEY_OFFLINE_DISTRIBUTOR + "=? and "
                        + KEY_EMPLOYEEID + "=? and " + KEY_OFFLINE_OUTLET + "=?",
                bindArgs(lSchedule, lAuditId, lDistibutor, sUserId, lOutlet), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchAttemptedAuditByUserIdAndAuditId(String lRowId, String lUserId) throws SQLException {
        final String TABLE_NAME = "AUDIT_ATTEMPTED_TB";
        // lRowId is compared with _id and bound second, after the user id, so the row must belong
        // to that employee to come back.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + KEY_EMPLOYEEID + "=? and " + KEY_ROWID + "=?", bindArgs(lUserId, lRowId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchSuperVisorAttemptedAudit(String lAuditId, String sStoreCode) throws SQLException {
        // 'supervisor' is fixed in the text; other purposes are left out.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_STORECODE + "=? and "
                        + KEY_AUDITID + "=? and " + KEY_AUDITPURPOSE + " ='supervisor'",
                bindArgs(sStoreCode, lAuditId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchSuperVisorAttemptedAuditByUserId(String lAuditId, String sStoreCode, String sUserId) throws SQLException {
        // Same as fetchSuperVisorAttemptedAudit, narrowed to one employee.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_STORECODE + "=? and "
                        + KEY_AUDITID + "=? and " + KEY_AUDITPURPOSE + " ='supervisor' and " + KEY_EMPLOYEEID + "=?",
                bindArgs(sStoreCode, lAuditId, sUserId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchSuperVisorAttemptedAuditByUserType(String lAuditId, String sStoreCode, String sUserId, String sUserType, String sServerKey) throws SQLException {
        // sServerKey is compared with RGM_ID; bind order is store code, audit id, purpose, user
        // id, server key, which differs from the signature order.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_STORECODE + "=? and "
                        + KEY_AUDITID + "=? and " + KEY_AUDITPURPOSE + " =? and " + KEY_EMPLOYEEID + "=? and "
                        + "RGM_ID=?",
                bindArgs(sStoreCode, lAuditId, sUserType, sUserId, sServerKey), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchSuperVisorAttemptedAuditByUserType(String lAuditId, String sStoreCode, String sUserId, String sUserType) throws SQLException {
        // The four-argument form leaves out the RGM_ID filter, so it can match several RGM values.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_STORECODE + "=? and "
                        + KEY_AUDITID + "=? and " + KEY_AUDITPURPOSE + " =? and " + KEY_EMPLOYEEID + "=?",
                bindArgs(sStoreCode, lAuditId, sUserType, sUserId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchSpecificAttemptedAudit(long lKeyId) throws SQLException {
        // The only attempt query here that also returns uniqueID, Audit_Template and
        // Distributor_ID; lKeyId is a long spliced against _id.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT, "uniqueID",
                                "Audit_Template","Distributor_ID"}, KEY_ROWID + "=" + lKeyId,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAttemptedAuditOnDate(long lAuditId, String sStoreCode, String sAuditDate) throws SQLException {
        // The audit id is spliced as a long while store and date are bound; the date must equal
        // the stored AUDIT_DATE text.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_AUDITISPOSTED, KEY_ADDITIONALCOMMENT}, KEY_STORECODE + "=? and "
                        + KEY_AUDITID + "=" + lAuditId + " and " + KEY_AUDITDATE + "=?", bindArgs(sStoreCode, sAuditDate), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchMaxStoreId() throws SQLException {
        // One row, column StoreID, holding the largest _id: rows 3, 7 and 9 give 9. An empty table
        // gives a single row whose value is NULL.
        Cursor c = database.query(DATABASE_TABLE2, new String[]
                {"max(" + KEY_ROWID + ") as StoreID"}, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Matches AUDIT_ID only, so every attempt of this template gets these values, and sAuditID
     * must be a bare number.
     */
    public boolean updateAttemptedAudit(String sAuditID, String sAuditName, String sStrCode, String sAuditPurpose, String sAuditManager, String sAuditEvalutor, String sAuditDate, String sMangerOnShift, String sAuditIsComplete, String sAuditIsPosted, String sAdditionalComment) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_AUDITNAME, sAuditName);
        initialValues.put(KEY_STORECODE, sStrCode);
        initialValues.put(KEY_AUDITPURPOSE, sAuditPurpose);
        initialValues.put(KEY_AUDITMANAGER, sAuditManager);
        initialValues.put(KEY_AUDITEVALUTOR, sAuditEvalutor);
        initialValues.put(KEY_AUDITDATE, sAuditDate);
        initialValues.put(KEY_MANAGERONSHIFT, sMangerOnShift);
        initialValues.put(KEY_AUDITISCOMPLETE, sAuditIsComplete);
        initialValues.put(KEY_AUDITISPOSTED, sAuditIsPosted);
        initialValues.put(KEY_ADDITIONALCOMMENT, sAdditionalComment);
        return database.update(DATABASE_TABLE2, initialValues, KEY_AUDITID + "=" + sAuditID, null) > 0;
    }

    public boolean updateAttemptedAuditComplete(String sStoreId, String sAuditIsComplete) {
        ContentValues initialValues = new ContentValues();
        // sStoreId is compared with _id, so it must be the attempt's row id.
        initialValues.put(KEY_AUDITISCOMPLETE, sAuditIsComplete);
        return database.update(DATABASE_TABLE2, initialValues, KEY_ROWID + "=" + sStoreId, null) > 0;
    }

    public boolean updateAttemptedAuditComment(String sStoreId, String sAdditionalComment) {
        ContentValues initialValues = new ContentValues();
        // Same _id rule as updateAttemptedAuditComplete.
        initialValues.put(KEY_ADDITIONALCOMMENT, sAdditionalComment);
        return database.update(DATABASE_TABLE2, initialValues, KEY_ROWID + "=" + sStoreId, null) > 0;
    }

    public Cursor fetchAttemptedAuditList() throws SQLException {
        // DISTINCT over four columns: two attempts with the same store, date, flag and name come
        // back as one row, because _id is not selected.
        Cursor c = database.rawQuery("SELECT DISTINCT t." + KEY_STORECODE + " AS STORE_CODE,t." + KEY_AUDITDATE + " AS AUDIT_DATE,t." + KEY_AUDITISCOMPLETE + " AS AUDIT_ISCOMPLETE,t." + KEY_AUDITNAME + " AS AUDIT_NAME FROM " + DATABASE_TABLE2 + " t", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchLatestAttemptedAudit() throws SQLException {
        final String TABLE_NAME = "AUDIT_ATTEMPTED_TB";
        // The attempt with the largest _id, taken as the newest; empty table gives an empty
        // cursor.
        Cursor c = database.rawQuery("SELECT * from " + TABLE_NAME + " order by _id desc limit 1", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchCompletedAudit(long lAuditId) throws SQLException {
        // Adds employee, restaurant type and AXUS columns but leaves out the posted flag.
        Cursor c = database.query(true, DATABASE_TABLE2, new String[]
                        {KEY_ROWID, KEY_AUDITID, KEY_AUDITNAME, KEY_STORECODE, KEY_AUDITPURPOSE, KEY_AUDITMANAGER, KEY_AUDITEVALUTOR,
                                KEY_AUDITDATE, KEY_MANAGERONSHIFT, KEY_AUDITISCOMPLETE, KEY_ADDITIONALCOMMENT, KEY_EMPLOYEEID, KEY_RESTROTYPE, KEY_AXUS}, KEY_ROWID + "=" + lAuditId,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchCompletedAuditList() throws SQLException {
        // Selecting _id keeps each completed attempt as its own row. "T." and "t." name the same
        // alias, since SQLite identifiers ignore case.
        Cursor c = database.rawQuery("SELECT DISTINCT t." + KEY_ROWID + " as ID,T." + KEY_AUDITID + " AS AUDIT_ID,t." + KEY_STORECODE + " AS STORE_CODE,t." + KEY_AUDITISCOMPLETE + " AS AUDIT_ISCOMPLETE,t." + KEY_AUDITNAME + " AS AUDIT_NAME,t." + KEY_AUDITDATE + " AS AUDIT_DATE FROM " + DATABASE_TABLE2 + " t where t." + KEY_AUDITISCOMPLETE + "='Yes'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * These four each empty a whole table, one call per table with no shared transaction; with
     * deleteImagePerQues() they clear every saved attempt.
     */
    public boolean deleteAuditSave() {

        return database.delete(DATABASE_TABLE2, null, null) > 0;
    }

    public boolean deleteSectionsSave() {

        return database.delete(DATABASE_TABLE3, null, null) > 0;
    }

    public boolean deleteQuestionSave() {

        return database.delete(DATABASE_TABLE4, null, null) > 0;
    }

    public boolean deleteCommentsSave() {

        return database.delete(DATABASE_TABLE5, null, null) > 0;
    }

    public Cursor fetchCountAudit() throws SQLException {
        // One row, column cnt, counting attempts of all employees.
        Cursor c = database.rawQuery("SELECT COUNT(*) AS cnt FROM " + DATABASE_TABLE2, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /*********************************************************
     * FUNCTIONS and QUERY FOR AUDIT SECTIONS     ............
     * ************************************************************************/

    public long createAuditSection(String sStoreId, String sAuditID, String sSectionId, String sSectionName, String sSectionPoints, String sSectionQCount, String sSectionACount, String CurrentAuditId) {
        // AUDIT_KEY ties the section to the attempt; STORE_ID, AUDIT_ID and SECTION_ID come from
        // the caller as given.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STOREID, sStoreId);
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_SECTIONID, sSectionId);
        initialValues.put(KEY_SECTIONNAME, sSectionName);
        initialValues.put(KEY_SECTIONPOINTS, sSectionPoints);
        initialValues.put(KEY_SECTIONQCOUNT, sSectionQCount);
        initialValues.put(KEY_SECTIONACOUNT, sSectionACount);
        initialValues.put("AUDIT_KEY", CurrentAuditId);
        return database.insert(DATABASE_TABLE3, null, initialValues);
    }

    public boolean deleteAuditSection(long lStoreId, long lAuditId, long lSectionId) {
        // No AUDIT_KEY in the filter, so the section goes from every attempt sharing these three
        // ids.
        return database.delete(DATABASE_TABLE3, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId, null) > 0;
    }

    public void deleteAllAuditSection() {
        // Empties the section table for all attempts.
        database.delete(DATABASE_TABLE3, null, null);
    }

    public Cursor fetchAllAuditSection() {
        // Not moved to the first row; iterate with moveToNext.
        return database.query(DATABASE_TABLE3, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_SECTIONNAME, KEY_SECTIONPOINTS, KEY_SECTIONQCOUNT, KEY_SECTIONACOUNT}, null, null,
                null, null, null);
    }

    public Cursor fetchAuditSection(long lStoreId, long lAuditId) throws SQLException {
        // Filters on STORE_ID and AUDIT_ID without AUDIT_KEY, so sections of several attempts can
        // mix in one result.
        Cursor c = database.query(true, DATABASE_TABLE3, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_SECTIONNAME, KEY_SECTIONPOINTS, KEY_SECTIONQCOUNT, KEY_SECTIONACOUNT}, KEY_STOREID + "=" + lStoreId + " and "
                        + KEY_AUDITID + "=" + lAuditId, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchSpecificAuditSection(long lStoreId, long lAuditId, long lSectionId, long lAuditKEY) throws SQLException {
        // All four ids are longs spliced as digits; AUDIT_KEY narrows the row to one attempt.
        Cursor c = database.query(true, DATABASE_TABLE3, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_SECTIONNAME, KEY_SECTIONPOINTS, KEY_SECTIONQCOUNT, KEY_SECTIONACOUNT}, KEY_STOREID + "=" + lStoreId + " and "
                        + KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId + " and AUDIT_KEY=" + lAuditKEY, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchQuesAnsSumAuditSection(String lSectionsIds, String S) throws SQLException {
        // lSectionsIds is placed inside IN (...), so it must be a comma list of bare ids such as
        // "3,5,8". There is no AUDIT_KEY filter, so counts from every attempt add up; both sums
        // are NULL when no row matches.
        Cursor c = database.rawQuery("SELECT SUM(" + KEY_SECTIONQCOUNT + ") AS QuesCount,SUM(" + KEY_SECTIONACOUNT + ") as AnsCount FROM " + DATABASE_TABLE3 + " WHERE " + KEY_SECTIONID + " in (" + lSectionsIds + ")", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchQuesAnsSumAuditAllSection() throws SQLException {
        // Sums question and answer counts over every section row in the table.
        Cursor c = database.rawQuery("SELECT SUM(" + KEY_SECTIONQCOUNT + ") AS QuesCount,SUM(" + KEY_SECTIONACOUNT + ") as AnsCount FROM " + DATABASE_TABLE3, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditSectionPoints(String lSectionsIds) throws SQLException {
        // Reads the question table. SUM without GROUP BY gives one row, so SECTION_ID comes from
        // one of the matched rows, not per section; list rules as for fetchQuesAnsSumAuditSection.
        Cursor c = database.rawQuery("SELECT SUM(" + KEY_ANSWERPOINT + ") AS AnsPoint," + KEY_SECTIONID + " FROM " + DATABASE_TABLE4 + " WHERE " + KEY_SECTIONID + " in (" + lSectionsIds + ")", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditAllSectionPoints() throws SQLException {
        // Same one-row shape over the whole question table.
        Cursor c = database.rawQuery("SELECT SUM(" + KEY_ANSWERPOINT + ") AS AnsPoint," + KEY_SECTIONID + " FROM " + DATABASE_TABLE4, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean updateAuditSection(String sStoreID, String sAuditID, String sSectionId, String sSectionName, String sSectionPoints, String sSectionQCount, String sSectionACount) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STOREID, sStoreID);
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_SECTIONID, sSectionId);
        initialValues.put(KEY_SECTIONNAME, sSectionName);
        initialValues.put(KEY_SECTIONPOINTS, sSectionPoints);
        initialValues.put(KEY_SECTIONQCOUNT, sSectionQCount);
        initialValues.put(KEY_SECTIONACOUNT, sSectionACount);
        // No AUDIT_KEY here, so the same section in every attempt sharing these ids is
        // overwritten; all three ids are spliced and must be numbers.
        return database.update(DATABASE_TABLE3, initialValues, KEY_STOREID + "=" + sStoreID + " and " + KEY_AUDITID + "=" + sAuditID + " and " + KEY_SECTIONID + "=" + sSectionId, null) > 0;
    }

    public boolean updateAuditSectionACount(String sStoreID, String sAuditID, String sSectionId, String sSectionACount, String sCurrentAuditId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SECTIONACOUNT, sSectionACount);
        // Adds AUDIT_KEY to the match so only one attempt's section changes.
        return database.update(DATABASE_TABLE3, initialValues, KEY_STOREID + "=" + sStoreID + " and " + KEY_AUDITID + "=" + sAuditID + " and " + KEY_SECTIONID + "=" + sSectionId + " and AUDIT_KEY=" + sCurrentAuditId, null) > 0;
    }

    public Cursor fetchCompletedSections(long lStoreId, long lAuditId) throws SQLException {
        Cursor c = database.query(DATABASE_TABLE3, new String[]
                        {"count(*) as cnt"}, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONQCOUNT + "=" + KEY_SECTIONACOUNT,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditSectionPointsSum(String sStoreId, String sAuditID) {
        // Sums SECTION_POINTS; both ids are spliced and must be bare numbers.
        Cursor c = database.rawQuery("SELECT SUM(t." + KEY_SECTIONPOINTS + ") AS AUDITPOINTS FROM " + DATABASE_TABLE3 + " t WHERE t." + KEY_STOREID + "=" + sStoreId + " and t." + KEY_AUDITID + "=" + sAuditID, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchCompleteAuditSection(long lAuditId) throws SQLException {
        // STORE_ID is compared with the value passed as lAuditId.
        Cursor c = database.query(true, DATABASE_TABLE3, new String[]
                {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_SECTIONNAME, KEY_SECTIONPOINTS, KEY_SECTIONQCOUNT, KEY_SECTIONACOUNT}, KEY_STOREID + "=" + lAuditId, null,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean deleteSectionSave(long lAuditId) {
        // Same STORE_ID rule as fetchCompleteAuditSection, removing every matching section.
        return database.delete(DATABASE_TABLE3, KEY_STOREID + "=" + lAuditId, null) > 0;
    }


    /*********************************************************
     * FUNCTIONS and QUERY FOR AUDIT QUESTION     ............
     * ************************************************************************/

    // Returns the number of question rows for the given audit key, or -1 when no cursor is available
    public int fetchAuditAnsCount(String sAuditID) {
        // sAuditID is spliced unquoted, so it must be a bare number.
        Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE4 + " WHERE AUDIT_KEY=" + sAuditID, null);
        if (c == null) {
            return -1;
        }
        // getCount reads through all matching rows; the cursor is closed here, so nothing is left
        // for the caller to close.
        int count = c.getCount();
        c.close();
        return count;
    }

    public Cursor fetchAuditNoQuestions(String lCurrentAuditId) throws SQLException {
        // Only answers stored exactly as 'No' match; UniqueID and the image path come back for
        // each.
        Cursor c = database.query(true, DATABASE_TABLE4, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE, "AUDIT_IMAGE_Path",
                                "UniqueID"}, "AUDIT_KEY=? and " + KEY_ANSWERTEXT + "='No'", bindArgs(lCurrentAuditId), null, null, null,
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditQuestionCount(String sStoreId, String sAuditID, String sSectionId, String sCurrentAuditId) {
        // Counts answered questions only, those with QUESTION_ISCOMPLETE exactly 'Yes', in one
        // attempt.
        Cursor c = database.rawQuery("SELECT COUNT(*) AS CNT FROM " + DATABASE_TABLE4 + " t WHERE t." + KEY_STOREID + "=" + sStoreId + " and t." + KEY_AUDITID + "=" + sAuditID + " and t." + KEY_SECTIONID + "=" + sSectionId + " and " + KEY_QUESTIONISCOMPLETE + "='Yes'" + " and AUDIT_KEY=" + sCurrentAuditId, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAllQuestionsWithImagePath() {
        // A comparison with NULL is never true, so only the <>'' half selects: rows whose path is
        // non-empty text, across every attempt.
        Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE4 + " WHERE " + "AUDIT_IMAGE_Path" + "<>null" + " or " + "AUDIT_IMAGE_Path" + "<>''", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditQuestionCountYesNo(String sStoreId, String sAuditID, String sSectionId) {
        // Counts every question row of the section whatever the answer, with no AUDIT_KEY filter.
        Cursor c = database.rawQuery("SELECT COUNT(*) AS CNT FROM " + DATABASE_TABLE4 + " t WHERE t." + KEY_STOREID + "=" + sStoreId + " and t." + KEY_AUDITID + "=" + sAuditID + " and t." + KEY_SECTIONID + "=" + sSectionId, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditQuestionCountNo(String sStoreId, String sAuditID, String sSectionId) {
        // sAuditID is bound against AUDIT_KEY, not AUDIT_ID, and full rows are returned, so the
        // count is getCount().
        Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE4 + " WHERE " + KEY_STOREID + "=? and AUDIT_KEY=? and " + KEY_SECTIONID + "=? and " + KEY_ANSWERTEXT + "='No'", bindArgs(sStoreId, sAuditID, sSectionId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditQuestionCountAudit(String sStoreId, String sAuditID) {
        // Counts all questions of the store and template across attempts.
        Cursor c = database.rawQuery("SELECT COUNT(*) AS CNT FROM " + DATABASE_TABLE4 + " t WHERE t." + KEY_STOREID + "=" + sStoreId + " and t." + KEY_AUDITID + "=" + sAuditID, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditQSum(String sStoreId, String sAuditID) {
        // One row with three sums, each NULL when nothing matches.
        Cursor c = database.rawQuery("SELECT SUM(t." + KEY_QUESTIONPOINT + ") AS QUESTIONPOINT,SUM(t." + KEY_ANSWERPOINT + ") AS ANSWERPOINT,SUM(t." + KEY_QUESTIONPT + ") AS QUESTIONPT FROM " + DATABASE_TABLE4 + " t WHERE t." + KEY_STOREID + "=" + sStoreId + " AND t." + KEY_AUDITID + "=" + sAuditID, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditQuestionSum(String sStoreId, String sAuditID, String sSectionId) {
        // Same sums narrowed to one section.
        Cursor c = database.rawQuery("SELECT SUM(t." + KEY_QUESTIONPOINT + ") AS QUESTIONPOINT,SUM(t." + KEY_ANSWERPOINT + ") AS ANSWERPOINT,SUM(t." + KEY_QUESTIONPT + ") AS QUESTIONPT FROM " + DATABASE_TABLE4 + " t WHERE t." + KEY_STOREID + "=" + sStoreId + " and t." + KEY_AUDITID + "=" + sAuditID + " and t." + KEY_SECTIONID + "=" + sSectionId, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditBYID(String lAuditId) {
        final String TABLE_NAME = "AUDIT_TB";
        // The id is bound, unlike deleteAudit's spliced filter.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_AUDITID + "=?", bindArgs(lAuditId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditTB() {
        final String TABLE_NAME = "AUDIT_TB";
        // All template rows, every column.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public long insertAuditTB(String lAuditId, String lAuditXML, String lAuditName) {
        // Writes only id, XML and name; SECTION_COUNT and AUDIT_POINTS stay unset until
        // updateAuditSectionCount.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AUDITID, lAuditId);
        initialValues.put(KEY_AUDITXML, lAuditXML);
        initialValues.put(KEY_AUDITNAME, lAuditName);
        return database.insert(DATABASE_TABLE1, null, initialValues);
    }

    public boolean deleteAuditTB(long lAuditId) {
        // Same delete as deleteAudit.
        return database.delete(DATABASE_TABLE1, KEY_AUDITID + "=" + lAuditId, null) > 0;
    }

    public long createAuditQuestion(String sStoreId, String sAuditID, String sSectionId, String sQuestionId, String sQuestionPoint, String sQuestionPt, String sAnswerId, String sAnswerPoint, String sAnswerText, String sHasField, String sFieldCount, String sQuestionIsComplete, String sCurrentAuditID, String sUniqueId) {
        // This overload sets no image path; the next one takes it just before the unique id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STOREID, sStoreId);
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_SECTIONID, sSectionId);
        initialValues.put(KEY_QUESTIONID, sQuestionId);
        initialValues.put(KEY_QUESTIONPOINT, sQuestionPoint);
        initialValues.put(KEY_QUESTIONPT, sQuestionPt);
        initialValues.put(KEY_ANSWERID, sAnswerId);
        initialValues.put(KEY_ANSWERPOINT, sAnswerPoint);
        initialValues.put(KEY_ANSWERTEXT, sAnswerText);
        initialValues.put(KEY_HASFIELD, sHasField);
        initialValues.put(KEY_FIELDCOUNT, sFieldCount);
        initialValues.put(KEY_QUESTIONISCOMPLETE, sQuestionIsComplete);
        initialValues.put("AUDIT_KEY", sCurrentAuditID);
        initialValues.put("UniqueID", sUniqueId);
        return database.insert(DATABASE_TABLE4, null, initialValues);
    }


    public long createAuditQuestion(String sStoreId, String sAuditID, String sSectionId, String sQuestionId, String sQuestionPoint, String sQuestionPt, String sAnswerId, String sAnswerPoint, String sAnswerText, String sHasField, String sFieldCount, String sQuestionIsComplete, String sCurrentAuditID, String image, String sUniqueId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STOREID, sStoreId);
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_SECTIONID, sSectionId);
        initialValues.put(KEY_QUESTIONID, sQuestionId);
        initialValues.put(KEY_QUESTIONPOINT, sQuestionPoint);
        initialValues.put(KEY_QUESTIONPT, sQuestionPt);
        initialValues.put(KEY_ANSWERID, sAnswerId);
        initialValues.put(KEY_ANSWERPOINT, sAnswerPoint);
        initialValues.put(KEY_ANSWERTEXT, sAnswerText);
        initialValues.put(KEY_HASFIELD, sHasField);
        initialValues.put(KEY_FIELDCOUNT, sFieldCount);
        initialValues.put(KEY_QUESTIONISCOMPLETE, sQuestionIsComplete);
        initialValues.put("AUDIT_KEY", sCurrentAuditID);
        // The image path is the second-to-last parameter, before sUniqueId; swapping them stores
        // each value in the other column.
        initialValues.put("AUDIT_IMAGE_Path", image);
        initialValues.put("UniqueID", sUniqueId);
        return database.insert(DATABASE_TABLE4, null, initialValues);
    }

    public boolean deleteAuditQuestion(long lStoreId, long lAuditId, long lSectionId, long lQuestionId, long lCurrentAuditId) {
        // Five longs spliced as digits; one attempt's copy of the question is removed.
        return database.delete(DATABASE_TABLE4, KEY_STOREID + "=" + lStoreId + " AND " + KEY_AUDITID + "=" + lAuditId + " AND " + KEY_SECTIONID + "=" + lSectionId + " AND " + KEY_QUESTIONID + "=" + lQuestionId + " And AUDIT_KEY=" + lCurrentAuditId, null) > 0;
    }

    public void deleteAllAuditQuestion() {
        // Empties the question table for every attempt.
        database.delete(DATABASE_TABLE4, null, null);
    }

    public Cursor fetchAllAuditQuestion() {
        // Not moved to the first row; leaves out image path and UniqueID.
        return database.query(DATABASE_TABLE4, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE}, null,
                null, null, null, null);
    }

    public Cursor fetchAuditQuestion(String lStoreId, String lAuditId, String lSectionId, String lCurrentAuditId) throws SQLException {
        // All four values are bound; rows come back with image path and UniqueID.
        Cursor c = database.query(true, DATABASE_TABLE4, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE, "AUDIT_IMAGE_Path",
                                "UniqueID"}, KEY_STOREID + "=? and " + KEY_AUDITID
                        + "=? and " + KEY_SECTIONID
                        + "=? and AUDIT_KEY=?", bindArgs(lStoreId, lAuditId, lSectionId, lCurrentAuditId), null, null, null,
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public Cursor fetchAllQuestionsAnswersSum() {

        // Sums answer points over the whole table, every attempt included.
        Cursor c = database.rawQuery("SELECT SUM(ANSWER_POINT) as Points FROM " + DATABASE_TABLE4 , null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAllQuestionsAnswersSumPerSection(String lSectionId) {

        // Per section but across all attempts and stores.
        Cursor c = database.rawQuery("SELECT SUM(ANSWER_POINT) as Points FROM " + DATABASE_TABLE4 + " where " + KEY_SECTIONID + "=?" , bindArgs(lSectionId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchAnsCountPerSection(String lSectionId, String lStoreId, String lAuditId, String lCurrentAuditId) {
        // COUNT of a column skips NULLs, so questions stored without an answer point do not count.
        Cursor c = database.rawQuery("SELECT COUNT(ANSWER_POINT) as AnsCount FROM " + DATABASE_TABLE4 + " where " + KEY_SECTIONID + "=? and " + KEY_STOREID + "=? and " + KEY_AUDITID + "=? and AUDIT_KEY=?", bindArgs(lSectionId, lStoreId, lAuditId, lCurrentAuditId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAnsPointsPerSection(String lSectionId, String lStoreId, String lAuditId, String lCurrentAuditId) {
        // Returns a sum under the alias AnsCount, so callers read that column name for points.
        Cursor c = database.rawQuery("SELECT SUM(ANSWER_POINT) as AnsCount FROM " + DATABASE_TABLE4 + " where " + KEY_SECTIONID + "=? and " + KEY_STOREID + "=? and " + KEY_AUDITID + "=? and AUDIT_KEY=?", bindArgs(lSectionId, lStoreId, lAuditId, lCurrentAuditId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchQusPointsPerSection(String lSectionId, String lStoreId, String lAuditId, String lCurrentAuditId) {
        // Rows whose answer is 'NA' are left out, and so are rows with NULL answer text: points
        // 10, 5, 5 answered Yes, NA, No give 15.
        Cursor c = database.rawQuery("SELECT SUM(QUESTION_PT) as AnsCount FROM " + DATABASE_TABLE4 + " where " + KEY_SECTIONID + "=? and " + KEY_STOREID + "=? and " + KEY_AUDITID + "=? and AUDIT_KEY=? and " + KEY_ANSWERTEXT + "!='NA'", bindArgs(lSectionId, lStoreId, lAuditId, lCurrentAuditId));
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchSpecificAuditQuestion(long lStoreId, long lAuditId, long lSectionId, long lQuestionId, long lCurrentAuditId) throws SQLException {
        // Every key is a long spliced as digits; one question in one attempt.
        Cursor c = database.query(true, DATABASE_TABLE4, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE, "AUDIT_IMAGE_Path", "UniqueID"}, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID
                        + "=" + lAuditId + " and " + KEY_SECTIONID
                        + "=" + lSectionId + " and " + KEY_QUESTIONID
                        + "=" + lQuestionId + " and AUDIT_KEY=" + lCurrentAuditId, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAllAuditQuestion(long lStoreId, long lAuditId, long lCurrentAuditId) throws SQLException {
        // Every question of one attempt, any section.
        Cursor c = database.query(true, DATABASE_TABLE4, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE, "AUDIT_IMAGE_Path", "UniqueID"}, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID
                        + "=" + lAuditId + " and AUDIT_KEY=" + lCurrentAuditId, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor fetchAuditGalleryQuestionsList(long lAuditId, long lStoreId, long lCurrentAuditId) {
        // Argument order is audit id then store id, the reverse of fetchAllAuditQuestion; only
        // 'No' answers are returned, without UniqueID.
        Cursor c = database.query(true, DATABASE_TABLE4, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE, "AUDIT_IMAGE_Path"}, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID
                        + "=" + lAuditId + " and AUDIT_KEY"
                        + "=" + lCurrentAuditId + " and " + KEY_ANSWERTEXT
                        + " = 'No'", null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor checkSectionsCompletedOrNot(Long lCurrentAuditId) {
        // One row per section of the attempt, with column 0 holding 1 when both counts match and 0
        // otherwise: counts (5,5) and (4,2) give rows 1 and 0.
        Cursor c = database.rawQuery("SELECT (case when SECTION_QCOUNT = SECTION_ACOUNT THEN 1 ELSE 0 END) FROM AUDIT_SECTION_TB where AUDIT_KEY=" + lCurrentAuditId, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public boolean updateAuditQuestion(String sStoreId, String sAuditID, String sSectionId, String sQuestionId, String sQuestionPoint, String sQuestionPt, String sAnswerId, String sAnswerPoint, String sAnswerText, String sHasField, String sFieldCount, String sQuestionIsComplete) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STOREID, sStoreId);
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_SECTIONID, sSectionId);
        initialValues.put(KEY_QUESTIONID, sQuestionId);
        initialValues.put(KEY_QUESTIONPOINT, sQuestionPoint);
        initialValues.put(KEY_QUESTIONPT, sQuestionPt);
        initialValues.put(KEY_ANSWERID, sAnswerId);
        initialValues.put(KEY_ANSWERPOINT, sAnswerPoint);
        initialValues.put(KEY_ANSWERTEXT, sAnswerText);
        initialValues.put(KEY_HASFIELD, sHasField);
        initialValues.put(KEY_FIELDCOUNT, sFieldCount);
        initialValues.put(KEY_QUESTIONISCOMPLETE, sQuestionIsComplete);
        // No AUDIT_KEY in the match, so the question changes in every attempt sharing the four
        // ids, which are spliced and must be numbers.
        return database.update(DATABASE_TABLE4, initialValues, KEY_STOREID + "=" + sStoreId + " and " + KEY_AUDITID + "=" + sAuditID + " and " + KEY_SECTIONID + "=" + sSectionId + " and " + KEY_QUESTIONID + "=" + sQuestionId, null) > 0;
    }

    public boolean updateAuditQuestionStatus(String sStoreId, String sAuditID, String sSectionId, String sQuestionId, String sQuestionIsComplete) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_QUESTIONISCOMPLETE, sQuestionIsComplete);
        // Same matching rule as updateAuditQuestion, changing only the completion flag.
        return database.update(DATABASE_TABLE4, initialValues, KEY_STOREID + "=" + sStoreId + " and " + KEY_AUDITID + "=" + sAuditID + " and " + KEY_SECTIONID + "=" + sSectionId + " and " + KEY_QUESTIONID + "=" + sQuestionId, null) > 0;
    }

    public Cursor fetchCompleteAuditQuestion(long lAuditId, long lSectionId) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE4, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE}, KEY_STOREID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchcountAuditQuestion(long lAuditId) throws SQLException {
        Cursor c = null;
        try {
            // Not moved to the first row, and an exception leaves c null, so callers must check
            // for null.
            c = database.query(true, DATABASE_TABLE4, new String[]
                            {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_QUESTIONPOINT,
                                    KEY_QUESTIONPT, KEY_ANSWERID, KEY_ANSWERPOINT, KEY_ANSWERTEXT, KEY_HASFIELD, KEY_FIELDCOUNT, KEY_QUESTIONISCOMPLETE}, KEY_STOREID + "=" + lAuditId, null,
                    null, null, null, null);
        } catch (Exception e) {
        }
        return c;
    }

    public boolean deleteQuestionSave(long lAuditId) {

        // Removes every question whose STORE_ID equals the given value.
        return database.delete(DATABASE_TABLE4, KEY_STOREID + "=" + lAuditId, null) > 0;
    }

    public Cursor QuestionTotal(String sStoreId) {
        // One row, ANSWER_POINT, summed for the store value; sStoreId is spliced and must be a
        // number.
        Cursor c = database.rawQuery("SELECT sum(" + KEY_ANSWERPOINT + ") as ANSWER_POINT FROM " + DATABASE_TABLE4 + " where " + KEY_STOREID + "=" + sStoreId, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor QuestionTotalSectionSum(String sStoreId, String Secid) {
        // Adds a section filter; both values are spliced as bare numbers.
        Cursor c = database.rawQuery("SELECT sum(" + KEY_ANSWERPOINT + ") as ANSWER_POINT FROM " + DATABASE_TABLE4 + " where " + KEY_STOREID + "=" + sStoreId + " and " + KEY_SECTIONID + "=" + Secid, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchCountQuestions(long lStoreId, long lAuditId, long lSectionId, long lQuestionId) throws SQLException {
        // Not moved to the first row, so callers must move before reading cnt; no AUDIT_KEY, so
        // duplicates across attempts count.
        Cursor c = database.query(true, DATABASE_TABLE4, new String[]
                        {"count(*) as cnt"}, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId + " and " + KEY_QUESTIONID + "=" + lQuestionId,
                null, null, null, null, null);
        return c;
    }


    /*********************************************************
     * FUNCTIONS and QUERY FOR AUDIT COMMENTS     ............
     * ************************************************************************/

    public long createAuditComment(String sStoreId, String sAuditID, String sSectionId, String sQuestionId, String sCurrentAuditId, String sComment, String sCommentType, String sCommentId) {
        // Stores a comment with all its ids; COMMENT_TYPE is whatever the caller passes, such as
        // "Custom" or "system".
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STOREID, sStoreId);
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_SECTIONID, sSectionId);
        initialValues.put(KEY_QUESTIONID, sQuestionId);
        initialValues.put(KEY_COMMENT, sComment);
        initialValues.put(KEY_COMMENTTYPE, sCommentType);
        initialValues.put("AUDIT_KEY", sCurrentAuditId);
        initialValues.put(KEY_COMMENTID, sCommentId);
        return database.insert(DATABASE_TABLE5, null, initialValues);
    }

    public Cursor fetchAuditCommentforSpecificQus(String lQusId, String lCurrentAuditKey) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE}, "AUDIT_KEY=" + lCurrentAuditKey + " and "
                        + KEY_QUESTIONID + "=" + lQusId,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean deleteCustomAuditComment(String lCurrentAuditId, String lSectionId, String lQuestionId) {
        // Removes only 'Custom' comments of the question, so "system" comments stay.
        return database.delete(DATABASE_TABLE5, "AUDIT_KEY=? and " + KEY_SECTIONID + "=? and " + KEY_QUESTIONID + "=? and " + KEY_COMMENTTYPE + "='" + "Custom" + "'", bindArgs(lCurrentAuditId, lSectionId, lQuestionId)) > 0;
    }

    public boolean deleteAuditComment(long lStoreId, long lAuditId, long lSectionId, long lQuestionId) {
        // No AUDIT_KEY filter, so this question's comments go in every attempt with these ids.
        return database.delete(DATABASE_TABLE5, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId + " and " + KEY_QUESTIONID + "=" + lQuestionId, null) > 0;
    }

    public boolean deleteSpecificAuditComment(long lStoreId, long lAuditId, long lSectionId, long lQuestionId, String lComment, Long lCurrentAuditID) {
        // The comment text and key are bound; a null lCurrentAuditID binds the text "null" and
        // matches nothing keyed by a number.
        return database.delete(DATABASE_TABLE5, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId + " and " + KEY_QUESTIONID + "=" + lQuestionId + " and " + KEY_COMMENT + "= ? and AUDIT_KEY=?", bindArgs(lComment, lCurrentAuditID)) > 0;
    }


    public long createAuditComment(String lAuditKey, String lCmtText, String lCmtId, String lQusId) {
        // Fixes the type to "system"; store, template and section columns are not set.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_COMMENT, lCmtText);
        initialValues.put(KEY_COMMENTTYPE, "system");
        initialValues.put("AUDIT_KEY", lAuditKey);
        initialValues.put(KEY_COMMENTID, lCmtId);
        initialValues.put(KEY_QUESTIONID, lQusId);
        return database.insert(DATABASE_TABLE5, null, initialValues);
    }
    public long createAuditComment(String lAuditKey, String lCmtText, String lCmtId, String lQusId,String lStoreCode) {
        // Same as the four-argument form, also writing the store code into STORE_ID.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_COMMENT, lCmtText);
        initialValues.put(KEY_COMMENTTYPE, "system");
        initialValues.put("AUDIT_KEY", lAuditKey);
        initialValues.put(KEY_COMMENTID, lCmtId);
        initialValues.put(KEY_QUESTIONID, lQusId);
        initialValues.put(KEY_STOREID,lStoreCode);
        return database.insert(DATABASE_TABLE5, null, initialValues);
    }

    public boolean deleteSpecificAuditComment(String lCurrentAuditID) {
        // Every comment of the attempt, any type or question.
        return database.delete(DATABASE_TABLE5, "AUDIT_KEY=?", bindArgs(lCurrentAuditID)) > 0;
    }


    public boolean deleteSingleAuditComment(String lCurrentAuditID, String lQusId, String lCmtId) {
        // Placeholder order is key, comment id, question id, unlike the signature; bindArgs
        // follows the placeholders.
        return database.delete(DATABASE_TABLE5, "AUDIT_KEY=? and " + KEY_COMMENTID + "=? and " + KEY_QUESTIONID + "=?", bindArgs(lCurrentAuditID, lCmtId, lQusId)) > 0;
    }

    public void deleteAllAuditComments() {
        // Empties the comment table for every attempt.
        database.delete(DATABASE_TABLE5, null, null);
    }

    public Cursor fetchAllAuditComment() {
        // Not moved to the first row; loop with moveToNext.
        return database.query(DATABASE_TABLE5, new String[]
                {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE}, null, null,
                null, null, null);
    }

    public Cursor fetchAuditComment(long lStoreId, long lAuditId, long lSectionId) throws SQLException {
        // No AUDIT_KEY, so comments from several attempts with these ids can appear.
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE}, KEY_STOREID + "=" + lStoreId + " and " + KEY_AUDITID
                        + "=" + lAuditId + " and " + KEY_SECTIONID + "="
                        + lSectionId, null, null, null, null,
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchSpecificAuditComment(long lStoreId, long lAuditId, long lSectionId, long lQuestionId, long lCurrentAuditID) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_COMMENTID, KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE, KEY_COMMENTID}, KEY_STOREID + "=" + lStoreId + " and "
                        + KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId + " and " +
                        KEY_QUESTIONID + "=" + lQuestionId + " and AUDIT_KEY="
                        + lCurrentAuditID,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchSpecificAuditComment(String lCurrentAuditID, String lQusId) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_COMMENTID, KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE, KEY_COMMENTID}, "AUDIT_KEY=? and " + KEY_QUESTIONID + "=?" + " and " + KEY_COMMENTTYPE + "='" + "system" + "'",
                bindArgs(lCurrentAuditID, lQusId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }



    public Cursor fetchAllSpecificAuditComment(String lCurrentAuditID, String lQusId) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE, KEY_COMMENTID}, "AUDIT_KEY=? and " + KEY_QUESTIONID + "=?", bindArgs(lCurrentAuditID, lQusId), null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public long updateAuditComment(String sStoreId, String sAuditID, String sSectionId, String sQuestionId, String sComment, String sCommentType, String sCommentID) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STOREID, sStoreId);
        initialValues.put(KEY_AUDITID, sAuditID);
        initialValues.put(KEY_SECTIONID, sSectionId);
        initialValues.put(KEY_QUESTIONID, sQuestionId);
        initialValues.put(KEY_COMMENT, sComment);
        initialValues.put(KEY_COMMENTTYPE, sCommentType);
        initialValues.put(KEY_COMMENTID, sCommentID);

        // Inserts a new row and returns its id or -1, changing no existing row; AUDIT_KEY is not
        // set.
        return database.insert(DATABASE_TABLE5, null, initialValues);
    }

    public Cursor fetchCompleteAuditComment(long lAuditId, long lSectionId) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE}, KEY_STOREID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditCommentsPerQuestion(long lAuditId, long lSectionId, long lQusId) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE, KEY_COMMENTID}, KEY_AUDITID + "=" + lAuditId + " and " + KEY_SECTIONID + "=" + lSectionId +
                        " and " + KEY_QUESTIONID + "=" + lQusId,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchNewCompleteAuditComment(long lAuditId, long lQuesId) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_ROWID, KEY_STOREID, KEY_AUDITID, KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE}, KEY_STOREID + "=" + lAuditId + " and " + KEY_QUESTIONID + "=" + lQuesId,
                null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public boolean deleteCommentSave(long lAuditId) {

        // Removes every comment whose STORE_ID equals the given value.
        return database.delete(DATABASE_TABLE5, KEY_STOREID + "=" + lAuditId, null) > 0;
    }


    /**
     * For Deviation Report
     **/
    public Cursor fetchDeviationSections(long lAuditId, long lStoreId, long lCurrentAuditId) throws SQLException {
        final String TABLE_NAME = "AUDIT_QUESTION_COMMENTS_TB";
        // The store id and audit key are wrapped in quotes while AUDIT_ID is not; all three are
        // longs, so the text is digits only.
        Cursor c = database.rawQuery("SELECT distinct " + KEY_SECTIONID + " FROM " + TABLE_NAME + " " + "WHERE " + KEY_AUDITID + "=" + lAuditId + " and " + KEY_STOREID + "='" + lStoreId + "' and AUDIT_KEY= '" + lCurrentAuditId + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchDeviationSuperSections(long lAuditId, long lStoreId, long lCurrentAuditId, String lSectionIdString) throws SQLException {
        final String TABLE_NAME = "AUDIT_QUESTION_COMMENTS_TB";
        // Filters only on SECTION_ID in the given comma list, so comments from every attempt in
        // those sections return.
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME + " Where " + KEY_SECTIONID + " in (" + lSectionIdString + ")", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchDeviationsPerSection(long lAuditId, long lStoreId, long lCurrentAuditId, long lSectionID) throws SQLException {
        // Longs spliced as digits; one section's comments in one attempt.
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE, KEY_COMMENTID}, KEY_AUDITID + "=" + lAuditId + " and " +
                        KEY_STOREID + "=" + lStoreId + " and AUDIT_KEY=" + lCurrentAuditId + " and " +
                        KEY_SECTIONID + "=" + lSectionID, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchDeviationsPerSuperSection(long lAuditId, long lStoreId, long lCurrentAuditId, String lSectionID) throws SQLException {
        Cursor c = database.query(true, DATABASE_TABLE5, new String[]
                        {KEY_SECTIONID, KEY_QUESTIONID, KEY_COMMENT, KEY_COMMENTTYPE, KEY_COMMENTID}, KEY_AUDITID + "=" + lAuditId + " and " +
                        KEY_STOREID + "=" + lStoreId + " and AUDIT_KEY=" + lCurrentAuditId + " and " +
                        KEY_SECTIONID + " in(" + lSectionID + ")", null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public long createAuditObservationAction(long lActionPlanId, long lQusId, long lObservationId, String lObservationText, String lRequiredAction, long luserId) {
        ContentValues initialValues = new ContentValues();
        // Longs are stored as integers; QUS_ID is a literal name, not a constant.
        initialValues.put(KEY_Action_PlanId, lActionPlanId);
        initialValues.put("QUS_ID", lQusId);
        initialValues.put(KEY_observation_id, lObservationId);
        initialValues.put(KEY_observation_text, lObservationText);
        initialValues.put(KEY_required_action, lRequiredAction);
        initialValues.put(KEY_user_id, luserId);
        return database.insert(DATABASE_TABLE_8, null, initialValues);
    }

    public Cursor fetchAuditRequiredAction(long lActionPlanId, long lQusId, long lUserId) throws SQLException {
        // All three ids are longs spliced as digits.
        Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE_8 + " " + "Where " + KEY_Action_PlanId + "=" + lActionPlanId + " and QUS_ID=" + lQusId + " and " + KEY_user_id + "=" + lUserId, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor fetchAuditRequiredActionPlanByActionId(long lActionPlanId, long lUserId) throws SQLException {
        // Every observation of the plan for the user.
        Cursor c = database.rawQuery("SELECT * FROM " + DATABASE_TABLE_8 + " " + "Where " + KEY_Action_PlanId + "=" + lActionPlanId + " and " + KEY_user_id + "=" + lUserId, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public boolean deleteRequiredAction(long lAuditPlanId, long lUserId) {
        // Removes every observation of the plan for the user.
        return database.delete(DATABASE_TABLE_8, KEY_Action_PlanId + "=" + lAuditPlanId + " and " + KEY_user_id + "=" + lUserId, null) > 0;
    }

    public boolean deleteRequiredActionObservation(long lActionPlanId, long lQusId, long lUserId) {
        // Removes only the question's observations for the user.
        return database.delete(DATABASE_TABLE_8, KEY_Action_PlanId + "=" + lActionPlanId + " and QUS_ID=" + lQusId + " and " + KEY_user_id + "=" + lUserId, null) > 0;
    }


    public Cursor fetchdistinctSpecificAuditComment(String lCurrentAuditID, String lQusId) throws SQLException {
        // DISTINCT drops rows whose comment id, ids, text and type all match, since _id is not
        // selected: two identical system comments come back once.
        Cursor c = database.rawQuery("SELECT DISTINCT " + KEY_COMMENTID + ", "
                + KEY_STOREID + ", " + KEY_AUDITID + ", " + KEY_SECTIONID + ", " + KEY_QUESTIONID + ", " + KEY_COMMENT + ", " + KEY_COMMENTTYPE + ", " + KEY_COMMENTID + " FROM " + DATABASE_TABLE5 + " WHERE AUDIT_KEY=? and " + KEY_QUESTIONID + "=?" + " and " + KEY_COMMENTTYPE + "='" + "system" + "'", bindArgs(lCurrentAuditID, lQusId));

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
}
