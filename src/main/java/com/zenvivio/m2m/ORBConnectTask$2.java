package com.zenvivio.m2m;

import com.zenvivio.liborbwebiot.request.RequestExecutor;

/**
 * Runs startTask on the calling thread, with the same state reset, 60 s watchdog and result
 * delivery as ConnectAsyncTask.
 */
class ORBConnectTask$2 implements Runnable {
	ORBConnectTask owner;
@Override
public void run()  {
    resetState();
    new Thread(new Runnable() {
        @Override
        public void run()
        {
            int timeoutCnt = 60;
            while(timeoutCnt > 0)
            {
                timeoutCnt --;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Stops early once onFinish clears pendingRunnable. Otherwise, after 60 s it
                // removes the runnable from the shared executor.
                if (owner.pendingRunnable == null) break;
            }
            if (owner.pendingRunnable != null)
            {
            	RequestExecutor.getExecutor().remove(owner.pendingRunnable);
            	owner.pendingRunnable = null;
            	owner.logMessage(owner.logPrefix, "Thread need Interrupted ");
            }
        }
    }
).start();
    Boolean success = owner.startTask();
    onFinish(success);
}

private void resetState()
{
    owner.mCanceled = false;
    owner.startTimeMillis =  System.currentTimeMillis();
}

private void onFinish(Boolean success)
{
    // FALSE means canceled, so no listener is called.
    if (success)
    {
        if (owner.m2mListener != null)
        {
            owner.m2mListener.onComplete(owner.mErrorcode);
        }
    }
    owner.logMessage(owner.logPrefix, "Thread finsh ");
    if(owner.pendingRunnable != null)
    {
    	RequestExecutor.getExecutor().remove(owner.pendingRunnable);
    	owner.pendingRunnable = null;
    }
}
}
