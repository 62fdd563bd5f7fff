/*
 * Records uncaught exceptions to daily log files in the app's external cache before passing the
 * crash on. Creating the singleton installs it as the default uncaught-exception handler and
 * remembers the previous one. On a crash it writes a timestamped stack trace to a
 * "yyyyMMdd_crash.log" file in a "log" folder, deletes crash logs more than seven days old, and
 * then delegates to the previous handler or ends the process. It reads SdkInitializer.appContext,
 * so that must be set before getInstance is first called.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * This is a 2 MiB cap. Once a day's file reaches it, the next crash overwrites the file
     * instead of appending to it.
     */
    private final long maxLogSizeBytes = 2 * 1024 * 1024L;

    /**
     * The existing default handler is captured before this one replaces it, so crashes still reach
     * it afterwards.
     */
    private CrashHandler() {
        context = SdkInitializer.appContext;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Only the first call creates and installs the handler; later calls return the same object.
     */
    protected static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Failures while logging or cleaning up are caught here so the crash still reaches the
        // previous handler below.
        try {
            saveCrashLog(ex);
            deleteOldLogs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no previous handler to delegate to, the process is killed and then exited with
        // status 1.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashLog(Throwable e) throws IOException {
        // Nothing is written unless external storage reports MEDIA_MOUNTED.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String logDirPath = context.getExternalCacheDir().getPath() + "/log";
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                return;
            }
        }
        long stamp = System.currentTimeMillis();
        Date date = new Date(stamp);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dateString = dateFormat.format(date);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        String timeString = dateFormat.format(date);
        // There is one file per local date, so every crash on the same day lands in the same file.
        // Each entry begins with a millisecond-precision timestamp line followed by the stack
        // trace and a blank line.
        File file = new File(logDirPath, dateString + "_crash.log");
        boolean append = true;
        if (!file.exists()) {
            if (!file.createNewFile()) {
                return;
            }
        } else {
            // A file at or above 2 MiB is truncated by the FileWriter below, opened with append
            // false. Afterwards it holds only the newest entry.
            if (file.length() >= maxLogSizeBytes) {
                append = false;
            }
        }
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file, append)));
        pw.println(timeString);
        e.printStackTrace(pw);
        pw.println();
        pw.close();
    }

    private void deleteOldLogs() throws ParseException {
        // Only names ending in "_crash.log", compared case-insensitively, are listed.
        String logDirPath = context.getExternalCacheDir().getPath() + "/log";
        File logDir = new File(logDirPath);
        File[] fileList = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lowerCaseName = name.toLowerCase();
                return lowerCaseName.endsWith("_crash.log");
            }
        });
        for (File file : fileList) {
            if (file.isFile()) {
                String name = file.getName();
                // The date is the text before the first underscore. It is parsed in the default
                // time zone, which gives midnight of that day.
                String dateString = name.split("_")[0];
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                long fileTime = dateFormat.parse(dateString).getTime();
                long now = System.currentTimeMillis();
                // Seven days is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. A file
                // dated day D is deleted once more than that has passed since midnight of D.
                if (now - fileTime > 7 * 24 * 60 * 60 * 1000) {
                    file.delete();
                }
            }
        }
    }
}
