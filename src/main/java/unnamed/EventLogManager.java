/*
 * Queues analytics events and uploads them in batches. addEvent stores each event in EventDatabase
 * and posts it to SendHandler. The handler counts events in memory and flushes when ten have
 * arrived or thirty seconds after the latest one. A flush runs reissueLogEvent, which works only
 * in the main process and while the "key_is_send" preference is false. It clears sent rows,
 * promotes new rows, reads the batch and hands it as JSON to HttpSender, whose success callback
 * marks the batch sent.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EventLogManager implements HttpSender.SendListener {
    private static EventLogManager instance;
    private Context context;
    private ArrayList<EventModel> pendingEvents;
    private HttpSender uploader;
    private EventDatabase database;
    private static SendHandler handler;
    /**
     * The wait is 30 s after the latest event before a partial batch is flushed; each new event
     * restarts it.
     */
    private final long delayMillis = 30L * 1000;
    /**
     * A flush happens as soon as this many events are pending, without waiting for the timer.
     */
    private final long batchSize = 10L;

    private EventLogManager(Context context) {
        this.context = context;
        this.pendingEvents = new ArrayList<>();
        // The handler is static and shared by the static nested class; it is replaced whenever a
        // manager is constructed.
        handler = new SendHandler(this);
        database = EventDatabase.getManager(context);

        uploader = new HttpSender(context);
        uploader.setListener(this);

        // Rows left from an earlier run are picked up and sent as soon as the manager exists.
        reissueLogEvent(context);
    }

    protected static EventLogManager getManager(Context context) {
        if (instance == null) {
            synchronized (EventLogManager.class) {
                if (instance == null) {
                    instance = new EventLogManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Besides flushes, this is also called on each ACTION_USER_PRESENT from ParamProvider.
     */
    protected void reissueLogEvent(Context context) {
        if (ProcessUtils.isMainProcess(context) == false) {
            return;
        }
        // HttpSender sets "key_is_send" true when an upload starts and false when it ends. Reading
        // it here stops a second batch from being built while one is in flight.
        if (PrefManager.getManager(context).getBoolean("key_is_send", false)) {
            return;
        }
        if (database == null) {
            database = EventDatabase.getManager(context);
        }
        // Order matters. Rows from an earlier successful upload are removed first. New rows then
        // join any '2' rows left by a failed upload, so the read below re-sends those together
        // with the new ones.
        database.deleteSendSuccessEvent();
        database.updateNeedSendData();
        ArrayList<EventModel> needSendList = database.queryWillSend();
        if (needSendList.size() > 0) {
            sendLogs(needSendList);
        }
    }

    /**
     * Stores the event as a new row ('0') and hands it to SendHandler, which batches the upload.
     */
    protected void addEvent(EventModel event) {
        database.insertEvent(event);
        handler.obtainMessage(1, event).sendToTarget();
    }

    /**
     * The list is emptied after it has been turned into the request string.
     */
    private void sendLogs(ArrayList<EventModel> needSendList) {
        String eventString = EventLogJson.LogModelListToJson(needSendList);
        uploader.sendLogOfHttp(eventString);
        needSendList.clear();
    }

    /**
     * The in-memory list only counts events toward the batch size; the batch itself is read from
     * the database, so clearing the list loses nothing.
     */
    private void flushPending() {
        pendingEvents.clear();
        reissueLogEvent(context);
    }

    /**
     * Only '2' rows become '1'; they are deleted at the start of the next reissue.
     */
    @Override
    public void onSuccessRequest() {
        database.updateSendSuccess();
    }

    /**
     * On failure the rows stay at '2' and are included again at the next reissue.
     */
    @Override
    public void onErrorRequest() {

    }

    static class SendHandler extends Handler {

        /**
         * If the manager referenced here has been cleared, every message is ignored.
         */
        SoftReference<EventLogManager> outerRef;

        SendHandler(EventLogManager manager) {
            outerRef = new SoftReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (outerRef.get() == null) {
                return;
            }
            // Message 0 is the timed flush and message 1 is a newly added event.
            switch (msg.what) {
                case 0:
                    outerRef.get().flushPending();
                    break;
                case 1:
                    EventModel event = (EventModel) msg.obj;
                    outerRef.get().pendingEvents.add(event);
                    // Example: the ninth pending event only restarts the 30 s timer. The tenth
                    // cancels the timer and flushes at once.
                    if (outerRef.get().pendingEvents.size() >= outerRef.get().batchSize) {
                        handler.removeMessages(0);
                        outerRef.get().flushPending();
                    } else {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, outerRef.get().delayMillis);
                    }
                    break;
            }
        }
    }
}
