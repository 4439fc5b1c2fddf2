package in.prirero.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import server.StandInServer;

/**
 * The start command: runs the app under Robolectric as Android would on a phone (MyApp, then the
 * launcher activity MainFirst, or the activity named by the first argument with "key=value" extras
 * after it, and the Sync service it starts), against the local stand-in server, then writes a PNG
 * of the window to target/start.png and prints the texts that are visible (with the tab titles).
 * "--account=NUMBER" first logs an account in on this device.
 * <pre>mvn -q test-compile exec:java -Dexec.args="[--account=NUMBER] [activity class] [key=value ...]"</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\u0001", args));
        Result r = new JUnitCore().run(Start.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        DataBase.PathSQLUSERS = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/[IDUSER].db";
        server.pointApp(RuntimeEnvironment.getApplication());
        AppHarness.phone(RuntimeEnvironment.getApplication());
        AppHarness.dataFolder(RuntimeEnvironment.getApplication());
        server.routeNamedHosts(RuntimeEnvironment.getApplication());
        String[] args = System.getProperty("start.args", "").split("\u0001");
        if (args.length > 0 && args[0].startsWith("--account=")) {
            AppHarness.loggedIn(server, args[0].substring("--account=".length()), "User");
            args = java.util.Arrays.copyOfRange(args, 1, args.length);
        }
        String name = args.length > 0 && !args[0].isEmpty() ? args[0] : MainFirst.class.getName();
        if (!name.startsWith("in.prirero.messenger.")) name = "in.prirero.messenger." + name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // the message service that the app asked Android for (MainFirst does), until it is logged in and has loaded
        if (AppHarness.runSync(RuntimeEnvironment.getApplication()) != null)
            AppHarness.waitFor("the message socket to log in", () -> Sync.Connect && Sync.STATE == 3 && !Sync.MainLoad);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity shown = activity;
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getName() + " (target/start.png)");
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
