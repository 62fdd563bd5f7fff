/*
 * Wraps the "event_data" SQLite table as a queue whose "type" column marks each row's state. New
 * events are stored as '0', the batch being uploaded is '2', and a sent batch is '1' until
 * deleted. Callers keep the order deleteSendSuccessEvent, updateNeedSendData, queryWillSend, and
 * then updateSendSuccess after a successful upload. All access goes through the writable database
 * from AnalyticsDatabaseHelper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class EventDatabase {
    private static EventDatabase instance;
    private AnalyticsDatabaseHelper dbHelper;

    private EventDatabase(Context context) {
        this.dbHelper = new AnalyticsDatabaseHelper(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever argument is passed.
     */
    protected static EventDatabase getManager(Context context) {
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    instance = new EventDatabase(context);
                }
            }
        }
        return instance;
    }


    /**
     * Reads every row in state '2', the batch being sent, into EventModel objects, including id
     * and type. It returns an empty list when there are none.
     */
    protected ArrayList<EventModel> queryWillSend() {
        Cursor cursor = getDatabase().query("event_data",
                null, "type=?"
                , new String[]{"2"},
                null,
                null,
                null);
        ArrayList<EventModel> eventList = new ArrayList<>();
        while (cursor.moveToNext()) {
            EventModel model = new EventModel();
            model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            model.setName(cursor.getString(cursor.getColumnIndex("name")));
            model.setSendTime(cursor.getLong(cursor.getColumnIndex("send")));
            model.setStarTime(cursor.getLong(cursor.getColumnIndex("start_time")));
            model.setTimingTime(cursor.getLong(cursor.getColumnIndex("timing")));
            model.setData(cursor.getString(cursor.getColumnIndex("param")));
            model.setType(cursor.getString(cursor.getColumnIndex("type")));
            eventList.add(model);
        }
        cursor.close();
        return eventList;
    }

    /**
     * Rows are always stored with type '0' whatever the model holds; the id is not written.
     */
    protected void insertEvent(EventModel model) {
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("start_time", model.getStarTime());
        values.put("timing", model.getTimingTime());
        values.put("send", model.getSendTime());
        values.put("param", model.getData());
        values.put("type", "0");
        getDatabase().insert("event_data", null, values);
    }

    /**
     * Marks the whole in-flight batch as sent. Rows still at '0', added during the upload, are
     * untouched and wait for the next batch.
     */
    protected void updateSendSuccess() {
        String sql = "UPDATE event_data SET type = '1' WHERE type = '2'";
        getDatabase().execSQL(sql);
    }

    /**
     * Moves every new row into the batch, joining any rows still at '2' from an earlier upload
     * that did not succeed.
     */
    protected void updateNeedSendData() {
        String updateSql = "UPDATE event_data SET type = '2' WHERE type = '0'";
        getDatabase().execSQL(updateSql);
    }

    protected void deleteSendSuccessEvent() {
        String deleteSql = "DELETE FROM event_data WHERE type = '1'";
        getDatabase().execSQL(deleteSql);
    }

    /**
     * Each call asks the helper for the writable database.
     */
    private SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }
}
