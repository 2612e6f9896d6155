/*
 * Builds a full-screen vertical panel in code. From top to bottom: a title bar with a back image
 * and centred heading, a tip message, a header strip, a loading spinner, an app list, and a list
 * footer holding a button and a hidden progress bar. The message and header texts come from public
 * static strings, read when the constructor runs. Several views get fixed ids; no adapter or
 * listeners are attached here.
 */
package com.belnenor.anniehall;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TipDialogView extends LinearLayout {
	/**
	 * Colour strings for Color.parseColor. Of the three, only colorWhite is read in this class.
	 */
	public static String colorWhite = "#FFFFFF";
	public static String colorLightGray = "#EFF2F2";
	public static String colorDarkGray = "#6D7A86";
	/**
	 * The tip and header texts are copied into their TextViews at construction, so changing these
	 * statics later does not alter an already built view.
	 */
	public static String tipMessage = "\t免费安装任意一款应用软件后，近期本应用将不再显示任何推荐消息。";
	public static String moreAppsTitle = "更多精彩应用推荐";
	public TipDialogView(Context context) {
		super(context);
		// These fill-parent params apply only until a parent adds this view with params of its
		// own.
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		// Children are centred horizontally within the vertical stack.
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		//标题栏
		RelativeLayout title = new RelativeLayout(context);
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				PushUtil.dp(context, 46)));
		title.setBackgroundDrawable(PushUtil.loadDrawable(context, "top_bg.png"));
		
		ImageView cancelButton =  new ImageView(context);
		cancelButton.setId(0x22345680);
		cancelButton.setBackgroundDrawable(PushUtil.loadDrawable(context, "pop_back.png"));
		
        TextView titleTextView = new TextView(context);
        titleTextView.setText("温馨提示");
        titleTextView.setTextSize(20);
        titleTextView.setTextColor(Color.BLACK);
        
        // The back image is a 26 dp square, centred vertically with a 13 dp left margin in the 46
        // dp title bar.
        int cancel_width = PushUtil.dp(context, 26);
        int cancel_height = PushUtil.dp(context, 26);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
        		cancel_width,
        		cancel_height);
        rl.addRule(RelativeLayout.ALIGN_LEFT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.leftMargin = PushUtil.dp(context, 13);
       
		title.addView(cancelButton,rl);
		
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the heading across the whole bar, regardless of where the back
        // image sits.
        rl2.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.addView(titleTextView,rl2);	 
		
        
		this.addView(title);
		TextView tipTextView = new TextView(context);
		// The tip sits in a fixed 60 dp box with 13 dp side and 7 dp vertical padding. Longer text
		// does not make the box taller.
		tipTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				PushUtil.dp(context, 60)));
		
		
		tipTextView.setText(TipDialogView.tipMessage);
		tipTextView.setTextSize(16);
		
		tipTextView.setTextColor(Color.parseColor("#2DAFD7"));
		tipTextView.setBackgroundColor(Color.parseColor("#FAFEEB"));
		int w = PushUtil.dp(context,13);
		int h = PushUtil.dp(context,7);
		tipTextView.setPadding(w, h, w, h);
		this.addView(tipTextView);
		
		//MoreApp
		TextView adwords = new TextView(context);
		// The header strip is 20 dp tall, full width, with white centred text on the adwords_bg
		// image.
		adwords.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				PushUtil.dp(context, 20)));
		adwords.setText(TipDialogView.moreAppsTitle);
		adwords.setTextSize(14);
		adwords.setTextColor(Color.WHITE);
		
		adwords.setBackgroundDrawable(PushUtil.loadDrawable(context, "adwords_bg.png"));
		adwords.setGravity(Gravity.CENTER);
		this.addView(adwords);
		
		//加载中
		LinearLayout loadingProgress =new LinearLayout(context);
		
		// The loading container holds one ProgressBar, centred in whatever space it is given.
		loadingProgress.setId(0x22345683);
		
		
		ProgressBar progressBar = new ProgressBar(context);
		LinearLayout.LayoutParams  r2   = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(r2);
		progressBar.setMax(10000);
		
		loadingProgress.addView(progressBar);
		
		LinearLayout.LayoutParams  loadingParams   = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		loadingProgress.setGravity(Gravity.CENTER);
		// The loading container asks for fill-parent height and is added before the list, so it
		// competes with the list for the remaining height.
		this.addView(loadingProgress,loadingParams);
		
		
		//重要的区域	
		ListView appList = new ListView(context);
		appList.setId(0x22345682);
		
		// The list rows are separated by the tj_line image. A transparent cache colour hint avoids
		// a dark fill behind rows while scrolling, and zero fade length turns off the edge fade.
		appList.setDivider(PushUtil.loadDrawable(context, "tj_line.png"));
		appList.setCacheColorHint(Color.TRANSPARENT); 
		appList.setFadingEdgeLength(0);
    	
    	appList.setBackgroundColor(Color.parseColor(TipDialogView.colorWhite));//设置背景色为白色
		LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Weight 1 lets the list take the height left over in the vertical stack.
		listLayoutParams.weight=1.0f;
		this.addView(appList, listLayoutParams);
		
		//其他更多应用-列表底部
		RelativeLayout listFooter = new RelativeLayout(context);
		listFooter.setId(0x22345684);
		
		listFooter.setBackgroundDrawable(PushUtil.loadDrawable(context, "bottom_bg.png"));
		// Views added to a ListView need AbsListView.LayoutParams, which is why the footer uses
		// this type rather than a LinearLayout or RelativeLayout one.
		listFooter.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT,PushUtil.dp(context,49)));
		listFooter.setGravity(Gravity.CENTER);
		
		Button listFooterButton = new Button(context);
		int footer_diy_width = PushUtil.dp(context, 300);
		// The footer button has a fixed width of 300 dp and a height of 36 dp, and is centred by
		// the footer's gravity.
		listFooterButton.setLayoutParams(new RelativeLayout.LayoutParams(
				footer_diy_width,PushUtil.dp(context, 36)));
		listFooterButton.setId(0x22345681);
		listFooterButton.setTextColor(Color.WHITE);		
		listFooterButton.setPadding(1, 1, 1, 1);
		listFooterButton.setText("显示更多精彩应用");
		listFooterButton.setBackgroundDrawable(PushUtil.loadDrawable(context, "pop_bottom_btn.png"));
		listFooter.addView(listFooterButton);
		
		ProgressBar listFooterProgressBar = new ProgressBar(context);
		listFooterProgressBar.setId(0x22345685);
		listFooterProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		listFooterProgressBar.setMax(10000);
		// The footer's progress bar starts GONE while the button shows, so only one occupies the
		// footer at first.
		listFooterProgressBar.setVisibility(View.GONE);
		listFooter.addView(listFooterProgressBar);
		
		// On older platform versions a footer must be added before setAdapter is called. No
		// adapter is set in this constructor.
		appList.addFooterView(listFooter);
		
	}

}
