/*
 * Lets service tests capture what an enqueue call scheduled and then run the job's work
 * themselves. enqueued has to come first: it empties the job queues, runs the enqueue call and
 * reads the scheduler's pending jobs back. runOffMainThread then runs the work on a worker thread.
 */
package com.studio.weather.services;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.studio.weather.NotifyTestSupport;

import java.util.List;

/**
 * Helps tests run JobIntentService work: what the app enqueued, then the work itself, off the
 * main thread as the job scheduler runs it.
 */
final class Jobs {

    /** The jobs the app enqueued. JobIntentService keeps an earlier test's scheduler in a static map, so it is emptied first. */
    static List<JobInfo> enqueued(Context context, Runnable enqueue) throws Exception {
        NotifyTestSupport.clearJobQueues();
        enqueue.run();
        return context.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    static void runOffMainThread(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        // The wait is bounded at 20 seconds, so a job that hangs fails the assertion below instead
        // of blocking the whole test run.
        worker.join(20000);
        assertFalse(worker.isAlive());
    }
}
