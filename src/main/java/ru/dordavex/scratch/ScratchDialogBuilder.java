/*
 * Builds an AlertDialog around a ScratchInputView and restores earlier marks into it. Three
 * toggles choose one brush, and a fourth toggle sets the stroke thickness. On "Готово" the view
 * renders the photo with its strokes, and that bitmap is written to a new JPEG in the app's cache.
 * The listener then gets the file with the view's strokes and grid size, or is told the entry was
 * canceled when the write fails, on "Отмена" and when the dialog is cancelled.
 */
package ru.dordavex.scratch;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ru.dordavex.databinding.ScratchDefaultDialogBinding;

/**
 * A dialog over a photo where the user marks the places with a brush (broken, dent, scratch;
 * thin or thick). "Готово" saves the marked photo as a JPEG in the cache and hands it on with
 * the strokes; "Отмена" or leaving the dialog cancels.
 */
public class ScratchDialogBuilder {
    String TAG = "djd";

    /**
     * The dialog paths report through these two methods: entered after the JPEG is written,
     * canceled on a failed write, on "Отмена" or on a cancelled dialog.
     */
    public interface ScratchEventListener {
        void onScratchEntered(File file, List<List<JsonObject>> tacks, int colPiece, int rowPiece, List<Float> clickedX, List<Float> clickedY);

        void onScratchCanceled();
    }

    /** tacks, clickedX, clickedY: the marks made before (or null); width/height: the picture's size when the image has none. */
    public void show(final Activity activity, String title, Drawable image, List<List<JsonObject>> tacks, int width, int height,
                     List<Float> clickedX, List<Float> clickedY, final ScratchEventListener listener) {
        final ScratchDefaultDialogBinding b = ScratchDefaultDialogBinding.inflate(activity.getLayoutInflater());
        final ScratchInputView input = b.sigInputView;
        input.setImage(image, width, height);
        // Earlier marks are restored only when all three lists are given, so each stroke keeps its
        // start point at the same index.
        if (tacks != null && clickedX != null && clickedY != null) {
            input.tacks.addAll(tacks);
            input.clickedX.addAll(clickedX);
            input.clickedY.addAll(clickedY);
        }

        // the three brushes are one choice
        final ToggleButton[] brushes = {b.sigActionBrushBroken, b.sigActionBrushDent, b.sigActionBrushScratch};
        // Each toggle's tag is a brush name, used both for the toggle's text colour and as the
        // brush the view draws with.
        for (final ToggleButton t : brushes) {
            t.setTextColor(ScratchInputView.color((String) t.getTag()));
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton flips itself before this runs, so re-checking the tapped one
                    // keeps a brush chosen even when the checked toggle is tapped again; the
                    // others are unchecked.
                    for (ToggleButton other : brushes) other.setChecked(other == t);
                    input.brush = (String) t.getTag();
                }
            });
        }
        b.sigActionBrushSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only strokes drawn from now on change, because each point stores the thickness
                // it was drawn with.
                input.thick = isChecked;
            }
        });

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(b.getRoot())
                .setPositiveButton("Готово", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The millisecond time keeps the names of successive saves apart.
                        File file = new File(activity.getCacheDir(), "scratch_" + System.currentTimeMillis() + ".jpg");
                        // The stream is closed on both paths; if rendering or writing fails,
                        // onScratchCanceled is called and onScratchEntered is not.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            // render() draws the picture and its strokes at no more than MAX_SIDE
                            // pixels a side; the JPEG is written at quality 90 of 100.
                            input.render().compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } catch (Exception e) {
                            Log.e(TAG, "ScratchDialogBuilder save " + e);
                            listener.onScratchCanceled();
                            return;
                        }
                        // The view's own lists are handed on, together with the grid size the
                        // points' col and row were counted on.
                        listener.onScratchEntered(file, input.tacks, input.colPiece(), input.rowPiece(), input.clickedX, input.clickedY);
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onScratchCanceled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onScratchCanceled();
                    }
                })
                .show();
    }
}
