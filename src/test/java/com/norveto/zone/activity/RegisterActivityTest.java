/*
 * Walks RegisterActivity's pager: tv_next moves to page 1, tv_submit to page 2, and tv_go finishes
 * the screen. A back key on page 1 returns to page 0 without finishing, and iv_register_back on
 * page 0 of a fresh activity closes it.
 */
package com.norveto.zone.activity;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.norveto.zone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The register pages: next, submit, go; back returns a page, and closes the screen on the first. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void pagesStepForwardAndBack() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ViewPager pager = register.findViewById(R.id.vp_register);
        register.findViewById(R.id.tv_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Calls onKeyDown directly, so this checks the activity's own back handling rather than a
        // dispatched key event.
        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pager.getCurrentItem());
        assertFalse(register.isFinishing());

        register.findViewById(R.id.tv_next).performClick();
        // tv_next must come first: submit is clicked from page 1 and is expected to reach page 2.
        register.findViewById(R.id.tv_submit).performClick();
        assertEquals(2, pager.getCurrentItem());
        register.findViewById(R.id.tv_go).performClick();
        assertTrue(register.isFinishing());

        // A new activity is needed because the first one is already finishing after tv_go.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        again.findViewById(R.id.iv_register_back).performClick();
        assertTrue("back on the first page closes the screen", again.isFinishing());
    }
}
