/*
 * Sends error reports to the server in the background. reportException stores a throwable's string
 * under "keyError" and queues a one-time work request, and doWork later builds a VPN error request
 * from that text. All workers share one static SpiceManager, which is started on first use under a
 * static lock. doWork blocks its worker thread on a latch until a listener callback sets the
 * result: an ok response gives success, network errors give retry, and anything else gives
 * failure.
 */
package com.talbebex.utilities;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.log.AppLog;
import com.talbebex.services.LogVpnErrorRequest;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.spice.PwfRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.CountDownLatch;

public class ErrorReporter extends Worker {

    /**
     * Guards the isStarted check and the start call, so two workers running at once do not both
     * start the shared manager.
     */
    public static final Object lock = new Object();
    public static final SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
    /**
     * Set by a listener callback or by the interrupt handler before doWork returns it.
     */
    public Result result;

    public ErrorReporter(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Queues one report of t; the worker sends it as the error text of a VPN error report.
     */
    public static void reportException(Context context, Throwable t) {
        Data inputData = new Data.Builder().putString("keyError", t.toString()).build();
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(ErrorReporter.class)
                .setInputData(inputData)
                .build());
    }

    @Override
    public Result doWork() {
        synchronized (lock) {
            if (!spiceManager.isStarted()) {
                spiceManager.start(getApplicationContext());
            }
        }

        // Request is executed synchronously
        final CountDownLatch latch = new CountDownLatch(1);
        // If the input has no "keyError" entry, getString yields null and the request is built
        // with null text.
        LogVpnErrorRequest request = new LogVpnErrorRequest(getInputData().getString("keyError"));
        // The result is written in the callback and
        // read after the latch releases.
        ErrorReporter.spiceManager.execute(request, new RequestListener() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // network problems are retried, everything else fails
                if (spiceException instanceof NetworkException || spiceException instanceof NoNetworkException) {
                    result = Result.retry();
                } else {
                    AppLog.error(spiceException, "Failed to send error report");
                    result = Result.failure();
                }
                latch.countDown();
            }

            @Override
            public void onRequestSuccess(Object o) {
                // The success payload is cast to BaseResponse, so its isOk flag, not the transport
                // outcome, decides whether the report counts as sent.
                if (((BaseResponse) o).isOk()) {
                    result = Result.success();
                } else {
                    AppLog.debug("Failed to send error report. Response: [" + o + "]");
                    result = Result.failure();
                }
                latch.countDown();
            }
        });
        try {
            // Waits with no timeout until one of the two callbacks counts down.
            latch.await();
        } catch (InterruptedException e) {
            AppLog.error(e, "Waiting for error reporting interrupted");
            result = Result.failure();
        }

        return result;
    }
}
