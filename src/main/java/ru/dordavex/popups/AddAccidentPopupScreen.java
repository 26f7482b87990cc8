/*
 * Shows a dialog where the user reports an accident at a given location, with an optional photo, a
 * description and a lane choice, and sends the report to the app's server. The save button calls
 * publish(0). If the photo's tag names an existing local file, publish uploads a resized copy,
 * stores the returned URL in the tag and calls itself again with -1. That second call, or the
 * first call when there is no file, posts the JSON record. The photo view's tag and alpha hold the
 * photo state for both the picker callbacks and publish, and location must be set before the view
 * is created.
 */
package ru.dordavex.popups;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dordavex.MyApplication;
import ru.dordavex.PicassoImageLoader;
import ru.dordavex.R;

public class AddAccidentPopupScreen extends DialogFragment implements View.OnClickListener {

	View rootView;
	String TAG="djd";
	boolean stopMe=false;
	/**
	 * Must be assigned by the caller before showing; publish reads its latitude and longitude for
	 * the record.
	 */
	public Location location=null;
	/**
	 * Tag holds the local path after picking, the server URL after upload, or null after removal;
	 * alpha 1f marks a chosen photo.
	 */
	ImageView photo_0;
	/**
	 * The checked child's tag is parsed as the integer lane sent with the record.
	 */
	SingleSelectToggleGroup accidentLaneChoices;

	private Handler mHandler= new Handler() { 
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_add_accident_popup, container, false);
		// Closes at once without a location, since the record cannot be built without coordinates.
		if (location==null) dismiss();

