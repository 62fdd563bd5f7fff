package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on a background pool or posts it to the main thread, now or after a delay.
 */
public class TaskRunner {
    /**
     * The cached pool makes threads as needed and reuses idle ones, so a long task does not hold
     * up the others.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * A single thread: scheduled tasks run one at a time, off the UI thread, and a slow one delays
     * the rest.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static void run(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void schedule(long delayMillis, Runnable runnable) {
        scheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
