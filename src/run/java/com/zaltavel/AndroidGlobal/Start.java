/*
 * The start: does the host's part, Android launching AndroidGlobalActivity, under Robolectric, on a
 * phone as a user has it (Korean locale, an olleh operator, a number and a device id), with the
 * point server from stubs/ on 127.0.0.1. Not a test: run it as the README says.
 */
package com.zaltavel.AndroidGlobal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import pointserver.PointServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class Start
{
	@Test public void start() throws Exception
	{
		PointServer server = new PointServer().service(11, "100", null);
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		// These are set before the activity is built because launch reads the phone number and
		// device id.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setLine1Number("01012345678");
		// The operator name decides whether the point request is sent. With other operators,
		// nothing is sent.
		phone.setNetworkOperatorName("olleh");
		phone.setDeviceId("350123456789012");

		AndroidGlobalActivity activity = Robolectric.buildActivity(AndroidGlobalActivity.class).setup().get();
		ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the content view is the player, and its first child is printed as
		// text.
		System.out.println("On screen: " + player.getClass().getName() + " \"" + ((TextView) player.getChildAt(0)).getText() + "\"");
		System.out.println("getMdn(): " + AndroidGlobalActivity.getMdn());

		List<ShadowLog.LogItem> result = ShadowLog.getLogsForTag("evneLix");
		// The request finishes off the main thread, so this sleeps and drains the main looper
		// until an evneLix entry appears, for up to about 10 seconds.
		for (int i = 0; i < 1000 && result.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("IdentifyPoint: " + (result.isEmpty() ? "no result" : result.get(0).msg));
		server.stop();
	}
}
