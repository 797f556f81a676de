package com.talbebex.utilities;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import diagnostics.AppLog;
import com.talbebex.services.LogVpnErrorRequest;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.spice.PwfRetrofitSpiceService;
import failures.RequestException;
import listeners.ResponseListener;
import network.NetworkException;
import network.NoNetworkException;
import requests.CachedRequest;
import spice.SpiceManager;

import java.util.concurrent.CountDownLatch;

/**
 * Worker that sends one error report through the shared spice manager and blocks until its
 * callback sets the result.
 */
public class ErrorReporter extends Worker {

    public static final Object lock = new Object();
    public static final SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
    public Result result;

    public ErrorReporter(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // The manager is static and shared by every instance, so the start check and start are
        // locked to keep two workers from starting it twice.
        synchronized (lock) {
            if (!spiceManager.isStarted()) {
                spiceManager.start(getApplicationContext());
            }
        }

        // Request is executed synchronously
        final CountDownLatch latch = new CountDownLatch(1);
        LogVpnErrorRequest request = new LogVpnErrorRequest(getInputData().getString("keyError"));
        // A cache duration of 0 is passed with each request; result is written on the callback and
        // read after the latch releases.
        ErrorReporter.spiceManager.execute(new CachedRequest<>(request, 0L), new ResponseListener() {

            @Override
            public void onRequestFailure(RequestException spiceException) {
                // network problems are retried, everything else fails
                if (spiceException instanceof NetworkException || spiceException instanceof NoNetworkException) {
                    result = Result.retry();
                } else {
                    AppLog.logError(spiceException, "Failed to send error report");
                    result = Result.failure();
                }
                // Each callback path must count down, otherwise doWork blocks forever on the
                // latch.
                latch.countDown();
            }

            @Override
            public void onRequestSuccess(Object o) {
                if (((BaseResponse) o).isOk()) {
                    result = Result.success();
                } else {
                    AppLog.log("Failed to send error report. Response: [" + o + "]");
                    result = Result.failure();
                }
                latch.countDown();
            }
        });
        try {
            // Waits with no timeout; the worker thread stays held until one callback fires.
            latch.await();
        } catch (InterruptedException e) {
            AppLog.logError(e, "Waiting for error reporting interrupted");
            // An interrupt ends the wait as a failure, not a retry, so the report is dropped.
            result = Result.failure();
        }

        return result;
    }
}
