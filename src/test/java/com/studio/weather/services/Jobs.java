package com.studio.weather.services;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Helps tests run JobIntentService work: what the app enqueued, then the work itself, off the
 * main thread as the job scheduler runs it.
 */
final class Jobs {

    /** The jobs the app enqueued. JobIntentService keeps an earlier test's scheduler in a static map, so it is emptied first. */
    static List<JobInfo> enqueued(Context context, Runnable enqueue) throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        enqueue.run();
        return context.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    static void runOffMainThread(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join(20000);
        assertFalse(worker.isAlive());
    }
}
