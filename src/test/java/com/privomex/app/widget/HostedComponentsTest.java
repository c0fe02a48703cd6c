/*
 * Builds views, fragments and adapters directly inside a bare FragmentActivity and checks what
 * each one shows or sets. Several of them write settings into Func's static state, so setUp points
 * Func at the host's context and stores a 320-pixel screen width, the width the mode-scroll test
 * computes its expected positions from. Touch input is fed as synthetic MotionEvents. The blog
 * test serves a generated PNG from a local HTTP server, so cover loading runs over a real
 * connection.
 */
package com.privomex.app.widget;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.adapter.BlogAdapter;
import com.privomex.app.adapter.FavoriteAdapter;
import com.privomex.app.adapter.SearchAdapter;
import com.privomex.app.constant.CONF;
import com.privomex.app.fragment.ModeCountFragment;
import com.privomex.app.fragment.ScreenSlidePageFragment;
import com.privomex.app.main.blog.BlogDetailActivity;
import com.privomex.app.model.Blog;
import com.privomex.app.utils.Func;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The components that no screen hosts yet, each as a host would inflate or build it. */
@RunWith(RobolectricTestRunner.class)
public class HostedComponentsTest {
    private FragmentActivity host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed to it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Func.context = host.getApplicationContext();
        // The drag test computes its expected track from this same width of 320.
        host.getSharedPreferences("lux", 0).edit().putInt("screen_width", 320).commit();
    }

    @Test
    public void loginViewHoldsItsFieldsAndButtons() {
        LoginView login = new LoginView(host, null);
        // Text set through the public field shows up on edit_email, so the field and that view are
        // the same widget.
        login.emailEditText.setText("ann@example.org");
        assertEquals("ann@example.org", ((TextView) login.findViewById(R.id.edit_email)).getText().toString());
        assertEquals(login.findViewById(R.id.edit_password), login.passwordEditText);
        assertEquals(host.getString(R.string.text_login), login.loginButton.getText().toString());
        assertEquals(login.findViewById(R.id.btn_skip), login.skipButton);
    }

    @Test
    public void modeButtonsSetTheOffsetsAndShowWhichIsChosen() {
        ModeButtonView modes = new ModeButtonView(host, null);
        Button bake = modes.findViewById(R.id.bake);
        Button mix = modes.findViewById(R.id.mix);
        // Choosing mix applies the full configured temperature and time offsets, giving mix the
        // highlight colour and bake the plain one; choosing bake puts both offsets back to 0.
        mix.performClick();
        assertEquals(CONF.CONFIG_TEMP_OFFSET, Func.getTempOffset());
        assertEquals(CONF.CONFIG_TIME_OFFSET, Func.getTimeOffset());
        assertEquals(0xffdcb577, mix.getCurrentTextColor());
        assertEquals(0xffcfcfcf, bake.getCurrentTextColor());
        bake.performClick();
        assertEquals(0, Func.getTempOffset());
        assertEquals(0, Func.getTimeOffset());
        assertEquals(0xffdcb577, bake.getCurrentTextColor());
    }

    @Test
    public void draggingTheModeScrollSetsTheOffsetsInProportion() {
        ModeScrollView scroll = new ModeScrollView(host, null);
        float density = host.getResources().getDisplayMetrics().density;
        // The track starts 20 dp plus 70 px in from each edge. At density 1 that is 90, which
        // leaves 320 − 180 = 140 px, so the halfway x is 90 + 70 = 160.
        float start = 20 * density + 70;
        float x = start + 0.5f * (320 - 2 * start);
        long now = SystemClock.uptimeMillis();
        // A move event alone, with no down event first, is enough to set the offsets.
        scroll.findViewById(R.id.bar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 5, 0));
        // Halfway gives half of each offset, truncated to int: the temperature offset is negative
        // and the time offset positive.
        assertEquals(-(int) (CONF.CONFIG_TEMP_OFFSET * 0.5f), Func.getTempOffset());
        assertEquals((int) (CONF.CONFIG_TIME_OFFSET * 0.5f), Func.getTimeOffset());
        // The triangle marker sits 10 dp left of the touch, which is 150 at density 1.
        assertEquals(x - 10 * density, scroll.findViewById(R.id.triangle).getX(), 0.01);
    }

    @Test
    public void touchesMoveTheLineControlPointsAndTheTemperaturesFollow() {
        LineControlView line = new LineControlView(host);
        // Measure and layout give the view the 600 by 500 size that the expected temperatures are
        // worked out for.
        line.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 600, 500);
        line.enableTouch();
        long now = SystemClock.uptimeMillis();
        // Touches are sent out of order, yet the expected values pair x 50 with temp1, x 300 with
        // temp2 and x 550 with temp3. In height, 44 px is 10 degrees: y 228 gives 230, y 184 gives
        // 240, and y 316 gives 210.
        line.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 228, 0));
        line.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 550, 316, 0));
        line.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 184, 0));
        // The temperatures are read only after a draw onto an off-screen bitmap.
        line.draw(new Canvas(Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888)));
        assertEquals(230, (int) line.getTemp1());
        assertEquals(240, (int) line.getTemp2());
        assertEquals(210, (int) line.getTemp3());

        line.disableTouch();
        // Once touch is disabled, this touch is ignored; by the scale above, y 140 would have
        // given 250.
        line.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 140, 0));
        line.draw(new Canvas(Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888)));
        assertEquals(230, (int) line.getTemp1());

        // The second view is only laid out, never measured, and its temperatures come from
        // setTemps.
        LineControlView loaded = new LineControlView(host);
        loaded.layout(0, 0, 600, 500);
        loaded.setTemps(230, 240, 210);
        loaded.enableTouch();
        // A touch in the middle at y 228 leaves the outer points at the values that were set, 230
        // and 210.
        loaded.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 228, 0));
        loaded.draw(new Canvas(Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888)));
        assertEquals(230, (int) loaded.getTemp1());
        assertEquals(210, (int) loaded.getTemp3());
    }

    @Test
    public void fragmentsShowTheirViews() {
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        ModeCountFragment counts = new ModeCountFragment();
        ScreenSlidePageFragment page = new ScreenSlidePageFragment();
        // commitNow attaches both fragments before it returns, so their views exist for the checks
        // below.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), counts).add(container.getId(), page).commitNow();
        assertNotNull(counts.getView().findViewById(R.id.pieview_day));
        assertNotNull(counts.getView().findViewById(R.id.pieview_year));
        assertNotNull(page.getView());
    }

    @Test
    public void favoritePagesAreAddedAndRemoved() {
        FavoriteAdapter pages = new FavoriteAdapter(host);
        ViewPager pager = new ViewPager(host);
        pager.setAdapter(pages);
        // The adapter starts with 6 pages. One add makes 7, and 9 removals after that stop at 0.
        assertEquals(6, pages.getCount());
        pages.addItem();
        assertEquals(7, pages.getCount());
        for (int i = 0; i < 9; i++) {
            pages.removeItem();
        }
        assertEquals(0, pages.getCount());
        // A page can still be built at position 0 after the count reaches 0, and it carries the
        // favourite list.
        View page = (View) pages.instantiateItem(pager, 0);
        assertNotNull(page.findViewById(R.id.favorite_list));
    }

    @Test
    public void searchRowsShowTheNameOrElseTheAddress() {
        BluetoothDevice named = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:00:00:01");
        shadowOf(named).setName("LUX DRAGON");
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:00:00:02");
        SearchAdapter rows = new SearchAdapter(host, new ArrayList<>(Arrays.asList(named, unnamed)));
        ListView list = new ListView(host);
        assertEquals(2, rows.getCount());
        assertEquals("LUX DRAGON", ((TextView) rows.getView(0, null, list).findViewById(R.id.device_name)).getText().toString());
        // Row 0 is reused for device 1, which has no name: its name text must be cleared to empty
        // and its address shown, not left over from the named device.
        View row = rows.getView(0, null, list);
        rows.getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("C8:FD:19:00:00:02", ((TextView) row.findViewById(R.id.device_address)).getText().toString());
    }

    @Test
    public void blogPagesLoadCoversAndOpenTheDetail() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The cover is a real 40 by 20 PNG, so the loaded bitmap's width can be checked.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back below to build each image
        // URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            // The request body is drained before replying, and every path gets the same PNG.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        images.start();
        try {
            ArrayList<Blog> blogs = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                Blog blog = new Blog();
                blog.title = "Blog " + i;
                blog.content = "Text " + i;
                blog.dateAdded = "2026-12-0" + (i + 1);
                blog.imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/cover" + i + ".png";
                blogs.add(blog);
            }
            BlogAdapter pages = new BlogAdapter(host);
            pages.setBlogs(blogs);
            // Nine blogs make 3 pages of 3. Page 2 holds blogs 6 to 8, so its row 1 is blog 7.
            assertEquals(3, pages.getCount());
            ViewGroup page = (ViewGroup) pages.instantiateItem(new ViewPager(host), 2);
            ListView list = page.findViewById(R.id.blog_list);
            assertEquals(3, list.getAdapter().getCount());
            // Removing any cached cover for index 7 makes the row fetch it from the server; covers
            // are keyed by the blog's overall index, not by its row.
            CONF.blogImages.remove(7);
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Blog 7", ((TextView) row.findViewById(R.id.title)).getText().toString());
            // The cover arrives asynchronously, so the main looper is idled in 25 ms steps, up to
            // 200 times (about 5 seconds), until it appears.
            for (int i = 0; i < 200 && CONF.blogImages.get(7) == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            assertEquals(40, CONF.blogImages.get(7).getWidth());

            // Tapping the row opens the detail screen with that blog's content and its cover's
            // cache index, 7.
            row.findViewById(R.id.layout_content).performClick();
            Intent detail = shadowOf(host).getNextStartedActivity();
            assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("Text 7", detail.getStringExtra("content"));
            assertEquals(7, detail.getIntExtra("image_id", -1));

            // Reusing the same row view for position 2 must rebind both the title and the click,
            // which now opens blog 8.
            list.getAdapter().getView(2, row, list);
            assertEquals("Blog 8", ((TextView) row.findViewById(R.id.title)).getText().toString());
            row.findViewById(R.id.layout_content).performClick();
            assertEquals("Text 8", shadowOf(host).getNextStartedActivity().getStringExtra("content"));
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            images.stop(0);
        }
    }
}
