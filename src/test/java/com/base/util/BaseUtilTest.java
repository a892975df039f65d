/*
 * Robolectric checks of EmailUtil and DrawableUtil. Addresses with longer top-level names or
 * several subdomains are accepted, cutting a ColorDrawable gives null, and saving a bitmap under a
 * name containing a path separator throws IOException.
 */
package com.base.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.base.util.ui.DrawableUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Base utilities: e-mail check, drawable cut and save. */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    @Test
    public void emailWithLongDomainIsValid() {
        assertTrue(EmailUtil.checkValid("player@studio.games"));
        assertTrue(EmailUtil.checkValid("player@mail.eu.studio.com"));
    }

    @Test
    public void cutOfAShapeDrawableGivesNull() {
        Application app = RuntimeEnvironment.getApplication();
        // A ColorDrawable is not backed by a bitmap, and even a 1x1 rect must give null.
        assertNull(DrawableUtil.cutDrawable(new ColorDrawable(Color.RED), new Rect(0, 0, 1, 1), app));
    }

    @Test
    public void bitmapSavedUnderABadNameThrowsIOException() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The slash in "shots/a" is what makes the name bad; the 4x4 bitmap itself is valid.
        assertThrows(IOException.class, () -> DrawableUtil.saveBitmap("shots/a", bitmap, RuntimeEnvironment.getApplication()));
    }
}
