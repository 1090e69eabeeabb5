package com.dorridex.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExifUtilTest {

    /**
     * Writes a 40 by 30 JPEG to the cache folder, tags it with the given EXIF orientation and
     * returns what ExifUtil.rotateBitmap makes of the decoded file.
     */
    private static Bitmap upright(String orientation) throws Exception {
        File photo = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return ExifUtil.rotateBitmap(photo.getAbsolutePath(), BitmapFactory.decodeFile(photo.getAbsolutePath()));
    }

    @Test
    public void turnsASidewaysPhotoUprightAndLeavesAnUprightOneAlone() throws Exception {
        // A quarter turn swaps the sides, so 40 by 30 comes back 30 by 40; a normal tag keeps 40
        // by 30.
        Bitmap sideways = upright(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(30, sideways.getWidth());
        assertEquals(40, sideways.getHeight());

        Bitmap normal = upright(String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        assertEquals(40, normal.getWidth());
        assertEquals(30, normal.getHeight());
    }
}
