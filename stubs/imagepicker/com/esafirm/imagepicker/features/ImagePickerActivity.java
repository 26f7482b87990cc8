// Stand-in for the image picker's screen: the library is not served here. A plain list of the
// files in the device's pictures folder; the chosen paths go back as the activity result.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.imageloader.ImageLoader;
import com.esafirm.imagepicker.features.imageloader.ImageType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImagePickerActivity extends Activity {
    static final String EXTRA_THEME = "imagePickerTheme";
    static final String EXTRA_TITLE = "imagePickerTitle";
    static final String EXTRA_VIDEO = "imagePickerVideo";
    static final String EXTRA_LIMIT = "imagePickerLimit";
    static final String EXTRA_CAMERA = "imagePickerCamera";
    static final String EXTRA_PATHS = "imagePickerPaths";

    /** The loader given to the last ImagePicker started; null: Picasso. */
    static ImageLoader imageLoader;

    private final List<File> mFiles = new ArrayList<>();
    private ListView mList;
    private int mLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getIntExtra(EXTRA_THEME, 0) != 0) setTheme(intent.getIntExtra(EXTRA_THEME, 0));
        super.onCreate(savedInstanceState);
        boolean video = intent.getBooleanExtra(EXTRA_VIDEO, false);
        // The library finds images through the device's media store; this stub instead walks the
        // public pictures folder on disk, including its subfolders, and keeps files only by their
        // name's extension.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), video);
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        if (intent.getBooleanExtra(EXTRA_CAMERA, false)) {
            if (mFiles.isEmpty()) setResult(RESULT_CANCELED);
            else finishWith(mFiles.subList(0, 1));
            finish();
            return;
        }
        mLimit = intent.getIntExtra(EXTRA_LIMIT, Integer.MAX_VALUE);
        setContentView(buildView(intent.getStringExtra(EXTRA_TITLE)));
    }

    private void collect(File dir, boolean video) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f, video);
            else if (name.matches(".*\\.(jpe?g|png|webp|gif|bmp)") || (video && name.matches(".*\\.(mp4|3gp|webm)"))) mFiles.add(f);
        }
    }

    private void finishWith(List<File> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PATHS, paths));
    }

    private View buildView(String title) {
        final int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(title != null ? title : "Выберите снимок");
        titleView.setTextSize(18);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);

        TextView empty = new TextView(this);
        empty.setText("Нет снимков");
        empty.setPadding(pad, pad, pad, pad);
        root.addView(empty);

        // A one-column list, with each file's name beside its thumbnail, stands in for the
        // library's grid of images.
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setEmptyView(empty);
        mList.setAdapter(new ArrayAdapter<File>(this, 0, mFiles) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    LinearLayout line = new LinearLayout(getContext());
                    line.setPadding(pad, pad / 2, pad, pad / 2);
                    StateListDrawable bg = new StateListDrawable();
                    bg.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0xFFC5B8DB));
                    line.setBackground(bg);
                    ImageView thumb = new ImageView(getContext());
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    line.addView(thumb, new LinearLayout.LayoutParams(pad * 6, pad * 6));
                    TextView name = new TextView(getContext());
                    name.setPadding(pad, 0, 0, 0);
                    line.addView(name);
                    row = line;
                }
                File file = getItem(position);
                ImageView thumb = (ImageView) ((LinearLayout) row).getChildAt(0);
                ((TextView) ((LinearLayout) row).getChildAt(1)).setText(file.getName());
                if (imageLoader != null) imageLoader.loadImage(file.getAbsolutePath(), thumb, ImageType.THUMBNAIL);
                else Picasso.get().load(file).resize(pad * 6, pad * 6).centerCrop().into(thumb);
                return row;
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mLimit <= 1) {
                    finishWith(mFiles.subList(position, position + 1));
                    finish();
                } else if (mList.getCheckedItemCount() > mLimit) {
                    mList.setItemChecked(position, false);
                }
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button done = new Button(this);
        done.setText("Готово");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<File> chosen = new ArrayList<>();
                for (int i = 0; i < mFiles.size(); i++) {
                    if (mList.isItemChecked(i)) chosen.add(mFiles.get(i));
                }
                if (chosen.isEmpty()) setResult(RESULT_OK);
                else finishWith(chosen);
                finish();
            }
        });
        root.addView(done);
        return root;
    }
}
