/*
 * Keeps socket message records in a local SQLite database with two tables that have the same ten
 * columns. The log table is keyed by account, transaction, sender and sender id, and its writes
 * replace any matching row. The queue table is keyed by transaction id alone; its rows are
 * inserted, looked up, listed and deleted. Each public method opens the database, runs one
 * statement and closes it before returning. Readers map columns by position, so the column order
 * in create_tabel must match the cursor indexes 0 to 9.
 */
package com.zalmedor.hz07.ezcloud.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmedor.hz07.ezcloud.object.LogSocket;

import java.util.ArrayList;
import java.util.List;

public class UtilDB extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade on existing installs, which drops and rebuilds the log
     * table.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "ezcloud";

    // Table names
    private static final String TABLE_LOG_SOCKET = "t_log_socket";
    /**
     * Changing this string would leave existing queued rows in a table no method reads, because
     * onUpgrade never drops or renames this table.
     */
    private static final String TABLE_QUEUE_SOCKET = "t_queue_sosket";

    public UtilDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        create_tabel(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored log row is discarded on upgrade; nothing is migrated. Queued rows stay.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_SOCKET);
        // The log CREATE below has no IF NOT EXISTS, so it succeeds here only because the DROP
        // above ran first.
        onCreate(db);
    }

    private void create_tabel(SQLiteDatabase db) {
        // This column order fixes the positions read by getString(0) through getString(9) in every
        // reader below.
        String CREATE_TBL_LOG_SOCKET = "CREATE TABLE " + TABLE_LOG_SOCKET + "("
                + "account_id INTEGER,"
                + "trans_id TEXT,"
                + "from_ TEXT,"
                + "from_id TEXT,"
                + "to_ TEXT,"
                + "to_id TEXT,"
                + "cmd_type TEXT,"
                + "data TEXT,"
                + "respon TEXT,"
                + "created_at TEXT,"
                + "PRIMARY KEY (account_id, trans_id, from_, from_id)"
                + ")";
        db.execSQL(CREATE_TBL_LOG_SOCKET);

        // IF NOT EXISTS lets an upgrade rerun this statement without failing and without touching
        // the queue rows that survive it.
        String CREATE_TBL_QUEUE_SOCKET = "CREATE TABLE IF NOT EXISTS " + TABLE_QUEUE_SOCKET + "("
                + "account_id INTEGER,"
                + "trans_id TEXT,"
                + "from_ TEXT,"
                + "from_id TEXT,"
                + "to_ TEXT,"
                + "to_id TEXT,"
                + "cmd_type TEXT,"
                + "data TEXT,"
                + "respon TEXT,"
                + "created_at TEXT,"
                + "PRIMARY KEY (trans_id)"
                + ")";
        db.execSQL(CREATE_TBL_QUEUE_SOCKET);
    }

    /**
     * Uses REPLACE, so an existing row with the same account_id, trans_id, from_ and from_id is
     * removed and this one is inserted. Logging the same transaction again therefore overwrites
     * its response. created_at is taken from the model as given.
     */
    public void replaceLogSocket(LogSocket mdl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("account_id", mdl.getAccount_id());
        val.put("trans_id", mdl.getTrans_id());
        val.put("from_", mdl.getFrom());
        val.put("from_id", mdl.getFrom_id());
        val.put("to_", mdl.getTo());
        val.put("to_id", mdl.getTo_id());
        val.put("cmd_type", mdl.getCmd_type());
        val.put("data", mdl.getData());
        val.put("respon", mdl.getRespon());
        val.put("created_at", mdl.getCreated_at());
        db.replace(TABLE_LOG_SOCKET, null, val);
        db.close();
    }

    /**
     * Stamps created_at with the current time from UtilHelper and ignores the model's value.
     * Returns the new row id narrowed to int, or -1 when the insert fails. A duplicate trans_id is
     * one such failure, since a plain insert does not replace.
     */
    public Integer insertQueque(LogSocket mdl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("account_id", mdl.getAccount_id());
        val.put("trans_id", mdl.getTrans_id());
        val.put("from_", mdl.getFrom());
        val.put("from_id", mdl.getFrom_id());
        val.put("to_", mdl.getTo());
        val.put("to_id", mdl.getTo_id());
        val.put("cmd_type", mdl.getCmd_type());
        val.put("data", mdl.getData());
        val.put("respon", mdl.getRespon());
        val.put("created_at", UtilHelper.getDateTime());
        long r = db.insert(TABLE_QUEUE_SOCKET, null, val);
        db.close();
        return (int) r;
    }

    /**
     * Returns the number of queue rows deleted, which is 0 when none match and at most 1 because
     * trans_id is the primary key.
     */
    public Integer deleteQueue(LogSocket mdl) {

        SQLiteDatabase db = this.getWritableDatabase();
        long r = db.delete(TABLE_QUEUE_SOCKET, "trans_id=?",
                new String[]{String.valueOf(mdl.getTrans_id())});
        db.close();
        return (int) r;
    }

    /**
     * Filters on account_id, trans_id and from_ but not on from_id, so if rows differ only in
     * from_id, the first one the cursor returns is used. On a miss, moveToFirst leaves the cursor
     * before the first row and the first getString throws. The catch then returns a model with
     * account_id 0 and trans_id "0" as the not-found result.
     */
    public LogSocket getLogSocket(Integer account_id, String trans_id, String from) {

        String selectQuery = "SELECT * FROM " + TABLE_LOG_SOCKET
                + " WHERE account_id=? "
                + "AND trans_id=? "
                + "AND from_=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                String.valueOf(account_id), String.valueOf(trans_id), String.valueOf(from)});
        if (cursor != null)
            cursor.moveToFirst();

        LogSocket mdl = new LogSocket();
        try {
            // The account id is read as text and parsed, so a NULL account_id makes parseInt throw
            // and takes the same not-found path.
            mdl.setAccount_id(Integer.parseInt(cursor.getString(0)));
            mdl.setTrans_id(cursor.getString(1));
            mdl.setFrom(cursor.getString(2));
            mdl.setFrom_id(cursor.getString(3));
            mdl.setTo(cursor.getString(4));
            mdl.setTo_id(cursor.getString(5));
            mdl.setCmd_type(cursor.getString(6));
            mdl.setData(cursor.getString(7));
            mdl.setRespon(cursor.getString(8));
            mdl.setCreated_at(cursor.getString(9));
        } catch (Exception e) {
            e.printStackTrace();
            mdl.setAccount_id(0);
            mdl.setTrans_id("0");
        }
        cursor.close();
        db.close();
        return mdl;
    }

    /**
     * Only trans_id is used in the query; the account_id and from arguments do not affect the
     * result. A miss gives the same account_id 0 and trans_id "0" model as getLogSocket.
     */
    public LogSocket getQueue(Integer account_id, String trans_id, String from) {

        String selectQuery = "SELECT * FROM " + TABLE_QUEUE_SOCKET
                + " WHERE trans_id=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(trans_id)});
        if (cursor != null)
            cursor.moveToFirst();

        LogSocket mdl = new LogSocket();
        try {
            mdl.setAccount_id(Integer.parseInt(cursor.getString(0)));
            mdl.setTrans_id(cursor.getString(1));
            mdl.setFrom(cursor.getString(2));
            mdl.setFrom_id(cursor.getString(3));
            mdl.setTo(cursor.getString(4));
            mdl.setTo_id(cursor.getString(5));
            mdl.setCmd_type(cursor.getString(6));
            mdl.setData(cursor.getString(7));
            mdl.setRespon(cursor.getString(8));
            mdl.setCreated_at(cursor.getString(9));
        } catch (Exception e) {
            e.printStackTrace();
            mdl.setAccount_id(0);
            mdl.setTrans_id("0");
        }
        cursor.close();
        db.close();
        return mdl;
    }

    /**
     * Returns every queued row in cursor order, or an empty list when the table has no rows.
     */
    public List<LogSocket> getAllQueue() {
        List<LogSocket> contactList = new ArrayList<LogSocket>();
        String selectQuery = "SELECT * FROM " + TABLE_QUEUE_SOCKET;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                LogSocket mdl = new LogSocket();
                try {
                    // Unlike the single-row readers, this reads account_id with getInt instead of
                    // parsing text.
                    mdl.setAccount_id(cursor.getInt(0));
                    mdl.setTrans_id(cursor.getString(1));
                    mdl.setFrom(cursor.getString(2));
                    mdl.setFrom_id(cursor.getString(3));
                    mdl.setTo(cursor.getString(4));
                    mdl.setTo_id(cursor.getString(5));
                    mdl.setCmd_type(cursor.getString(6));
                    mdl.setData(cursor.getString(7));
                    mdl.setRespon(cursor.getString(8));
                    mdl.setCreated_at(cursor.getString(9));
                } catch (Exception e) {
                    mdl.setAccount_id(0);
                    mdl.setTrans_id("0");
                    e.printStackTrace();
                }

                // A row whose mapping threw is still added, carrying account_id 0 and trans_id
                // "0".
                contactList.add(mdl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }
}