		Button btn = rootView.findViewById(R.id.closeBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn = rootView.findViewById(R.id.saveBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-negative index lets publish upload a local photo before posting the
				// record.
				publish(0);
			}
		});
		accidentLaneChoices = rootView.findViewById(R.id.accidentLaneChoices);
		photo_0 = rootView.findViewById(R.id.photo_0);
		photo_0.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(final View v) {
		// Offers gallery or camera; request codes 123 and 124 are matched again in
		// onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage("Добавить фото")
				.setPositiveButton("Галерея", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ImagePicker.create(AddAccidentPopupScreen.this)
								.theme(R.style.ImagePickerTheme)
								.toolbarImageTitle("Выберите фото")
								.imageLoader(new PicassoImageLoader())
								.includeVideo(false)
								.limit(1)
								.start(123);
					}
				})
				.setNeutralButton("Камера", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int id) {
					ImagePicker.cameraOnly().start(AddAccidentPopupScreen.this, 124);
				}})
				.setCancelable(true);
		// Removal is offered only when alpha is exactly 1f, which a successful pick sets; removal
		// resets alpha to 0.9f and clears the tag so publish sends no photo.
		if (v.getAlpha()==1f) builder.setNegativeButton("Удалить", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int id) {
			photo_0.setImageResource(R.drawable.newtask_quest_add_img);
			photo_0.setAlpha(0.9f);
			photo_0.setScaleType(ImageView.ScaleType.CENTER);
			photo_0.setTag(null);
		}});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG, "AddAccidentPopupScreen onActivityResult("+requestCode+"), resultCode="+resultCode);
		if (requestCode==123 || requestCode==124){
			// A cancelled pick is handed to claimOnPermissions with the host activity.
			if (resultCode==Activity.RESULT_CANCELED) {
				MyApplication.instance.claimOnPermissions(getActivity());
			} else {
				List<Image> images = intent!=null ? ImagePicker.getImages(intent):null;
				if (images!=null && images.size()>0) {
					// Target size is half the shorter display side, e.g. 1080x1920 gives 540;
					// onlyScaleDown leaves smaller images unenlarged.
					int sz = (int)(Math.min(MyApplication.instance.dispWidth, MyApplication.instance.dispHeight)*0.5);
					Picasso.get()
							.load(MyApplication.instance.sanitizePhotoUrl(images.get(0).getPath()))
							.resize(sz, sz)
							.centerInside()
							.onlyScaleDown()
							.into(photo_0);
					photo_0.setVisibility(View.VISIBLE);
					photo_0.setAlpha(1f);
					photo_0.setPadding(0, 0, 0, 0);
					photo_0.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The raw picker path is kept in the tag for publish to upload.
					photo_0.setTag(images.get(0).getPath());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Runs in two phases keyed by photoIdx: zero or more may upload a local photo first, while a
	 * negative value goes straight to posting the record.
	 */
	void publish(final int photoIdx) {
		String uri = "";
		String tag;

		try {
			// A non-String tag throws on the cast and is treated as empty.
			tag = (String)photo_0.getTag();
		} catch (Exception e) {
			Log.e(TAG, "AddAccidentPopupScreen publish "+e);
			tag = "";
		}

		// A tag that is no local file any more (the server URL after an upload) is not uploaded again.
		if (photoIdx>=0 && tag!=null && new File(tag).isFile()) uri = tag;
		showProgress(true, true);

		// The length check skips the upload for very short paths as well as empty ones.
		if (uri!=null && !uri.isEmpty() && uri.length()>5) {
			// resizePhoto returns the path to send; a name containing "resized_" is a temporary
			// copy deleted once the upload finishes.
			final String shortname = MyApplication.instance.resizePhoto(uri);
			Ion.with(this).load("POST", MyApplication.instance.myServer()+"/uploadfile/index.php")
					.uploadProgressBar((ProgressBar)rootView.findViewById(R.id.login_progress))
					.setMultipartParameter("upload_url", "accidents")
					.setMultipartParameter("renameShort", "1")
					.setMultipartFile("files", "image/jpeg", new File(shortname))
					.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject jsonObject) {
					Log.d(TAG, "publish("+photoIdx+") ion done, "+jsonObject+", "+e);
					showProgress(false, false);
					if (shortname.contains("resized_"))	new File(shortname).delete(); // удаляем уменьш.версию
					String ret="";
					// An error in files[0] overrides a top-level error; a response whose files
					// array cannot be read yields a fixed message instead.
					if (e==null && jsonObject!=null && jsonObject.size()!=0) {
						if (jsonObject.get("error")!=null && !jsonObject.get("error").isJsonNull()) {
							ret=jsonObject.get("error").getAsString();
						}
						try {
							if (jsonObject.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error")!=null
									&& !jsonObject.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error").isJsonNull()) {
								ret=jsonObject.get("files").getAsJsonArray().get(0).getAsJsonObject().get("error").getAsString();
							}
						} catch (Exception ex) {
							Log.e(TAG, "publish json decode: "+ex);
							ret="Ошибка 723";
						}
						if (!ret.isEmpty()) {
							ret = "Невозможно: "+ret;
							mytoast(ret, false);
						} else {
							// On success the tag becomes files[0].url, so the recursive call finds
							// no local file and posts the record with that URL.
							photo_0.setTag(jsonObject.get("files").getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString());
							publish(-1); // еще раз вызывем, но уже photoIdx<0 и публикуем запись
						}
					} else {
						mytoast("Не удалось! " + (e!=null ? e.toString() : ret), false);
					}
				}
			});
		} else {
			// собираем данные формы для отправки
			String comment = ((EditText)rootView.findViewById(R.id.accidentDescr)).getText().toString();
			int dir=0;
			try {
				// With no lane checked or a non-numeric tag, the parse throws and lane stays 0.
				dir = Integer.parseInt((String)rootView.findViewById(accidentLaneChoices.getCheckedId()).getTag());
			} catch (Exception e) {}

			JsonObject item = new JsonObject();
			// Timestamp is the device's local time.
			item.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
			item.addProperty("comment", comment);
			item.addProperty("lane", dir);
			// Sends the tag as it stands, which after a successful upload is the server URL and is
			// null when no photo was chosen.
			item.addProperty("photo0", tag);
			item.addProperty("lat", location.getLatitude());
			item.addProperty("lng", location.getLongitude());

			JsonObject json = new JsonObject();
			json.addProperty("action", "updateJson");
			json.add("item", item);

			final String url= MyApplication.instance.myServer()+"/ajax.php?action=operateAccident";
			Log.d(TAG, "AddAccidentPopupScreen publish запрос "+url+"&json="+json);
			Ion.with(this) .load(url)
			.setJsonObjectBody(json)
			.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject json) {
					Log.d(TAG, "AddAccidentPopupScreen publish(final) ion done, "+json+" "+e);
					showProgress(false, false);
					// An exception, a missing body or an empty object all count as failure and
					// leave the dialog open.
					if (e!=null || json==null || json.size()==0){
						mytoast("Не удалось "+(e==null ? "" : e.toString()), false);
					} else {
						// A non-empty error is shown; otherwise the server's hint or a default
						// message appears and the dialog closes after 1250 ms.
						if (json.has("error") && !json.get("error").isJsonNull() && !json.get("error").getAsString().isEmpty()) {
							mytoast(json.get("error").getAsString(), false);
						} else {
							mytoast(json.has("hint") ? json.get("hint").getAsString() : "Сохранено", true);
							new Handler().postDelayed(new Runnable() {
								// Allows dismissal even if the fragment's state has already been
								// saved during the delay.
								public void run() { dismissAllowingStateLoss(); }
							}, 1250);
						}
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		stopMe=false;
		// Sizes the dialog window to 95% of the stored display dimensions each time it resumes.
		getDialog().getWindow().setLayout(
				(int)(MyApplication.instance.dispWidth*0.95),
				(int)(MyApplication.instance.dispHeight*0.95));
		super.onResume();
	}

	@Override
	public void onPause() {
		stopMe=true;
		super.onPause();
	}

	/**
	 * showLine controls the large indicator; showBtn controls the small bar, which also shows
	 * upload progress.
	 */
	private void showProgress(boolean showLine, boolean showBtn) {
		rootView.findViewById(R.id.login_progressBig).setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);
		rootView.findViewById(R.id.login_progress).setVisibility(showBtn ? View.VISIBLE : View.INVISIBLE);
	}

	void mytoast(String txt, boolean ok) {
		// Success messages stay visible longer than failures.
		Snackbar.make(rootView.findViewById(R.id.placeSnackBar), txt, ok ? Snackbar.LENGTH_LONG:Snackbar.LENGTH_SHORT)
				.setAction("Ok", null).show();
	}
}
