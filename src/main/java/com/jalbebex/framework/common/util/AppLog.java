/*
 * Static logger that writes each message to logcat and, in buffered form, to a dated text file in
 * a Logs folder on external storage. Calls to i, e, w, d and v format the message, add a
 * timestamped line to a shared buffer under the class lock, and flush the buffer to the file once
 * it holds more than 25 lines. initialize fills in the package name and version used in file names
 * and headers, so it should run before the first log call. The class can also dump logcat to a
 * file and zip several files together.
 */
package com.jalbebex.framework.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.jalbebex.framework.service.cloudclient.Config;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppLog {
	private final static String TAG = AppLog.class.getSimpleName();
	
	/**
	 * Until initialize runs, these placeholder values appear in log file names and debug headers.
	 */
	public static String pkgName = "not_initialize_yet";
	public static String pkgVersion = "0";
	public static int pkgVersionCode = 0;
	
	public static boolean LOG_TO_LOGCAT = true;
	public static boolean LOG_TO_FILE = true;
	
	/**
	 * Shared by every logging thread; it is only touched while holding the AppLog class lock.
	 */
	private static ArrayList<String> logBuffer = new ArrayList<String>();
	/**
	 * The buffer is flushed when its size exceeds this value, so the write happens on the 26th
	 * pending line.
	 */
	private static final int LOG_BUFFER_LENGHT = 25;
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS");
	
	public static void initialize(Context context) {
		pkgName = context.getPackageName();
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pkgVersion = pInfo.versionName;
			pkgVersionCode = pInfo.versionCode;
		} catch (Exception e) {
			Log.e("ERROR", "Error when initialize file log with version code and version name");
			e.printStackTrace();
		}
		
		File logFile = getAppLogFile();
		// A new file gets the debug header; an existing one only gets a blank line to separate
		// this run's entries.
		if (!logFile.exists()) {
			//create the new one
			try {
				FileWriter writer = new FileWriter(logFile, true);
				writer.write(getDebugInfo("APP LOG"));
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			//append the log with current information
			try {
				FileWriter writer = new FileWriter(logFile, true);
				writer.write("\n");
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static String getDebugInfo(String header) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss Z");
		
		String logHeader = "======================= " + header + " ====================\n";
		String logPackage = "Package: " + pkgName + "\n";
		String logPackVersion = "Version: " + pkgVersion + "\n";
		String logPackVersionCode = "Version code: " + pkgVersionCode + "\n";
		String logPhone = "Phone manufacturer: " + android.os.Build.MANUFACTURER + " model: " + android.os.Build.MODEL + "\n"; 
		String logAndroid = "Android SDK: " + android.os.Build.VERSION.SDK_INT + "\n";
		String logCurrentTimeStamp = "Date: " + format.format(new Date()) + "\n";
		String logTimezone = "Time zone: " + TimeZone.getDefault().getDisplayName() + "\n";
		// Config.getApiServerUrl is read at the moment the header is written, so the header shows
		// the server URL in use at that time.
		String logServerUrl = "Server URL: " + Config.getApiServerUrl() + "\n";
		String logFooter = "================================================================\n";
		
		return logHeader + logPackage + logPackVersion + logPackVersionCode + logPhone + logAndroid + logCurrentTimeStamp + logTimezone + logServerUrl + logFooter;
	} 
	
	public static File dumpAppLog(File file) {
		try {
			// The -d option makes logcat dump its current buffer and exit, so readLine eventually
			// returns null and the loop ends.
			Process p = Runtime.getRuntime().exec("logcat -d -v time");
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedWriter writer = null;
			try {
			
			// FileWriter without the append flag overwrites any existing content in the target
			// file.
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(getDebugInfo("LOG CAT DUMP"));
			
			String line;
			while( (line = br.readLine()) != null) {
				
				line = line + "\n";
				writer.write(line);
			}
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} finally {
					// The process is destroyed and its reader closed even if closing the writer
					// throws; on an IOException the method still returns the file, which may be
					// partly written.
					p.destroy();
					br.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return file;
	}
	
	public static File getLogcatFile() {
		return new File(getLogDirectory(), getLogFileName("logcat"));
	}
	
	public static File getAppLogFile() {
		return new File(getLogDirectory(), getLogFileName("log"));
	}
	
	public static File getLogDirectory() {
		
		// File.mkdir creates only one level, which is why getAppDirectory creates the parent
		// folder first.
		File logDirectory = new File(getAppDirectory(), "Logs");
		if (!logDirectory.exists()) {
			logDirectory.mkdir();
		}
		
		return logDirectory;
	}
	
	private static File getAppDirectory() {
		
		File appDirectory = new File(Environment.getExternalStorageDirectory(), "SmartNursery");
		if (!appDirectory.exists()) {
			appDirectory.mkdir();
		}
		
		return appDirectory;
	}
	
	/**
	 * The name is pkgName_pkgVersion_pkgVersionCode_day_label.txt, with the day formatted as
	 * yyyy_MMM_dd, so each calendar day gets its own file; for example a package p at version 1.0,
	 * code 3, with label log becomes p_1.0_3_<day>_log.txt.
	 */
	private static String getLogFileName(String subLabel) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MMM_dd");
		
		return pkgName + "_" + pkgVersion + "_" + pkgVersionCode + "_" + format.format(new Date()) + "_" + subLabel + ".txt";
	}
	
	public static File zipFile(File[] files) throws IOException {
		
		// The archive uses the same naming scheme with the label app_logs, so it keeps a .txt
		// extension, and any archive already made that day is deleted first.
		File zipFile = new File(getLogDirectory(), getLogFileName("app_logs"));
		if (zipFile.exists()) {
			//delete the exists file
			
			boolean delResult = zipFile.delete();
			Log.i(TAG, "Delete old zip file: " + delResult);
		}
		
		FileOutputStream fos;
		ZipOutputStream zos;
		
		fos = new FileOutputStream(zipFile);
		zos = new ZipOutputStream(fos);
		try {
		
		// Each file is read twice: once to compute its CRC32 and once to copy its bytes, so the
		// entry's size and CRC can be set before putNextEntry.
		for(int i=0; i < files.length; i++) {
			byte[] buffer = new byte[1024];
			
			CRC32 crc = new CRC32();
			BufferedInputStream crc_in = new BufferedInputStream(new FileInputStream(files[i]));
			
			crc.reset();
			int dLen;
			
			try {
				while ( (dLen = crc_in.read(buffer)) != -1 ) {
					crc.update(buffer, 0, dLen);
				}
			} finally {
				crc_in.close();
			}
			
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(files[i]));
			try {
			ZipEntry entry = new ZipEntry(files[i].getName());
			entry.setMethod(ZipEntry.DEFLATED);
			entry.setSize(files[i].length());
			entry.setCrc(crc.getValue());
			zos.putNextEntry(entry);
			
			while((dLen = in.read(buffer)) != -1) {
				zos.write(buffer, 0, dLen);
			}
			} finally {
				in.close();
			}
			
		}
		} finally {
			// zos is closed before fos, and the nested finally still closes fos if closing zos
			// throws.
			try {
				zos.close();
			} finally {
				fos.close();
			}
		}
		
		return zipFile;
	}
	
	/**
	 * The file copy gets a timestamp and a tag plus the level, while logcat receives only the
	 * formatted message, because logcat records tag and level on its own.
	 */
	public static void i(String tag, String msg, String...args) {
		if (LOG_TO_FILE) {
			String text = formatFileMessage(tag +"\tINFO", msg, args);
			
			synchronized (AppLog.class) {
				logBuffer.add(text);
				
				if (logBuffer.size() > LOG_BUFFER_LENGHT) {
					flushLog();
				}
			}
		}
		
		if (LOG_TO_LOGCAT) {
			Log.i(tag, formatLogcatMessage(msg, args));
		}
	}
	
	
	public static void e(String tag, String msg, String...args) {
		if (LOG_TO_FILE) {
			String text = formatFileMessage(tag +"\tERROR", msg, args);
			synchronized (AppLog.class) {
				logBuffer.add(text);
				
				if (logBuffer.size() > LOG_BUFFER_LENGHT) {
					flushLog();
				}
			}
		}
		
		if (LOG_TO_LOGCAT) {
			Log.e(tag, formatLogcatMessage(msg, args));
		}
	}
	
	public static void w(String tag, String msg, String...args) {
		if (LOG_TO_FILE) {
			String text = formatFileMessage(tag +"\tWARN", msg, args);
			synchronized (AppLog.class) {
				logBuffer.add(text);
				
				if (logBuffer.size() > LOG_BUFFER_LENGHT) {
					flushLog();
				}
			}
		}
		
		if (LOG_TO_LOGCAT) {
			Log.w(tag, formatLogcatMessage(msg, args));
		}
	}
	
	public static void d(String tag, String msg, String...args) {
		if (LOG_TO_FILE) {
			String text = formatFileMessage(tag +"\tDEBUG", msg, args);
			synchronized (AppLog.class) {
				logBuffer.add(text);
				
				if (logBuffer.size() > LOG_BUFFER_LENGHT) {
					flushLog();
				}
			}
		}
		
		
		if (LOG_TO_LOGCAT) {
			Log.d(tag, formatLogcatMessage(msg, args));
		}
	}
	
	public static void v(String tag, String msg, String...args) {
		if (LOG_TO_FILE) {
			String text = formatFileMessage(tag +"\tVERBOSE", msg, args);
			synchronized (AppLog.class) {
				logBuffer.add(text);
				
				if (logBuffer.size() > LOG_BUFFER_LENGHT) {
					flushLog();
				}
			}
		}
		
		if (LOG_TO_LOGCAT) {
			Log.v(tag, formatLogcatMessage(msg, args));
		}
	}
	
	/**
	 * A message that does not match its arguments falls back to the raw text; for example msg "a
	 * %d" with the String argument "x" throws IllegalFormatConversionException and yields "a %d.
	 * Arguments format error".
	 */
	private static String formatLogcatMessage(String msg, Object...args) {
		
		try {
			return String.format(msg, args);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			return msg + ". Arguments format error";
		}
	}
	
	//datetime	tag		msg
	private static String formatFileMessage(String tag, String msg, Object...args) {
		String formatMsg = "";
		try {
			formatMsg = String.format(msg, args);
		} catch (Exception e) {
			e.printStackTrace();
			formatMsg = msg + ". Arguments format error";
		}
		
		// Together with the timestamp, this gives a line of the form timestamp, TAB, tag, TAB,
		// LEVEL, two TABs, message.
		String textLog = tag + "\t\t" + formatMsg;
		
		return sdf.format(new Date()) + "\t" + textLog;
	}
	
	/**
	 * This method takes the same AppLog class lock that the logging methods already hold when they
	 * call it, and Java locks are reentrant, so those calls proceed.
	 */
	private static synchronized File flushLog() {
		File logFile = getAppLogFile();
		
		try {
			FileWriter writer = new FileWriter(logFile, true);
			try {
				for (String text : logBuffer) {
					writer.write(text + "\n");
				}
				// The buffer is cleared only after every line is written; if an IOException
				// occurs, the lines stay buffered and are written again on the next flush.
				logBuffer.clear();
			} finally {
				writer.close();
			}
			
		} catch (IOException e) {
			Log.e(TAG, "flush log error");
			e.printStackTrace();
		}
		
		return logFile;
	}
	
	/**
	 * Forces all pending lines into today's file before returning it, so the file is complete when
	 * it is read or attached.
	 */
	public static File getAppLog() {
		return flushLog();
	}
}
