/*
 * Persists fiscal documents in an SQLite file at a caller-given path, both as raw byte blobs and
 * as per-line formatted text, keyed by the FN_SN string, document number and shift. Each public
 * method opens a fresh writable connection through a new DatabaseHelper, runs one query or insert
 * batch, and closes the connection in a finally block, so no connection is held between calls.
 * Reads select an inclusive number or shift range and return DocumentsData or Document; the two
 * write methods fill the same two tables. Tables are created in DatabaseHelper.onCreate the first
 * time the file is opened.
 */
package ru.obvonex.drivers10.fptr.journal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Журнал документов
 */
public class Journal {

    /**
     * Table and column names shared by the CREATE statements and every query; renaming one breaks
     * reads of existing database files.
     */
    private static final String TABLE_EJ = "EJ";
    private static final String TABLE_DOCUMENTS_DATA = "DOCUMENTS_DATA";
    private static final String COLUMN_FN_SN = "FN_SN";
    private static final String COLUMN_NUMBER = "NUMBER";
    private static final String COLUMN_SHIFT = "SHIFT";
    private static final String COLUMN_TIMESTAMP = "TIMESTAMP";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_VALUE = "VALUE";
    private static final String TABLE_INFO = "INFO";
    private static final String COLUMN_LINE_NUMBER = "LINE_NUMBER";

    private static final String COLUMN_LINE = "LINE";
    private static final String COLUMN_HEIGHT = "HEIGHT";
    private static final String COLUMN_FONT = "FONT";
    private static final String COLUMN_BRIGHTNESS = "BRIGHTNESS";
    private static final String COLUMN_LINESPACING = "LINESPACING";
    private static final String COLUMN_DOUBLE_WIDTH = "DOUBLE_WIDTH";

    private static final String COLUMN_DATA = "DATA";
    private static final String VALUE_VERSION = "VERSION";

    /**
     * Passed to SQLiteOpenHelper and also stored as text in the INFO table's VERSION row.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Minute precision: a Date at 14:05:37 is stored with time part 14:05, so seconds are lost.
     */
    private static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Replaced by open() on every call; only the latest helper is kept.
     */
    private DatabaseHelper dbHelper;
    private Context context;
    private String dbPath;

    /**
     * Stores the context and path only; the database is not touched until the first read or write.
     */
    Journal(Context context, String dbPath) {
        this.context = context;
        this.dbPath = dbPath;
    }

    private void close(SQLiteDatabase db) {
        db.close();
    }

    /**
     * getWritableDatabase creates the file and runs onCreate when it does not exist yet.
     */
    private SQLiteDatabase open() {
        dbHelper = new DatabaseHelper(context, dbPath, null, DATABASE_VERSION);
        return dbHelper.getWritableDatabase();
    }

    /**
     * Returns the blobs of documents for fnSn whose NUMBER lies in [start, end], both ends
     * included; start 5 and end 7 match 5, 6 and 7. With start greater than end the result is
     * empty.
     */
    public DocumentsData getDocumentsByNumbers(String fnSn, int start, int end) { //includes
        SQLiteDatabase db = open();
        DocumentsData document = new DocumentsData();
        Cursor c = null;
        try {
            // Bounds are bound as strings; the INTEGER affinity of the column makes SQLite compare
            // them as numbers.
            c = db.query(TABLE_DOCUMENTS_DATA, new String[]{COLUMN_DATA}, COLUMN_FN_SN + " = ? AND " + COLUMN_NUMBER + " >= ? AND " + COLUMN_NUMBER + " <= ?", new String[]{fnSn, String.valueOf(start), String.valueOf(end)}, null, null, null);
            while (c.moveToNext()) {
                document.add(c.getBlob(0));
            }
        } finally {
            // The cursor is null only if the query threw; the connection is closed either way.
            if (c != null) {
                c.close();
            }
            close(db);
        }
        return document;
    }

