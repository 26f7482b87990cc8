/*
 * Shows one wizard page where the user attaches up to four photos, kept in the page's data bundle
 * under the keys "photo0" to "photo3". Photos come from the image picker's gallery or camera, and
 * a filled slot can be rotated, outlined in a scratch dialog or deleted; deleting also asks the
 * server to remove an uploaded file and shifts the later photos left. processPhotos redraws the
 * four image views from the bundle after each change, and an alpha of 1 on a view marks a filled
 * slot, which onClick uses to choose between the edit and add dialogs. The hint and info texts
 * come from the shared requirements in MyApplication and are refreshed on a local
 * "zatoPagerChanged" broadcast while the fragment is started.
 */
package ru.dordavex.addtaskPages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Pattern;

import ru.dordavex.AddproblemActivity;
import ru.dordavex.MyApplication;
import ru.dordavex.PicassoImageLoader;
import ru.dordavex.R;
import ru.dordavex.scratch.ScratchDialogBuilder;

public class PhotoFragment extends Fragment implements View.OnClickListener {
    String TAG = "djd";
    /**
     * Argument key under which create stores the page key; onCreate reads it back to find the
     * page.
     */
    private static final String ARG_KEY = "photo";

    /**
     * Page model looked up in onCreate; its data bundle is the only store of the slot paths and
     * URLs, so every read and write of a photo goes through it.
     */
    private PhotoPage mPage;
    private String mKey;
    /**
     * Host activity as page callbacks; set in onAttach and cleared in onDetach, so it is usable
     * only while attached.
     */
    private PageFragmentCallbacks mCallbacks;
    /**
     * Created in onCreateView, registered in onStart and unregistered in onStop, so onCreateView
     * must run before onStart for registration to get a non-null receiver.
     */
    BroadcastReceiver brChanged;

    /**
     * The four slot views; each has its data key ("photo0" to "photo3") as its tag, which the
     * click handlers use to find the bundle entry.
     */
    ImageView photo_0;
    ImageView photo_1;
    ImageView photo_2;
    ImageView photo_3;
    /**
     * Slot whose rotation is in flight; set just before the Picasso load so rotateTarget knows
     * which view and key to update when the bitmap arrives.
     */
    ImageView rotateView;
    MaterialButton clearButton;
    View rootView;

    /**
     * Keeps the page key in the arguments bundle, which the framework restores with the fragment,
     * so onCreate finds it after recreation too.
     */
    public static PhotoFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PhotoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are expected to be set, so the fragment must be made through create.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // onAttach runs before onCreate, so mCallbacks is already set here.
        mPage = (PhotoPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "PhotoFragment onCreateView");
        rootView = inflater.inflate(R.layout.addproblem_fragment_page_photo, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        photo_0 = rootView.findViewById(R.id.photo_0);
        photo_0.setOnClickListener(this);
        // The tag equals the bundle key, so the delete handler can parse the index from it:
        // "photo2".split("photo") gives ["", "2"], index 2.
        photo_0.setTag("photo" + "0");

        photo_1 = rootView.findViewById(R.id.photo_1);
        photo_1.setOnClickListener(this);
        photo_1.setTag("photo" + "1");

        photo_2 = rootView.findViewById(R.id.photo_2);
        photo_2.setOnClickListener(this);
        photo_2.setTag("photo" + "2");

        photo_3 = rootView.findViewById(R.id.photo_3);
        photo_3.setOnClickListener(this);
        photo_3.setTag("photo" + "3");

        clearButton = rootView.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this);

