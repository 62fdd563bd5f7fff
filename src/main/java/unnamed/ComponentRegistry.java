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

}
