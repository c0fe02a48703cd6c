/*
 * Checks the device-usage screen against a Portal started for each test. One test seeds an account
 * with two modes and four history entries, then reads the pie percentages, the favourites list and
 * the line chart while switching tabs. The other test points the app at an address where no portal
 * answers and expects the network alert. Pie values are read through PieView's private innerText
 * field, and chart points come from the chart's first data set.
 */
package com.privomex.app.main.device;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.utils.Func;
import com.privomex.portal.Portal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import az.plainpie.PieView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {
    private Portal portal;

    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        Host.startBleService();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * PieView keeps its label in the private innerText field, so the shown percentage is read by
     * reflection.
     */
    private static String pie(DeviceUsageActivity screen, int id) throws ReflectiveOperationException {
        Field text = PieView.class.getDeclaredField("innerText");
        text.setAccessible(true);
        return (String) text.get(screen.findViewById(id));
    }

    private static List<Entry> chart(DeviceUsageActivity screen) {
        return ((LineChart) screen.findViewById(R.id.chart1)).getLineData().getDataSets().get(0).getEntries();
    }

    @Test
    public void usageShowsCategorySharesFavouritesAndTheTimeChart() throws Exception {
        int client = Host.register("ann@example.org", "secret");
        // Category ids 0 and 1 go to Classic and Oil; the asserts below show them on the cigarette
        // and oil pies.
        int[] modes = new int[2];
        for (int i = 0; i < 2; i++) {
            modes[i] = Host.call(ADDR.MODE_ADD, "client_id", "" + client, "name", i == 0 ? "Classic" : "Oil",
                    "category_id", "" + i, "temp1", "200", "temp2", "200", "temp3", "200").getInt("mode_id");
        }
        // Classic is used three times and Oil once, four uses in all: Classic gets 3 of 4, which
        // is 75 percent, Oil gets 1 of 4, which is 25 percent, and the other category gets 0.
        for (int mode : new int[]{modes[0], modes[0], modes[0], modes[1]}) {
            Host.call(ADDR.MODE_HISTORY_ADD, "client_id", "" + client, "mode_id", "" + mode);
        }
        Host.boot();
        Func.setLogin(client);
        DeviceUsageActivity screen = Host.start(new Intent(Func.context, DeviceUsageActivity.class));
        // The scroll view turning visible is the sign that the usage data has loaded.
        Host.await(() -> screen.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);

        assertEquals("75", pie(screen, R.id.pieview_cigarette));
        assertEquals("25", pie(screen, R.id.pieview_oil));
        assertEquals("0", pie(screen, R.id.pieview_other));
        ((TabLayout) screen.findViewById(R.id.tablayout_count)).getTabAt(2).select();
        assertEquals("75", pie(screen, R.id.pieview_cigarette));

        ListView favorites = screen.findViewById(R.id.favorite_list);
        View first = favorites.getAdapter().getView(0, null, favorites);
        assertEquals("Classic", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        // Each row shows a mode's name and its use count, with Classic first at 3.
        assertEquals("3", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(2, favorites.getAdapter().getCount());

        // The default chart tab has 24 points. Tab 1 has 7, and its last point (index 6) holds all
        // 4 uses. Tab 3 has 12.
        assertEquals(24, chart(screen).size());
        ((TabLayout) screen.findViewById(R.id.tablayout_mode)).getTabAt(1).select();
        assertEquals(7, chart(screen).size());
        assertEquals(4f, chart(screen).get(6).getY(), 0);
        ((TabLayout) screen.findViewById(R.id.tablayout_mode)).getTabAt(3).select();
        assertEquals(12, chart(screen).size());
    }

    @Test
    public void usageWithoutThePortalAlertsThatTheNetworkIsNotAvailable() throws Exception {
        Host.boot();
        // Nothing is expected to listen on port 1 of the loopback address, so the screen's portal
        // call fails.
        Host.pointPortalAt("http://127.0.0.1:1");
        // Reset before the screen starts, so the awaited message is this screen's alert.
        ShadowDialog.reset();
        DeviceUsageActivity screen = Host.start(new Intent(Func.context, DeviceUsageActivity.class));
        assertEquals(Func.getLang(screen, R.string.alert_network_not_available), Host.awaitDialogMessage());
    }
}