        // On a page change broadcast the hint texts are rebuilt from the current requirements and
        // the page is told its data changed.
        brChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setRequirements();
                mPage.notifyDataChanged();
            }
        };

        // Fills the hint and info texts before the view is first shown, not only after a
        // broadcast.
        setRequirements();

        MaterialButton WizardFormInfoBtn = rootView.findViewById(R.id.WizardFormInfoBtn);
        WizardFormInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the info text between visible and gone, animating the change as a slide
                // from the top.
                TransitionManager.beginDelayedTransition((ViewGroup)rootView, new Slide(Gravity.TOP));
                rootView.findViewById(R.id.WizardFormInfoTV).setVisibility(
                        (rootView.findViewById(R.id.WizardFormInfoTV).getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE
                );
            }
        });

        processPhotos(); // deploy existing photos

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listens only while started, so broadcasts sent while the page is stopped are not seen
        // here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brChanged,
                new IntentFilter("zatoPagerChanged"));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brChanged);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails early if the host can't supply pages, since onCreate calls onGetPage on it.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * Picks the hint from minPhotoAmount unless fast mode is on: 0 gives "(optional)", 1 gives "no
     * more than 4", 3 gives "at least 3, no more than 4", and a missing or negative value falls
     * through to "no more than 4". In fast mode only problemControlFastRatingGood decides between
     * "optional" and "at least 1".
     */
    void setRequirements() {
        JsonObject requirements = MyApplication.instance.requirements;
        if (!MyApplication.instance.problemControlFast) { // если это не быстрый заказ...
            ((TextView) rootView.findViewById(R.id.WizardFormHint))
                    .setText( (requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt() == 0) ? "(необязательно)" :
                    ((requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt() == 1) ? "не более 4" :
                            (requirements.has("minPhotoAmount") && requirements.get("minPhotoAmount").getAsInt() > 1) ? "как минимум "+requirements.get("minPhotoAmount").getAsInt()+", не более 4" : "не более 4"));
        } else {
            ((TextView) rootView.findViewById(R.id.WizardFormHint))
                    .setText(MyApplication.instance.problemControlFastRatingGood ? "необязательно" : "как минимум 1");
        }

        // The info button shows only for a non-empty description; the text view gets the
        // description, or an empty string when none is given.
        rootView.findViewById(R.id.WizardFormInfoBtn).setVisibility(
                (requirements.has("description") && !requirements.get("description").getAsString().isEmpty()) ?
                        View.VISIBLE : View.GONE);
        ((TextView)rootView.findViewById(R.id.WizardFormInfoTV)).setText(
                requirements.has("description") ? requirements.get("description").getAsString() : ""
        );
    }

    /**
     * Clears one slot and shifts later slots down by one, and if the value looks like an uploaded
     * file also sends a delete request to the server. The caller must call processPhotos
     * afterwards to redraw the views.
     */
    void removeUploadedPhoto(int placeholderIdx) {
        String photoUrl = mPage.getData().getString("photo"+placeholderIdx);
        Log.d(TAG, "XXXXXXXXXXXXXXX removeUploadedPhoto("+"photo"+placeholderIdx+") " + photoUrl);
        // Only values starting with "http", "/upload/" or "upload/" are treated as uploaded; local
        // file paths from the picker are just cleared from the bundle.
        if (photoUrl != null && (photoUrl.startsWith("http") || photoUrl.startsWith("/upload/") || photoUrl.startsWith("upload/"))) { // фото уже залито
            // The server gets only the last path segment: "upload/x.jpg" splits to ["upload",
            // "x.jpg"] and sends "x.jpg", while "upload/" alone splits to ["upload"] and sends
            // nothing.
            String[] parts = photoUrl.split(Pattern.quote("/"));
            if (parts.length > 1) { // а возможно, это пустое фото, которое на старте показываем
                photoUrl = parts[parts.length - 1]; // только имя файла
                // The order id comes from the hosting AddproblemActivity if that is the host,
                // otherwise from MyApplication's problemId.
                photoUrl = MyApplication.instance.myServer() + "/uploadfile/index.php?file=" + photoUrl + "&_method=DELETE&orderId=" + (getActivity() instanceof AddproblemActivity ? ((AddproblemActivity) getActivity()).orderId : MyApplication.instance.problemId);
                Log.d(TAG, "removeUploadedPhoto ==> " + photoUrl);
                // The request runs in the background with a 3000 ms timeout and its result is not
                // awaited; a failure is only logged, and the slot is cleared below either way.
                Ion.with(this)
                        .load(photoUrl)
                        .setTimeout(3000)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject got) {
                                if (e != null) {
                                    Log.e(TAG, "removeUploadedPhoto got = " + got);
                                }
                            }
                        });
            }
        } // END if file ye uploaded

        // Example with slots [a, b, c, d] and index 1: i=1 clears photo1, i=2 puts c into photo1,
        // i=3 puts d into photo2, and the line after the loop empties photo3, giving [a, c, d,
        // ""].
        for (int i=0; i<4; i++) {
            if (i == placeholderIdx) {
                mPage.getData().putString("photo" + i, "");
            } else if (i > placeholderIdx) { // переместим влево: photo2 на место photo1, а photo3 - на место photo2
                mPage.getData().putString("photo"+(i-1), mPage.getData().getString("photo"+i, ""));
            }
        }
        mPage.getData().putString("photo" + 3, ""); // на всякий случай
    }

    @Override
    public void onClick(View v) {
        // Clear button: asks for confirmation, then removes all four slots and redraws.
        if (v == clearButton) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Убрать все снимки?")
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // удаляем даже с сервера; с конца, чтобы сдвиг влево не пропускал снимки
                            for (int i=3; i>=0; i--) {
                                removeUploadedPhoto(i);
                            }
                            processPhotos();
                        }
                    })
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(true)
                    .show();
            return;
        }

        // processPhotos sets alpha 1 only on filled slots and 0.9 on placeholders, so this branch
        // offers editing for a photo and the other one offers adding.
        if (v.getAlpha() == 1) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Редактирование")
                    .setNeutralButton("Повернуть", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress bar stays visible until rotateTarget reports success or
                            // failure.
                            rootView.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);

                            // The view must be stored before the load starts, because rotateTarget
                            // reads it in its callback.
                            rotateView = (ImageView) v;
                            String photoKey = (String) rotateView.getTag();
                            String filename = mPage.getData().getString(photoKey);
                            filename = MyApplication.instance.sanitizePhotoUrl(filename);
                            Log.d(TAG, "PhotoFragment Повернуть: filename="+filename);
                            // Picasso turns the picture 90 degrees clockwise; rotateTarget saves
                            // the result as a new local PNG and points the slot at it, so each
                            // press adds another quarter turn.
                            Picasso.get().load(filename).rotate(90).into(rotateTarget);
                        }
                    })
                    .setNegativeButton("Удалить", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the slot named by the view's tag and redraws, which also
                            // moves the following photos one slot left.
                            removeUploadedPhoto(Integer.parseInt(((String) v.getTag()).split("photo")[1]));
                            processPhotos();
                        }
                    })
                    .setPositiveButton("Обвести место", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Falls back to what the view shows now if the file can't be read
                            // below.
                            Drawable image = ((ImageView) v).getDrawable();
                            final String photoKey = (String) v.getTag();
                            String filename = mPage.getData().getString(photoKey);
                            Log.d(TAG, "PhotoFragment Обвести: PhotoPage_PHOTO_DATA_KEY="+photoKey
                                    +", filename="+filename);

                            try {

                                // The EXIF orientation is read from the slot value as a file path;
                                // if that fails, for example for a URL, the exception is logged
                                // and the view's drawable is used.
                                ExifInterface ei = new ExifInterface(filename);
                                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                Matrix matrix = new Matrix();
                                switch(orientation) {

                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        matrix.postRotate(90);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        matrix.postRotate(180);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        matrix.postRotate(270);
                                        break;
                                    // Orientations other than the three rotations are treated as
                                    // needing no turn, and the file is loaded at full size.
                                    default:
                                        orientation = 0;
                                        break;
                                }   // if = 1 - no need to rotate

                                if (orientation == 0) {
                                    Log.d(TAG, "PhotoFr onClick: get original orient");
                                    image = Drawable.createFromPath(filename);
                                } else {
                                    Log.d(TAG, "PhotoFr onClick: rotate orientation="+orientation);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Decodes at a quarter of each side: a 4000x3000 photo becomes
                                    // 1000x750, and after a 90 degree turn 750x1000.
                                    options.inSampleSize = 4;   // default is 1
                                    Bitmap photoBitmap = BitmapFactory.decodeFile(filename, options);
                                    // Creates a new bitmap, using the photoBitmap as the source, and the matrix matrix
                                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                                    image = new BitmapDrawable(getResources(), photoBitmap);
                                }
                            } catch(Exception e) {
                                Log.e(TAG, "PhotoFr onClick: resize img err "+e);
                            }

                            // Opens the drawing dialog sized to the slot view; when the user
                            // finishes, the slot's bundle value is replaced by the returned file
                            // and that file is shown in the view.
                            new ScratchDialogBuilder().show(getActivity(), "Обведите проблемные места",
                                    image, null,
                                    ((ImageView) v).getWidth(), ((ImageView) v).getHeight(),
                                    null, null,
                                    new ScratchDialogBuilder.ScratchEventListener() {
                                        @Override
                                        public void onScratchEntered(File file, List<List<JsonObject>> tacks, int colPiece, int rowPiece, List<Float> clickedX, List<Float> clickedY) {
                                            Log.d(TAG, "PhotoFragment click: onScratchEntered: got "+file.getPath());
                                            mPage.getData().putString(photoKey, file.getPath());
                                            // Shows the result at 75% of the smaller display side,
                                            // smaller than the 95% processPhotos uses.
                                            int size = (int)(Math.min(MyApplication.instance.dispWidth, MyApplication.instance.dispHeight)*0.75);
                                            Picasso.get()
                                                    .load("file://" + file.getPath())
                                                    .resize(size, size)
                                                    .centerInside().onlyScaleDown()
                                                    .into(((ImageView) v));
                                        }
                                        @Override
                                        public void onScratchCanceled() {}
                            });
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            // Reports a usage event through MyApplication before offering the add dialog.
            MyApplication.instance.YandexMetricaReportEvent("Проблемы.Изображение");
            new AlertDialog.Builder(getActivity())
                    .setMessage("Добавить фото")
                    .setPositiveButton("Галерея", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Gallery picks return to onActivityResult with request code 123 and
                            // allow up to four images, whatever the number of free slots; extras
                            // are dropped there.
                            ImagePicker.create(PhotoFragment.this)
                                    .theme(R.style.ImagePickerTheme)
                                    .toolbarImageTitle("Выберите фото")
                                    .imageLoader(new PicassoImageLoader())
                                    .includeVideo(false)
                                    .limit(4)
                                    .start(123);
                        }
                    })
                    .setNeutralButton("Камера", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Camera shots return with request code 124 and are placed the same
                            // way as gallery picks.
                            ImagePicker.cameraOnly().start(PhotoFragment.this, 124);
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Redraws the four slots from the bundle. Only a run of non-empty values starting at photo0 is
     * shown; the first empty slot ends the run, and every later slot is reset to a placeholder and
     * its bundle value emptied, so a value after a gap is lost.
     */
    void processPhotos()
    {
        // Ends as the index of the last filled slot in the leading run, from -1 for none to 3 for
        // all four.
        int lastFilledSlot = -1;

        // Target size is 95% of the smaller display side; for a 1080x2340 screen it is 1026
        // pixels, and onlyScaleDown leaves smaller pictures unenlarged.
        int photoSize = (int)(Math.min(MyApplication.instance.dispWidth, MyApplication.instance.dispHeight)*0.95);

        {
            if (mPage.getData().getString("photo" + "0") != null && !mPage.getData().getString("photo" + "0").isEmpty()) {
                lastFilledSlot++;
                Log.d(TAG, "PhotoFragment processPhotos, photo0=" + mPage.getData().getString("photo" + "0"));
                Log.d(TAG, "PhotoFragment processPhotos, photo0 sanitized=" + MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "0")));
                // On a load error the slot shows the add-image drawable but keeps alpha 1, so it
                // is still handled as a filled slot.
                Picasso.get()
                        .load(MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "0")))
                        .error(R.drawable.newtask_quest_add_img)
                        .resize(photoSize, photoSize)
                        .centerInside().onlyScaleDown()
                        .into(photo_0);
                photo_0.setVisibility(View.VISIBLE);
                photo_0.setAlpha((float) 1.);
                photo_0.setPadding(0, 0, 0, 0);
                photo_0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                if (mPage.getData().getString("photo" + "1") != null && !mPage.getData().getString("photo" + "1").isEmpty()) {
                    lastFilledSlot++;
                    Log.d(TAG, "PhotoFragment processPhotos, photo1=" + mPage.getData().getString("photo" + "1"));
                    Log.d(TAG, "PhotoFragment processPhotos, photo1 sanitized=" + MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "1")));
                    Picasso.get()
                            .load(MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "1")))
                            .error(R.drawable.newtask_quest_add_img)
                            .resize(photoSize, photoSize)
                            .centerInside().onlyScaleDown()
                            .into(photo_1);
                    photo_1.setVisibility(View.VISIBLE);
                    photo_1.setAlpha((float) 1.);
                    photo_1.setPadding(0, 0, 0, 0);
                    photo_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    if (mPage.getData().getString("photo" + "2") != null && !mPage.getData().getString("photo" + "2").isEmpty()) {
                        lastFilledSlot++;
                        Log.d(TAG, "PhotoFragment processPhotos, photo2=" + mPage.getData().getString("photo" + "2"));
                        Log.d(TAG, "PhotoFragment processPhotos, photo2 sanitized=" + MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "2")));

                        Picasso.get()
                                .load(MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "2")))
                                .error(R.drawable.newtask_quest_add_img)
                                .resize(photoSize, photoSize)
                                .centerInside().onlyScaleDown()
                                .into(photo_2);
                        photo_2.setVisibility(View.VISIBLE);
                        photo_2.setAlpha((float) 1.);
                        photo_2.setPadding(0, 0, 0, 0);
                        photo_2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        if (mPage.getData().getString("photo" + "3") != null && !mPage.getData().getString("photo" + "3").isEmpty()) {
                            lastFilledSlot++;
                            Log.d(TAG, "PhotoFragment processPhotos, photo3=" + mPage.getData().getString("photo" + "3"));
                            Log.d(TAG, "PhotoFragment processPhotos, photo3 sanitized=" + MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "3")));

                            Picasso.get()
                                    .load(MyApplication.instance.sanitizePhotoUrl(mPage.getData().getString("photo" + "3")))
                                    .error(R.drawable.newtask_quest_add_img)
                                    .resize(photoSize, photoSize)
                                    .centerInside().onlyScaleDown()
                                    .into(photo_3);
                            photo_3.setVisibility(View.VISIBLE);
                            photo_3.setAlpha((float) 1.);
                            photo_3.setPadding(0, 0, 0, 0);
                            photo_3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }
            }
        }

        // Each threshold below resets the slots past the filled run. For example, with
        // lastFilledSlot == 1 the blocks for < 2 and < 3 both run, turning slots 2 and 3 into
        // placeholders.
        if (lastFilledSlot < 0) {
            // No photos: slot 0 becomes the add placeholder with alpha 0.9, which sends its clicks
            // to the add dialog.
            photo_0.setImageDrawable(AppCompatDrawableManager.get().getDrawable(
                    getContext(), R.drawable.newtask_quest_add_img));
            photo_0.setAlpha((float) 0.9);
            photo_0.setScaleType(ImageView.ScaleType.CENTER);
            mPage.getData().putString("photo" + 0, "");
        }

        if (lastFilledSlot < 1) {
            photo_1.setVisibility(View.VISIBLE);
            photo_1.setAlpha((float) 0.9);
            photo_1.setImageDrawable(AppCompatDrawableManager.get().getDrawable(
                    getContext(), R.drawable.newtask_quest_add_img));
            photo_1.setScaleType(ImageView.ScaleType.CENTER);
            mPage.getData().putString("photo" + 1, "");
            photo_2.setVisibility(View.GONE);
        }

        if (lastFilledSlot < 2) {
            photo_2.setVisibility(View.VISIBLE);
            photo_2.setAlpha((float) 0.9);
            photo_2.setImageDrawable(AppCompatDrawableManager.get().getDrawable(
                    getContext(), R.drawable.newtask_quest_add_img));
            photo_2.setScaleType(ImageView.ScaleType.CENTER);
            mPage.getData().putString("photo" + 2, "");
            photo_3.setVisibility(View.GONE);
        }

        if (lastFilledSlot < 3) {
            photo_3.setVisibility(View.VISIBLE);
            photo_3.setAlpha((float) 0.9);
            photo_3.setImageDrawable(AppCompatDrawableManager.get().getDrawable(
                    getContext(), R.drawable.newtask_quest_add_img));
            photo_3.setScaleType(ImageView.ScaleType.CENTER);
            mPage.getData().putString("photo" + 3, "");
        }

        // The clear button shows only when at least photo0 is filled.
        clearButton.setVisibility((lastFilledSlot<0) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "PhotoFragment onActivityResult("+requestCode+"), resultCode="+resultCode);
        // Handles only the picker's gallery (123) and camera (124) codes; other results go
        // straight to the superclass.
        if (requestCode == 123 || requestCode == 124) {
            // A cancelled picker asks MyApplication to request permissions from the user.
            if (resultCode == Activity.RESULT_CANCELED) { // когда пользователь не согласен на гллерею
                MyApplication.instance.claimOnPermissions(getActivity());
            } else { // даже введя пустой ui, коллбак получает resultCode == -1, но image == null
                // The picker can report success with no images, so a null list skips placement but
                // still redraws.
                List<Image> images = (data != null) ? ImagePicker.getImages(data) : null;
                if (images != null) {
                    // Marks the page as holding photos that are not yet uploaded.
                    mPage.getData().putBoolean("PHOTO_NOT_UPLOADED", true);
                    // Kept across loop passes and moved only forward past filled slots. With [a,
                    // "", "", ""] and two picks, the first pass skips slot 0 and fills slot 1, and
                    // the second sees slot 1 now filled and fills slot 2.
                    int placeholderIdx = 0;
                    for (int i = 0; i < images.size(); i++) {
                        if (placeholderIdx == 0 && mPage.getData().getString("photo" + "0") != null
                                && !mPage.getData().getString("photo" + "0").isEmpty()) { // если строго с начала собирать список фото, то проверяем строго сначала
                            placeholderIdx++;
                        }
                        if (placeholderIdx == 1 && mPage.getData().getString("photo" + "1") != null
                                && !mPage.getData().getString("photo" + "1").isEmpty()) {
                            placeholderIdx++;
                        }
                        if (placeholderIdx == 2 && mPage.getData().getString("photo" + "2") != null
                                && !mPage.getData().getString("photo" + "2").isEmpty()) {
                            placeholderIdx++;
                        }
                        if (placeholderIdx == 3 && mPage.getData().getString("photo" + "3") != null
                                && !mPage.getData().getString("photo" + "3").isEmpty()) {
                            placeholderIdx++;
                        }
                        Log.d(TAG, "Photo onActivityResult: for images[" + i + "] placeholderIdx:=" + placeholderIdx);
                        // All four slots are full. The rest are dropped; the images already placed
                        // in this loop stay in the page data and are shown below.
                        if (placeholderIdx >= 4) {
                            new AlertDialog.Builder(getActivity()).setMessage("Выберите не более 5 снимков").show();
                            break;
                        }

                        // Stores the picker's local file path; processPhotos loads it from there.
                        if (placeholderIdx == 0) {
                            mPage.getData().putString("photo" + "0", images.get(i).getPath());
                        } else if (placeholderIdx == 1) {
                            mPage.getData().putString("photo" + "1", images.get(i).getPath());
                        } else if (placeholderIdx == 2) {
                            mPage.getData().putString("photo" + "2", images.get(i).getPath());
                        } else if (placeholderIdx == 3) {
                            mPage.getData().putString("photo" + "3", images.get(i).getPath());
                        }
                    }
                }
                Log.d(TAG, "PhotoFragment onActivityResult will call processPhotos");
                processPhotos();
            }
            // Both the cancel and success branches report a data change to the page.
            Log.d(TAG, "PhotoFragment onActivityResult will call notifyDataChanged");
            mPage.notifyDataChanged(); // data is saved in the page
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Receives the rotated bitmap for rotateView. It is kept in a field because Picasso holds a
     * Target only weakly, so a local one could be collected before the load ends.
     */
    Target rotateTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d(TAG, "PhotoFragment Повернуть onBitmapLoaded "+from.name());
            String filename = "";
            try {
                // A random suffix gives each rotation its own file in the external cache, so a new
                // path replaces the old one in the bundle instead of overwriting a file Picasso
                // may have cached.
                filename = getActivity().getExternalCacheDir()+"/tmp_rotated"+Math.random()+".png";
                File file = new File(filename);
                FileOutputStream fOut = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value is ignored and repeated rotations do
                    // not lose detail.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                } finally {
                    fOut.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "PhotoFragment Повернуть: "+e);
                filename = ""; // nothing saved: the slot keeps its photo
                new AlertDialog.Builder(getActivity()).setMessage("Ошибка программы. Извините").show();
            }

            Log.d(TAG, "PhotoFragment Повернуть -> "+filename);
            // Only a saved file updates the slot's bundle value and view, at 75% of the smaller
            // display side.
            if (!filename.isEmpty()) {
                mPage.getData().putString((String)rotateView.getTag(), filename);
                int size = (int)(Math.min(MyApplication.instance.dispWidth, MyApplication.instance.dispHeight)*0.75);
                Picasso.get()
                        .load("file://" + filename)
                        .resize(size, size)
                        .centerInside().onlyScaleDown()
                        .into(rotateView);
            } else {
                new AlertDialog.Builder(getActivity()).setMessage("Ошибка программы, извините").show();
            }
            // Hidden on both outcomes, ending the progress shown when rotation began.
            rootView.findViewById(R.id.progressBar2).setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            Log.d(TAG, "PhotoFragment Повернуть onPrepareLoad");
        }

        // On a failed load the slot keeps its old value; the progress bar is hidden and an error
        // dialog is shown.
        @Override
        public void onBitmapFailed(java.lang.Exception e, Drawable errorDrawable) {
            Log.e(TAG, "PhotoFragment Повернуть: drawable failed " + e);
            rootView.findViewById(R.id.progressBar2).setVisibility(View.GONE);
            new AlertDialog.Builder(getActivity()).setMessage("Ошибка программы. Извините!").show();
        }
    };
}
