/*
 * Robolectric tests for the download and ad code against a local HTTP server that serves a
 * 50000-byte file and honours Range. Downloads run on their own threads, so each test polls a
 * task's status through waitFor() and then runs the main looper, where progress and completion
 * messages are handled. The tests check the finished file and record, the installer hand-off
 * through PdService, duplicate and resumed downloads, the ad views and AdFileFilter.
 */
package com.belnenor.anniehall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
	/**
	 * Shared by all tests and refilled in setUp().
	 */
	private static final byte[] APK = new byte[50000];
	private HttpServer server;
	private Activity activity;
	private ShadowApplication app;

	// Serves APK with Range; a first request for a "broken" path stops halfway.
	@Before
	public void setUp() throws IOException {
		// A repeating byte pattern rather than uniform content, so bytes written at the wrong
		// offset change the result.
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) i;
		}
		// Port 0: the system chooses a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				// Strips everything but digits from the header: bytes=25000- gives 25000, the
				// offset to serve from.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				// 206 for ranged requests, 200 otherwise; the declared length is the remaining
				// bytes, 25000 when from is 25000.
				exchange.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
				OutputStream out = exchange.getResponseBody();
				// Only the first, unranged request for a path containing broken is cut short; the
				// follow-up ranged request completes it.
				boolean broken = range == null && exchange.getRequestURI().getPath().contains("broken");
				// A cut response sends 25000 of the promised 50000 bytes, so the client gets fewer
				// bytes than expected and pauses with a half-size .part file.
				out.write(APK, from, broken ? APK.length / 2 : APK.length - from);
				out.flush();
				exchange.close();
			}
		});
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = shadowOf(activity.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String file) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
	}

	private File downloaded(String file) {
		// Where the tests expect downloads to land: download/ under the activity's cache
		// directory.
		return new File(activity.getCacheDir(), "download/" + file);
	}

	private void waitFor(String packageName, int status) throws InterruptedException {
		// Polls every 10 ms for up to about 5 s; a timeout does not fail here, leaving that to the
		// asserts that follow.
		for (int i = 0; i < 500 && ((DownloadTask) AppDownloader.downloadTasks.get(packageName)).getStatus() != status; i++) {
			Thread.sleep(10);
		}
		// Runs the messages the download thread posted, such as completion, which are handled on
		// the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finishedDownloadIsRecordedAndHandedToTheInstaller() throws Exception {
		new AppDownloader(null, activity).download("com.example.done", "Done", url("done.apk"));
		// Toast shown when a new download begins.
		assertEquals("开始下载,请稍候...", ShadowToast.getTextOfLatestToast());
		waitFor("com.example.done", DownloadStatus.DOWNLOAD_STATUS_FINISHED);

		assertArrayEquals(APK, Files.readAllBytes(downloaded("done.apk").toPath()));
		// The .part file is gone because it was renamed into place.
		assertFalse(new File(downloaded("done.apk") + ".part").exists());
		// Completion removed the task from the shared map.
		assertFalse(AppDownloader.downloadTasks.containsKey("com.example.done"));
		AppRecord record = new AppRecord(activity, "com.example.done");
		assertEquals(downloaded("done.apk").getPath(), record.read()[5]);
		assertEquals("appdown", record.state);

		Intent service = app.getNextStartedService();
		assertEquals(PdService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PdService.class, service).create().startCommand(0, 1);
		Intent installer = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(downloaded("done.apk").getPath(), installer.getData().getPath());
		// A second pass opens nothing, because the record is now appinstall.
		PdManager.getInstance(activity).process();
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void installedAppIsLaunchedAndApkOnDiskIsInstalled() throws Exception {
		AppDownloader downloader = new AppDownloader(null, activity);
		downloader.download(activity.getPackageName(), "Self", url("self.apk"));
		// Asking for an installed package is expected to start that package's activity instead of
		// downloading.
		assertEquals(activity.getPackageName(), app.getNextStartedActivity().getComponent().getPackageName());

		downloaded("disk.apk").getParentFile().mkdirs();
		Files.write(downloaded("disk.apk").toPath(), APK);
		// With the file already at the destination, download is expected to go straight to the
		// installer and keep no task.
		downloader.download("com.example.disk", "Disk", url("disk.apk"));
		Intent installer = app.getNextStartedActivity();
		assertEquals(downloaded("disk.apk").getPath(), installer.getData().getPath());
		assertFalse(AppDownloader.downloadTasks.containsKey("com.example.disk"));
	}

	@Test
	public void runningDownloadIsNotStartedTwice() throws Exception {
		AppDownloader downloader = new AppDownloader(null, activity);
		downloader.download("com.example.twice", "Twice", url("twice.apk"));
		DownloadTask task = (DownloadTask) AppDownloader.downloadTasks.get("com.example.twice");
		downloader.download("com.example.twice", "Twice", url("twice.apk"));
		// A second request for a running download only shows this toast.
		assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
		// Identity check: the map still holds the very same task object.
		assertTrue(task == AppDownloader.downloadTasks.get("com.example.twice"));
		// Lets the thread finish before tearDown() stops the server.
		waitFor("com.example.twice", DownloadStatus.DOWNLOAD_STATUS_FINISHED);
	}

	@Test
	public void pausedDownloadResumesFromItsPartFile() throws Exception {
		AppDownloader downloader = new AppDownloader(null, activity);
		downloader.download("com.example.broken", "Broken", url("broken.apk"));
		waitFor("com.example.broken", DownloadStatus.DOWNLOAD_STATUS_PAUSED);
		// Half of 50000, the bytes the cut response delivered.
		assertEquals(APK.length / 2, new File(downloaded("broken.apk") + ".part").length());
		// Downloading a paused package again resumes it from its .part file.
		downloader.download("com.example.broken", "Broken", url("broken.apk"));
		assertEquals("开始下载,请稍候...", ShadowToast.getTextOfLatestToast());
		waitFor("com.example.broken", DownloadStatus.DOWNLOAD_STATUS_FINISHED);
		assertArrayEquals(APK, Files.readAllBytes(downloaded("broken.apk").toPath()));

		// When the network comes back, the receiver resumes a paused download.
		downloader.download("com.example.network", "Network", url("broken2.apk"));
		waitFor("com.example.network", DownloadStatus.DOWNLOAD_STATUS_PAUSED);
		// The receiver from DownloadTask.register() resumes paused tasks when the active network
		// is connected.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("com.example.network", DownloadStatus.DOWNLOAD_STATUS_FINISHED);
		assertArrayEquals(APK, Files.readAllBytes(downloaded("broken2.apk").toPath()));
	}

	@Test
	public void adViewsBuildWithTheirImagesAndStars() {
		AppAdView adView = new AppAdView(activity);
		// Looks up children by fixed ids, then checks the button text, its background image and
		// the five stars beside it.
		Button install = (Button) adView.findViewById(0x12345670);
		assertEquals("免费安装", install.getText());
		assertNotNull(install.getBackground());
		StarRatingView stars = (StarRatingView) ((LinearLayout) install.getParent()).getChildAt(1);
		assertEquals(5, stars.getChildCount());
		assertNotNull(adView.findViewById(0x12345681).getBackground());
		assertNotNull(adView.findViewById(0x12345684));

		TipDialogView tipView = new TipDialogView(activity);
		assertNotNull(tipView.findViewById(0x22345680).getBackground());
		assertNotNull(tipView.findViewById(0x22345682));
		assertNotNull(tipView.findViewById(0x22345683));
	}

	@Test
	public void adFileFilterKeepsAdFilesInAnyCase() {
		AdFileFilter filter = new AdFileFilter();
		assertTrue(filter.accept(new File("com.example.game.ad")));
		assertTrue(filter.accept(new File("GAME.AD")));
		assertFalse(filter.accept(new File("game.apk")));
		// A name that is only ad, with no dot before it, is rejected.
		assertFalse(filter.accept(new File("ad")));
	}
}
