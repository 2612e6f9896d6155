/*
 * Stand-in for the TNK ad service (com.tnkfactory.ad.TnkSession), which is not rebuilt here.
 * showAdList shows a plain list that holds no ads; withdrawPoints takes out the points kept for a
 * currency in the app's SharedPreferences, where there are none unless a test puts some there.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class TnkSession
{
	public static final String PREFERENCES = "TnkSession";

	public static void showAdList(Activity activity)
	{
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		new AlertDialog.Builder(activity).setTitle("TNK").setView(list).show();
	}

	public static int withdrawPoints(Context context, String currency)
	{
		SharedPreferences points = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		int held = points.getInt(currency, 0);
		points.edit().putInt(currency, 0).commit();
		return held;
	}
}
