/*
 * Robolectric tests that log in through the Backend helpers and drive the main screen by clicking
 * its icons. They cover the notification list and its clear and mark-read flow, the commission
 * list and its empty placeholder, and the commission screen's progress dialog inside
 * Backend.offline. They also check that each push token handed to the service is recorded by the
 * logins that follow. Each test opens its own MainActivity through main(), and the backend is
 * restarted only once for the class, so rows changed by one test, such as retailer2's deleted
 * operators, stay changed for the tests after it.
 */
package app.com.sml_etopup;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.row;
import static app.com.sml_etopup.Backend.sql;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;

/** Notifications, my commission and the push token sent as the GCM id. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Runs once for the whole class; nothing here restarts the backend between tests, so data
     * edited by one test is still in place for the next.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.restart();
    }

    /**
     * Opens the main screen for the given login and blocks until PrefManager reports a non-null
     * operator list, so every test starts only after that session value has been stored.
     */
    private static MainActivity main(String user, String password) throws Exception {
        MainActivity main = openMain(user, password);
        Backend.waitFor(() -> new PrefManager(main).getOperatorsAvailable() != null);
        return main;
    }

    /**
     * Clicks the icon, then waits until the list view exists and also has an adapter; the adapter
     * check matters because callers read getAdapter().getItemCount() at once, which would throw on
     * a null adapter.
     */
    private static RecyclerView list(MainActivity main, int icon, int list) throws Exception {
        main.findViewById(icon).performClick();
        Backend.waitFor(() -> main.findViewById(list) != null && ((RecyclerView) main.findViewById(list)).getAdapter() != null);
        return main.findViewById(list);
    }

    @Test
    public void notificationsListTheFirstPageClearAndMarkReadAtTheBottom() throws Exception {
        MainActivity main = main("retailer1", "secret123");
        // The badge reads 2 although the first page holds 3 rows; after clearing and returning
        // home it is expected to read 0.
        assertEquals("2", text(main, R.id.txtNotification));
        RecyclerView list = list(main, R.id.img_notification, R.id.recy_notificationCardList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Maintenance", text(row(list, 0), R.id.txt_noti_title));
        assertEquals("Your wallet request of 5000 was approved.", text(row(list, 2), R.id.txt_noti_data));

        main.findViewById(R.id.txt_clear_notifications).performClick();
        // Waits on the drawn child count and then checks the adapter count as well, so both the
        // data and the visible rows must be empty.
        Backend.waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());

        // Returning to the home tab must rebuild the home screen, seen by txtTotalBal being
        // present, and show the badge as 0 in the same wait.
        main.findViewById(R.id.lay_bottom_0).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.txtTotalBal) != null && text(main, R.id.txtNotification).equals("0"));
    }

    @Test
    public void myCommissionListsTheSessionOperatorsOrThePlaceholder() throws Exception {
        MainActivity main = main("retailer1", "secret123");
        RecyclerView list = list(main, R.id.img_my_commission, R.id.recy_my_commission);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Salaam", text(row(list, 0), R.id.txtOperatorName));
        assertEquals("2.5%", text(row(list, 0), R.id.txtCommission));
        assertEquals("MTN", text(row(list, 3), R.id.txtOperatorName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cvLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvNoslab).getVisibility());

        // Removes every operator row for retailer2 so its commission screen has nothing to list;
        // the delete is not undone within this class.
        sql("DELETE FROM user_operators WHERE user_id = (SELECT id FROM users WHERE user_name = 'retailer2')");
        MainActivity other = main("retailer2", "secret456");
        other.findViewById(R.id.img_my_commission).performClick();
        // Waits for the tvNoslab placeholder rather than an adapter, because with no operators the
        // list card cvLayout is hidden instead.
        Backend.waitFor(() -> other.findViewById(R.id.tvNoslab) != null && other.findViewById(R.id.tvNoslab).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, other.findViewById(R.id.cvLayout).getVisibility());
    }

    @Test
    public void failedCommissionRequestClosesTheDialog() throws Exception {
        MainActivity main = main("retailer1", "secret123");
        // The fragment type is waited for first because progressDialog is read from
        // MyCommissionFragment only once it is the fragment in fragment_container.
        Backend.offline(() -> {
            main.findViewById(R.id.img_my_commission).performClick();
            Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyCommissionFragment);
            MyCommissionFragment commission = (MyCommissionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Passes only once the dialog is no longer showing, so the failure path of the
            // commission request must dismiss it.
            Backend.waitFor(() -> !commission.progressDialog.isShowing());
        });
    }

    @Test
    public void eachNewPushTokenIsSentAsTheGcmIdOfLaterLogins() throws Exception {
        // Builds the service directly so onNewToken can be called without any real push delivery.
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        // Reads the gcm_id of the newest login_logs row for user id 4, which the assertions treat
        // as retailer1's latest login.
        String stored = "SELECT gcm_id FROM login_logs WHERE user_id = 4 ORDER BY id DESC LIMIT 1";
        service.onNewToken("token-one");
        Backend.login("retailer1", "secret123");
        assertEquals("token-one", sql(stored));
        // A second token must replace the first for the next login, and users.gcm_id must hold the
        // latest token as well, not the first one.
        service.onNewToken("token-two");
        Backend.login("retailer1", "secret123");
        assertEquals("token-two", sql(stored));
        assertEquals("token-two", sql("SELECT gcm_id FROM users WHERE id = 4"));
    }
}
