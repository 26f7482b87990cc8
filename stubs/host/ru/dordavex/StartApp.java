package ru.dordavex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchableInfo;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Html;
import android.database.Cursor;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cityserver.CityServer;

/**
 * The start command (README): Robolectric is the app's host. Starts the stand-in city server and
 * the app from its launcher as on a first start, then plays a person's steps given in -Dsteps
 * ("tap TEXT", "type ID TEXT", "rate ID N", "drag ID X1 Y1 X2 Y2", "pick N", "done ID", "qr", "browser LOGIN PASSWORD", "finger", "menu TITLE", "back", "wait", "shot",
 * separated by ";"). Each
 * "shot", and the end, prints the screen's visible texts, then a field's error popups ("(error) ..."), and writes
 * target/screen-N.png. -Dplace=LAT,LNG: where the cities directory places the device's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    final Deque<Integer> requests = new ArrayDeque<>();
    int shots;
    Uri page; // the browser's page
    String lastNotice = "";

    @Test
    public void start() throws Exception {
        CityServer server = CityServer.start(Integer.getInteger("port", 0));
        MyApplication.instance.prefs.edit().putString("citiesUrl", server.url()).apply();
        // A device creates the manifest's providers at start (Picasso's hands it the context); Robolectric on first use.
        MyApplication.instance.getContentResolver().acquireContentProviderClient("ru.dordavex.com.squareup.picasso").close();
        picture();
        for (String network : new String[]{"vk", "fb", "ya", "ks", "go", "msal"}) // the device's accounts, which the sign-in stand-in signs in
            shadowOf(AccountManager.get(MyApplication.instance)).addAccount(new Account("olga@example.org", network));
        String place = System.getProperty("place", ""); // LAT,LNG: where the directory's address table places this device's address
        if (!place.isEmpty()) server.place("127.0.0.1", Double.parseDouble(place.split(",")[0]), Double.parseDouble(place.split(",")[1]));
        server.trustSelf(); // as a phone trusts the city's sign-in service (KeyCloak)
        apps();
        LocationManager gps = (LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); // allowed once before
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the device stands in the first city (stubs/server/data/city1.json: 56.81, 61.32)
        fix.setLatitude(56.8125);
        fix.setLongitude(61.3235);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
        open(MyApplication.instance.getPackageManager().getLaunchIntentForPackage(MyApplication.instance.getPackageName()), -1);
        String last = "";
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            play(last = step.trim());
            settle();
        }
        if (!last.equals("shot")) shot();
        server.stop();
    }

    /** The window on top: the last one shown (a dialog, a popup list) or the activity's; a window with nothing to touch (a field's error) is passed over. */
    static View topWindow(Activity a) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = wm.getRootView(names[i]);
            if (v != null && v.isShown() && belongs(v.getContext(), a) && touchable(v)) return v;
        }
        return a.getWindow().getDecorView();
    }

    static boolean touchable(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v.isClickable() || v instanceof AdapterView || v instanceof TextView && ((TextView) v).isTextSelectable()) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (touchable(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** The device's own apps: a browser (AppAuth looks for one) and a mail app. */
    static void apps() {
        ShadowPackageManager pm = shadowOf(MyApplication.instance.getPackageManager());
        String[][] apps = {{"org.example.browser", Intent.ACTION_VIEW, "https"}, {"org.example.mail", Intent.ACTION_SENDTO, "mailto"}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.signatures = new Signature[]{new Signature("00")};
            pm.installPackage(info);
            ComponentName activity = new ComponentName(app[0], "Main");
            IntentFilter filter = new IntentFilter(app[1]);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(app[2]);
            if (app[2].equals("https")) filter.addDataScheme("http");
            pm.addActivityIfNotPresent(activity);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    static boolean belongs(Context c, Activity a) {
        while (c != a && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c == a;
    }

    void play(String step) throws Exception {
        String[] words = step.split(" ", 2);
        Activity a = screens.peek().get();
        View root = topWindow(a);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (words[0].equals("tap")) {
            View v = find(root, words[1]);
            if (v == null) { System.out.println("  no such view: " + words[1]); return; }
            Rect under = new Rect();
            for (int i = v.getParent() instanceof ViewGroup ? ((ViewGroup) v.getParent()).indexOfChild(v) - 1 : -1; i >= 0 && !v.isClickable(); i--) { // a label over a button: the touch reaches the button
                View below = ((ViewGroup) v.getParent()).getChildAt(i);
                below.getHitRect(under);
                if (below.isClickable() && below.isShown() && under.contains(v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2)) v = below;
            }
            while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
            if (v.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            } else v.performClick();
        } else if (words[0].equals("type") || words[0].equals("rate")) {
            String[] args = words[1].split(" ", 2);
            int id = a.getResources().getIdentifier(args[0], "id", a.getPackageName());
            List<View> all = shown(root, id, new ArrayList<>());
            View v = all.isEmpty() ? root.findViewById(id) : all.get(0);
            if (v == null) System.out.println("  no such view: " + args[0]);
            else if (v instanceof RatingBar) for (View bar : all) { // a touch on the N-th star (of each: a form's rows share the id)
                float x = bar.getWidth() * (Float.parseFloat(args[1]) - 0.5f) / ((RatingBar) bar).getNumStars();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
            } else if (v instanceof SearchView) { // the system gives the searchable; the list queries as shown
                SearchView sv = (SearchView) v;
                sv.setSearchableInfo(SearchableInfo.getActivityMetaData(a, a.getPackageManager().getActivityInfo(a.getComponentName(), PackageManager.GET_META_DATA), 0));
                sv.setQuery(args[1], false);
                sv.getSuggestionsAdapter().changeCursor(sv.getSuggestionsAdapter().runQueryOnBackgroundThread(args[1]));
                for (int i = 0; i < sv.getSuggestionsAdapter().getCount(); i++)
                    System.out.println("  suggestion " + (i + 1) + ": " + ((Cursor) sv.getSuggestionsAdapter().getItem(i)).getString(1));
            } else {
                v.requestFocus(); // a person taps the field first
                ((TextView) v).setText(args[1]);
            }
        } else if (words[0].equals("done")) { // the keyboard's Done key in the field with this id
            TextView field = root.findViewById(a.getResources().getIdentifier(words[1], "id", a.getPackageName()));
            if (field == null) System.out.println("  no such view: " + words[1]);
            else field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else if (words[0].equals("drag")) { // a finger from (x1, y1) to (x2, y2) over the view with this id, in pixels
            String[] args = words[1].split(" ");
            View v = root.findViewById(a.getResources().getIdentifier(args[0], "id", a.getPackageName()));
            if (v == null) { System.out.println("  no such view: " + args[0]); return; }
            float x1 = Float.parseFloat(args[1]), y1 = Float.parseFloat(args[2]), x2 = Float.parseFloat(args[3]), y2 = Float.parseFloat(args[4]);
            for (int i = 0; i <= 10; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
            }
        } else if (words[0].equals("qr")) { // a computer opens the city's login page; its QR code, on the screen, is the camera's next picture
            HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.instance.myServer() + "/ajax.php?action=webLogin").openConnection();
            String code = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsString();
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) screen.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), png = new File(dir, "computer.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            png.setLastModified(new File(dir, "photo.jpg").lastModified() + 1000);
            System.out.println("  (the computer shows the QR code of " + code + ")");
        } else if (words[0].equals("pick")) { // the N-th suggestion of the search field
            SearchView.SearchAutoComplete field = root.findViewById(androidx.appcompat.R.id.search_src_text);
            if (field == null) System.out.println("  no search field");
            else field.getOnItemClickListener().onItemClick(null, null, Integer.parseInt(words[1]) - 1, 0);
        } else if (words[0].equals("menu")) {
            for (int i = 0; i < shadowOf(a).getOptionsMenu().size(); i++) {
                MenuItem item = shadowOf(a).getOptionsMenu().getItem(i);
                if (item.isVisible() && words[1].contentEquals(item.getTitle())) shadowOf(a).clickMenuItem(item.getItemId());
            }
        } else if (words[0].equals("browser")) { // on the page the app opened, the person fills the sign-in form; its redirect goes back to the app
            String[] args = words[1].split(" ", 2);
            browser(args[0], args.length > 1 ? args[1] : "");
        } else if (words[0].equals("finger")) { // the device's sensor knows the finger
            if (ShadowBiometricPrompt.getCurrentPrompt() == null) System.out.println("  no fingerprint prompt open");
            else ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else if (words[0].equals("back")) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            else a.onBackPressed();
        } else if (words[0].equals("shot")) shot();
        // "wait" only lets the app work a while longer
    }

    /** The device's pictures folder holds a photo (the camera's and the image picker's stand-ins take theirs there). */
    static void picture() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF6D8B5A);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The views with this id on the screen, each scrolled to as a person does (a pager keeps its neighbour pages beside it). */
    static List<View> shown(View v, int id, List<View> found) {
        if (v.getId() == id) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            if (v.getGlobalVisibleRect(new Rect())) found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, found);
        return found;
    }

    /** The view showing this text (or with this id name), the last one in drawing order. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        View found = null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount() && found == null; i++) found = find(((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1 - i), text);
        if (found != null) return found;
        boolean named = v.getId() > 0 && text.equals(idName(v));
        return named || v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text) ? v : null;
    }

    static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    Bitmap frame;

    void frame(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
    }

    /** Lets the app load; follows the screens it opens and closes, handing results back. */
    void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            Activity a = screens.peek().get();
            frame(a.getWindow().getDecorView()); // as a device draws its frames: scrolls and animations move on
            TextView notice = topWindow(a).findViewById(com.google.android.material.R.id.snackbar_text);
            if (notice != null && !notice.getText().toString().equals(lastNotice)) // it may be gone by the next shot
                System.out.println("  notice: " + (lastNotice = notice.getText().toString()));
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(a.getClass().getName())) {
                screens.peek().newIntent(next.intent); // singleTop
            } else if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(a.getPackageName())) {
                open(next.intent, next.requestCode);
            } else if (next != null) {
                System.out.println("  (to the host: " + next.intent + ")");
                Intent offered = next.intent.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser: what it offers
                if (offered != null && offered.getExtras() != null)
                    for (String key : offered.getExtras().keySet()) System.out.println("    " + key + ": " + Arrays.deepToString(new Object[]{offered.getExtras().get(key)}));
                if (Intent.ACTION_VIEW.equals(next.intent.getAction())) page = next.intent.getData();
            } else if (a.isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> done = screens.pop();
                int request = requests.pop();
                done.pause().stop().destroy();
                Activity prev = screens.peek().get();
                if (request >= 0) shadowOf(prev).receiveResult(new Intent(prev, done.get().getClass()), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                screens.peek().resume();
            }
        }
    }

    void open(Intent intent, int request) throws Exception {
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop();
            requests.pop();
        }
        if (!screens.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && screens.peek().get().getClass().getName().equals(intent.getComponent().getClassName())) {
            screens.peek().newIntent(intent).restart().resume(); // the screen below takes the intent
            settle();
            return;
        }
        if (!screens.isEmpty()) screens.peek().pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(c, intent).setup());
        requests.push(request);
        settle();
    }

    /** The browser's page: the person fills its form with login and password and sends it; a redirect back to the app opens it. */
    void browser(String login, String password) throws Exception {
        if (page == null) { System.out.println("  no page open in the browser"); return; }
        String html;
        try (InputStream in = new URL(page.toString()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
        while (hidden.find()) form.append("&").append(hidden.group(1)).append("=").append(URLEncoder.encode(Html.fromHtml(hidden.group(2), 0).toString(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String to = c.getHeaderField("Location");
        if (to == null) { // the form again, with what the page says
            System.out.println("  (the page: " + Html.fromHtml(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), 0).toString().trim().replaceAll("\\s*\\n\\s*", " / ") + ")");
            return;
        }
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(to)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo app = MyApplication.instance.getPackageManager().resolveActivity(back, 0);
        if (app == null) { System.out.println("  (the browser goes to " + to + ")"); return; }
        page = null;
        open(back.setClassName(app.activityInfo.packageName, app.activityInfo.name), -1);
    }

    void shot() throws Exception {
        Activity a = screens.peek().get();
        View root = topWindow(a);
        System.out.println("=== screen " + (++shots) + ": " + a.getClass().getSimpleName() + (root != a.getWindow().getDecorView() ? " (a window over it)" : ""));
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        boolean above = false;
        for (String name : wm.getViewRootNames()) { // a field's error popups over it, at their place
            View v = wm.getRootView(name);
            if (above && v != null && v.isShown() && belongs(v.getContext(), a) && !touchable(v)) {
                printTexts(v, "  (error) ");
                WindowManager.LayoutParams at = (WindowManager.LayoutParams) v.getLayoutParams();
                canvas.save();
                canvas.translate(at.x, at.y);
                v.draw(canvas);
                canvas.restore();
            }
            above |= v == root;
        }
        File png = new File("target/screen-" + shots + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== written " + png.getAbsolutePath());
    }

    static void printTexts(View v, String mark) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(mark + ((TextView) v).getText());
        if (v instanceof WebView) System.out.println("  (a web page: " + shadowOf((WebView) v).getLastLoadedUrl() + ")"); // the host renders none
        if (v instanceof MapView) { // nor tiles: where the map's camera is
            ((MapView) v).getMapAsync(map -> System.out.printf("  (a map at %.5f, %.5f, zoom %.0f)%n", map.getCameraPosition().target.getLatitude(), map.getCameraPosition().target.getLongitude(), map.getCameraPosition().zoom));
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), mark);
    }
}
