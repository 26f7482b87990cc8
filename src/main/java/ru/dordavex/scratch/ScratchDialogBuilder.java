package ru.dordavex.scratch;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

/** SKELETON (issue "Reporting a problem"): a dialog over a photo where the user marks places. */
public class ScratchDialogBuilder {
    public interface ScratchEventListener {
        void onScratchEntered(File file, List<List<JsonObject>> tacks, int colPice, int rowPice, List<Float> clickedX, List<Float> clickedY);

        void onScratchCanceled();
    }

    public void show(Activity activity, String title, Drawable image, Object a, int width, int height, Object b, Object c, ScratchEventListener listener) {
        listener.onScratchCanceled();
    }
}
