/*
 * Robolectric tests of the about screen. They cover the version text, the QR image loaded through
 * Glide, saving that image on long press, the error toast when the image is missing, and the
 * toolbar back arrow. Each test first calls StubSupport.startStub, then builds and fully sets up a
 * fresh activity.
 */
package com.belvolia.calendar;

import static com.belvolia.calendar.StubSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.calendar.UI.view.AboutActivity;
import com.belvolia.calendar.base.manager.ApiUrls;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AboutActivity activity;

    @Before
    public void open() throws Exception {
        StubSupport.startStub();
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsVersionAndLoadsQrCode() throws Exception {
        assertEquals("版本：1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        final ImageView qrcode = activity.findViewById(R.id.iv_qrcode);
        // Glide cross-fades from the placeholder to the loaded image.
        waitFor(() -> qrcode.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) qrcode.getDrawable()).getDrawable(1) instanceof GlideDrawable);
    }

    @Test
    public void longPressSavesTheImage() throws Exception {
        activity.findViewById(R.id.iv_qrcode).performLongClick();
        // The saved path follows the success text in the toast, so the test waits for that prefix
        // and then cuts it off to get the file.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功！"));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("保存成功！".length()));
        // The file name must be digits plus .png, and its bytes must equal those of the stub's
        // source image.
        assertTrue(saved.getName().matches("\\d+\\.png"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/qrcode.png").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedDownloadToastsTheCommonError() throws Exception {
        String banner = ApiUrls.bannerImageUrl;
        // Points the static banner URL at a missing image name; the finally block restores it,
        // because the field is shared with later tests.
        ApiUrls.bannerImageUrl = banner.replace("qrcode.png", "missing.png");
        try {
            activity.findViewById(R.id.iv_qrcode).performLongClick();
            waitFor(() -> activity.getString(R.string.error_common).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ApiUrls.bannerImageUrl = banner;
        }
    }

    @Test
    public void backArrowClosesTheScreen() {
        Toolbar toolbar = activity.findViewById(R.id.id_tool_bar);
        // The arrow is found by type: every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
