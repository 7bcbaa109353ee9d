/*
 * Keeps a best-estimate wall clock by pairing a time value from an NTP query or a GPS fix with the
 * device's monotonic elapsedRealtime at that moment, then adding the time elapsed since. The
 * constructor starts an NTP query on a background AsyncTask when NTP is enabled in the config, and
 * updateFromGps records GPS pairs as fixes arrive. The static getters read the shared instance
 * from SdkCore and prefer a GPS pair taken after the NTP pair. Otherwise they use the NTP pair,
 * and with neither they fall back to System.currentTimeMillis. They also start a new NTP query
 * when the NTP pair is missing or older than eight hours, held back for 30 seconds after a failed
 * request.
 */
package com.startapp.networkTest.time;

import static android.os.SystemClock.elapsedRealtime;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;

import com.iab.omid.library.startapp.b_2;
import com.startapp.networkTest.SdkCore;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSource;
import com.startapp.networkTest.threads.ExecutorProvider;
import com.startapp.networkTest.utils.date.DateTimeParts;

import java.util.TimeZone;

/**
 * Various methods for retrieving NTP time
 */
public class NetworkClock {
	
	private final static String TAG = "b";  
	
	/**
	 * Set true in onPreExecute and false in onPostExecute, which AsyncTask runs on the main
	 * thread; while it is true, syncIfStale starts no second task.
	 */
	private boolean syncInProgress = false;
	
	/**
	 * These flags are volatile and written after the values they guard, so a thread that reads
	 * true also sees the matching time and elapsed values.
	 */
	private volatile boolean ntpSynced = false;
	private volatile boolean gpsSynced = false;
	
    /**
     * ntpTimeMillis is the time NTP reported and ntpSyncElapsed the elapsedRealtime when it was
     * stored; both stay -1 until a query succeeds, so any real GPS pair compares as newer.
     */
    private long ntpSyncElapsed = -1;
    private long ntpTimeMillis = -1;
	private NtpClient ntpClient;
	
	private long gpsSyncElapsed = -1;
    private long gpsTimeMillis = -1;
	
    /**
     * Starts at 0, so the first sync can begin once uptime passes 30000 ms (30 * 1000); after a
     * failed request no sync starts for the next 30000 ms.
     */
    private long lastFailedSyncElapsed;
    private static final long FAILED_SYNC_BACKOFF_MILLIS = 30 * 1000;
    
	public NetworkClock() {
		ntpClient = new NtpClient();
		if (SdkCore.getConfig().isNtpEnabled()) {
			startSync();
		}
	}
	
