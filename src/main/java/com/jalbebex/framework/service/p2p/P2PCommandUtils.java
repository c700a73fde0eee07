/*
 * Sends a remote command by running a PublishCommandTask on the shared AsyncTask thread pool. The
 * caller blocks until the task returns a result or the request's timeout expires. Requests missing
 * an API key, registration id or body are rejected before any task starts.
 */
package com.jalbebex.framework.service.p2p;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import base.hubble.command.PublishCommandTask;
import base.hubble.command.RemoteCommandRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class P2PCommandUtils {
    private static final String TAG = "P2PCommandUtils";

    public static String sendRemoteCommand(RemoteCommandRequest remoteCommandRequest) {
        String responseResult = null;

        // Each check logs its own reason and leaves the result null, so callers see null for
        // invalid input and for every failure below alike.
        if (remoteCommandRequest != null) {
            if (!TextUtils.isEmpty(remoteCommandRequest.getApiKey())) {
                if (!TextUtils.isEmpty(remoteCommandRequest.getRegistrationId())) {
                    if (remoteCommandRequest.getPublishCommandRequestBody() != null) {
                        PublishCommandTask task = new PublishCommandTask();
                        task.setApiKey(remoteCommandRequest.getApiKey());
                        task.setRegistrationId(remoteCommandRequest.getRegistrationId());
                        task.setCommandRequestBody(remoteCommandRequest.getPublishCommandRequestBody());

                        // Runs on the thread pool rather than the serial default executor, so this
                        // task is not queued behind other AsyncTasks.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        try {
                            // Blocks for at most getCommandTimeout() milliseconds; on timeout the
                            // task is not cancelled and may still finish in the background.
                            responseResult = task.get(remoteCommandRequest.getCommandTimeout(),
                                    TimeUnit.MILLISECONDS);

                            Log.d(TAG, "Send remote command done, res: " + responseResult);
                        } catch (InterruptedException e) {
                            // Interruption, a failed task and a timeout are all logged and yield
                            // null.
                            Log.e(TAG, Log.getStackTraceString(e));
                        } catch (ExecutionException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        } catch (TimeoutException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    } else {
                        Log.e(TAG, "Send remote command failed, command request body is null");
                    }
                } else {
                    Log.e(TAG, "Send remote command failed, registrationId is null");
                }
            } else {
                Log.e(TAG, "Send remote command failed, apiKey is null");
            }
        } else {
            Log.e(TAG, "Remote command request is null");
        }

        return responseResult;
    }
}
