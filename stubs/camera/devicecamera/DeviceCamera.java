// Stand-in for the device's camera (a device, not rebuilt here): a shot is the newest picture in
// the device's pictures folder, as the image picker's stand-in takes its camera shots.
package devicecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public final class DeviceCamera {
    private DeviceCamera() {
    }

    /** The shot, or null when the camera gives none (no picture in the folder). */
    public static Bitmap takePicture() {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) for (File f : files)
            if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|bmp)") && (newest == null || f.lastModified() > newest.lastModified()))
                newest = f;
        return newest == null ? null : BitmapFactory.decodeFile(newest.getAbsolutePath());
    }
}
