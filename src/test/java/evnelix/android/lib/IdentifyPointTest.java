/*
 * Robolectric tests that run IdentifyPoint's SVCCheck against a local PointServer and turn each
 * callback into a "code | message" string in a queue. A test makes a call, then next() idles the
 * main looper until a result or the consent dialog appears. Tests read stored outcomes through
 * SVC_Progress and IdentifyDB, and answer() swaps the server for one that always gives the same
 * reply. setUp starts the server before IdentifyPoint exists, and tearDown stops both servers.
 */
package evnelix.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pointserver.PointServer;

/**
 * The Korean locale is the default; localeOutsideKoreaUnlessTheCheckIsOff overrides it with en-rUS
 * to get code 5005.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class IdentifyPointTest
{
	private PointServer server;
	/**
	 * Stays null unless a test calls answer().
	 */
	private HttpServer fixed;
	private IdentifyPoint point;
	/**
	 * Filled by the callback and drained oldest first by next().
	 */
	private final List<String> results = new ArrayList<String>();

	@Before public void setUp() throws Exception
	{
		// Service 11 pays 100 with no notice, and service 21 pays 50 after a notice that needs
		// consent; any other id is answered 3001.
		server = new PointServer().service(11, "100", null).service(21, "50", "설치하시겠습니까?");
		server.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The device id must be readable, so the permission is granted first;
		// deviceIdIsEncryptedTheSameEachTime compares its output against this value.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350123456789012");
		point = new IdentifyPoint(activity);
		point.setOnResultCb(new IdentifyPoint.OnResultCb() {
			public void OnResult(int resultcode, String resultMessage) {
				results.add(resultcode + " | " + resultMessage);
			}
		});
	}

	@After public void tearDown()
	{
		server.stop();
		if (fixed != null) {
			fixed.stop(0);
		}
	}

	/** In the point server's place: answers every request with this status and body, and keeps the request bodies. */
	private List<String> answer(final int status, final String body) throws IOException
	{
		// Only the port is reset below, so requests still go to the proxy host that
		// PointServer.start set, 127.0.0.1.
		server.stop();
		final List<String> requests = new ArrayList<String>();
		// Port 0 lets the system pick a free port.
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		fixed.start();
		System.setProperty("http.proxyPort", String.valueOf(fixed.getAddress().getPort()));
		return requests;
	}

	private String next() throws InterruptedException
	{
		return next(500);
	}

	/** Idles the main looper until a result, or the consent dialog, arrives. */
	private String next(int tries) throws InterruptedException
	{
		AlertDialog dialog = null;
		// Each try sleeps 10 ms and then idles, so next() waits at least 5 s and next(100) at
		// least 1 s before it gives "no result".
		for (int i = 0; i < tries && results.isEmpty() && (dialog == null || !dialog.isShowing()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		return results.isEmpty() ? "no result" : results.remove(0);
	}

	@Test public void joinThenRepeatThenStoredResult() throws Exception
	{
		point.SVCCheck(11);
		assertEquals("0 | 정상처리되었습니다.", next());
		assertEquals("0", point.SVC_Progress(11));

		// The first join is recorded on the server by service and device, so this repeat is
		// answered 4000.
		point.SVCCheck(11, 5);
		assertEquals("4000 | 이미 참여한 서비스 입니다.", next());
		assertEquals("4000", point.SVC_Progress(11));

		// With the server down, the third call must still give 4000, so the stored result alone
		// has to supply it.
		server.stop();
		point.SVCCheck(11, 5, "user");
		assertEquals("4000 | 이미 참여한 서비스 입니다.", next());
	}

	@Test public void noticeAsksForConsentBeforeJoining() throws Exception
	{
		point.SVCCheck(21);
		next();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("INSTALL CUBE", shadowOf(dialog).getTitle());
		assertEquals("설치하시겠습니까?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Refusing consent gives 5002, which is stored and then returned on the repeat check at
		// the next step.
		assertEquals("5002 | 정보제공 동의 거절 하였습니다.", next());
		assertEquals("5002", point.SVC_Progress(21));

		point.SVCCheck(21);
		assertEquals("5002 | 정보제공 동의 거절 하였습니다.", next());

		// Clearing both the dialog record and the table starts the check fresh, so the notice is
		// shown again.
		ShadowAlertDialog.reset();
		point.IdentifyDB.test_deleteALL();
		point.SVCCheck(21);
		next();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("0 | 정상처리되었습니다.", next());
	}

	@Test public void serviceWithoutEventAndFailedJoinAndNoServer() throws Exception
	{
		point.SVCCheck(99);
		assertEquals("3001 | 진행중인 이벤트가 없습니다.", next());
		assertEquals("3001", point.SVC_Progress(99));

		// A stored 5004 (the join failed after a passed check) goes straight to the join: no consent dialog.
		ContentValues values = new ContentValues();
		values.put("service_id", 21);
		values.put("result", "5004");
		point.IdentifyDB.insertAD(values);
		point.SVCCheck(21);
		assertEquals("0 | 정상처리되었습니다.", next());

		// With no server the result is 9999, given once, and no dialog is opened.
		server.stop();
		point.SVCCheck(11);
		assertEquals("9999 | 시스템오류", next());
		assertEquals("no result", next(100));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test public void failedCheckReportsOnceAndUnreadableCodeIsASystemError() throws Exception
	{
		// A 500 reply gives 5001 only once, and exactly one row is left in SVC_JOIN.
		answer(500, "");
		point.SVCCheck(11);
		assertEquals("5001 | 네트워크 연결이 정상적이지 않습니다.", next());
		assertEquals("no result", next(100));
		assertEquals(1, DatabaseUtils.queryNumEntries(point.IdentifyDB.getReadableDatabase(), "SVC_JOIN"));

		// An empty RESULT_CODE becomes 9999, but the server's own message is still passed through.
		answer(200, "<RESPONSE><RESULT_CODE></RESULT_CODE><RESULT_message>점검 중입니다.</RESULT_message></RESPONSE>");
		point.SVCCheck(12);
		assertEquals("9999 | 점검 중입니다.", next());
	}

	@Test public void ordinaryDeviceIsNotReportedAsRooted() throws Exception
	{
		List<String> requests = answer(200, "<RESPONSE><RESULT_CODE>3001</RESULT_CODE><RESULT_message>-</RESULT_message></RESPONSE>");
		point.SVCCheck(11);
		next();
		// The second check runs with external storage mounted, and both requests must still carry
		// root_flag=N.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		point.SVCCheck(12);
		next();
		assertTrue(requests.get(0).contains("root_flag=N"));
		assertTrue(requests.get(1).contains("root_flag=N"));
	}

	@Test @Config(qualifiers = "en-rUS") public void localeOutsideKoreaUnlessTheCheckIsOff() throws Exception
	{
		point.SVCCheck(11);
		assertEquals("5005 | Locale 정보 오류", next());
		point.setOpenAPI_LOCALE("N");
		point.SVCCheck(11);
		assertEquals("0 | 정상처리되었습니다.", next());
	}

	@Test public void testTypeEmptiesTheTableAfterEachResult() throws Exception
	{
		// With type TEST nothing stays stored, so progress reads "" even right after a success.
		point.setOpenAPI_TYPE("TEST");
		point.SVCCheck(11);
		assertEquals("0 | 정상처리되었습니다.", next());
		assertEquals("", point.SVC_Progress(11));
	}

	@Test public void progressIsTheNewestResult()
	{
		// A service id of -1 is returned as the string "-1" rather than looked up.
		assertEquals("-1", point.SVC_Progress(-1));
		assertEquals("", point.SVC_Progress(11));
		ContentValues values = new ContentValues();
		values.put("service_id", 11);
		values.put("result", "5003");
		// Two rows for service 11, first 5003 and then 0: progress returns "0", the newer one.
		point.IdentifyDB.insertAD(values);
		values.put("result", "0");
		point.IdentifyDB.insertAD(values);
		assertEquals("0", point.SVC_Progress(11));
	}

	@Test public void deviceIdIsEncryptedTheSameEachTime() throws Exception
	{
		String encrypted = point.getEncryptDeviceId();
		assertEquals(encrypted, point.getEncryptDeviceId());
		assertNotEquals("350123456789012", encrypted);
		// The output decodes to 16 bytes, one AES block, is the same on each call, changes when
		// the last digit changes, and contains no line breaks.
		assertEquals(16, Base64.decode(encrypted, Base64.NO_WRAP).length);
		assertNotEquals(encrypted, AES_Util.encrypt("350123456789013"));
		assertFalse(encrypted.contains("\n"));
	}
}