    /**
     * Same as getDocumentsByNumbers but filters on SHIFT, so every stored document of the given
     * shifts is returned.
     */
    public DocumentsData getDocumentsByShifts(String fnSn, int start, int end) { //includes
        SQLiteDatabase db = open();
        DocumentsData document = new DocumentsData();
        Cursor c = null;
        try {
            c = db.query(TABLE_DOCUMENTS_DATA, new String[]{COLUMN_DATA}, COLUMN_FN_SN + " = ? AND " + COLUMN_SHIFT + " >= ? AND " + COLUMN_SHIFT + " <= ?", new String[]{fnSn, String.valueOf(start), String.valueOf(end)}, null, null, null);
            while (c.moveToNext()) {
                document.add(c.getBlob(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
            close(db);
        }
        return document;
    }


    /**
     * Reads EJ rows for the inclusive number range, one DocumentLine per row, with lines of
     * several documents gathered into one Document. Each line carries its number and shift so
     * callers can split them. LINE_NUMBER is neither selected nor ordered by, so lines come in the
     * order SQLite returns them.
     */
    public Document getDocumentsLinesByNumbers(String fnSn, int start, int end) { //includes
        SQLiteDatabase db = open();
        Document document = new Document();
        Cursor c = null;
        try {
            // The column order here fixes the cursor indexes below: 0 is LINE text, 7 is SHIFT.
            c = db.query(TABLE_EJ, new String[]{COLUMN_LINE, COLUMN_DOUBLE_WIDTH, COLUMN_HEIGHT, COLUMN_FONT, COLUMN_LINESPACING, COLUMN_BRIGHTNESS, COLUMN_NUMBER, COLUMN_SHIFT}, COLUMN_FN_SN + " = ? AND " + COLUMN_NUMBER + " >= ? AND " + COLUMN_NUMBER + " <= ?", new String[]{fnSn, String.valueOf(start), String.valueOf(end)}, null, null, null);
            while (c.moveToNext()) {
                Document.DocumentLine line = new Document.DocumentLine();
                line.text = c.getString(0);
                line.doubleWidth = c.getInt(1);
                line.height = c.getInt(2);
                line.font = c.getInt(3);
                line.linespacing = c.getInt(4);
                line.brightness = c.getInt(5);
                line.number = c.getInt(6);
                line.shiftNumber = c.getInt(7);
                document.add(line);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            close(db);
        }
        return document;
    }

    /**
     * Shift-range form of getDocumentsLinesByNumbers, with the same column mapping and inclusive
     * bounds.
     */
    public Document getDocumentsLinesByShifts(String fnSn, int start, int end) { //includes
        SQLiteDatabase db = open();
        Document document = new Document();
        Cursor c = null;
        try {
            c = db.query(TABLE_EJ, new String[]{COLUMN_LINE, COLUMN_DOUBLE_WIDTH, COLUMN_HEIGHT, COLUMN_FONT, COLUMN_LINESPACING, COLUMN_BRIGHTNESS, COLUMN_NUMBER, COLUMN_SHIFT}, COLUMN_FN_SN + " = ? AND " + COLUMN_SHIFT + " >= ? AND " + COLUMN_SHIFT + " <= ?", new String[]{fnSn, String.valueOf(start), String.valueOf(end)}, null, null, null);
            while (c.moveToNext()) {
                Document.DocumentLine line = new Document.DocumentLine();
                line.text = c.getString(0);
                line.doubleWidth = c.getInt(1);
                line.height = c.getInt(2);
                line.font = c.getInt(3);
                line.linespacing = c.getInt(4);
                line.brightness = c.getInt(5);
                line.number = c.getInt(6);
                line.shiftNumber = c.getInt(7);
                document.add(line);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            close(db);
        }
        return document;
    }

    /**
     * Stores one raw document as a single row. db.insert returns -1 instead of throwing on a key
     * conflict, so a second write with the same FN_SN, number and shift leaves the first row in
     * place without an error.
     */
    public void writeDocument(String fnSn, int shiftNumber, int docNumber, byte[] document, Date timestamp) {
        SQLiteDatabase db = open();

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_FN_SN, fnSn);
            contentValues.put(COLUMN_NUMBER, docNumber);
            contentValues.put(COLUMN_SHIFT, shiftNumber);
            contentValues.put(COLUMN_TIMESTAMP, TIMESTAMP_FORMAT.format(timestamp));
            contentValues.put(COLUMN_DATA, document);
            db.insert(TABLE_DOCUMENTS_DATA, null, contentValues);
        } finally {
            close(db);
        }
    }

    /**
     * Stores each line as its own EJ row inside one transaction. LINE_NUMBER is assigned here from
     * 0 in list order, so a three-line document gets rows 0, 1 and 2, and with FN_SN, number and
     * shift it forms the primary key.
     */
    public void writeDocumentLines(String fnSn, int shiftNumber, int docNumber, Document document, Date timestamp) {
        SQLiteDatabase db = open();

        try {
            db.beginTransaction();

            // One ContentValues is reused: the header fields stay set, and the per-line fields are
            // overwritten on each pass before insert.
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_FN_SN, fnSn);
            contentValues.put(COLUMN_NUMBER, docNumber);
            contentValues.put(COLUMN_SHIFT, shiftNumber);
            contentValues.put(COLUMN_TIMESTAMP, TIMESTAMP_FORMAT.format(timestamp));

            int lineNumber = 0;
            for (Document.DocumentLine line : document.getLines()) {
                contentValues.put(COLUMN_LINE_NUMBER, lineNumber);
                contentValues.put(COLUMN_LINE, line.text);
                contentValues.put(COLUMN_DOUBLE_WIDTH, line.doubleWidth);
                contentValues.put(COLUMN_HEIGHT, line.height);
                contentValues.put(COLUMN_FONT, line.font);
                contentValues.put(COLUMN_LINESPACING, line.linespacing);
                contentValues.put(COLUMN_BRIGHTNESS, line.brightness);
                db.insert(TABLE_EJ, null, contentValues);
                lineNumber++;
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, otherwise it
            // rolls every line back; it has to run before close.
            db.endTransaction();
            close(db);
        }
    }

    /**
     * Runs onCreate only when the database file is new.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // EJ holds one row per printed line; LINE_NUMBER in the key keeps the lines of one
            // document distinct.
            String createEjTable = "CREATE TABLE IF NOT EXISTS " + TABLE_EJ + "(" +
                    COLUMN_FN_SN + " STRING," +
                    COLUMN_NUMBER + " INTEGER," +
                    COLUMN_SHIFT + " INTEGER," +
                    COLUMN_LINE_NUMBER + " INTEGER," +
                    COLUMN_LINE + " TEXT," +
                    COLUMN_DOUBLE_WIDTH + " INTEGER," +
                    COLUMN_HEIGHT + " INTEGER," +
                    COLUMN_FONT + " INTEGER," +
                    COLUMN_LINESPACING + " INTEGER," +
                    COLUMN_BRIGHTNESS + " INTEGER," +
                    COLUMN_TIMESTAMP + " DATETIME," +
                    "PRIMARY KEY(" + COLUMN_FN_SN + ", " + COLUMN_NUMBER + ", " + COLUMN_SHIFT + ", " + COLUMN_LINE_NUMBER + "));";
            db.execSQL(createEjTable);

            // DOCUMENTS_DATA holds one blob per document, keyed without a line number.
            String createDocumentsDataTable = "CREATE TABLE IF NOT EXISTS " + TABLE_DOCUMENTS_DATA + "(" +
                    COLUMN_TIMESTAMP + " DATETIME," +
                    COLUMN_FN_SN + " STRING," +
                    COLUMN_NUMBER + " INTEGER," +
                    COLUMN_SHIFT + " INTEGER," +
                    COLUMN_DATA + " BLOB," +
                    "PRIMARY KEY(" + COLUMN_FN_SN + ", " + COLUMN_NUMBER + ", " + COLUMN_SHIFT + "));";
            db.execSQL(createDocumentsDataTable);

            // Name/value table; only the VERSION row is written here.
            String createInfoTable = "CREATE TABLE IF NOT EXISTS " + TABLE_INFO + "(" +
                    COLUMN_NAME + " TEXT," +
                    COLUMN_VALUE + " TEXT," +
                    "PRIMARY KEY(" + COLUMN_NAME + "));";
            db.execSQL(createInfoTable);

            // With NAME as primary key, INSERT OR REPLACE leaves exactly one VERSION row.
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO " + TABLE_INFO + " VALUES('" + VALUE_VERSION + "', ?);");
            statement.bindString(1, String.valueOf(DATABASE_VERSION));
            statement.execute();
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        /**
         * Called instead of onCreate when an existing file has a lower version; it changes no
         * tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }
}
