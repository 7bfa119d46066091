/*
 * Robolectric tests for the morning weather news dialog shown after unlock. unlock schedules
 * notifications, creates CheckLockScreenStateService from the started intents, broadcasts
 * ACTION_USER_PRESENT and returns the next service started. That is WeatherNewsService inside the
 * morning window and null otherwise. setUp allows overlays and enables news, so only the clock and
 * whether news was already shown decide the outcome.
 */
package com.studio.weather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.storevn.weather.pro.R;
import com.studio.weather.StandIns;
import com.studio.weather.NotifyTestSupport;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.support.WeatherNewsUtils;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.utils.notification.NotificationScheduler;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import standins.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.studio.weather")
public class WeatherNewsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherStandIn standIn;
    private AddressRepository repository;

    @Before
    public void setUp() throws Exception {
        standIn = StandIns.weather(app);
        repository = NotifyTestSupport.openStore(app);
        ShadowSettings.setCanDrawOverlays(true);
        WeatherNewsUtils.setNewsEnabled(app, true);
    }

    @After
    public void tearDown() {
        AppDataManager.getInstance().detach(app);
        standIn.stop();
    }

    /** Starts the screen receiver's service as the app does, then unlocks the phone. */
    private Intent unlock() {
        NotificationScheduler.schedule(app);
        Intent started;
        // Every started service is drained and only CheckLockScreenStateService is created. The
        // queue is then empty before the unlock, so the returned intent can only come from the
        // unlock.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CheckLockScreenStateService.class.getName())) {
                Robolectric.buildService(CheckLockScreenStateService.class, started).create();
            }
        }
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling delivers the user-present broadcast on the main looper before the queue is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void unlockInTheMorningShowsTheNewsOnceADay() {
        // 6:30 is inside the morning window, while the next test's 10:00 is not.
        NotifyTestSupport.setClock(6, 30);
        NotifyTestSupport.place(repository, "Hanoi", NotifyTestSupport.weather(21, "Clear", 0));

        Intent news = unlock();
        assertEquals(WeatherNewsService.class.getName(), news.getComponent().getClassName());
        ServiceController<WeatherNewsService> controller =
                Robolectric.buildService(WeatherNewsService.class, news).create().startCommand(0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hanoi", text(dialog, R.id.tv_news_address));
        // The temperature is shown as a whole number with °C, so 21 appears as "21°C".
        assertEquals("21°C", text(dialog, R.id.tv_news_temperature));
        assertEquals("Clear", text(dialog, R.id.tv_news_summary));

        // Closing must hide the dialog and stop the service.
        dialog.findViewById(R.id.btn_news_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // A second unlock starts nothing, because the news has already been shown.
        assertNull(unlock());
    }

    @Test
    public void noNewsOutsideTheMorningWindow() {
        NotifyTestSupport.setClock(10, 0);
        NotifyTestSupport.place(repository, "Hanoi", NotifyTestSupport.weather(21, "Clear", 0));

        assertNull(unlock());
        ServiceController<WeatherNewsService> controller =
                Robolectric.buildService(WeatherNewsService.class).create().startCommand(0, 1);
        // Started directly outside the window, the service shows no dialog and stops itself.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void getDataNewsServiceRefreshesWeatherOlderThanFifteenMinutes() throws Exception {
        // The weather is stored at 6:00 and is 30 minutes old by 6:30, past the 15-minute limit,
        // so it must be reloaded. The -40 marks the cached value, so any other temperature shown
        // is fresh.
        NotifyTestSupport.setClock(6, 0);
        Address hanoi = NotifyTestSupport.place(repository, "Hanoi", NotifyTestSupport.weather(-40, "Cached", 0));
        NotifyTestSupport.setClock(6, 30);

        GetDataNewsService service = Robolectric.setupService(GetDataNewsService.class);
        // The work only ends after the close button is clicked, so it runs on its own thread while
        // this thread idles the main looper for the dialog.
        Thread work = new Thread(() -> service.onHandleWork(new Intent()));
        work.start();
        Dialog dialog = null;
        String fresh = null;
        // Polls up to 500 rounds of 10 ms until the dialog's temperature differs from the cached
        // "-40°C".
        for (int i = 0; i < 500 && fresh == null; i++) {
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && !"-40°C".equals(text(dialog, R.id.tv_news_temperature))) {
                fresh = text(dialog, R.id.tv_news_temperature);
            }
            Thread.sleep(10);
        }
        double temperature = repository.getAddress(hanoi.getId()).getWeatherEntity().getCurrently().getTemperature();
        // The shown temperature must match the reloaded value now stored for Hanoi.
        assertEquals(WeatherUtils.formatTemperature(app, temperature), fresh);

        dialog.findViewById(R.id.btn_news_close).performClick();
        ShadowLooper.idleMainLooper();
        work.join(5000);
        assertFalse(work.isAlive());
        // After the close, shouldShowNews is false, so the news is not due again.
        assertFalse(WeatherNewsUtils.shouldShowNews(app));
    }
}
