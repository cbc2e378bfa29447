/*
 * Checks the launcher's product list and the MainActivity each row opens, using Robolectric to
 * build real activities. The launch and open helpers start the list from the package's launcher
 * intent, tap a row and build the MainActivity from the intent that tap started, so its extras
 * carry over. Tests then check each product's pager page count, dot row, series label and connect
 * label, the camera selector popup, the side menu and back handling. ExitTrap turns the list's
 * System.exit into an exception the test can catch. AeeApplication's isEnterProduct and fdata are
 * read after the taps to check what the screens left there.
 */
package com.norveto.zone.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.FlightAData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The product list (launcher) opens each product's MainActivity; pages, dots, selector, side menu, back. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    /** The launcher as Android starts it: the MAIN/LAUNCHER intent of the package. */
    static ProductActivity launch() {
        // Going through the package manager means the test depends on the manifest naming
        // ProductActivity as the launcher, not on the class alone.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(ProductActivity.class, main).setup().get();
    }

    /** Taps product row (0..3) and starts the MainActivity it asks for. */
    static MainActivity open(ProductActivity list, int row) {
        // The click goes through the ListView's own item listener, so the row index is the adapter
        // position that ProductActivity sees.
        shadowOf((ListView) list.findViewById(R.id.list_product)).performItemClick(row);
        // Returns null if the tap started nothing, so the next line would throw rather than fail
        // an assertion.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent rather than a fresh one is what lets MainActivity see
        // which product was chosen.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void eachProductShowsItsPagesDotsAndConnectLabel() {
        ProductActivity list = launch();
        // Indexed by row: row 3 has six pages, and rows 1 and 2 have a single page each.
        int[] pages = {2, 1, 1, 6};
        String[] series = {"CONDOR  Series", "SPARROW", "SLATE  Series", ""};
        int[] connect = {R.string.drone_connect, R.string.drone_connect, R.string.gimbal_connect, R.string.camera_connect};
        for (int row = 0; row < 4; row++) {
            MainActivity main = open(list, row);
            ViewPager pager = main.findViewById(R.id.vp_main);
            LinearLayout dots = main.findViewById(R.id.ll_point);
            assertEquals(pages[row], pager.getAdapter().getCount());
            // A single page gets no dots at all; for example, row 0 with 2 pages expects 2 dots
            // and row 1 with 1 page expects 0.
            assertEquals(pages[row] == 1 ? 0 : pages[row], dots.getChildCount());
            assertEquals(series[row], text(main, R.id.tv_product_series));
            assertEquals(main.getString(connect[row]), text(main, R.id.tv_main_connect));
            // isEnterProduct is one more than the row, so row 0 leaves 1 and row 3 leaves 4.
            assertEquals(row + 1, AeeApplication.getInstance().isEnterProduct);
        }
        // drones: the second page is the AP series, with its library icon and its dot lit
        MainActivity drones = open(list, 0);
        ((ViewPager) drones.findViewById(R.id.vp_main)).setCurrentItem(1, false);
        assertEquals("AP Series", text(drones, R.id.tv_product_series));
        assertEquals(View.VISIBLE, drones.findViewById(R.id.iv_library).getVisibility());
        LinearLayout dots = drones.findViewById(R.id.ll_point);
        // A lit dot is the enabled child, so after moving to page 1 only child 1 is enabled.
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
    }

    @Test
    public void productSelectorPopupJumpsToTheChosenCamera() {
        ProductActivity list = launch();
        MainActivity gimbals = open(list, 2);
        gimbals.findViewById(R.id.rl_selectproduct).performClick();
        // The popup lookup is only meaningful because Robolectric gives each test a fresh
        // application with no earlier popup recorded.
        assertNull("only cameras have a selector", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        MainActivity cameras = open(list, 3);
        cameras.findViewById(R.id.rl_selectproduct).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The fifth item lands on page index 4, the zero-based position in the pager.
        popup.getContentView().findViewById(R.id.tv_pruditem5).performClick();
        assertFalse(popup.isShowing());
        assertEquals(4, ((ViewPager) cameras.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals("LYFE SHADOW", text(cameras, R.id.tv_product_series));
        assertTrue(((LinearLayout) cameras.findViewById(R.id.ll_point)).getChildAt(4).isEnabled());
    }

    @Test
    public void sideMenuOpensAndClosesAndBackTwiceLeavesTheApp() {
        ProductActivity list = launch();
        MainActivity main = open(list, 0);
        View menu = main.findViewById(R.id.left_frame);
        assertEquals(View.GONE, menu.getVisibility());
        main.findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        main.findViewById(R.id.menu).performClick();
        // Closing the menu is not immediate: the view only reaches GONE after the main looper runs
        // for 300 ms.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, menu.getVisibility());

        // back with the menu open only closes it; the next back leaves the product screen
        main.findViewById(R.id.menu).performClick();
        main.onBackPressed();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, menu.getVisibility());
        // The first back is spent on the open menu, so the activity must still be alive here.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // on the product list the first back only warns, the second within 1.5 s exits
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the list consumed the key itself instead of letting the activity finish.
        assertTrue(list.dispatchKeyEvent(back));
        assertEquals(list.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        SecurityManager previous = System.getSecurityManager();
        // Installed only around the second back so that an exit becomes a SecurityException
        // instead of stopping the test JVM.
        System.setSecurityManager(new ExitTrap());
        try {
            list.dispatchKeyEvent(back);
            fail("second back did not exit");
        } catch (SecurityException exit) {
            // The message carries the status, so this proves the list exited with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps the trap from affecting later tests
            // even when the assertion fails.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void rotatingTheListKeepsTheA10State() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The controller is kept instead of calling launch, because recreate needs the controller.
        ActivityController<ProductActivity> list = Robolectric.buildActivity(ProductActivity.class, main).setup();
        open(list.get(), 1);
        FlightAData state = AeeApplication.getInstance().fdata;
        list.recreate();
        // assertSame checks identity, so the application must still hold the same FlightAData
        // instance after recreation, not an equal copy.
        assertSame(state, AeeApplication.getInstance().fdata);
    }

    /** Turns System.exit into an exception the test can see; allows everything else. */
    static class ExitTrap extends SecurityManager {
        /**
         * Both checkPermission overrides are empty, so installing this manager blocks nothing but
         * exit, including the later call that puts the old manager back.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Thrown from inside System.exit, so control returns to the test's catch block with
            // the status in the message.
            throw new SecurityException("exit " + status);
        }
    }
}
