package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;

import static org.robolectric.Shadows.shadowOf;

/** For tests through the app server stand-in: its start, the codes it prints, a device network, waiting on the app's threads. */
public final class ServerRun {
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    private ServerRun() {
    }

    /** Starts the stand-in and keeps what it prints (the verification codes, as a user reads them). */
    public static synchronized void start() throws Exception {
        appserver.AppServer.start();
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
    }

    /** A connected network of the given type ("WIFI" or "MOBILE"), as a device has, and the app context set. */
    public static Context device(int type, String typeName) {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        ReflectionHelpers.setField(network, "mSubtypeName", "");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        return app;
    }

    public static Context device() {
        return device(ConnectivityManager.TYPE_MOBILE, "MOBILE");
    }

    /** The last code the stand-in printed for phone, waiting for it a while. */
    public static String code(String phone) throws Exception {
        Pattern p = Pattern.compile("verification code for " + phone + ": (\\d+)");
        String found = null;
        for (int i = 0; i < 1500 && found == null; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (PRINTED) {
                Matcher m = p.matcher(PRINTED.toString("UTF-8"));
                while (m.find()) {
                    found = m.group(1);
                }
            }
            if (found == null) {
                Thread.sleep(20);
            }
        }
        return found;
    }

    /**
     * Registers phone with password through the registration screen and the code the stand-in prints (signed in then).
     * Done when the screen closes on its success: the settings' singleton may still hold an earlier test's sign-in.
     */
    public static void register(String phone, String password) throws Exception {
        PhoneRegistActivity activity = Robolectric.buildActivity(PhoneRegistActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_identify).performClick();
        ((EditText) activity.findViewById(R.id.et_identify_code)).setText(code(phone));
        ((EditText) activity.findViewById(R.id.et_pws)).setText(password);
        activity.findViewById(R.id.btn_next).performClick();
        if (!until(() -> activity.isFinishing() && LoginStateChecker.isLoggedIn(activity))) {
            throw new AssertionError("registration of " + phone + " failed");
        }
    }

    /** Runs the main looper (its clock as fast as the wall's) until done answers true (the app's request threads post back to it), up to 30 s (the machine may be slow). */
    public static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the app to start an activity of cls (others started meanwhile are passed over); null if it never does. */
    public static Intent started(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static final class Tee extends PrintStream {
        Tee(final PrintStream out) {
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (PRINTED) {
                        PRINTED.write(b);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    synchronized (PRINTED) {
                        PRINTED.write(b, off, len);
                    }
                }
            }, true);
        }
    }
}
