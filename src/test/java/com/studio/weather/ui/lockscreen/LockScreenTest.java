/*
 * Follows the lock screen from its switch to the shown window. LockScreenManager.start launches
 * CheckLockScreenStateService, the test runs that service by hand, and a screen-on broadcast then
 * adds the lock view as a window. Windows are read from the shadow WindowManager. tearDown
 * dismisses any lock view and detaches AppDataManager so that nothing carries into the next test.
 */
package com.studio.weather.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.storevn.weather.pro.R;
import com.studio.weather.NotifyTestSupport;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.services.CheckLockScreenStateService;
import com.studio.weather.settings.SettingsPreferences;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LockScreenHelper.dismiss(app);
        AppDataManager.getInstance().detach(app);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The lock screen switch turned on as the drawer does, then the screen turned on. */
    private void screenOn() {
        LockScreenManager.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckLockScreenStateService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and given its start
        // command here.
        Robolectric.buildService(CheckLockScreenStateService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the screen-on broadcast and lets the window be added.
        ShadowLooper.idleMainLooper();
    }

    private static void swipe(View view, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        // Touch goes down at (500, 1500) and up 200 ms later, moved by dx and dy, with no move
        // events sent in between.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 500 + dx, 1500 + dy, 0));
    }

    @Test
    public void screenOnShowsFirstPlaceAndTheSetGestureDismissesIt() {
        // One place, Hanoi, at 21 degrees with "Clear"; the lock view shows the first place.
        NotifyTestSupport.place(NotifyTestSupport.openStore(app), "Hanoi", NotifyTestSupport.weather(21, "Clear", 0));
        SettingsPreferences.setLockScreenEnabled(app, true);
        screenOn();

        assertEquals(1, windows().size());
        View lock = windows().get(0);
        assertEquals("Hanoi", ((TextView) lock.findViewById(R.id.tv_lock_address)).getText().toString());
        assertEquals("21°C", ((TextView) lock.findViewById(R.id.tv_lock_temperature)).getText().toString());
        assertEquals("Clear", ((TextView) lock.findViewById(R.id.tv_lock_summary)).getText().toString());
        // The clock label shows two-digit hours and minutes.
        assertTrue(((TextView) lock.findViewById(R.id.tv_lock_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        // "slideUpward" is the default: a slide to the right leaves it, a slide up dismisses it.
        swipe(lock, 600, 0);
        assertEquals(1, windows().size());
        swipe(lock, 0, -600);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void nothingShowsWhileTheLockScreenIsOff() {
        SettingsPreferences.setLockScreenEnabled(app, false);
        // The service still runs and the screen still turns on; the setting alone keeps the window
        // from being added.
        screenOn();
        assertTrue(windows().isEmpty());
    }
}
