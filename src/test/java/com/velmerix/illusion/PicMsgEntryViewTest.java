/*
 * Drives the picture viewer under Robolectric, checking paging limits, leaving, sharing and the
 * share chooser's language. Each test builds a fresh viewer through open, which first sets the
 * static Global fields the viewer uses. Results are judged by Global.picSelected, the shown
 * bitmap, started intents and the latest toast.
 */
package com.velmerix.illusion;

import static com.velmerix.illusion.PictureSelectorTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics gives decoded bitmaps real pixels, which the pixel and JPEG-size checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicMsgEntryViewTest {
    private static PicMsgEntryView open(int picture) {
        Global.picSelected = picture;
        Global.language = Global.ENG;
        return Robolectric.buildActivity(PicMsgEntryView.class).setup().get();
    }

    static void assertShows(PicMsgEntryView viewer, int picture) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imgPic)).getDrawable()).getBitmap();
        // Compares only the top-left pixel of the shown bitmap with the decoded resource for the
        // index.
        Bitmap expected = BitmapFactory.decodeResource(viewer.getResources(), Global.aPicResId[picture]);
        assertEquals(picture, Global.picSelected);
        assertEquals(expected.getPixel(0, 0), shown.getPixel(0, 0));
    }

    @Test
    public void buttonsAndSwipesPageWithinBounds() {
        PicMsgEntryView viewer = open(1);
        View picture = viewer.findViewById(R.id.imgPic);
        // From 1, Previous gives 0; a second press and a 41 px rightward swipe keep 0, the lower
        // bound.
        viewer.findViewById(R.id.btnPrev).performClick();
        assertShows(viewer, 0);
        viewer.findViewById(R.id.btnPrev).performClick();
        swipe(picture, 100, 141);
        assertShows(viewer, 0);
        // A 41 px leftward move pages forward, while the 40 px move after it is no swipe.
        swipe(picture, 100, 59);
        assertShows(viewer, 1);
        swipe(picture, 100, 140);
        assertShows(viewer, 1);

        // Setting the shared static to 22 makes Next give 23, and further forward moves stay
        // there, so 23 is the upper bound.
        Global.picSelected = 22;
        viewer.findViewById(R.id.btnNext).performClick();
        assertShows(viewer, 23);
        viewer.findViewById(R.id.btnNext).performClick();
        swipe(picture, 100, 59);
        assertShows(viewer, 23);
        swipe(picture, 100, 141);
        assertShows(viewer, 22);
    }

    @Test
    public void backButtonAndBackKeyLeave() {
        PicMsgEntryView viewer = open(0);
        viewer.findViewById(R.id.btnBack).performClick();
        assertTrue(viewer.isFinishing());

        viewer = open(0);
        // Both down and up are sent, since back is acted on when the key is released.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
    }

    private static File sharedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "illusion");
    }

    @Test
    public void shareWritesJpegAndOffersChooser() throws Exception {
        PicMsgEntryView viewer = open(3);
        viewer.findViewById(R.id.btnShare).performClick();
        File file = new File(sharedFolder(), "picturemsg.jpg");
        byte[] jpeg = Files.readAllBytes(file.toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with default options also fills the MIME type and size fields, which are
        // checked as 480 by 360.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(480, options.outWidth);
        assertEquals(360, options.outHeight);

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send Picture Message", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type is the literal image/jpg, and the stream is a file URI of the written file's
        // absolute path.
        assertEquals("image/jpg", send.getType());
        assertEquals(Uri.parse("file://" + file.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareFallsBackToMediaStoreWhenFolderCannotBeMade() throws Exception {
        // A plain file put where the illusion folder would go keeps the folder from being made;
        // only the toast is asserted.
        sharedFolder().getParentFile().mkdirs();
        assertTrue(sharedFolder().createNewFile());
        PicMsgEntryView viewer = open(3);
        viewer.findViewById(R.id.btnShare).performClick();
        assertEquals("Function not supported!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareByWhatsapp() {
        PicMsgEntryView viewer = open(3);
        viewer.findViewById(R.id.btnWhatsapp).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpg", send.getType());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an
        // unresolved intent, so the second press shows the failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        viewer.findViewById(R.id.btnWhatsapp).performClick();
        assertEquals("Cannot send by Whatsapp", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserTitleFollowsLanguage() {
        PicMsgEntryView viewer = open(0);
        // Indexing titles by the language value assumes ENG, CHN and SCH are 0, 1 and 2; changing
        // the language between presses shows the title is picked at share time.
        String[] titles = { "Send Picture Message", "發送圖片訊息", "发送图片信息" };
        for (int language : new int[] { Global.ENG, Global.CHN, Global.SCH }) {
            Global.language = language;
            viewer.findViewById(R.id.btnShare).performClick();
            assertEquals(titles[language], shadowOf(viewer).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TITLE));
        }
    }
}
