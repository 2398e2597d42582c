/*
 * Drives the launcher grid, six thumbnails a page, checking paging, opening a picture, the stored
 * counters and the promotion dialog and notifications they trigger. launch asserts the manifest's
 * launch intent names PictureSelector and runs it through setup. Each thumbnail's tag holds its
 * picture index, which firstShown reads to learn the page. Helpers commit a count to myPrefs
 * before launching, then read the dialog, notification or intent that launch produced.
 */
package com.velmerix.illusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private static final int[] THUMBS = { R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6 };

    private ActivityController<PictureSelector> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PictureSelector.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PictureSelector.class, intent).setup();
    }

    private static int firstShown(PictureSelector grid) {
        return (Integer) grid.findViewById(R.id.imgPic1).getTag();
    }

    static void swipe(View view, float fromX, float toX) {
        // A down at fromX and an up at toX make one gesture; idling the main looper runs what it
        // posted, such as a page change or a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsFirstPageAndStoresCounters() {
        Global.picSelected = 0;
        PictureSelector grid = launch().get();
        for (int i = 0; i < THUMBS.length; i++) {
            assertEquals(i, grid.findViewById(THUMBS[i]).getTag());
        }
        // After this first launch the launch count is 1, the version key 5, the language English
        // and the promotion count 1.
        assertEquals(1, prefs.getInt("count", -1));
        assertEquals(5, prefs.getInt("version", -1));
        assertEquals(Global.ENG, prefs.getInt("language", -1));
        assertEquals(1, prefs.getInt("halloween1", -1));
    }

    @Test
    public void pageButtonsAndSwipesMoveOnePageWithinBounds() {
        Global.picSelected = 0;
        PictureSelector grid = launch().get();
        View thumb = grid.findViewById(R.id.imgPic1);
        // Pages step by six: Previous at 0 stays at 0, Next gives 6 and a 41 px leftward swipe
        // gives 12.
        grid.findViewById(R.id.btnPrevPage).performClick();
        assertEquals(0, firstShown(grid));
        grid.findViewById(R.id.btnNextPage).performClick();
        assertEquals(6, firstShown(grid));
        swipe(thumb, 100, 59);
        assertEquals(12, firstShown(grid));
        // Two more swipes and Next stop at 18, the last page's start (18 to 23); a rightward swipe
        // returns to 12, and none of these opened an activity.
        swipe(thumb, 100, 59);
        swipe(thumb, 100, 59);
        grid.findViewById(R.id.btnNextPage).performClick();
        assertEquals(18, firstShown(grid));
        swipe(thumb, 100, 141);
        assertEquals(12, firstShown(grid));
        assertNull(shadowOf(grid).getNextStartedActivity());

        // A move of 40 px to either side is no swipe: the page stays and the tap opens the picture.
        for (float toX : new float[] { 60, 140 }) {
            swipe(thumb, 100, toX);
            assertEquals(12, firstShown(grid));
            assertEquals(PicMsgEntryView.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tappedPictureOpensInViewerAndGridFollowsItOnResume() {
        Global.picSelected = 0;
        ActivityController<PictureSelector> controller = launch();
        controller.get().findViewById(R.id.imgPic6).performClick();
        // Tapping the sixth thumbnail of page 0 selects index 5, and the started intent opens the
        // viewer on it.
        assertEquals(5, Global.picSelected);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        PicMsgEntryView viewer = Robolectric.buildActivity(PicMsgEntryView.class, started).setup().get();
        PicMsgEntryViewTest.assertShows(viewer, 5);

        viewer.findViewById(R.id.btnNext).performClick();
        viewer.findViewById(R.id.btnBack).performClick();
        // Next in the viewer sets 6 in the shared static before Back; resuming the grid moves it
        // to the page holding 6, which starts at 6.
        controller.pause().stop().restart().start().resume();
        assertEquals(6, firstShown(controller.get()));
    }

    private AlertDialog launchWithPromotionCount(int count) {
        // commit writes synchronously so the count is in place before the activity reads it; the
        // returned dialog is null when none was shown since the last reset.
        prefs.edit().putInt("halloween1", count).commit();
        launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent opened(View clicked) {
        clicked.performClick();
        // Idling lets the click's work run; the application shadow then reports any activity
        // started, including one started from the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void promotionDialogFollowsStoredCount() {
        String[][] promotions = {
            { "1", "Try our Festival Card", "market://details?id=com.example.festivalphotoframe" },
            { "5", "Try our GIF Birthday Frame", "market://details?id=com.example.birthdayframe" },
            { "10", "Try our Happy Birthday Card", "market://details?id=com.example.happybirthday6" },
            { "15", "Try our Photo GIF Sticker", "market://details?id=com.example.photoframe" },
            { "20", "Try our Good Night Card", "market://details?id=com.example.goodnight2014" },
        };
        // At stored counts 1, 5, 10, 15 and 20 the launch shows that promotion's title and raises
        // the count by one, and the positive button opens its market URI with ACTION_VIEW.
        for (String[] promotion : promotions) {
            int count = Integer.parseInt(promotion[0]);
            AlertDialog dialog = launchWithPromotionCount(count);
            assertEquals(promotion[1], shadowOf(dialog).getTitle());
            assertEquals(count + 1, prefs.getInt("halloween1", -1));
            Intent opened = opened(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(promotion[2], opened.getDataString());
        }

        // The negative button opens nothing, and tapping the dialog's picture opens the first
        // promotion's URI and closes the dialog.
        assertNull(opened(launchWithPromotionCount(1).getButton(DialogInterface.BUTTON_NEGATIVE)));

        AlertDialog dialog = launchWithPromotionCount(1);
        assertEquals(promotions[0][2], opened(dialog.findViewById(R.id.imgPicture)).getDataString());
        assertFalse(dialog.isShowing());

        // Resetting the dialog shadow makes a null result mean no dialog; count 2 shows none yet
        // is still raised to 3.
        ShadowAlertDialog.reset();
        assertNull(launchWithPromotionCount(2));
        assertEquals(3, prefs.getInt("halloween1", -1));
    }

    private Notification launchWithCount(int count) {
        // Cancelling first keeps a notification from an earlier launch from being read as this
        // launch's notification with id 0.
        manager.cancelAll();
        prefs.edit().putInt("count", count).commit();
        launch();
        return shadowOf(manager).getNotification(0);
    }

    private static void assertNotification(Notification notification, String title, String text, String link) {
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(link, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void launchNotificationsAtCounts20And40() {
        // Stored counts of 20 and 40 post different market notifications, while 21 posts none.
        assertNotification(launchWithCount(20), "Happy Birthday Card", "Send via WhatsApp，email",
                "market://details?id=com.example.happybirthday");
        assertNotification(launchWithCount(40), "Good Morning Card", "Send via WhatsApp，email",
                "market://details?id=com.example.goodmorning");
        assertNull(launchWithCount(21));
    }

    @Test
    public void upgradeNotification() {
        // Calling it directly posts id 0 with equal title and text.
        launch().get().sendNewAppNotification_Upgrade();
        assertNotification(shadowOf(manager).getNotification(0), "Valentine's Day Card", "Valentine's Day Card",
                "market://details?id=com.example.mothersday");
    }
}
