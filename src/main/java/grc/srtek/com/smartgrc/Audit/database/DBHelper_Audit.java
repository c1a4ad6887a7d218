/*
 * Creates and versions the app's local SQLite file, which holds audits in progress with their
 * sections, questions, comments, images and extra fields, plus offline copies of audit templates,
 * users, reference text, scheduled tasks and action-plan observations. SQLiteOpenHelper calls
 * onCreate for a new file, which builds all eleven tables at the current version. It calls
 * onUpgrade when an existing file carries an older version number, which applies each missing step
 * in order. Callers get a writable connection through open() and release it through close().
 */
package grc.srtek.com.smartgrc.Audit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Audit extends SQLiteOpenHelper {

    /**
     * The framework resolves this bare file name to the app's private database directory.
     */
    private static String DB_NAME = "smartgrc_db.sqlite";  // Database Name

    private String DB_PATH = "";    // Database path


    private Context mContext;           // Context Variable

    /**
     * close() closes this connection when it is set; open() does not assign it.
     */
    public SQLiteDatabase database;

    // Context of the application using the database.
    public DBHelper_Audit(Context context) {
        // Version 5 is the schema onCreate builds. A file stored at versions 1 to 4 goes through
        // onUpgrade before the helper hands back a connection.
        super(context, DB_NAME, null, 5);
        this.mContext = context;

    }

    @Override
    //Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables should happen
    public void onCreate(SQLiteDatabase ldb) {
        // Each attempted audit is one row. The three offline columns at the end are also added by
        // onUpgrade for files from version 1 or 2, so both definitions must stay in step.
        String CREATE_AUDIT_TABLE = "CREATE TABLE AUDIT_ATTEMPTED_TB ( `_id` integer primary key autoincrement, `AUDIT_ID` integer NOT NULL, `AUDIT_NAME` text NOT NULL, `STORE_CODE` text NOT NULL, `AUDIT_PURPOSE` text NOT NULL, `AUDIT_MANAGER` text NOT NULL, `AUDIT_EVALUTOR` text NOT NULL, `AUDIT_DATE` text NOT NULL, `MANAGER_ON_SHIFT` text NOT NULL, `AUDIT_ISCOMPLETE` text NOT NULL, `AUDIT_ISPOSTED` text NOT NULL, `ADDITIONAL_COMMENT` text NOT NULL, `EMPLOYEE_ID` text NOT NULL, `RESTRO_TYPE` text NOT NULL, `AXUS_TYPE` text NOT NULL, `StoreName` TEXT, `Store_Lat` TEXT, `Store_Lng` TEXT, `RGM_ID` TEXT," +
                "`uniqueID` TEXT, `Distributor_ID` TEXT," +
                "`Audit_Template` TEXT, `offline_schedule` TEXT," +
                "`offline_distributor` TEXT,`offline_outlet` TEXT)";

        String CREATE_QUESTION_ADDITIONAL_FIELD_TABLE = "CREATE TABLE AUDIT_QUESTION_ADDITIONAL_FIELD_TB(_id integer primary key autoincrement,STORE_ID integer not null,AUDIT_ID integer not null," +
                "SECTION_ID integer not null,QUESTION_ID integer not null,FIELD_ID integer not null,FIELD_DESC text not null,FIELD_TYPE text not null)";

        // AUDIT_KEY defaults to 0, so a comment inserted without a key still satisfies NOT NULL.
        String CREATE_QUESTION_COMMENT_TABLE = "CREATE TABLE AUDIT_QUESTION_COMMENTS_TB(_id integer primary key autoincrement,STORE_ID integer ,AUDIT_ID integer ,SECTION_ID integer ,QUESTION_ID String ,COMMENT text not null,COMMENT_TYPE text not null" +
                ", \"AUDIT_KEY\" INTEGER NOT NULL DEFAULT 0" +
                ", \"COMMENT_ID\" INTEGER)";

        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite fills it from the rowid when
        // an insert leaves it empty.
        String CREATE_AUDIT_QUESTION_TABLE="CREATE TABLE \"AUDIT_QUESTION_TB\" (\"_id\" integer PRIMARY KEY ,\"STORE_ID\" integer NOT NULL ,\"AUDIT_ID\" integer NOT NULL ," +
                "\"SECTION_ID\" integer NOT NULL ,\"QUESTION_ID\" integer NOT NULL ,\"QUESTION_POINT\" integer NOT NULL ,\"QUESTION_PT\" integer NOT NULL ,\"ANSWER_ID\" integer NOT NULL ," +
                "\"ANSWER_POINT\" integer NOT NULL ,\"ANSWER_TEXT\" text NOT NULL ,\"HAS_FIELD\" text NOT NULL ,\"FIELD_COUNT\" integer NOT NULL ,\"QUESTION_ISCOMPLETE\" text NOT NULL " +
                ",\"AUDIT_KEY\" INTEGER NOT NULL DEFAULT (0) ," +
                "\"AUDIT_IMAGE_Path\" Text DEFAULT (null) , \"UniqueID\" TEXT)\n";

        // This matches the table onUpgrade creates for version 1 files. The picture bytes go in
        // IMAGE_BITMAP, and QUS_ID ties a picture to its question.
        String CREATE_AUDIT_QUESTION_IMAGE = "CREATE TABLE AUDIT_QUESTION_IMAGE ( `_id` integer, `AUDIT_KEY` integer NOT NULL, `IMAGE_NAME` text NOT NULL," +
                " `IMAGE_BITMAP` blob, `IMAGE_STATUS` TEXT,`QUS_ID` TEXT,`UniqueID` TEXT,`image_Post_ID` TEXT, PRIMARY KEY(`_id`) )";


        String CREATE_SECTION_TABLE = "CREATE TABLE AUDIT_SECTION_TB(_id integer primary key autoincrement,STORE_ID integer not null,AUDIT_ID integer not null,SECTION_ID integer not null,SECTION_NAME text not null,SECTION_POINTS integer not null,SECTION_QCOUNT integer,SECTION_ACOUNT integer not null" +
                ", \"AUDIT_KEY\" INTEGER NOT NULL DEFAULT 0)\n";

        //OFFLINE MODULE RELATED TABLES
        String CREATE_AUDIT_TABLE_MASTER = "CREATE TABLE \"AUDIT_TB\" ( _id integer PRIMARY KEY AUTOINCREMENT, " +
                "AUDIT_ID integer NOT NULL, " +
                "AUDIT_NAME text NOT NULL, " +
                "AUDIT_XML text NOT NULL, " +
                "SECTION_COUNT integer ," +
                " AUDIT_POINTS integer , " +
                "AUDIT_KEY INTEGER )";
        // The isPER column is also added by the version 3 upgrade step, so a new file and an
        // upgraded one end with the same columns.
        String CREATE_AUDIT_USER_TB = "CREATE TABLE \"AUDIT_USER_TB\" (\"_id\" integer PRIMARY KEY ,\"USER_PASSWORD\" text NOT NULL ,\"USER_NAME\" text NOT NULL " +
                ",\"UserID\" int NOT NULL DEFAULT (null) , \"Email\" TEXT, \"Name\" TEXT, \"Profile\" TEXT, " + "\"isPER\" TEXT, \"Status\" TEXT)";

        String CREATE_REFERENCE_GUIDE_TB = "CREATE TABLE \"Reference_Guide\" (\"id\" INTEGER PRIMARY KEY NOT NULL , " +
                "\"Section_Name\" TEXT, \"Ref_Text\" TEXT)\n";
        String CREATE_SCHEDULE_TB = "CREATE TABLE \"ScheduleTask\" (\"ID\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"Area_Coach_ID\" INTEGER NOT NULL ," +
                "\"Activity_Task\" TEXT NOT NULL ," +
                "\"task_date\" DATETIME NOT NULL ," +
                "\"start_time\" TEXT NOT NULL ," +
                "\"end_time\" TEXT NOT NULL ," +
                "\"shift\" TEXT," +
                "\"Points\" TEXT," +
                "\"Status\" TEXT," +
                "\"Others\" TEXT DEFAULT (null) , \"StoreId\" TEXT, \"StoreName\" TEXT)\n";

        // This matches the table created by the version 4 upgrade step.
        String CREATE_ACTION_PLAN_OBSRVATION_TABLE = "CREATE TABLE ACTION_PLAN_OBSERVATION ( `_id` integer, `Action_plan_id` integer NOT NULL,`QUS_ID` integer NOT NULL," +
                "`observation_id` integer, `observation_text` text NOT NULL, `required_action` text," +
                " `user_id` INTEGER , PRIMARY KEY(`_id`) )";

        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
        // half-built file marked as version 5.
        ldb.execSQL(CREATE_AUDIT_TABLE);
        ldb.execSQL(CREATE_QUESTION_ADDITIONAL_FIELD_TABLE);
        ldb.execSQL(CREATE_QUESTION_COMMENT_TABLE);
        ldb.execSQL(CREATE_AUDIT_QUESTION_TABLE);
        ldb.execSQL(CREATE_AUDIT_QUESTION_IMAGE);
        ldb.execSQL(CREATE_SECTION_TABLE);
        ldb.execSQL(CREATE_AUDIT_TABLE_MASTER);
        ldb.execSQL(CREATE_AUDIT_USER_TB);
        ldb.execSQL(CREATE_REFERENCE_GUIDE_TB);
        ldb.execSQL(CREATE_SCHEDULE_TB);
        ldb.execSQL(CREATE_ACTION_PLAN_OBSRVATION_TABLE);
    }

    @Override
    //Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version.
    // Only executes if the version number changes
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through, so every step from the stored version up to the newest runs; for
        // example, a version 3 file upgraded to 5 runs the isPER step and then the version 4 step.
        switch (oldVersion) {
            // Version 1 files lack the three offline columns and the image table; after these
            // steps, control falls into case 2.
            case 1:
                String CREATE_OFFLINE_SCHEDULE_TABLE = "ALTER TABLE AUDIT_ATTEMPTED_TB ADD COLUMN offline_schedule TEXT";
                db.execSQL(CREATE_OFFLINE_SCHEDULE_TABLE);
                db.execSQL("ALTER TABLE AUDIT_ATTEMPTED_TB ADD COLUMN offline_distributor TEXT");
                db.execSQL("ALTER TABLE AUDIT_ATTEMPTED_TB ADD COLUMN offline_outlet TEXT");

                db.execSQL("CREATE TABLE AUDIT_QUESTION_IMAGE ( `_id` integer, `AUDIT_KEY` integer NOT NULL, `IMAGE_NAME` text NOT NULL," +
                        " `IMAGE_BITMAP` blob, `IMAGE_STATUS` TEXT,`QUS_ID` TEXT,`UniqueID` TEXT,`image_Post_ID` TEXT, PRIMARY KEY(`_id`) )");
            case 2:
                // When control falls in from case 1, the columns already exist, so this guard adds
                // them only when the file started at version 2. Adding an existing column again
                // makes SQLite throw.
                if (oldVersion == 2) {
                    String OFFLINE_SCHEDULE_IF_TABLE = "ALTER TABLE AUDIT_ATTEMPTED_TB ADD COLUMN offline_schedule TEXT";
                    db.execSQL(OFFLINE_SCHEDULE_IF_TABLE);
                    db.execSQL("ALTER TABLE AUDIT_ATTEMPTED_TB ADD COLUMN offline_distributor TEXT");
                    db.execSQL("ALTER TABLE AUDIT_ATTEMPTED_TB ADD COLUMN offline_outlet TEXT");
                }
            // Adds isPER to the user table, matching the CREATE in onCreate.
            case 3:
                String AUDIT_USER_TB = "ALTER TABLE AUDIT_USER_TB ADD COLUMN isPER TEXT";
                db.execSQL(AUDIT_USER_TB);

            case 4:
                String ACTION_PLAN_OBSRVATION_TABLE = "CREATE TABLE ACTION_PLAN_OBSERVATION ( `_id` integer, `Action_plan_id` integer NOT NULL,`QUS_ID` integer NOT NULL," +
                        "`observation_id` integer, `observation_text` text NOT NULL, `required_action` text," +
                        "`user_id` INTEGER , PRIMARY KEY(`_id`) )";
                db.execSQL(ACTION_PLAN_OBSRVATION_TABLE);
                // onUpgrade is only called for files older than version 5, so no case is needed
                // for the current version.
                break;
        }
    }

    /**
     * Close The Database
     */
    public void close() {
        // Closes a connection stored in the public database field and the helper's own connection
        // returned by open().
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Open The Database
     */
    public SQLiteDatabase open() {
        // The first call creates or upgrades the file; later calls return the helper's cached
        // connection until close().
        return getWritableDatabase();
    }
}
