/*
 * Wraps one camera-scanning Runnable and runs it on its own thread. The constructor picks the task
 * from the method string. After that, every public call branches on scan_method and casts
 * scan_task to the matching scanner type, forwarding profiles, flags, cancellation and result
 * requests. Start calls spawn the thread, and getScanResults, with or without a timeout, reads
 * what the task collected.
 */
package com.veltavo;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

class CameraScan {
	/**
	 * Built once by the constructor and reused by every start; it stays null when scan_method
	 * matches neither constant.
	 */
	private Runnable scan_task = null;
	private String scan_method;
	private Context mContext;
	private Handler mHandler;
	private IScanner scanner;
	private Thread scan_thrd = null;

	public static final String IPSERVER = "ipserver";
	public static final String BONJOUR = "bonjour";

	/**
	 * Result codes derived from SUCCESS = 1: the password, null-profile and null-content-type
	 * reasons are 2, 3 and 4.
	 */
	public static final int SUCCESS = 1;
	public static final int REASON_AUTHORIZED_PWD_NEEDED = SUCCESS + 1;
	public static final int REASON_NULL_CAM_PROFILE = SUCCESS + 2;
	public static final int REASON_NULL_CONTENT_TYPE = SUCCESS + 3;

	/**
	 * Constructors without a method string default to IPSERVER, and those without a Handler store
	 * null and pass it on to the task.
	 */
	public CameraScan(Context context, Handler handler, IScanner scannerCallback) {
		mContext = context;
		mHandler = handler;
		scanner = scannerCallback;
		scan_method = IPSERVER;
		create_scan_task();
	}
	
	public CameraScan(Context context, Handler handler, IScanner scannerCallback, String scannerType) {
		mContext = context;
		mHandler = handler;
		scanner = scannerCallback;
		scan_method = scannerType;
		create_scan_task();
	}	
	
	public CameraScan(Context context, IScanner scannerCallback) {
		mContext = context;
		mHandler = null;
		scanner = scannerCallback;
		scan_method = IPSERVER;
		create_scan_task();
	}
	
	public CameraScan(Context context, IScanner scannerCallback, String scannerType) {
		mContext = context;
		mHandler = null;
		scanner = scannerCallback;
		scan_method = scannerType;
		create_scan_task();
	}

	/**
	 * The method must equal a constant exactly, so any other string, such as a differently cased
	 * one, leaves scan_task null; start calls then do nothing and getScanResults returns null.
	 */
	private void create_scan_task() {
		if (scan_method.equals(BONJOUR)) {
			scan_task = new ScanForCamerasByBonjour(mContext, mHandler, scanner);
		} else if (scan_method.equals(IPSERVER)) {
			scan_task = new ScanForCameras(mContext, mHandler, scanner);
		}
	}

	/**
	 * Any method other than BONJOUR is cast to the IP-server task here, whose quick-scan flag is
	 * set before the profiles are passed.
	 */
	public void startQuickScan(ScanProfile[] profiles) {
		if (scan_task != null) {
			if (scan_method.equals(BONJOUR)) {
				((ScanForCamerasByBonjour) scan_task).setProfiles(profiles);
			} else {
				((ScanForCameras) scan_task).setQuickScan(true);
				((ScanForCameras) scan_task).setProfiles(profiles);
			}
			// Each start wraps the same Runnable instance in a new Thread.
			scan_thrd = new Thread(scan_task);
			scan_thrd.start();
		}
	}

	public void startScan() {
		if (scan_task != null) {
			scan_thrd = new Thread(scan_task);
			scan_thrd.start();
		}
	}

	public void startScan(ScanProfile[] profiles) {
		if (scan_task != null) {
			if (scan_method.equals(BONJOUR)) {
				((ScanForCamerasByBonjour) scan_task).setProfiles(profiles);
			} else if (scan_method.equals(IPSERVER)) {
				((ScanForCameras) scan_task).setProfiles(profiles);
			}
			scan_thrd = new Thread(scan_task);
			scan_thrd.start();
		}
	}

	public void stopScan() {
		if (scan_task != null) {
			if (scan_method.equals(BONJOUR)) {
				((ScanForCamerasByBonjour) scan_task).cancel();
			} else if (scan_method.equals(IPSERVER)) {
				((ScanForCameras) scan_task).cancel();
			}
		}
	}

	public ScanProfile[] getScanResults() {
		ScanProfile[] result = null;

		if (scan_task != null) {
			if (scan_method.equals(BONJOUR)) {
				result = ((ScanForCamerasByBonjour) scan_task).getScanResults();
			} else if (scan_method.equals(IPSERVER)) {
				result = ((ScanForCameras) scan_task).getScanResults();
			}
		}

		return result; // may be NULL
	}
	
	/**
	 * The timeout is forwarded unchanged; the declared interrupt, execution and timeout exceptions
	 * pass straight through to the caller.
	 */
	public ScanProfile[] getScanResults(long timeout) throws InterruptedException, ExecutionException, TimeoutException {
		ScanProfile[] result = null;

		if (scan_task != null) {
			if (scan_method.equals(BONJOUR)) {
				result = ((ScanForCamerasByBonjour) scan_task).getScanResults(timeout);
			} else if (scan_method.equals(IPSERVER)) {
				result = ((ScanForCameras) scan_task).getScanResults(timeout);
			}
		}

		return result; // may be NULL
	}

	public void setSilence(boolean silence) {
		if (scan_method.equals(BONJOUR)) {
			((ScanForCamerasByBonjour) scan_task).setSilence(silence);
		} else if (scan_method.equals(IPSERVER)) {
			((ScanForCameras) scan_task).setSilence(silence);
		}
	}
	
	public void setShouldGetSnapshot(boolean shouldGetSnapshot) {
		if (scan_method.equals(IPSERVER))
			((ScanForCameras) scan_task).setShouldGetSnapshot(shouldGetSnapshot);
		else if (scan_method.equals(BONJOUR)) {
			((ScanForCamerasByBonjour) scan_task).setShouldGetSnapshot(shouldGetSnapshot);
		}
	}

	/**
	 * scan_thrd is replaced on each start, so this reflects only the latest thread; before any
	 * start it is null and NEW is reported.
	 */
	public Thread.State getScanStatus() {
		if (scan_thrd == null) {
			return Thread.State.NEW;
		}
		return scan_thrd.getState();
	}
	
	/**
	 * Unlike the other dispatchers, an unknown method gives false here instead of doing nothing.
	 */
	public boolean isFinished() {
		if (scan_method.equals(IPSERVER)) {
			return ((ScanForCameras) scan_task).isFinished();
		} else if (scan_method.equals(BONJOUR)) {
			return ((ScanForCamerasByBonjour) scan_task).isFinished();
		}else
			return false;
	}

}
