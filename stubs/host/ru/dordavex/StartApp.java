package ru.dordavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cityserver.CityServer;

/**
 * The start command (README): Robolectric is the app's host. Starts the stand-in city server, then
 * the app from its launcher as on a first start, lets it load, prints the screen's visible texts
 * and writes it to target/screen-1.png. With -Dcity=N the person's choice of city N follows, and
 * the main screen goes to target/screen-2.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CityServer server = CityServer.start(Integer.getInteger("port", 0));
        MyApplication.instance.prefs.edit().putString("citiesUrl", server.url()).apply();
        // A device creates the manifest's providers at start (Picasso's hands it the context); Robolectric on first use.
        MyApplication.instance.getContentResolver().acquireContentProviderClient("ru.dordavex.com.squareup.picasso").close();
        Intent launcher = MyApplication.instance.getPackageManager().getLaunchIntentForPackage(MyApplication.instance.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity2.class, launcher).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = next == null ? main : Robolectric.buildActivity(CitySelectorActivity.class, next).setup().get();
        show(screen, 1);
        String city = System.getProperty("city");
        if (city != null && screen instanceof CitySelectorActivity) {
            ((CitySelectorActivity) screen).setCity(Integer.parseInt(city));
            Activity chosen = Robolectric.buildActivity(MainActivity2.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            show(chosen, 2);
        }
        server.stop();
    }

    static void show(Activity activity, int n) throws Exception {
        for (int i = 0; i < 30; i++) { // let it load
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen " + n + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== written " + png.getAbsolutePath());
    }

    static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
