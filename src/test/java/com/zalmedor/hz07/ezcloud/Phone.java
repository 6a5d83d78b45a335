package com.zalmedor.hz07.ezcloud;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.service.SocketService;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a phone would play it under Robolectric: it opens the launcher, taps, types, picks menu items,
 * goes back, waits for the network, opens what a screen started, and shows or pictures the screen.
 * The start (Start) and the tests drive the app through it, against the stub server.
 */
public class Phone {
    static {
        // All the phones of a test run share the socket library's HTTP client, and each live socket holds one of its
        // calls: OkHttp's defaults (64 calls, 5 per host) would leave the sixth phone's socket waiting for good.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        client.dispatcher().setMaxRequests(10000);
        client.dispatcher().setMaxRequestsPerHost(10000);
        io.socket.engineio.client.Socket.setDefaultOkHttpCallFactory(client);
        io.socket.engineio.client.Socket.setDefaultOkHttpWebSocketFactory(client);
    }

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    public SocketService socketService;

    /** Brings up the stub server and opens the manifest's launcher activity. */
    public static Phone start() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (last != null) last.close();
        Phone phone = last = new Phone();
        phone.startProviders();
        phone.bindSocketService();
        phone.open(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()), -1);
        return phone;
    }

    /** From the start: an admin of the seed signs in with email and password, and the dashboard opens. */
    public static Phone signInAdmin(String email, String password) {
        Phone phone = start();
        phone.type("company_email", email).type("company_password", password).tap("Login");
        phone.next();
        return phone;
    }

    /** The seed's owner on the dashboard: what it started by itself (update notice, permission request) left behind, its guide closed. */
    public static Phone dashboard() {
        Phone phone = signInAdmin("admin@example.com", "admin123").skipStarted();
        if (phone.activity().findViewById(R.id.layout_guide).getVisibility() == View.VISIBLE) phone.tap("fb_guide_second");
        return phone;
    }

    /** From the start: an employee of the seed signs in with the app ID, and the employee's home opens. */
    public static Phone signInEmployee(String appId) {
        Phone phone = start();
        phone.tap("btn_employee").type("employee_id", appId).tap("Login");
        phone.next();
        return phone;
    }

    /** As Android does when the app's process starts: the manifest's content providers (Firebase's start) are created. */
    @SuppressWarnings("unchecked")
    void startProviders() {
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Phone last;

    /**
     * One phone at a time, as when the app's process ends: the last phone's socket is closed (each open socket holds one
     * of the five calls per host that the socket client's HTTP library runs at once, and a sixth would never connect),
     * and the process-wide LocalBroadcastManager, which would still deliver to the last phone's screens, is dropped.
     */
    void close() {
        try {
            java.lang.reflect.Field f = SocketService.class.getDeclaredField("mSocket");
            f.setAccessible(true);
            ((io.socket.client.Socket) f.get(socketService)).close();
            f = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As BIND_AUTO_CREATE does: the service is created on the first bind and handed to every binder. */
    void bindSocketService() {
        socketService = Robolectric.buildService(SocketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class),
                socketService.onBind(new Intent(app, SocketService.class)));
    }

    public Activity activity() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            idle();
            settle();
            return (T) activity();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the activity, or starts the service, that the current screen started, as Android would. */
    public Object next() {
        ShadowActivity shadow = shadowOf(activity());
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        // an intent for another app (e.g. the permission request) is left to that app
        while (forResult != null && forResult.intent.getComponent() == null) {
            shadow.getNextStartedActivityForResult();
            forResult = shadow.peekNextStartedActivityForResult();
        }
        if (forResult != null) {
            shadow.getNextStartedActivityForResult();
            shadowOf(app).getNextStartedActivity();
            int code = forResult.requestCode;
            Activity caller = activity();
            Activity opened = open(forResult.intent, code);
            requestCodes.put(opened, new Object[]{caller, code});
            return opened;
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && started.getComponent() == null) started = shadowOf(app).getNextStartedActivity();
        if (started != null) return open(started, -1);
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                if (cls == SocketService.class) {
                    socketService.onStartCommand(service, 0, 1);
                    return socketService;
                }
                return Robolectric.buildService(cls, service).create().startCommand(0, 1).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("nothing was started");
    }

    private final java.util.Map<Activity, Object[]> requestCodes = new java.util.HashMap<>();

    /** Drops finished activities, handing a result back to the one that asked for it. */
    void settle() {
        while (stack.size() > 1 && activity().isFinishing()) {
            Activity done = activity();
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            Object[] caller = requestCodes.remove(done);
            if (caller != null && caller[0] == activity()) {
                shadowOf(activity()).receiveResult(new Intent(done, done.getClass()),
                        shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            gone.pause().stop().destroy();
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Drops the screens the current one started and the test leaves unopened (update screen, permission request), as a user backing out of them. */
    public Phone skipStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return this;
    }

    /** A plain Socket.IO client on the stub's socket server, standing for the other phone of a conversation (event MSG_2017, encoded). */
    public static class Peer {
        final Socket socket;
        final List<JSONObject> inbox = new CopyOnWriteArrayList<>();

        public Peer() throws Exception {
            StubServer.start();
            IO.Options options = new IO.Options();
            options.forceNew = true;
            socket = IO.socket("http://" + UtilHelper.getHost("socket-server.example") + ":7017", options);
            final CountDownLatch up = new CountDownLatch(1);
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    up.countDown();
                }
            });
            socket.on("MSG_2017", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        inbox.add(new JSONObject(UtilHelper.decodeData(args[0].toString())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            socket.connect();
            up.await(5, TimeUnit.SECONDS);
        }

        /** Sends a message as the apps do and waits until the server has relayed it (its echo comes back). */
        public void send(JSONObject message) throws InterruptedException {
            socket.emit("MSG_2017", UtilHelper.encodeData(message.toString()));
            receive("trans_id", message.optString("trans_id"));
        }

        /** Takes the first message received (waiting up to 5 s) whose fields have these values (key, value, ...); null if none came. */
        public JSONObject receive(String... keyValues) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                next:
                for (JSONObject m : inbox) {
                    for (int i = 0; i < keyValues.length; i += 2) if (!keyValues[i + 1].equals(m.optString(keyValues[i]))) continue next;
                    inbox.remove(m);
                    return m;
                }
            }
            return null;
        }

        public void close() {
            socket.close();
        }
    }

    /** The dialog on top: the latest shown that is still showing (a picker closed over a form leaves the form's). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    /** Finds a view by its id name or by its visible text, in the open dialog first, then on the screen. */
    public View find(String target) {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        for (View r : new View[]{dialog() != null ? dialog().getWindow().getDecorView() : null, activity().getWindow().getDecorView()}) {
            if (r == null) continue;
            View v = id != 0 ? r.findViewById(id) : null;
            if (v == null) v = byText(r, target);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + target + " on " + texts());
    }

    /** The text of the TextView found by find. */
    public String text(String target) {
        return ((TextView) find(target)).getText().toString();
    }

    public static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Phone tap(String target) {
        return tap(find(target));
    }

    /** Clicks the view (a row of a list: the list's item click) or its clickable ancestor, then waits for the network. */
    public Phone tap(View v) {
        if (v.getParent() instanceof AdapterView) {
            // A row of a list (a dialog's choices): the list's item click.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
            return waitNet();
        }
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return waitNet();
    }

    /** Finds a view by its id name or its visible text under root (one page of a pager, one row of a list). */
    public View find(View root, String target) {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) v = byText(root, target);
        if (v == null) throw new AssertionError("no view " + target + " in " + texts(root));
        return v;
    }

    /** Each row of a list (RecyclerView) as the list binds it, on screen or not: to read (texts) or tap. */
    @SuppressWarnings("unchecked")
    public List<View> rows(View list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) list).getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** Picks the item of a spinner (AdapterView) whose row shows the text, as choosing it in its list would. */
    public Phone choose(String spinner, String text) {
        AdapterView<?> list = (AdapterView<?>) find(spinner);
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                return waitNet();
            }
        }
        throw new AssertionError("no item " + text + " in " + spinner);
    }

    /** Picks an item of a drop-down (a spinner's list): taps the spinner, then the item in the list that dropped down. */
    public Phone pick(String spinner, String item) {
        return pick(find(spinner), item);
    }

    /** Answers the open date or time picker (materialdatetimepicker) as the user would, then OK: pick(year, month from 0, day) or pick(hour, minute). */
    public Phone pick(int... v) {
        for (android.app.Fragment f : activity().getFragmentManager().getFragments()) {
            if (f instanceof DatePickerDialog) {
                ((DatePickerDialog) f).onDayOfMonthSelected(v[0], v[1], v[2]);
                ((DatePickerDialog) f).notifyOnDateListener();
                ((DatePickerDialog) f).dismiss();
            } else if (f instanceof TimePickerDialog) {
                ((RadialPickerLayout) find(((TimePickerDialog) f).getDialog().getWindow().getDecorView(), RadialPickerLayout.class)).setTime(new Timepoint(v[0], v[1]));
                ((TimePickerDialog) f).notifyOnDateListener();
                ((TimePickerDialog) f).dismiss();
            }
        }
        return waitNet();
    }

    static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** Pulls a list down to refresh it, as the gesture's end does when the layout is enabled: it spins and tells its listener. */
    public Phone pull(SwipeRefreshLayout layout) {
        if (!layout.isEnabled()) return this;
        layout.setRefreshing(true);
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return waitNet();
    }

    public Phone pull(String id) {
        return pull((SwipeRefreshLayout) find(id));
    }

    public Phone type(String id, String text) {
        ((EditText) find(id)).setText(text);
        idle();
        return this;
    }

    /** Taps a spinner (or any view that drops a list down) and picks the item showing that text in the list that opened. */
    public Phone pick(View spinner, String item) {
        spinner.performClick();
        idle();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView list = (ListView) find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), ListView.class);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (byText(list.getAdapter().getView(i, null, list), item) != null) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return waitNet();
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Picks an options-menu item by its title or its order. */
    public Phone menu(String titleOrOrder) {
        Activity a = activity();
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem pick = null;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (titleOrOrder.equals(String.valueOf(item.getTitle())) || titleOrOrder.equals(String.valueOf(item.getOrder()))) pick = item;
        }
        if (pick == null) throw new AssertionError("no menu item " + titleOrOrder);
        a.onOptionsItemSelected(pick);
        return waitNet();
    }

    public Phone back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else activity().onBackPressed();
        return waitNet();
    }

    /** Runs what is due on the main looper, for a second at most: an endless animation (a progress dialog left spinning) is never idle. */
    public void idle() {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 1000; !main.isIdle() && System.currentTimeMillis() < end; ) main.runOneTask();
    }

    /** Idles until the pending network and socket answers have arrived: quiet for a while, at most a few seconds. */
    public Phone waitNet() {
        long end = System.currentTimeMillis() + 6000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
            idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { break; }
        }
        settle();
        return this;
    }

    /** The visible texts under a view. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    /** The visible texts of the screen and its open dialog, and the latest toast. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        collect(activity().getWindow().getDecorView(), sb);
        if (dialog() != null) { sb.append("| dialog:"); collect(dialog().getWindow().getDecorView(), sb); }
        if (ShadowToast.getTextOfLatestToast() != null) sb.append("| toast: ").append(ShadowToast.getTextOfLatestToast());
        return sb.toString();
    }

    static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** A PNG of the screen, with its open dialog on top, under target/. */
    public File shot(String name) throws Exception {
        View screen = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** One step of a steps file: tap, type, menu, back, wait, next, shot, show. */
    public void step(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(line.trim().substring(4)); break;
            case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
            case "menu": menu(line.trim().substring(5)); break;
            case "back": back(); break;
            case "wait": waitNet(); break;
            case "next": System.out.println("opened " + next().getClass().getSimpleName()); waitNet(); break;
            case "shot": System.out.println("wrote " + shot(w[1])); break;
            case "show": System.out.println(activity().getClass().getSimpleName() + ": " + texts()); break;
            default: if (!w[0].isEmpty() && !w[0].startsWith("#")) throw new IllegalArgumentException("unknown step " + line);
        }
    }
}
