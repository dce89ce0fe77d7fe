package cn.ralvitor.calendar.play;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here); not a test of its own (no *Test name, so a
 * plain "mvn test" leaves it out). Run it as the README says:
 * <pre>mvn -q test -Dtest=AppStart [-Dstart=NAME] [-Daction=ACTION] [-Dextras=k=v,k2:int=3] [-Dsteps=click:ID;type:ID=TEXT] [-Dseconds=3] [-Dpng=target/start.png]</pre>
 * NAME is an activity, service or receiver class (short names are looked up under
 * cn.ralvitor.ecalendar), or an intent action; without it the launcher activity starts. The
 * Application is the one the manifest names; -Daction sets the intent's action (a widget's
 * APPWIDGET_UPDATE, say). Activities that the started one opens are followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppStart.Widgets.class)
public class AppStart {

    /** A provider's update reaches each placed widget of it, as on a device (Robolectric 4.18.1 leaves it undone). */
    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The app's servers' stand-in, started before the Application is made (it sets the hosts' proxy). */
    @BeforeClass
    public static void startAppServer() throws Exception {
        if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
        // A screen that binds one of the app's own services (the sync's) gets it running, as on a device (Robolectric's switch).
        System.setProperty("robolectric.bindRealServices", "true");
        appserver.AppServer.start();
    }

    /** What the run printed (the server stand-in's verification codes, as a user reads them). */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

    private static String printed() throws Exception {
        synchronized (PRINTED) {
            return PRINTED.toString("UTF-8");
        }
    }

    private static final class Tee extends PrintStream {
        Tee(PrintStream out) throws java.io.UnsupportedEncodingException {
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    synchronized (PRINTED) {
                        PRINTED.write(b, off, len);
                    }
                }
            }, true, "UTF-8");
        }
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage is mounted
        // A device's player plays any sound it opens (Robolectric's needs each source's media info first).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        System.out.println("application: " + app.getClass().getName());
        Intent intent = intentFor(app, System.getProperty("start", ""));
        addExtras(intent, System.getProperty("extras", ""));
        if (!System.getProperty("action", "").isEmpty()) intent.setAction(System.getProperty("action"));
        long seconds = Long.parseLong(System.getProperty("seconds", "3"));
        Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        // A widget's setup screen starts after the home screen places the widget, with the widget's id.
        XmlResourceParser info = widgetInfo(app);
        if (cls != null && info != null && cls.getName().equals(info.getAttributeValue(ANDROID, "configure"))) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placed = place(app));
        }
        if (cls != null && Service.class.isAssignableFrom(cls)) {
            Service s = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            System.out.println("service started: " + s.getClass().getName());
            run(seconds);
            widget(app, seconds);
            return;
        }
        if (cls != null && BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            System.out.println("receiver ran: " + cls.getName());
            run(seconds);
            widget(app, seconds);
            return;
        }
        if (cls == null) {
            app.sendBroadcast(intent);
            System.out.println("broadcast sent: " + intent.getAction());
            run(seconds);
            widget(app, seconds);
            return;
        }
        follow(app, intent, seconds);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) step(app, step.trim(), seconds);
        }
        widget(app, seconds);
        Activity front = front();
        System.out.println("front activity: " + front.getClass().getName()
                + (front.isFinishing() ? " (finishing)" : ""));
        View root = front.getWindow().getDecorView();
        System.out.println("texts:");
        printTexts(root);
        View top = root(front);
        if (top != root) { // a dialog or popup shows over the screen, as the user sees it
            System.out.println("texts over it:");
            printTexts(top);
        }
        if (System.getProperty("widget", "").isEmpty()) png(root, top); // with -Dwidget the PNG shows the widget
    }

    /** The -Dpng file (target/start.png) shows that view as it is laid out. */
    private static void png(View root) throws Exception {
        png(root, root);
    }

    /** ...with the dialog or popup top (when it is not root) drawn over the dimmed screen, centred. */
    private static void png(View root, View top) throws Exception {
        File png = new File(System.getProperty("png", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (top != root) {
            canvas.drawColor(0x99000000);
            canvas.translate(Math.max(0, (w - top.getWidth()) / 2f), Math.max(0, (h - top.getHeight()) / 2f));
            top.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** The widget placed before the run, for its setup screen (0: none). */
    private static int placed;

    /** The -Dwidget provider's info (the xml its manifest entry names), at its appwidget-provider tag; null without -Dwidget. */
    private static XmlResourceParser widgetInfo(Application app) throws Exception {
        if (System.getProperty("widget", "").isEmpty()) return null;
        ComponentName name = intentFor(app, System.getProperty("widget")).getComponent();
        int info = app.getPackageManager().getReceiverInfo(name, PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser xml = app.getResources().getXml(info);
        while (xml.next() != XmlResourceParser.START_TAG) continue;
        return xml;
    }

    /** A widget of the -Dwidget provider is placed (its info's initial layout) and updated, as a home screen does; returns its id. */
    private static int place(Application app) throws Exception {
        ComponentName name = intentFor(app, System.getProperty("widget")).getComponent();
        Class<? extends AppWidgetProvider> provider = Class.forName(name.getClassName()).asSubclass(AppWidgetProvider.class);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider,
                widgetInfo(app).getAttributeResourceValue(ANDROID, "initialLayout", 0));
        provider.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(name).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /**
     * -Dwidget=NAME, at the end of the run: a widget of that provider is placed (unless its setup screen started
     * with it placed), as a home screen does; the services the app asked to start run, as the system runs them;
     * then the widget's texts and the notifications posted are printed, and the PNG shows the widget as a home
     * screen lays it out: its info's minWidth x minHeight, neither under a cell's 72dp, on a dark grey wallpaper.
     */
    private static void widget(Application app, long seconds) throws Exception {
        if (System.getProperty("widget", "").isEmpty()) return;
        ComponentName name = intentFor(app, System.getProperty("widget")).getComponent();
        int id = placed != 0 ? placed : place(app);
        run(seconds);
        services(app);
        run(seconds);
        System.out.println("widget " + name.getClassName() + ":");
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        printTexts(view);
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Notification no = n.getNotification();
            System.out.println("notification " + n.getId() + ": " + no.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + no.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (no.contentView != null) printTexts(no.contentView.apply(app, new FrameLayout(app)));
        }
        android.content.res.TypedArray size = app.getResources().obtainAttributes(widgetInfo(app),
                new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        int cell = (int) (72 * app.getResources().getDisplayMetrics().density);
        int w = Math.max(size.getDimensionPixelSize(0, 0), cell), h = Math.max(size.getDimensionPixelSize(1, 0), cell);
        size.recycle();
        FrameLayout home = new FrameLayout(app);
        home.setBackgroundColor(android.graphics.Color.DKGRAY); // the wallpaper
        home.addView(view);
        home.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, w, h);
        png(home);
    }

    /** The services the app asked to start run, as the system runs them: one instance a service, a new start reaching its onStartCommand. */
    private static void services(Application app) {
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            String cls = s.getComponent() == null ? "" : s.getComponent().getClassName();
            try {
                if (!RUNNING.containsKey(cls)) {
                    System.out.println("service run: " + s);
                    RUNNING.put(cls, Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), s).create());
                }
                RUNNING.get(cls).withIntent(s).startCommand(0, 1);
            } catch (RuntimeException | ClassNotFoundException e) {
                System.out.println("service failed: " + e);
            }
        }
    }

    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> RUNNING = new java.util.HashMap<>();

    private static void run(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            frame();
            Thread.sleep(100); // in step with the clock, so the app's worker threads (its requests) have the time too
        }
    }

    private static Bitmap frame;

    /**
     * The window in front draws a frame when a view in it changed, as a screen does (Robolectric draws none): a
     * ViewPager's page change and a fling scroll on in their draw.
     */
    private static void frame() {
        if (STACK.isEmpty()) return;
        Activity a = STACK.get(STACK.size() - 1).get();
        for (View w : new View[] {a.getWindow().getDecorView(), root(a).getRootView()}) {
            if (!w.isDirty() || w.getWidth() == 0 || w.getHeight() == 0) continue;
            if (frame == null || frame.getWidth() != w.getWidth() || frame.getHeight() != w.getHeight()) {
                frame = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
            }
            w.draw(new Canvas(frame));
        }
    }

    /** Starts the activity that intent names, then each activity that it opens (up to six). */
    private static void follow(Application app, Intent intent, long seconds) throws Exception {
        for (int hop = 0; hop < 6 && intent != null; hop++) {
            if (intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                return;
            }
            Class<? extends Activity> ac = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("starting: " + intent);
            // The activity under the new one pauses, as on a device (front() resumes it on return).
            if (!STACK.isEmpty() && !STACK.get(STACK.size() - 1).get().isFinishing()) STACK.get(STACK.size() - 1).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(ac, intent).create();
            // An activity that finishes in onCreate is not resumed, as on a device.
            if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
            STACK.add(c);
            ShadowLooper.idleMainLooper(); // its first layout gives the window its focus
            // Going forward to it with a text field focused raises the keyboard at once (unless the window asks it hidden), as on a device.
            int state = c.get().getWindow().getAttributes().softInputMode & android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
            if (c.get().getWindow().getDecorView().findFocus() instanceof android.widget.EditText && state != android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    && state != android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) keyboard(c.get());
            run(seconds);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The activity in front: finished ones leave, handing their result to the one under them, which resumes. */
    private static Activity front() throws InterruptedException {
        while (STACK.size() > 1 && STACK.get(STACK.size() - 1).get().isFinishing()) {
            Activity done = STACK.remove(STACK.size() - 1).get();
            ActivityController<? extends Activity> under = STACK.get(STACK.size() - 1);
            try {
                shadowOf(under.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // it was not started for a result
            }
            if (!under.get().isFinishing()) under.resume();
            run(1); // what the resumed activity reloads shows before the next step
        }
        return STACK.get(STACK.size() - 1).get();
    }

    /**
     * One step of -Dsteps, as a user does it on the activity in front: click:ID (a view id's name, or
     * a text shown, or an empty field's hint, or ID#N the N-th view taking clicks inside ID; a text field takes the tap as in type:), type:ID=TEXT (the field gets the focus and, in an adjustResize window, the keyboard opens; ID empty: the field
     * with the focus, else the first text field; {code} is the last verification code the server stand-in printed),
     * swipe:ID=left|right|up|down (a finger flings across that view),
     * hold:ID (a long press), grant:PERMISSION,... (the user allows them in the system's settings), enter:ID (the keyboard's action key on that field), turn:N=BY (the N-th wheel shown turns by BY items), back (a dialog showing closes first), wait:SECONDS, start:NAME (as -Dstart, in the same run), keyboard (the soft keyboard opens: an
     * adjustResize window's content loses a third of its height, as on a device, until the app hides the keyboard).
     */
    private static void step(Application app, String step, long seconds) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon), arg = colon < 0 ? "" : step.substring(colon + 1);
        System.out.println("step: " + step);
        Activity a = front();
        switch (verb) {
            case "click":
                View clicked = find(a, arg);
                if (!(clicked instanceof android.widget.EditText) || !clicked.isFocusableInTouchMode()) {
                    click(clicked);
                    break;
                }
                tap(a, clicked); // a text field takes the tap itself
                clicked.performClick();
                break;
            case "hold": find(a, arg).performLongClick(); break;
            case "grant": for (String p : arg.split(",")) shadowOf(app).grantPermissions("android.permission." + p); break;
            case "enter":
                TextView field = (TextView) find(a, arg);
                field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                break;
            case "type":
                String text = arg.substring(arg.indexOf('=') + 1);
                Matcher m = Pattern.compile("verification code for \\S+: (\\d+)").matcher(printed());
                String code = "";
                while (m.find()) code = m.group(1);
                text = text.replace("{code}", code);
                TextView typed = (TextView) find(a, arg.substring(0, arg.indexOf('=')));
                tap(a, typed);
                typed.setText(text);
                break;
            case "turn":
                int[] left = {Integer.parseInt(arg.substring(0, arg.indexOf('=')))};
                View wheel = findShown(root(a), x -> x.getClass().getSimpleName().equals("WheelView") && --left[0] == 0);
                if (wheel == null) throw new IllegalArgumentException("no wheel " + arg + " on " + a.getClass().getName());
                int item = ReflectionHelpers.callInstanceMethod(wheel, "getCurrentItem");
                ReflectionHelpers.callInstanceMethod(wheel, "setCurrentItem",
                        ReflectionHelpers.ClassParameter.from(int.class, item + Integer.parseInt(arg.substring(arg.indexOf('=') + 1))));
                break;
            case "back":
                android.app.Dialog open = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) { // the key goes to the dialog's window first, else to the activity's onKeyDown/onKeyUp
                    android.view.KeyEvent key = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
                    if (open != null && open.isShowing()) open.dispatchKeyEvent(key); else a.dispatchKeyEvent(key);
                }
                break;
            case "keyboard": keyboard(a); break;
            case "swipe":
                View swiped = find(a, arg.substring(0, arg.lastIndexOf('=')));
                int way = java.util.Arrays.asList("left", "right", "up", "down").indexOf(arg.substring(arg.lastIndexOf('=') + 1));
                if (way < 0) throw new IllegalArgumentException("swipe:ID=left, =right, =up or =down: " + step);
                swipe(swiped, way % 2 == 0 ? -1 : 1, way >= 2);
                break;
            case "wait": run(Long.parseLong(arg)); break;
            case "start": follow(app, intentFor(app, arg), seconds); return;
            default: throw new IllegalArgumentException("no such step: " + step);
        }
        ShadowLooper.idleMainLooper(); // what the step posts runs now, as in the next frame on a device
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            front(); // a screen the step closed hands over to the one under it at once
            run(seconds);
            next = shadowOf(app).getNextStartedActivity();
        }
        services(app);
        follow(app, next, seconds);
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) errors(dialog.getWindow().getDecorView());
        for (ActivityController<? extends Activity> c : STACK) errors(c.get().getWindow().getDecorView());
    }

    /** A finger's tap puts the cursor in the field, and the keyboard opens (in the activity's window). */
    private static void tap(Activity a, View field) {
        field.requestFocus();
        if (field.getRootView() == a.getWindow().getDecorView()) keyboard(a);
    }

    /** The soft keyboard opens (once): an adjustResize window's content loses a third of its height, as on a device, until the app hides it. */
    private static void keyboard(Activity a) {
        View content = a.findViewById(android.R.id.content);
        int mode = a.getWindow().getAttributes().softInputMode & android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        if (mode != android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE || content.getLayoutParams().height >= 0) return;
        int full = content.getLayoutParams().height;
        content.getLayoutParams().height = content.getHeight() * 2 / 3;
        content.requestLayout();
        // The app hiding it (InputMethodManager.hideSoftInputFromWindow) gives the window its height back, as on a device.
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(content, 0);
        shadowOf(imm).setSoftInputVisibilityHandler(shown -> {
            if (shown) return;
            content.getLayoutParams().height = full;
            content.requestLayout();
        });
    }

    /** A finger flings across the middle two thirds of the view, to the left or up (way -1) or right or down (1), through its window. */
    private static void swipe(View v, int way, boolean vertical) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int size = vertical ? v.getHeight() : v.getWidth();
        float across = vertical ? at[0] + v.getWidth() / 2f : at[1] + v.getHeight() / 2f;
        float from = (vertical ? at[1] : at[0]) + size / 2f - way * size / 3f;
        long down = android.os.SystemClock.uptimeMillis();
        View window = v.getRootView();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float along = from + way * i * size / 15f;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, down + i * 10, action, vertical ? across : along, vertical ? along : across, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static int toasts;
    private static final java.util.Map<View, String> ERRORS = new java.util.HashMap<>();

    /** The error a shown field shows (TextView.setError) is printed once, as a toast is. */
    private static void errors(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String e = ((TextView) v).getError() == null ? null : ((TextView) v).getError().toString();
            if (e != null && !e.equals(ERRORS.get(v))) {
                System.out.println("error: " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())) + ": " + e);
            }
            ERRORS.put(v, e);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) errors(((ViewGroup) v).getChildAt(i));
    }

    /**
     * On the popup or dialog in front if one shows (a field error's hint is no popup to act on), else on the activity;
     * a shown view with the id first (one inside the window before one outside it), then a hidden one; or a text shown,
     * its padding spaces trimmed, or an empty field's hint (inside the window first); an empty name is the field with the focus, else the first text field;
     * ID#N is the N-th shown view that takes clicks inside the view with that id, in the screen's order (a tile that shows no text).
     */
    private static View find(Activity a, String name) {
        View root = root(a);
        Matcher nth = Pattern.compile("(\\w+)#(\\d+)").matcher(name);
        if (nth.matches() && a.getResources().getIdentifier(nth.group(1), "id", a.getPackageName()) != 0) {
            View box = find(a, nth.group(1));
            int[] left = {Integer.parseInt(nth.group(2))};
            View v = findShown(box, x -> x != box && x.hasOnClickListeners() && --left[0] == 0);
            if (v == null) throw new IllegalArgumentException("no view " + name + " on " + a.getClass().getName());
            return v;
        }
        int id = name.isEmpty() ? 0 : a.getResources().getIdentifier(name, "id", a.getPackageName());
        View v = id == 0 ? null : onScreenFirst(root, x -> x.getId() == id);
        v = v != null || id == 0 ? v : root.findViewById(id);
        v = v != null || !name.isEmpty() ? v : root.findFocus() instanceof android.widget.EditText ? root.findFocus()
                : findShown(root, x -> x instanceof android.widget.EditText);
        v = v != null || name.isEmpty() ? v : onScreenFirst(root, x -> x instanceof TextView && shows(((TextView) x), name));
        if (v == null) throw new IllegalArgumentException("no view " + name + " on " + a.getClass().getName());
        return v;
    }

    /** The text shows that name, its padding trimmed: its own text, or the hint of an empty field. */
    private static boolean shows(TextView v, String name) {
        CharSequence t = v.getText().length() == 0 && v.getHint() != null ? v.getHint() : v.getText();
        return name.equals(t.toString().trim());
    }

    /** What steps act on: a showing popup (a field error's hint is none), a showing dialog, or the screen. */
    private static View root(Activity a) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && !popup.getClass().getName().equals("android.widget.Editor$ErrorPopup") ? popup.getContentView()
                : dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** The first shown view that the test takes inside the window (on the screen), else the first shown one (a ViewPager's page aside, a list's rows below). */
    private static View onScreenFirst(View root, java.util.function.Predicate<View> test) {
        View v = findShown(root, x -> test.test(x) && x.getGlobalVisibleRect(new android.graphics.Rect()));
        return v != null ? v : findShown(root, test);
    }

    /** The first shown view that the test takes, in the screen's order. */
    private static View findShown(View v, java.util.function.Predicate<View> test) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findShown(((ViewGroup) v).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** A click where the user's finger lands: the view, the nearest one that takes clicks, or its list row. */
    private static void click(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                return;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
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
