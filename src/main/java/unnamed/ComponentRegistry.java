package unnamed;

import android.content.Context;

import java.util.HashMap;

public class ComponentRegistry {

  private static HashMap<String,EventModel> componentMap;
  private static EventLogManager dataStore;

  /**
   * Each call replaces the map and the store. The application context is passed, so the store does
   * not hold an Activity.
   */
  protected static void init(Context context){
    componentMap = new HashMap<>();
    dataStore = EventLogManager.getManager(context.getApplicationContext());
  }

  /**
   * Logs one event for the own server: its row enters event_data and the store batches the upload.
   */
  public static void logEvent(String name, String param){
    EventModel event = new EventModel();
    event.setName(name);
    event.setStarTime(System.currentTimeMillis());
    event.setData(param);
    dataStore.addEvent(event);
  }

}
