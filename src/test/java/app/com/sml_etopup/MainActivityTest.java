/*
 * Checks MainActivity's frame around the fragments: the bottom tabs and their highlight, the
 * header icons, the upline dialog, the dial intent, double back to exit, and the unread badge.
 * Each test logs in through openMain against the backend started once for the class. A tab counts
 * as highlighted when its background ColorDrawable has the semi-transparent white colour; all the
 * other tabs must be transparent.
 */
package app.com.sml_etopup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.sql;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bottom tab ids in order; index i matches screens[i] in the tab test.
     */
    private static final int[] TABS = {R.id.lay_bottom_0, R.id.lay_bottom_1, R.id.lay_bottom_2, R.id.lay_bottom_3, R.id.lay_bottom_4};

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.restart();
    }

    /**
     * waitFor is given a condition that holds at once, then the fragment in the container is read.
     */
    private static Fragment shown(MainActivity main) throws Exception {
        Backend.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Exactly one tab, the one given, may carry the selected colour.
     */
    private static void assertHighlighted(MainActivity main, int tab) {
        int selected = main.getResources().getColor(R.color.semiTransparentWhite);
        for (int i = 0; i < TABS.length; i++) {
            int color = ((ColorDrawable) main.findViewById(TABS[i]).getBackground()).getColor();
            assertEquals("tab " + i, i == tab ? selected : Color.TRANSPARENT, color);
        }
    }

    @Test
    public void tabsAndHeaderIconsOpenTheirScreens() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        assertTrue(shown(main) instanceof HomeFragment);
        assertHighlighted(main, 0);

        Class<?>[] screens = {HomeFragment.class, GroupsFragment.class, ReportsFragment.class, SupportFragment.class, SettingsFragment.class};
        // Clicks the tabs from last to first, so every click moves away from the tab currently
        // shown and the walk ends back on Home.
        for (int i = screens.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            assertEquals(screens[i], shown(main).getClass());
            assertHighlighted(main, i);
        }
        // Header icons replace the fragment without moving the highlight, which stays on Home from
        // the last tab click.
        main.findViewById(R.id.img_notification).performClick();
        assertTrue(shown(main) instanceof NotificationsFragment);
        main.findViewById(R.id.img_my_commission).performClick();
        assertTrue(shown(main) instanceof MyCommissionFragment);
        assertHighlighted(main, 0);
    }

    @Test
    public void groupsTabRefusedWhenGroupTopUpIsOff() throws Exception {
        // retailer2 has group top-up off, so the tab is refused and Home stays in place.
        MainActivity main = openMain("retailer2", "secret456");
        main.findViewById(R.id.lay_bottom_1).performClick();

        assertEquals(main.getString(R.string.no_permission_available_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void uplineDialogShowsFourLevels() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        main.findViewById(R.id.img_upline).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtRetailerUid) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Id and username for each of the four levels, from admin down to retailer1 as user 4.
        String[] expected = {"1", "admin1", "2", "distributor1", "3", "dist1", "4", "retailer1"};
        int[] ids = {R.id.txtAdminUid, R.id.txtAdminUserName, R.id.txtDistUid, R.id.txtDistUserName,
                R.id.txtSubDistUid, R.id.txtSubDistUserName, R.id.txtRetailerUid, R.id.txtRetailerUserName};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(dialog, ids[i]));
        }
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedUplineRequestClosesTheDialog() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        Backend.offline(() -> {
            main.findViewById(R.id.img_upline).performClick();
            // The progress dialog shows as soon as the icon is clicked and must close after the
            // offline failure.
            assertTrue(main.progressDialog.isShowing());
            Backend.waitFor(() -> !main.progressDialog.isShowing());
        });
    }

    @Test
    public void callIconOpensDialerAndBackTwiceLeaves() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        main.findViewById(R.id.img_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0700 000 000", dial.getDataString());

        main.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes straight after the first, inside the window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationBadgeShowsCountUpTo99ThenPlus() throws Exception {
        setUnread(99);
        MainActivity main = openMain("retailer2", "secret456");
        // notificationText is a static field on MainActivity, read here without going through an
        // instance.
        assertEquals("99", MainActivity.notificationText.getText().toString());

        // 100 unread must show as "99+" after a refresh.
        setUnread(100);
        main.findViewById(R.id.txtRefresh).performClick();
        Backend.waitFor(() -> MainActivity.notificationText.getText().toString().equals("99+"));
    }

    /**
     * Replaces every notification row of user 5 (retailer2) with count unread rows, one insert per
     * row.
     */
    private static void setUnread(int count) throws Exception {
        sql("DELETE FROM notifications WHERE user_id = 5");
        for (int i = 0; i < count; i++) {
            sql("INSERT INTO notifications (user_id, title, message, is_read, created_at)"
                    + " VALUES (5, 'Offer', ?, 0, '2024-05-12 07:30:00')", "Offer " + i);
        }
    }
}
