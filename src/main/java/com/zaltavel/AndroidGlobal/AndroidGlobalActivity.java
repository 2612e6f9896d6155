/*
 * Hosts a Unity player as the full-screen content of the activity and forwards pause, resume,
 * configuration and key events to it. onCreate stores the phone's line number in a static field
 * and sets up an IdentifyPoint whose callback only logs; it runs a service check when the network
 * operator name contains "olleh". The public show methods pack their arguments into a Bundle and
 * post it to mMsgHandler, whose handleMessage builds the alert dialogs; their buttons report back
 * through UnityPlayer.UnitySendMessage. The notice path goes through the static mHandler instead,
 * so onCreate must run before showNoticeDialog is called.
 */
package com.zaltavel.AndroidGlobal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import evnelix.android.lib.IdentifyPoint;

import com.pictosoft.plugtest.CustomDialog;
import com.tnkfactory.ad.TnkSession;
import com.unity3d.player.UnityPlayer;

public class AndroidGlobalActivity extends Activity
{
	private UnityPlayer mUnityPlayer;
	
	private IdentifyPoint mIdentifyPoint;
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog ignores its id and always builds
	 * the notice dialog.
	 */
	private static final int CUSTOM_DIALOG = 1;
	private String Msg;
	private Handler mNoticeHandler;

	// Setup activity layout
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The theme and window flags come before setContentView, because requestWindowFeature
		// throws once content has been added.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mUnityPlayer = new UnityPlayer(this);
		// Reads the GLES mode from the player's own settings, with 1 when the key is absent.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);
		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		// Focus goes to the player view so that key and touch input reach Unity at once.
		playerView.requestFocus();
		
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Stored in the static mdn for getMdn; until this runs, mdn stays "".
		mdn = tel.getLine1Number();
				
		//Create IdentifyPoint instance
		mIdentifyPoint = new IdentifyPoint(this);
	    // The callback only writes the request code and message to the log; no result is kept or
	    // passed on.
	    IdentifyPoint.OnResultCb callback = new IdentifyPoint.OnResultCb()
	    {
	        @Override
	        public void OnResult(int requestCode, String resultMsg)
	        {
        		Log.i("evneLix", "" + requestCode + " | " + resultMsg);
	        }
	    };
	    mIdentifyPoint.setOnResultCb(callback);
	    
