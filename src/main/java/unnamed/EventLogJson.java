package unnamed;

import com.google.gson.Gson;

import java.util.List;

public class EventLogJson {

    /**
     * The rows as a JSON array, one object per event with every EventModel field.
     */
    public static String LogModelListToJson(List<EventModel> list) {
        // An empty list gives "[]"; a null list gives the string "null".
        return new Gson().toJson(list);
    }
}
