/*
 * Takes a picture with the device camera, shows it and reads a QR code from it with ZXing. The
 * code is then posted to the city server's confirmWebLogin action together with the stored user
 * and device ids. The server's reply, or the reason nothing was sent, goes into the answer text.
 * scan runs once on creation and again on each tap of the scan-again button, and each run replaces
 * both the preview and the answer.
 */
package ru.dordavex.barcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import devicecamera.DeviceCamera;
import ru.dordavex.MyApplication;
import ru.dordavex.R;

/**
 * Log in on a computer without a password: the camera takes the QR code that the city's site shows
 * there, and the city server confirms that login for this app's user.
 */
public class BarcodeScannerActivity extends AppCompatActivity {
    String TAG = "djd";
    ImageView preview;
    TextView answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Вход на компьютере");
        setSupportActionBar(toolbar);
        preview = findViewById(R.id.scanPreview);
        answer = findViewById(R.id.scanAnswer);
        findViewById(R.id.scanAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        scan();
    }

    /**
     * The picture and its decoding finish before any request is made; only the server call below
     * completes later, in its callback.
     */
    void scan() {
        Bitmap shot = DeviceCamera.takePicture();
        // A null shot clears the preview, so an old picture does not stay beside the new failure
        // message.
        preview.setImageBitmap(shot);
        String code = shot == null ? null : decode(shot);
        if (code == null) {
            answer.setText(shot == null ? "Камера не дала снимка" : "QR-код не найден, снимите ещё раз");
            return;
        }
        answer.setText("Подтверждаем вход…");
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        // Ids that were never stored go out as 0.
        json.addProperty("userId", MyApplication.instance.prefs_default.getInt("userId", 0));
        json.addProperty("deviceId", MyApplication.instance.prefs_default.getInt("deviceId", 0));
        // After 7 seconds without a reply the request fails, which ends in the connection-error
        // branch of the callback.
        Ion.with(this)
                .load(MyApplication.instance.myServer() + "/ajax.php?action=confirmWebLogin")
                .setTimeout(7000)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "confirmWebLogin: " + result + " " + e);
                        // An exception, a missing body or an empty JSON object all count as a
                        // connection error. A non-empty "error" string is shown as the server sent
                        // it. Otherwise the server's "hint" is shown, or a fixed confirmation when
                        // there is none.
                        if (e != null || result == null || result.size() == 0)
                            answer.setText("Ошибка связи. Повторите");
                        else if (result.has("error") && !result.get("error").getAsString().isEmpty())
                            answer.setText(result.get("error").getAsString());
                        else
                            answer.setText(result.has("hint") ? result.get("hint").getAsString() : "Вход на компьютере подтверждён");
                    }
                });
    }

    /** The QR code's text, or null when the picture holds none. */
    static String decode(Bitmap bitmap) {
        // Copies the pixels as ARGB ints, one row of w after another, which is the layout
        // RGBLuminanceSource takes. HybridBinarizer then turns them black and white for
        // QRCodeReader.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