	    // Static, so code holding no reference to this activity can post to it; it is replaced
	    // each time onCreate runs and released at onDestroy. arg1 of 1 opens the static url in a
	    // viewer, and arg1 of 2 shows the notice dialog.
	    mHandler = mNoticeHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	if(msg.arg1 == 1) {
	        		Log.i("Plug", "handleMessage 1");
		            // url is read when the message is handled, not when it is posted, so its value
		            // at that moment is used.
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	        	} else if(msg.arg1 == 2) {
	        		showDialog(CUSTOM_DIALOG);
	        	}
	        }
	    };
	    
	    // String.matches needs the whole name to match, hence the .* on both sides; (?i) ignores
	    // case, so "XOLLEHX" matches too.
	    if(tel.getNetworkOperatorName().matches("(?i).*olleh.*")) {
	    	sendIdentifyPoint();
	    }
	}
	
	@Override protected void onDestroy ()
	{
		// The player quits before super.onDestroy so it shuts down while the activity is still
		// valid.
		mUnityPlayer.quit();
		// Releases this activity from the static handler, unless a newer instance has replaced it.
		if(mHandler == mNoticeHandler) mHandler = null;
		super.onDestroy();
	}
	
	/**
	 * Static, so every instance shares one value and the last onCreate to run sets it.
	 */
	public static String mdn= "";
	
	public static String getMdn() {
		return mdn;
	}
	
	static public Handler mHandler;
	static public String url = "";

	// onPause()/onResume() are forwarded to UnityPlayer
	@Override protected void onPause()
	{
		// Unity is paused before the activity finishes pausing, and resumed before super.onResume
		// below.
		mUnityPlayer.pause();
		super.onPause();
	}
	@Override protected void onResume()
	{
		mUnityPlayer.resume();
		super.onResume();
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{ 
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key goes to Unity, and its return value tells the system whether the key was
		// consumed.
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode, event);
	}
	
    public void sendIdentifyPoint()
    {
        // Any result reported through the OnResultCb set in onCreate is only logged.
        mIdentifyPoint.SVCCheck(11, 12, null);
    }
    
	//Ad wall for TNK
	public void showTnkAdList() {
		Log.i("Tnk", "showTnkAdList");
		TnkSession.showAdList(this);
	}
	
	//Use points for TNK
	public int useTnkPoint() {
		// Returns the value that withdrawPoints gives for "Coin", after logging it.
		int point = TnkSession.withdrawPoints(this, "Coin");
		Log.i("Tnk", "queryTnkPoint: " + point);
		return point;
	}
	
	public void showNoticeDialog(String noticeUrl) {
		// arg1 of 2 makes the static handler call showDialog(CUSTOM_DIALOG) on its own thread.
		Message msg = new Message();
		msg.arg1 = 2;
		
		// Set before the message is posted, so the value is in place when the handler builds the
		// dialog.
		CustomDialog.noticeUrl = noticeUrl;
		
		// Requires mHandler to have been set by onCreate of a live instance.
		mHandler.sendMessage(msg);
	}
	
	//Custom notice dialog
	@Override public Dialog onCreateDialog(int id) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setMessage("Custom body")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed through the managed id, so the activity's record of
					// the open dialog is updated as well.
					dismissDialog(CUSTOM_DIALOG);
					dialog.cancel();
				}
			});
		
		return customBuilder.create();
	}
	
	 /**
	  * Created when the field is initialised, so it is bound to the looper of the thread that
	  * builds the activity. The show methods can be called from any thread, and their dialogs are
	  * still built on that looper. Each case reads the Bundle keys that its matching show method
	  * put in.
	  */
	 private final Handler mMsgHandler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {
	   
		switch(msg.what) {
			case 30003:	{	//Exit popup
				new AlertDialog.Builder(AndroidGlobalActivity.this)   
				.setTitle(msg.getData().getString("title"))
				.setMessage(msg.getData().getString("message"))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Only "Yes" ends the activity; "No" has no listener and just closes the
						// popup.
						finish();
					}
			    })
			    .setNegativeButton("No", null)
			    .show();
				
				break;
			}
			case 30004: {	//Show Message
				// Copied into a final local so the click listeners can pass it back to Unity.
				final String userData = msg.getData().getString("userdata");
				
				// Type 0 gives two buttons; any other value gives only btn1, and btn2 is not used.
				if(msg.getData().getInt("type") == 0) {
					new AlertDialog.Builder(AndroidGlobalActivity.this)
					   .setTitle(msg.getData().getString("title"))
					   .setMessage(msg.getData().getString("message"))
					   .setCancelable(false)
					   .setPositiveButton(msg.getData().getString("btn1"), new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					    		 UnityPlayer.UnitySendMessage("MenuManager", "onDialogOk", userData);
					         }
					   })
					   .setNegativeButton(msg.getData().getString("btn2"), new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int id) {
					        	 UnityPlayer.UnitySendMessage("MenuManager", "onDialogCancel", userData);					        	 
					         }
					   })
					   .show();
				} else {
					new AlertDialog.Builder(AndroidGlobalActivity.this)
					   .setTitle(msg.getData().getString("title"))
					   .setMessage(msg.getData().getString("message"))
					   .setCancelable(false)
					   .setPositiveButton(msg.getData().getString("btn1"), new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					    		 UnityPlayer.UnitySendMessage("MenuManager", "onDialogOk", userData);
					         }
					   })
					   .show();
				}
				break;
			}
			case 30005: {	//IAP Warning
				// The item index is sent back only on Buy; Cancel sends an empty string.
				final String itemIndex = msg.getData().getString("index");
				
				new AlertDialog.Builder(AndroidGlobalActivity.this)
				   .setTitle(msg.getData().getString("title"))
				   .setMessage(msg.getData().getString("message"))
				   .setCancelable(false)
				   .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    		 UnityPlayer.UnitySendMessage("Store", "onDialogOk", itemIndex);
				         }
				   })
				   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int id) {
				        	 UnityPlayer.UnitySendMessage("Store", "onDialogCancel", "");
				         }
				   })
				   .show();
				
				break;
			}
			case 30006: {	//Show Ranking Info
				new AlertDialog.Builder(AndroidGlobalActivity.this)
				   .setTitle(msg.getData().getString("title"))
				   .setMessage(msg.getData().getString("message"))
				   .setCancelable(false)
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    		 UnityPlayer.UnitySendMessage("Facebook UI", "onWarningOK", "");
				         }
				   })
				   .show();
				break;				
			}
			// This is the last case, so the missing break has no effect.
			case 30007: {	//Show Rate Popup
				new AlertDialog.Builder(AndroidGlobalActivity.this)   
				   .setTitle(msg.getData().getString("title"))
				   .setMessage(msg.getData().getString("message"))
				   .setCancelable(false)
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    		 UnityPlayer.UnitySendMessage("MenuManager/Object_4_Result", "onPopupOk", "");
				         }
				   })
				   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int id) {
				        	 UnityPlayer.UnitySendMessage("MenuManager/Object_4_Result", "onPopupCancel", "");					        							        	 
				         }
				   })
				   .show();
			}
		}
		
	  }
	};
	
	public void showQuitButton(String strTitle, String strMsg)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// These keys must match the getString keys read under case 30003.
		bundle.putString("title", strTitle);
		bundle.putString("message", strMsg);
		
		msg.what = 30003;
		msg.setData(bundle);
		
		mMsgHandler.sendMessage(msg);
	}
	
	public void showMessage(String strTitle, String strMsg, String strBtn1, String strBtn2, String strUser, int type)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("message", strMsg);
		bundle.putString("title", strTitle);
		bundle.putString("userdata", strUser);
		bundle.putString("btn1", strBtn1);
		bundle.putString("btn2", strBtn2);
		// Stored as an int; the handler compares it with 0 to choose how many buttons to show.
		bundle.putInt("type", type);
		
		msg.what = 30004;
		msg.setData(bundle);
		
		mMsgHandler.sendMessage(msg);
	}
	
	public void showIAPWarning(String strTitle, String strMsg, String strItem)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("message", strMsg);
		bundle.putString("title", strTitle);
		bundle.putString("index", strItem);
		
		msg.what = 30005;
		msg.setData(bundle);
		
		mMsgHandler.sendMessage(msg);
	}
	
	public void showRankWarning() {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
		// The display language is given in the current default locale. Only an exact match with
		// the fixed name below picks the first text; any other language falls to English.
		String language = getResources().getConfiguration().locale.getDisplayLanguage();
		
		if("한국어".equals(language)) {
			bundle.putString("message", "랭킹은 페이스 북 계정을 가지고 있어야 하며 페이스북 계정의 친구들과 순위를 공유를 합니다.\n랭킹은 서바이벌 모드의 격추 기록으로 생성하므로 서바이벌 모드를 1번 이상 플레이 하셔야 합니다.");
			bundle.putString("title", "랭킹 안내");
		} else {
			bundle.putString("message", "Ranking system is required facebook account and its information is shared with facebook friends.\nRanking system is based on record in the survival mode. Thus you have to play the survival mode at least once.");
			bundle.putString("title", "Ranking information");
		}
		
		
		// Uses case 30006, whose OK button sends onWarningOK to the "Facebook UI" object.
		msg.what = 30006;
		msg.setData(bundle);
		
		mMsgHandler.sendMessage(msg);
	}
	
	public void showRatePopup() {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
		// Same language check as in showRankWarning.
		String language = getResources().getConfiguration().locale.getDisplayLanguage();
		
		if("한국어".equals(language)) {
			bundle.putString("message", "게임을 즐겁게 하셨다면 소중한 댓글, 평가해주세요. 감사합니다.\n(게임 평가를 하시면 게임 코인 3000개 보너스)");
			bundle.putString("title", "평가 안내");
		} else {
			bundle.putString("message", "Did you enjoy medal of gunner? Please write a review and rate on the GooglePlay.\n(Earn bonus 3000 coins for writing review)");
			bundle.putString("title", "Rating information");
		}
		
		
		// Uses case 30007, which sends onPopupOk or onPopupCancel to
		// "MenuManager/Object_4_Result".
		msg.what = 30007;
		msg.setData(bundle);
		
		mMsgHandler.sendMessage(msg);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the call to the superclass; no result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
