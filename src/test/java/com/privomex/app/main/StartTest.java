/*
 * Boots the app from its launcher activity through the welcome screen to the main screen and
 * checks the navigation drawer's expandable menu, both logged out and logged in. Each test starts
 * from setUp's portal address and BLE service, and startToMain is the shared path to a
 * MainActivity.
 */
package com.privomex.app.main;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.model.ExpandedMenuModel;
import com.privomex.app.utils.Func;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Points the app at a local address on port 1 instead of starting a portal as the other
        // test classes do.
        Host.pointPortalAt("http://127.0.0.1:1");
        Host.startBleService();
    }

    private MainActivity startToMain() throws Exception {
        Activity welcome = Host.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // Lets the welcome screen run before follow picks up the activity it started.
        Host.idle(100);
        return Host.follow(welcome);
    }

    private ExpandableListAdapter menu(MainActivity main) {
        return ((ExpandableListView) main.findViewById(R.id.navigation_menu)).getExpandableListAdapter();
    }

    @Test
    public void launcherReachesMainWithDrawerMenu() throws Exception {
        ExpandableListAdapter menu = menu(startToMain());
        assertEquals(5, menu.getGroupCount());
        assertEquals("设备", ((ExpandedMenuModel) menu.getGroup(0)).getIconName());
        assertEquals("报告", ((ExpandedMenuModel) menu.getGroup(4)).getIconName());
    }

    @Test
    public void reportGroupOpensWithBothReports() throws Exception {
        MainActivity main = startToMain();
        ExpandableListView list = main.findViewById(R.id.navigation_menu);
        list.expandGroup(4);
        assertEquals(2, menu(main).getChildrenCount(4));
        assertTrue(list.isGroupExpanded(4));
    }

    @Test
    public void loggedInDrawerBuildsWithLogout() throws Exception {
        startToMain();
        Func.setLogin(7);
        // A new MainActivity is started after the login is set, so its drawer is built in the
        // logged-in state and gains a sixth group, index 5, with no children.
        MainActivity main = Host.start(new android.content.Intent(Func.context, MainActivity.class));
        ExpandableListAdapter menu = menu(main);
        assertEquals(6, menu.getGroupCount());
        assertEquals(0, menu.getChildrenCount(5));
        assertEquals("退出登录", ((ExpandedMenuModel) menu.getGroup(5)).getIconName());
    }
}
