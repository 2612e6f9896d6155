/*
 * The ad library's example: puts AppAdView and TipDialogView on screen and downloads a file through
 * AppDownloader.download from a small HTTP server on 127.0.0.1, under Robolectric, which does the
 * host's part (the main looper, starting the service). Not a test: run it as the README says.
 */
package com.belnenor.anniehall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// 100000 zero bytes served as the app file; their content does not matter here.
		final byte[] apk = new byte[100000];
		// Port 0 lets the system pick a free port, which getAddress() reads back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Always a full 200 response of fixed length; this server ignores Range headers.
				exchange.sendResponseHeaders(200, apk.length);
				OutputStream out = exchange.getResponseBody();
				out.write(apk);
				out.close();
			}
		});
		server.start();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new AppAdView(activity));
		// Prints the view tree under the content frame, one line per view, children indented.
		print(activity.findViewById(android.R.id.content), "");
		activity.setContentView(new TipDialogView(activity));
		print(activity.findViewById(android.R.id.content), "");

		new AppDownloader(null, activity).download("com.example.game", "Game",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
		// The toast the downloader shows when a download begins.
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Drives the main looper by hand until a started service is queued; messages posted by the
		// download thread run only when this loop runs them, up to 1000 rounds.
		for (int i = 0; i < 1000 && shadowOf(activity.getApplication()).peekNextStartedService() == null; i++) {
			// Nothing queued yet means the download thread is still working, so sleep briefly
			// instead of spinning.
			if (looper.isIdle()) {
				Thread.sleep(10);
				continue;
			}
			looper.runOneTask();
			// After each message, reads the notification under id 8888 and prints its title and
			// text as progress changes.
			Notification notification = shadowOf(notifications).getNotification(8888);
			if (notification != null) {
				System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		System.out.println("Service started: " + service);
		// Robolectric only records the start request, so the queued intent is delivered to
		// PdService by hand.
		Robolectric.buildService(PdService.class, service).create().startCommand(0, 1);
		// The installer activity PdService started, with the downloaded file as its data.
		Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
		System.out.println("Installer: " + installer + " " + installer.getData());
		server.stop(0);
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " id=0x" + Integer.toHexString(view.getId())
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		// Recurses only into ViewGroups; the indent grows by two spaces per level.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