	@SuppressLint("NewApi")
	private void startSync() {
	    // Below Honeycomb the task uses AsyncTask.execute; from Honeycomb on it runs on the
	    // executor from ExecutorProvider, the API use the NewApi suppression covers.
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	        new NtpSyncTask().execute();
	    } else {
	        new NtpSyncTask().executeOnExecutor(ExecutorProvider.getInstance().getExecutor());
	    }
	}
	
	/**
	 * Starts a sync only when NTP is enabled, no task is running and the failure backoff has
	 * passed; callers decide whether the current pair is stale.
	 */
	private void syncIfStale() {
	    if (!SdkCore.getConfig().isNtpEnabled()) return;
	    if (!syncInProgress) {
	        if (elapsedRealtime() - lastFailedSyncElapsed > FAILED_SYNC_BACKOFF_MILLIS) {
	            startSync();
	        }
	    }
	}
	
	/**
	 * Builds a TimeInfo from the same source choice as getCurrentTimeMillis, then splits the
	 * chosen timestamp into date, time and zone fields.
	 */
	public static TimeInfo getTimeInfo() {
		NetworkClock networkClock = SdkCore.getNetworkClock();

		long timestamp;
		
		TimeInfo timeInfo = new TimeInfo();
		timeInfo.IsSynced = networkClock.ntpSynced || networkClock.gpsSynced;
			
		if (networkClock.gpsSynced && networkClock.gpsSyncElapsed > networkClock.ntpSyncElapsed) {
			// Example: gpsTimeMillis 1000000 stored at gpsSyncElapsed 5000, now at 8000, gives
			// timestamp 1003000 and MillisSinceLastSync 3000; DeviceDriftMillis is positive when
			// the device clock runs ahead.
			timestamp = networkClock.gpsTimeMillis + (elapsedRealtime() - networkClock.gpsSyncElapsed);
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - timestamp;
			timeInfo.MillisSinceLastSync = timestamp - networkClock.gpsTimeMillis;
			timeInfo.TimeSource = TimeSource.GPS;
			// With no NTP pair yet, ntpSyncElapsed is -1, so this turns true once uptime exceeds
			// the threshold and NTP is retried while GPS time is in use.
			if (elapsedRealtime() - networkClock.ntpSyncElapsed > 28800000L) { // every 8 hours run NTP
				networkClock.syncIfStale();
			}
		} else if (networkClock.ntpSynced) {
			if (elapsedRealtime() - networkClock.ntpSyncElapsed > 28800000L) { // every 8 hours run NTP
				networkClock.syncIfStale();
			}
			timestamp = networkClock.ntpTimeMillis + (elapsedRealtime() - networkClock.ntpSyncElapsed);
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - timestamp;
			timeInfo.MillisSinceLastSync = timestamp - networkClock.ntpTimeMillis;
			timeInfo.TimeSource = TimeSource.NTP;
		} else { // no ntp or gps time, calculate the time based upon the local device time
			// Without any pair, every call asks for a sync; syncIfStale's guards keep this to one
			// task at a time and respect the backoff.
			networkClock.syncIfStale();
			
			timestamp = System.currentTimeMillis();
			timeInfo.TimeSource = TimeSource.Device;
		}
		
		timeInfo.TimestampTableau = b_2.a(timestamp);
		timeInfo.TimestampDateTime = b_2.b(timestamp);
		// Converts the zone offset at that instant, daylight saving included, from milliseconds to
		// hours: 19800000 ms gives 5.5.
		timeInfo.TimestampOffset = TimeZone.getDefault().getOffset(timestamp) / 1000.0f / 60.0f / 60.0f;
		timeInfo.TimestampMillis = timestamp;

		DateTimeParts dtp = b_2.c(timestamp);
		timeInfo.year = dtp.year;
		timeInfo.month = dtp.month;
		timeInfo.day = dtp.day;
		timeInfo.hour = dtp.hour;
		timeInfo.minute = dtp.minute;
		timeInfo.second = dtp.second;
		timeInfo.millisecond = dtp.millisecond;
		
		return x;
	}

	/**
	 * Gets the best known current time in millis, from either NTP, GPS or the system time. 
	 * 
	 * @return the current time, in milliseconds since the epoch (Jan 1, 1970, 00:00:00)
	 */
	public static long getCurrentTimeMillis() {		
		NetworkClock networkClock = SdkCore.getNetworkClock();
		
		if (networkClock.gpsSynced && networkClock.gpsSyncElapsed > networkClock.ntpSyncElapsed) {
			if (elapsedRealtime() - networkClock.ntpSyncElapsed > 28800000L) { // every 8 hours run NTP
				networkClock.syncIfStale();
			}			
			return networkClock.gpsTimeMillis + (elapsedRealtime() - networkClock.gpsSyncElapsed);
		} else if (networkClock.ntpSynced) {
			if (elapsedRealtime() - networkClock.ntpSyncElapsed > 28800000L) { // every 8 hours run NTP
				networkClock.syncIfStale();
			}
			return networkClock.ntpTimeMillis + (elapsedRealtime() - networkClock.ntpSyncElapsed);
		}
		
		networkClock.syncIfStale();
		
		return System.currentTimeMillis();
	}

	/**
	 * Syncs the clock using GPS
	 * 
	 * @param location the Location object
	 */
	public final void updateFromGps(Location location) {
		// The pair joins the fix time with the elapsedRealtime of this call.
		gpsTimeMillis = location.getTime();
		gpsSyncElapsed = elapsedRealtime();			
		// Written last so a reader that sees true also sees both values above.
		gpsSynced = true;
	}
	
	/**
	 * Non-static inner task, so it writes the enclosing clock's fields directly.
	 */
	final class NtpSyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected final void onPreExecute() {
            syncInProgress = true;
        }
		
		@Override
		protected final Void doInBackground(Void... params) {
		    return queryNtp();
		}
		
		@Override
		protected final void onPostExecute(Void result) {
            syncInProgress = false;
        }
		
		private Void queryNtp() {
			try {
			    // A false result only records the failure time, which starts the backoff in
			    // syncIfStale.
			    if (ntpClient.requestTime("0.de.pool.ntp.org", 10000)) {
					long tempNtpTime = ntpClient.getNtpTime();
					// accept only plausible timestamps
					if (tempNtpTime > 1458564533202l && tempNtpTime < 3468524400000l ) {
						ntpSyncElapsed = elapsedRealtime();
						ntpTimeMillis = tempNtpTime;
						ntpSynced = true;
					}
				} else {
				    lastFailedSyncElapsed = elapsedRealtime();
				}
			} catch (Exception e) {
			}
			
			return null;
		}
	}
}
