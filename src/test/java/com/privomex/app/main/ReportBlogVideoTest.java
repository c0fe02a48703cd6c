package com.privomex.app.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.blog.BlogDetailActivity;
import com.privomex.app.main.log.CashLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportBlogVideoTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The addresses must be redirected before boot, so requests made during startup go to the
        // local port.
        Host.pointPortalAt("http://127.0.0.1:1");
        Host.startBleService();
        main = Host.boot();
    }

    @Test
    public void crashLeavesATraceThatTheReportMailsAndDeletes() throws Exception {
        // Calls the handler installed by then directly instead of throwing, so the test thread
        // keeps running. Its file write is what creates the trace.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File trace = new File(main.getFilesDir(), "stack.trace");
        assertTrue(trace.exists());

        android.widget.ExpandableListView menu = main.findViewById(R.id.navigation_menu);
        menu.expandGroup(4);
        // Clicks child 0 of drawer group 4 by its flat list position; the app opens the report
        // screen from there.
        menu.performItemClick(null, menu.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(4, 0)), 0);
        CashLogActivity report = Host.follow(main);
        report.findViewById(R.id.btn_send).performClick();
        // The report starts an intent that wraps the mail intent in EXTRA_INTENT, so the mail is
        // unpacked from it.
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("(App Version: 2.9.5)"));
        assertTrue(body, body.contains("java.lang.IllegalStateException: boom"));
        assertFalse(trace.exists());
    }

    @Test
    public void blogDetailShowsTitleContentLinesAndTheCoverAtScreenWidth() throws Exception {
        // The cached cover is keyed by the same id as the "image_id" extra. Its 200 by 100 size
        // means scaling to a width w gives a height of w / 2.
        CONF.blogImages.put(4, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        BlogDetailActivity blog = Host.start(new Intent(main, BlogDetailActivity.class)
                .putExtra("title", "Care").putExtra("content", "Clean it.\\nDry it.").putExtra("image_id", 4));
        assertEquals("Care", ((TextView) blog.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Clean it.\nDry it.", ((TextView) blog.findViewById(R.id.text_content)).getText().toString());
        Bitmap cover = ((BitmapDrawable) ((ImageView) blog.findViewById(R.id.cover_image)).getDrawable()).getBitmap();
        int width = blog.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, cover.getWidth());
        assertEquals(width / 2, cover.getHeight());
    }

    @Test
    public void videoPlaysThePackagedVideo() throws Exception {
        VideoActivity video = Host.start(new Intent(main, VideoActivity.class));
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals("android.resource://com.privomex.app/" + R.raw.intro, view.getVideoURIString());
        // Firing the prepared listener by hand stands in for the player finishing its preparation.
        view.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }
}
