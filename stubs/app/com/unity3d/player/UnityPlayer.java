/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not rebuilt here.
 * It has only what AndroidGlobalActivity calls: it shows a plain view, logs each call under the tag
 * "Unity", takes focus as the engine's view does, and uses no key.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout
{
	private static final String TAG = "Unity";
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity)
	{
		super(activity);
		TextView label = new TextView(activity);
		label.setText("Unity player (stand-in)");
		addView(label);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public Bundle getSettings() { return settings; }

	public void init(int glesMode, boolean trueColor8888)
	{
		Log.i(TAG, "init " + glesMode + " " + trueColor8888);
	}

	public View getView() { return this; }

	public void pause() { Log.i(TAG, "pause"); }

	public void resume() { Log.i(TAG, "resume"); }

	public void quit() { Log.i(TAG, "quit"); }

	public void configurationChanged(Configuration newConfig)
	{
		Log.i(TAG, "configurationChanged " + newConfig.orientation);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyDown " + keyCode);
		return false;
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyUp " + keyCode);
		return false;
	}

	/**
	 * This stub only logs; Unity's version sends the message to the named GameObject's method.
	 */
	public static void UnitySendMessage(String object, String method, String message)
	{
		Log.i(TAG, object + " " + method + " " + message);
	}
}
