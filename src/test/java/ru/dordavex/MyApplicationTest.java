/*
 * Checks two helpers on the shared application object under Robolectric: the status text built
 * from a task's numeric state and rating, and how a photo address becomes a loadable URL.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The status texts the feeds and the card show, and the three forms of photo addresses. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void statusTextsByTaskState() {
        MyApplication app = MyApplication.instance;
        assertEquals("опубликовано", app.getStatusByHiddenNotified(0, 0, 0, 0, 0, 0f));
        assertEquals("черновик", app.getStatusByHiddenNotified(0, 0, 1, 0, 0, 0f));
        assertEquals("на модерации", app.getStatusByHiddenNotified(1, 0, 0, 0, 0, 0f));
        assertEquals("отклонено модератором", app.getStatusByHiddenNotified(-1, 1, 0, 0, 0, 0f));
        assertEquals("направлено в ведомство", app.getStatusByHiddenNotified(0, 1, 0, 0, 0, 0f));
        assertEquals("нужен общественный контроль", app.getStatusByHiddenNotified(0, 1, 0, 1, 2, 0f));
        // A rating of 3.6f is shown as 4; with the rating at 0, as in the final case, the solved
        // state carries no score.
        assertEquals("решено, оценка 4", app.getStatusByHiddenNotified(2, 1, 0, 1, 0, 3.6f));
        // null arguments take the current problem's state
        app.problemHidden = 2;
        app.problemControlRating = 0;
        assertEquals("решено", app.getStatusByHiddenNotified(null, null, 0, null, null, null));
    }

    @Test
    public void photoUrlForms() {
        MyApplication app = MyApplication.instance;
        // The server address only serves as a base: a path under /upload is joined to it without a
        // doubled slash, a device path gets the file scheme, and a full URL is kept as it is.
        app.prefs.edit().putString("actualServer", "http://127.0.0.1:1/c/1/").apply();
        assertEquals("http://127.0.0.1:1/c/1/upload/a.jpg", app.sanitizePhotoUrl("/upload/a.jpg"));
        assertEquals("file:///sdcard/Pictures/a.jpg", app.sanitizePhotoUrl("/sdcard/Pictures/a.jpg"));
        assertEquals("https://x.example/a.jpg", app.sanitizePhotoUrl("https://x.example/a.jpg"));
    }
}
