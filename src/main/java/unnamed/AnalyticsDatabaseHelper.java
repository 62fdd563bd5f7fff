/*
 * Creates and upgrades the local SQLite file that holds two tables: analytics_data for
 * key/value/type rows and event_data for named events with their start time, timing, send, param
 * and type columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnalyticsDatabaseHelper extends SQLiteOpenHelper {

  public AnalyticsDatabaseHelper(Context context) {
    // Schema version 4; raising it makes SQLiteOpenHelper call onUpgrade with the old version on
    // existing installs.
    super(context, "test.db", null, 4);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createAnalyticsTable(db);
    createEventTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Cases 3, 2 and 1 fall through to the same step, so any install older than version 4 gains
    // event_data. IF NOT EXISTS makes the step harmless if the table is already there.
    switch (oldVersion) {

      case 3:
      case 2:
      case 1:
        createEventTable(db);
        break;

      default:
        break;
    }
  }

  private void createAnalyticsTable(SQLiteDatabase db) {
    // The value and type columns have no declared type, so SQLite accepts any type in them; key
    // must not be null.
    db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s("
            + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "%s VARCHAR NOT NULL,"
            + "%s,"
            + "%s);",
        "analytics_data",
        "_id",
        "key",
        "value",
        "type"));
  }

  private void createEventTable(SQLiteDatabase db) {
    db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s("
            + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "%s VARCHAR NOT NULL,"
            + "%s,"
            + "%s,"
            + "%s,"
            + "%s,"
            + "%s);",
        "event_data",
        "_id",
        "name",
        "start_time",
        "timing",
        "send",
        "param",
        "type"));
  }
}
