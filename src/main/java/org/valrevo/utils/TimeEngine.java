/*
 * Keeps a wall-clock time in milliseconds that is fetched over HTTP and then advanced locally by a
 * background thread. The lazily created singleton starts that thread from its constructor. Roughly
 * once a second the thread calls process, which resyncs when no valid time exists or four hours
 * have passed, and otherwise adds the elapsed milliseconds. millis reports 0 until a sync
 * succeeds. pause stops the thread, resume starts a new one and forces a fresh sync, and dispose
 * pauses and drops the instance.
 */
package org.valrevo.utils;

import com.badlogic.gdx.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeEngine {
	private final static String TIME_API_URL = "https://worldtimeapi.org/api/ip";
	private static final String[] BACKUP_TIME_HOSTS = {
		"https://www.google.com",
		"https://github.com"
	};

	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 5000;

	private final static String TAG    = "TimeEngine";

	/**
	 * 4 × 60 × 60 × 1000 = 14,400,000 ms, which fits in int arithmetic before widening.
	 */
	private final static long RESYNC_INTERVAL_MS = 4 * 60 * 60 * 1000;

	private static TimeEngine m_instance;

	private volatile long m_lastSyncAt;

	private final AtomicLong m_currentTime;
	private final AtomicBoolean m_timeValid;
	private BackgroundWorkThread m_backgroundWorkThread;

	private TimeEngine() {
		m_lastSyncAt = 0;
		m_currentTime = new AtomicLong(0);
		m_timeValid = new AtomicBoolean(false);
		// The clock starts invalid, so the thread's first tick, about a second later, triggers a
		// sync.
		resumePriv();
	}

	public static TimeEngine getInstance() {
		if (m_instance == null) {
			m_instance = new TimeEngine();
		}
		return m_instance;
	}

	/**
	 * 0 means no instance exists or no sync has succeeded since the last resume, so callers can
	 * treat 0 as unknown.
	 */
	public static long millis() {
		if (m_instance == null) {
			return 0;
		}
		if (!m_instance.m_timeValid.get()) {
			return 0;
		}
		return m_instance.m_currentTime.get();
	}

	// Advances the local clock, resyncing when invalid or the resync interval has passed.
	private void process(int delta) {
		if (!m_timeValid.get() || TimeUtils.millis() - m_lastSyncAt
			> RESYNC_INTERVAL_MS) {
			long previousSyncAt = m_lastSyncAt;
			syncTimeFromInternet();
			// A failed resync keeps a valid clock running until a later sync succeeds.
			if (m_lastSyncAt == previousSyncAt && m_timeValid.get()) {
				m_currentTime.addAndGet(Math.min(10000, delta));
			}
		} else {
			// The cap limits one tick to 10 seconds: a 15,000 ms gap after a stall advances the
			// clock by only 10,000.
			m_currentTime.addAndGet(Math.min(10000, delta));
		}
	}

	/**
	 * Header hosts are tried in array order, stopping at the first positive value; the JSON
	 * endpoint is used only if all of them fail. Each request can block for up to the connect plus
	 * read timeouts, and when every source fails no state changes.
	 */
	private void syncTimeFromInternet() {
		long serverTime = -1;
		for (String host : BACKUP_TIME_HOSTS) {
			try {
				serverTime = fetchFromHttpDateHeader(host);
				if (serverTime > 0) {
					break;
				}
			} catch (Exception e) {
				Logger.log(TAG, "backup sync failed (" + host + "): " + e.getMessage());
			}
		}
		if (serverTime < 0) {
			try {
				serverTime = fetchFromWorldTimeApi();
			} catch (Exception e) {
				Logger.log(TAG, "primary sync failed: " + e.getMessage());
			}
		}
		if (serverTime > 0) {
			m_currentTime.set(serverTime);
			m_timeValid.set(true);
			// Stored as local time so process can measure the resync interval against it.
			m_lastSyncAt = TimeUtils.millis();
		}
	}

	private long fetchFromWorldTimeApi() throws Exception {
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(TIME_API_URL);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			httpUrlConnection.setReadTimeout(READ_TIMEOUT_MS);
			httpUrlConnection.setRequestMethod("GET");
			// A non-200 status returns -1 instead of throwing, so the caller counts it as a
			// failure without logging.
			if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			StringBuilder response = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(httpUrlConnection.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
			}
			return parseMillisFromApiResponse(response.toString());
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	private long fetchFromHttpDateHeader(String urlStr) throws Exception {
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(urlStr);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			httpUrlConnection.setReadTimeout(READ_TIMEOUT_MS);
			// The request is sent by getHeaderField. A header not in the RFC 1123 form, such as
			// "Sun, 06 Nov 1994 08:49:37 GMT", throws a ParseException, which the caller logs.
			httpUrlConnection.setRequestMethod("HEAD");
			String dateHeader = httpUrlConnection.getHeaderField("Date");
			if (dateHeader == null) {
				return -1;
			}
			SimpleDateFormat httpDate = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = httpDate.parse(dateHeader);
			return date.getTime();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	private static long parseMillisFromApiResponse(String json) {
		// Takes the first integer after "unixtime" as seconds and multiplies by 1000, so 1,000
		// becomes 1,000,000 ms; digits too long for a long give -1.
		Matcher m = Pattern.compile("\"unixtime\"\\s*:\\s*(\\d+)").matcher(json);
		if (m.find()) {
			try {
				return Long.parseLong(m.group(1)) * 1000L;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	public static void pause() {
		if (m_instance == null) {
			return;
		}
		if (m_instance.m_backgroundWorkThread != null) {
			m_instance.m_backgroundWorkThread.release();
			m_instance.m_backgroundWorkThread = null;
		}
	}

	/**
	 * Runs only when no thread exists, so a repeated resume neither starts a second thread nor
	 * invalidates the clock again.
	 */
	public void resumePriv() {
		if (m_backgroundWorkThread == null) {
			m_timeValid.set(false);
			m_backgroundWorkThread = new BackgroundWorkThread();
		}
	}

	public static void resume() {
		if (m_instance == null) {
			return;
		}
		m_instance.resumePriv();
	}

	public static void dispose() {
		if (m_instance != null) {
			pause();
			m_instance = null;
		}
	}

	private class BackgroundWorkThread extends Thread {
		/**
		 * Poll interval in milliseconds; release waits for twice this value.
		 */
		private final static int WORK_TIME = 50;

		private final AtomicBoolean running;

		BackgroundWorkThread() {
			super();
			setName(TAG + "-thread");

			running = new AtomicBoolean(true);
			start();
		}

		/**
		 * The cleared flag ends the run loop after its current sleep. join is retried if the
		 * caller is interrupted, and interrupt then wakes a thread that is still sleeping.
		 */
		public void release() {
			boolean retry = true;

			running.set(false);

			while (retry) {
				try {
					join(WORK_TIME * 2L);
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			interrupt();
		}

		@Override
		public void run() {
			// Polls every 50 ms and calls process once at least 0.99 s of nanoTime has passed,
			// passing whole milliseconds (for example, 1,000,000,000 ns becomes 1000). The time
			// spent inside a slow sync counts toward the next delta.
			long lastTime = System.nanoTime();
			while (running.get()) {
				long current = System.nanoTime();
				long delta = current - lastTime;
				if (delta >= 990000000) {
					lastTime = current;
					process((int) (delta / 1000000L));
				}
				try {
					Thread.sleep(WORK_TIME);
				} catch (InterruptedException ignore) {
				}
			}
		}
	}
}
