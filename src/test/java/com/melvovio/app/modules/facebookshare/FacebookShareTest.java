package com.melvovio.app.modules.facebookshare;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.FacebookShare;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.questsoftwareevents300001293.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The photo share module of "Melvovio Summit 2027" (launcher "Photo share", 2450): the photos of
 * the event's Facebook page (melvovio.summit, at the Facebook stand-in: "The venue on the harbour"
 * and "Hall A is ready"), the image gallery they open in, and sharing one on Facebook.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FacebookShareTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** Runs the main looper (not the host: a chooser has no screen here) until done, for up to 30 s. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static View page(ViewPager pager, String message) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (message.equals(((TextView) page.findViewById(R.id.message)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError(message + " not paged");
    }

    /** The module's thumbnails, once both photos of the page are listed. */
    private GridView openPhotos() {
        Activity event = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) event, "1001");
        EventLauncher.open(event, "2450");
        assertTrue(host.runUntil(a -> content(a) instanceof FacebookShareFragment && content(a).getView() != null
                && ((GridView) content(a).getView().findViewById(android.R.id.list)).getCount() == 2, 30000));
        return content(host.top()).getView().findViewById(android.R.id.list);
    }

    @Test
    public void aSharedPhotoIsUploadedToFacebookWithItsMessageAndPostedOnTheWall() throws Exception {
        openPhotos();
        Activity photos = host.top();
        photos.findViewById(R.id.add_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof AlertDialog2 && confirm.isShowing());
        confirm.findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() instanceof FacebookShare.FBPostDialog, 30000));

        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.edittext)).setText("Our venue");
        message.findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog() != confirm, 30000));
        // the upload is kept at the stand-in, with the picture sent
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:8089/graph/photo/photo1").openConnection();
        assertEquals(200, upload.getResponseCode());
        assertTrue(upload.getInputStream().readAllBytes().length > 0);

        // and also goes on the wall
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> "Shared.".equals(ShadowToast.getTextOfLatestToast()), 30000));
    }

    @Test
    public void theGalleryOpensAtTheTappedPhotoAndMailsItSavedUnderItsOwnName() throws Exception {
        GridView thumbs = openPhotos();

        thumbs.getAdapter().getView(1, null, thumbs).performClick();
        assertTrue(host.runUntil(a -> a instanceof Gallery, 30000));
        Gallery gallery = (Gallery) host.top();
        ViewPager pager = gallery.findViewById(R.id.ga);
        assertEquals(1, pager.getCurrentItem());
        View hall = page(pager, "Hall A is ready");
        assertTrue(host.runUntil(a -> ((ImageView) hall.findViewById(R.id.icon)).getDrawable() != null, 30000));

        // share by email: the only way offered where no Twitter or Facebook app is installed
        hall.findViewById(R.id.share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(gallery);
        assertTrue(idleUntil(() -> shadow.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(454, chooser.requestCode);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("place_hcc_hall.png", attachment.getLastPathSegment());
        String url = "http://127.0.0.1:8089/graph/original/place_hcc_hall.png";
        File cached = new File(new ImageUtils.ImageLoader(gallery).getLocalPath(url));
        File saved = new File(cached.getParentFile(), "place_hcc_hall.png");
        assertTrue(saved.length() > 0);

        // back from the mail app, the image cache has its file again
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(cached.length() > 0);
    }
}
