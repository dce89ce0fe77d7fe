package cn.ralvitor.calendar.play;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here); not a test of its own (no *Test name, so a
 * plain "mvn test" leaves it out). Run it as the README says:
 * <pre>mvn -q test -Dtest=AppStart [-Dstart=NAME] [-Daction=ACTION] [-Dextras=k=v,k2:int=3] [-Dseconds=3] [-Dpng=target/start.png]</pre>
 * NAME is an activity, service or receiver class (short names are looked up under
 * cn.ralvitor.ecalendar), or an intent action; without it the launcher activity starts. The
 * Application is the one the manifest names; -Daction sets the intent's action (a widget's
 * APPWIDGET_UPDATE, say). Activities that the started one opens are followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The app's servers' stand-in, started before the Application is made (it sets the hosts' proxy). */
    @BeforeClass
    public static void startAppServer() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's default network has no type name, which a device's network always has.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(network, "mSubtypeName", "");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        System.out.println("application: " + app.getClass().getName());
        Intent intent = intentFor(app, System.getProperty("start", ""));
        addExtras(intent, System.getProperty("extras", ""));
        if (!System.getProperty("action", "").isEmpty()) intent.setAction(System.getProperty("action"));
        long seconds = Long.parseLong(System.getProperty("seconds", "3"));
        Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        if (cls != null && Service.class.isAssignableFrom(cls)) {
            Service s = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            System.out.println("service started: " + s.getClass().getName());
            run(seconds);
            return;
        }
        if (cls != null && BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            System.out.println("receiver ran: " + cls.getName());
            run(seconds);
            return;
        }
        if (cls == null) {
            app.sendBroadcast(intent);
            System.out.println("broadcast sent: " + intent.getAction());
            run(seconds);
            return;
        }
        Activity front = null;
        for (int hop = 0; hop < 6 && intent != null; hop++) {
            Class<? extends Activity> ac = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("starting: " + intent);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(ac, intent).create();
            // An activity that finishes in onCreate is not resumed, as on a device.
            if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
            front = c.get();
            run(seconds);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                intent = null;
            }
        }
        System.out.println("front activity: " + front.getClass().getName()
                + (front.isFinishing() ? " (finishing)" : ""));
        View root = front.getWindow().getDecorView();
        System.out.println("texts:");
        printTexts(root);
        File png = new File(System.getProperty("png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void run(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // in step with the clock, so the app's worker threads (its requests) have the time too
        }
    }

    private static Intent intentFor(Application app, String name) {
        if (name.isEmpty()) {
            Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (i == null) throw new IllegalStateException("the manifest names no launcher activity");
            return i;
        }
        for (String candidate : new String[] {name, "cn.ralvitor.ecalendar." + name}) {
            try {
                Class.forName(candidate);
                return new Intent().setComponent(new ComponentName(app, candidate));
            } catch (ClassNotFoundException notAClass) {
                // try the next form, then take the name as an action
            }
        }
        Intent i = new Intent(name).setPackage(app.getPackageName());
        ComponentName c = i.resolveActivity(app.getPackageManager());
        return c == null ? i : i.setComponent(c);
    }

    /** k=v pairs, comma separated; k:int=, k:long=, k:bool= give the type, else a string. */
    private static void addExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
            key = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
            switch (type) {
                case "int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "long": intent.putExtra(key, Long.parseLong(value)); break;
                case "bool": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default: intent.putExtra(key, value);
            }
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println("  " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
