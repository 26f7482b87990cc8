/*
 * Loads every compiled view-binding class from the build output, inflates its layout with a themed
 * inflater, binds the resulting root a second time, and checks that each public instance field is
 * non-null and holds the same view both times. The test also requires at least 57 binding classes
 * to be found.
 */
package ru.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;
import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every view-binding class inflates its own layout, and bind() finds every view it names. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // The AppTheme wrapper lets theme attributes used in the layouts resolve during inflation.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The path is relative to the working directory; if it is missing, list() returns null and
        // the loop throws.
        String[] names = new File("target/classes/ru/dordavex/databinding").list();
        int count = 0;
        for (String name : names) {
            // Nested classes, whose file names contain "$", are skipped, and the outer class name
            // is the file name without ".class".
            if (name.contains("$")) continue;
            Class<?> c = Class.forName("ru.dordavex.databinding." + name.replace(".class", ""));
            Method inflate = c.getMethod("inflate", LayoutInflater.class);
            ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater);
            ViewBinding again = (ViewBinding) c.getMethod("bind", android.view.View.class).invoke(null, binding.getRoot());
            for (Field f : c.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                assertTrue(c.getSimpleName() + "." + f.getName(), f.get(binding) != null);
                // bind on the same root must find the very same view objects that inflate created.
                assertEquals(c.getSimpleName() + "." + f.getName(), f.get(binding), f.get(again));
            }
            count++;
        }
        // A lower count means the directory listing came up short.
        assertTrue("bindings found: " + count, count >= 57);
    }
}
