/*
 * Robolectric tests of AndroidGlobalActivity under a Korean locale, launched on a phone with a set
 * number, device id and operator name. Calls to Unity are read back from log entries under the
 * Unity tag, point-server results from the evneLix tag, and dialogs from Robolectric's shadows
 * after the main looper runs. The tests cover the point request, sent for an olleh operator and
 * not for SKTelecom, plus lifecycle and key forwarding, the handler, each dialog and its buttons,
 * and the Tnk point withdrawal.
 */
package com.zaltavel.AndroidGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pictosoft.plugtest.CustomDialog;
import com.tnkfactory.ad.TnkSession;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import pointserver.PointServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class AndroidGlobalActivityTest
{
	private ActivityController<AndroidGlobalActivity> launch(String operator)
	{
		Application app = RuntimeEnvironment.getApplication();
		// READ_PHONE_STATE is granted before launch so the activity can read the number and device
		// id; setup() takes it through create, start and resume.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setLine1Number("01012345678");
		phone.setNetworkOperatorName(operator);
		phone.setDeviceId("350123456789012");
		return Robolectric.buildActivity(AndroidGlobalActivity.class).setup();
	}

	private static void idle()
	{
		// Runs every message queued on the main looper, including those posted from background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog()
	{
		// Runs the looper first so a dialog shown through a posted message exists before the
		// latest one is taken.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button and returns the message that reached Unity. */
	private static String click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// The last Unity entry is the one this click produced, as long as nothing else logs under
		// that tag in between.
		return logs.get(logs.size() - 1).msg;
	}

	private static List<ShadowLog.LogItem> pointResults(boolean wait) throws InterruptedException
	{
		// With wait, up to 500 rounds of 10 ms for the reply; without it, 30 rounds, a short check
		// for tests that expect no result.
		for (int i = 0; i < (wait ? 500 : 30) && ShadowLog.getLogsForTag("evneLix").isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		return ShadowLog.getLogsForTag("evneLix");
	}

	@Test public void startShowsThePlayerAndSendsThePointRequestOnOlleh() throws Exception
	{
		// Local point server that receives the activity's request.
		PointServer server = new PointServer().service(11, "100", null);
		server.start();
		AndroidGlobalActivity activity = launch("KT Olleh").get();
		View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(player instanceof UnityPlayer);
		assertTrue(player.hasFocus());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("01012345678", AndroidGlobalActivity.getMdn());
		// The server's reply as the activity logs it, a code and a message joined by a bar.
		assertEquals("0 | 정상처리되었습니다.", pointResults(true).get(0).msg);
		server.stop();
	}

	@Test public void noPointRequestOnOtherOperators() throws Exception
	{
		launch("SKTelecom");
		// SKTelecom: no entry appears within the short wait.
		assertTrue(pointResults(false).isEmpty());
	}

	@Test public void lifecycleAndKeysGoToThePlayer()
	{
		ActivityController<AndroidGlobalActivity> controller = launch("SKTelecom");
		// Both back-key events return false; the log below shows they were passed to the player.
		assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.pause().resume().configurationChange(landscape).pause().stop().destroy();
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Keeps only the first word of each log entry, the name of the player call.
			calls.append(item.msg.split(" ")[0]).append(' ');
		}
		// Expected order: init and resume at launch, the two keys, then pause, resume,
		// configurationChanged, pause, and quit at destroy; stop adds no call.
		assertEquals("init resume onKeyDown onKeyUp pause resume configurationChanged pause quit ", calls.toString());
	}

	@Test public void handlerOpensTheUrlOrTheNoticeDialog()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		// Static fields the handler reads; arg1 picks the action, 1 to open url and 2 for the
		// notice dialog.
		AndroidGlobalActivity.url = "http://example.com/event";
		Message open = new Message();
		open.arg1 = 1;
		AndroidGlobalActivity.mHandler.sendMessage(open);
		idle();
		// Opening the URL is an ACTION_VIEW intent with the URL as its data.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://example.com/event", viewer.getDataString());

		Message notice = new Message();
		notice.arg1 = 2;
		AndroidGlobalActivity.mHandler.sendMessage(notice);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test public void quitButtonYesFinishesAndNoOnlyCloses()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		activity.showQuitButton("종료", "종료하시겠습니까?");
		AlertDialog dialog = dialog();
		assertEquals("종료하시겠습니까?", shadowOf(dialog).getMessage());
		// No closes the dialog without finishing the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.showQuitButton("종료", "종료하시겠습니까?");
		// The second call shows a new dialog; Yes finishes the activity.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test public void messageTypeZeroHasTwoButtonsOtherTypesOne()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		// Type 0 builds a non-cancelable dialog with both buttons, and each button reports the
		// request id to Unity.
		activity.showMessage("제목", "내용", "확인", "취소", "req7", 0);
		AlertDialog dialog = dialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("취소", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("MenuManager onDialogCancel req7", click(dialog, DialogInterface.BUTTON_NEGATIVE));
		activity.showMessage("제목", "내용", "확인", "취소", "req7", 0);
		assertEquals("MenuManager onDialogOk req7", click(dialog(), DialogInterface.BUTTON_POSITIVE));

		activity.showMessage("제목", "내용", "확인", "취소", "req8", 1);
		dialog = dialog();
		// Any other type hides the negative button.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("MenuManager onDialogOk req8", click(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	@Test public void iapWarningSendsTheIndexOnlyOnBuy()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		activity.showIAPWarning("구매", "구매하시겠습니까?", "3");
		// Buy sends the item index; cancel sends an empty argument, hence the trailing space.
		assertEquals("Store onDialogOk 3", click(dialog(), DialogInterface.BUTTON_POSITIVE));
		activity.showIAPWarning("구매", "구매하시겠습니까?", "3");
		assertEquals("Store onDialogCancel ", click(dialog(), DialogInterface.BUTTON_NEGATIVE));
	}

	@Test public void rankAndRateInKorean()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		activity.showRankWarning();
		AlertDialog dialog = dialog();
		assertEquals("랭킹 안내", shadowOf(dialog).getTitle());
		// The rank dialog's OK reaches its Unity object with an empty argument.
		assertEquals("Facebook UI onWarningOK ", click(dialog, DialogInterface.BUTTON_POSITIVE));
		activity.showRatePopup();
		dialog = dialog();
		assertEquals("평가 안내", shadowOf(dialog).getTitle());
		assertEquals("MenuManager/Object_4_Result onPopupOk ", click(dialog, DialogInterface.BUTTON_POSITIVE));
		activity.showRatePopup();
		assertEquals("MenuManager/Object_4_Result onPopupCancel ", click(dialog(), DialogInterface.BUTTON_NEGATIVE));
	}

	/**
	 * This Config overrides the class's Korean locale, and the titles switch to English.
	 */
	@Test @Config(qualifiers = "en-rUS") public void rankAndRateInEnglishElsewhere()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		activity.showRankWarning();
		assertEquals("Ranking information", shadowOf(dialog()).getTitle());
		activity.showRatePopup();
		assertEquals("Rating information", shadowOf(dialog()).getTitle());
	}

	@Test public void noticeDialogShowsEachUrlAndClosesOnOk()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		activity.showNoticeDialog("http://example.com/notice1");
		idle();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The content frame's first child is the layout CustomDialog.Builder.create() built:
		// message, WebView, button.
		layout = (ViewGroup) layout.getChildAt(0);
		assertEquals("Custom body", ((TextView) layout.getChildAt(0)).getText());
		WebView page = (WebView) layout.getChildAt(1);
		assertEquals("http://example.com/notice1", shadowOf(page).getLastLoadedUrl());
		Button ok = (Button) layout.getChildAt(2);
		assertEquals("확인", ok.getText());
		ok.performClick();
		idle();
		assertFalse(dialog.isShowing());

		// showNoticeDialog reuses the dialog: the same object shows again and the same WebView now
		// holds the second URL.
		activity.showNoticeDialog("http://example.com/notice2");
		idle();
		assertTrue(dialog.isShowing());
		assertEquals("http://example.com/notice2", shadowOf(page).getLastLoadedUrl());
	}

	@Test public void tnkAdListAndPointsWithdrawnOnce()
	{
		AndroidGlobalActivity activity = launch("SKTelecom").get();
		activity.showTnkAdList();
		// The ad list appears as an AlertDialog.
		assertTrue(dialog().isShowing());
		// Seeds 30 coins in the Tnk preferences; the first withdrawal returns all 30 and the next
		// finds none.
		activity.getSharedPreferences(TnkSession.PREFERENCES, Context.MODE_PRIVATE).edit().putInt("Coin", 30).commit();
		assertEquals(30, activity.useTnkPoint());
		assertEquals(0, activity.useTnkPoint());
	}
}
