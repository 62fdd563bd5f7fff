package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ServerStandIn;

/**
 * The host's start command, not a test of the app (its name is outside surefire's default test
 * patterns, so `mvn test` skips it):
 *   mvn -B -o test -Dtest=AppStart [-Dstart.activity=.activity.SettingActivity] [-Dstart.extras=k=v,k2=v2]
 *   [-Dstart.png=FILE]
 * Starts the server stand-in (stubs/server), then the app as the launcher does (or the named
 * activity with the string extras), follows each activity the app starts until none follows within
 * 20 s of app time, prints every screen reached with its visible texts (and its dialog's) and writes
 * a PNG of the last one (default target/app-start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    private static ServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ServerStandIn(0, "stubs/server/data/server.json");
        System.setProperty("server.base", server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity");
        // Without start.activity this is the launcher intent. A name starting with "." is taken
        // relative to the app package, so ".activity.SettingActivity" becomes the package name
        // followed by ".activity.SettingActivity".
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        // Extras are comma-separated pairs split at the first '=', so "k=a=b" puts "a=b" under k.
        // Pairs without '=' are skipped, and so is the empty default. Every value is a string.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity activity = null;
        while (intent != null) {
            // An intent that resolves to no activity, or to another package, ends the walk. The
            // last in-app screen is still the one printed and drawn.
            ComponentName target = intent.resolveActivity(app.getPackageManager());
            if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                System.out.println("  opens outside the app: " + intent);
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(target.getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(app).getNextStartedActivity();
            // Advances the main looper in 100 ms steps of app time, up to 20 s. It stops early
            // once the activity starts another one or finishes.
            for (int ms = 0; ms < 20000 && intent == null && !activity.isFinishing(); ms += 100) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                intent = shadowOf(app).getNextStartedActivity();
            }
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
            // Only the most recent dialog is reported, and only while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.clear();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("  dialog " + dialog.getClass().getSimpleName() + ": " + texts);
            }
        }
        // The PNG is drawn at the decor's laid-out size, which the w360dp-h640dp qualifier sets.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("start.png", "target/app-start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not shown is skipped along with its whole subtree. Texts are collected
        // depth-first in child order, and empty texts are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
