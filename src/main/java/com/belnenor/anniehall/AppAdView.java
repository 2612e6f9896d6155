/*
 * Builds the full-screen detail page for one advertised app entirely in code, with no XML layout.
 * The page has a header bar, a scrolling body and a bottom bar with cancel and install buttons.
 * The constructor first reads the display size. It then nests LinearLayouts and RelativeLayouts,
 * taking every background image from PushUtil.loadDrawable and most sizes from PushUtil.dp. Views
 * for per-app content are left empty here and given fixed ids so they can be found by id: the
 * title, size and type lines, logo, description, two screenshots, the loading and failure panels,
 * and the buttons. The two fields keep the screen size used to size the screenshots.
 */
package com.belnenor.anniehall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class AppAdView extends RelativeLayout {
	
	/**
	 * Screen width in pixels after the narrow-screen adjustment below. It sets the screenshot
	 * sizes and decides whether the image strip gets a fixed height.
	 */
	private int screenWidth;
	/**
	 * Screen height, adjusted the same way as the width. Nothing else in this class reads it.
	 */
	private int screenHeight;

	public AppAdView(Context context) {
		super(context);
		DisplayMetrics  dm = new DisplayMetrics();
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    // getMetrics fills dm with the default display's pixel size and density. Both are read
	    // just below.
	    display.getMetrics(dm);
	    
	    float scale = dm.density;
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;

	    // On screens 320 px wide or less, both sizes are multiplied by density and rounded up. For
	    // example, 320 x 480 at density 1.5 becomes 480 x 720, which also lifts the width past the
	    // 480 test used for the image strip.
	    if(screenWidth<=320) {
		    screenWidth  = (int) Math.ceil(screenWidth*scale);
		    screenHeight = (int) Math.ceil(screenHeight*scale);
	    }
	    

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The outer RelativeLayout holds root_l (header plus scroll area) and, added last, the
		// bottom bar. Because the bar is added after root_l it draws over the lower edge of
		// root_l.
		setBackgroundColor(Color.WHITE);
		
		/**
		 * 垂直布局
		 */
		LinearLayout root_l = new LinearLayout(context);
		
		addView(root_l, rootParams);
		
		// root_l stacks the header and the scroll area top to bottom.
		root_l.setOrientation(LinearLayout.VERTICAL);
		
		/**
		 *  头
		 */
		LinearLayout top = new LinearLayout(context);
		/**
		 * 头的layout
		 */
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				PushUtil.dp(context,46));
		// The header bar is 46 dp tall and centres its single title text both ways.
		top.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		
		top.setBackgroundDrawable(PushUtil.loadDrawable(context, "top_bg.png"));
		
		TextView topTextView = new TextView(context);
		topTextView.setMaxWidth(PushUtil.dp(context,200));
		topTextView.setTextSize(20);
		topTextView.setSingleLine(true);

		topTextView.setTextColor(Color.BLACK);
		
		// The header title gets an id but no text here. Its text is expected to be set through
		// that id.
		topTextView.setId(0x12345683);
		topTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		
		top.addView(topTextView);
		
		root_l.addView(top, topLayoutParams);

		
		/**
		 * 1相对布局
		 */
		RelativeLayout  topRelative = new RelativeLayout(context);
		// One padding value serves all four sides of this row and is reused by the description,
		// detail and safety rows below, so their left edges line up.
		int left_right_padding = PushUtil.dp(context,10);
		
		topRelative.setPadding(left_right_padding, left_right_padding, left_right_padding, left_right_padding);
		
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		int top_margin = PushUtil.dp(context,5);
		rlp2.topMargin = top_margin;
		
		//1.1
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				PushUtil.dp(context,66),
				PushUtil.dp(context,66));
		// The logo is a 66 dp square pinned to the left and centred vertically in the row. FIT_XY
		// stretches any image to exactly that square.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		
		ImageView imageView_logo = new ImageView(context);
		// The text column below uses RIGHT_OF with this same value. The two ids must stay equal,
		// and the logo must stay in the same RelativeLayout as the column.
		imageView_logo.setId(0x01234561);

		imageView_logo.setScaleType(ScaleType.FIT_XY);

		topRelative.addView(imageView_logo, rlp);
		
		//1.2
		LinearLayout topRelative_L = new LinearLayout(context);
		topRelative_L.setOrientation(LinearLayout.VERTICAL);
		
		
		
		// Title, size and type stack in one vertical column. The title wraps to at most two lines
		// within 140 dp, while size and type stay single-line.
		TextView textView_title = new TextView(context);
		textView_title.setMaxWidth(PushUtil.dp(context,140));
		textView_title.setTextSize(15);
		textView_title.setMaxLines(2);
		textView_title.setTextColor(Color.BLACK);
		textView_title.setId(0x12345671);
		
		TextView textView_size = new TextView(context);
		textView_size.setSingleLine(true);
		textView_size.setTextSize(14);
		textView_size.setId(0x12345672);
		
		TextView textView_type = new TextView(context);
		textView_type.setSingleLine(true);
		textView_type.setTextSize(14);
		textView_type.setId(0x12345673);
		
		topRelative_L.addView(textView_title);
		topRelative_L.addView(textView_size);
		topRelative_L.addView(textView_type);
		
		RelativeLayout.LayoutParams rlp_topRelative_L = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// This 10 is raw pixels and is not passed through PushUtil.dp, unlike most sizes in this
		// view.
		rlp_topRelative_L.leftMargin = 10;
		rlp_topRelative_L.addRule(RelativeLayout.RIGHT_OF,0x01234561);
		rlp_topRelative_L.addRule(RelativeLayout.CENTER_VERTICAL);
		
		topRelative.addView(topRelative_L,rlp_topRelative_L);
		
		//1.3
		LinearLayout buttonDownload = new LinearLayout(context);
		buttonDownload.setOrientation(LinearLayout.VERTICAL);
		
		// The install button is 73 x 23 dp. Its 10 px bottom margin separates it from the star row
		// placed under it.
		LinearLayout.LayoutParams button_linearParams = new LinearLayout.LayoutParams(
				PushUtil.dp(context,73),
				PushUtil.dp(context,23));
		button_linearParams.setMargins(0, 0, 0, 10);
		
		Button downloadButton = new Button(context);
		downloadButton.setId(0x12345670);
		downloadButton.setTextColor(Color.WHITE);
		
		downloadButton.setTextSize(11);
		downloadButton.setPadding(1, 1, 1, 1);
		downloadButton.setLayoutParams(button_linearParams);
		downloadButton.setText("免费安装");
		downloadButton.setBackgroundDrawable(PushUtil.loadDrawable(context, "btn_install.png"));
		
		Drawable star=PushUtil.loadDrawable(context, "m_star.png");
		// The star image is loaded once and passed to StarRatingView. init is called before the
		// view is added under the button.
		StarRatingView  starView = new StarRatingView(context,star);
		starView.init();
		
		buttonDownload.addView(downloadButton);
		buttonDownload.addView(starView);
		
		buttonDownload.setPadding(5, 2, 5, 2);
		
		RelativeLayout.LayoutParams rlp_download = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button-and-stars column is pinned right and centred vertically, opposite the logo.
		rlp_download.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp_download.addRule(RelativeLayout.CENTER_VERTICAL);
		
		topRelative.addView(buttonDownload,rlp_download);
		
		//1.4
		TextView adWords = new TextView(context);
		adWords.setSingleLine(true);
		adWords.setTextSize(14);
		adWords.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
  
		adWords.setTextColor(Color.WHITE);
		adWords.setId(0x12345674);
		adWords.setBackgroundDrawable(PushUtil.loadDrawable(context, "adwords_bg.png"));
		LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				PushUtil.dp(context,20));
		adWords.setLayoutParams(la);
		

		
		// main_l is the only content of the scroll area. The order of its addView calls below is
		// the top-to-bottom order on screen.
		LinearLayout main_l = new LinearLayout(context);
		main_l.setOrientation(LinearLayout.VERTICAL);
		main_l.addView(topRelative);
		//adWords 在下面显示
		main_l.addView(adWords,la);
		
		
		/**
		 * 中部scroll
		 */
		
		ScrollView middleScroll = new ScrollView(context);
		middleScroll.setId(0x12345682);
		int diy_size = PushUtil.dp(context,4);
		
		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setBackgroundDrawable(PushUtil.loadDrawable(context, "img_bg.png"));
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Below 480 px width the screenshot strip is fixed at 266 dp tall. Otherwise it wraps to
		// the screenshots' own height.
		if(screenWidth<480) {
			imageLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					PushUtil.dp(context,266));
		}
		
		imageLayoutParams.gravity = Gravity.CENTER;
		imageLayout.setLayoutParams(imageLayoutParams);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageLayout.setPadding(0, diy_size, 0, diy_size);
		
		imageLayout.setGravity(Gravity.CENTER);
		// Both screenshots share the width minus three gaps, halved, with height 1.6 times half
		// the width. With screenWidth 480 and diy_size 6: (480-18)/2 = 231 px wide and
		// (int)(240*1.6) = 384 px tall.
		LinearLayout.LayoutParams ly_left = new LinearLayout.LayoutParams((screenWidth-diy_size*3)/2,
				(int) ((screenWidth/2)*1.6));
		LinearLayout.LayoutParams ly_right = new LinearLayout.LayoutParams((screenWidth-diy_size*3)/2,
				(int) ((screenWidth/2)*1.6));
		ly_left.gravity = Gravity.CENTER;
		ly_right.gravity = Gravity.CENTER;
		
		ImageView img_left = new ImageView(context);
		ImageView img_right = new ImageView(context);
		
		img_left.setId(0x12345676);
		img_right.setId(0x12345677);
		
		img_left.setLayoutParams(ly_left);
		// The right screenshot's left margin uses the same PushUtil.dp(context,4) as diy_size.
		// With the centred gravity this leaves about one gap on each outer side: 2*231+6 = 468 of
		// 480 px, so 6 px per side.
		ly_right.leftMargin = PushUtil.dp(context,4);
		
		img_right.setLayoutParams(ly_right);
		
		// CENTER_INSIDE only scales a screenshot down to fit its box, keeping its aspect ratio and
		// never cropping.
		img_left.setScaleType(ScaleType.CENTER_INSIDE);
		img_right.setScaleType(ScaleType.CENTER_INSIDE);
		
		imageLayout.addView(img_left);
		imageLayout.addView(img_right);
		
		/**
		 * 详细
		 */
		RelativeLayout main_r = new RelativeLayout(context);
		main_r.setPadding(left_right_padding, left_right_padding, left_right_padding, 0);
		RelativeLayout.LayoutParams rl_left = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams rl_right = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		TextView appInfoText = new TextView(context);
		appInfoText.setTextSize(20);
		appInfoText.setTextColor(Color.BLACK);
		appInfoText.setText("应用介绍");
		
		TextView more = new TextView(context);
		more.setId(0x12345687);
		more.setTextSize(14);
		more.setTextColor(Color.parseColor("#747879"));
		more.setText("更多");
		
		ImageView arrow = new ImageView(context);
		arrow.setId(0x12345684);
		arrow.setImageDrawable(PushUtil.loadDrawable(context, "arrow_down.png"));
		// The "more" label and arrow are grouped in one horizontal layout with its own id, so they
		// stay together at the right edge as one unit.
		LinearLayout ll_more = new LinearLayout(context);
		ll_more.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		ll_more.setId(0x12345685);
		ll_more.setOrientation(LinearLayout.HORIZONTAL);
		ll_more.addView(more);
		ll_more.addView(arrow);
		main_r.addView(appInfoText,rl_left);
		main_r.addView(ll_more,rl_right);
		
		// The description is limited to four lines and uses the same grey as the "more" label.
		TextView appInfo = new TextView(context);
		appInfo.setPadding(left_right_padding, left_right_padding, left_right_padding, left_right_padding);
		appInfo.setTextSize(14);
		appInfo.setMaxLines(4);
		appInfo.setTextColor(Color.parseColor("#747879"));
		appInfo.setId(0x12345675);
		
		// The description header, description and screenshots come after the app row and ad strip,
		// in that order.
		main_l.addView(main_r);
		main_l.addView(appInfo);
		main_l.addView(imageLayout);
		
		
		// The safety row shows a badge and label on the left and the producer text on the right.
		// Its vertical padding of 10 is raw pixels.
		RelativeLayout safeRelative  = new RelativeLayout(context);
		safeRelative.setPadding(left_right_padding, 10, left_right_padding, 10);
		RelativeLayout.LayoutParams rr_left = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rr_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams rr_right = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rr_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		TextView safe = new TextView(context);
		safe.setTextSize(12);
		safe.setTextColor(Color.BLACK);
		safe.setTextColor(Color.parseColor("#747879"));
		safe.setText("安全认证");
		safe.setPadding(10, 0, 0, 0);
		
		ImageView safeImg = new ImageView(context);
		
		// llp gives the badge a 48 x 13 dp box when it is added below. The image is set as a
		// background, so it stretches to fill that box.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				PushUtil.dp(context,48),
				PushUtil.dp(context,13));
		safeImg.setBackgroundDrawable(PushUtil.loadDrawable(context, "safe_icon.png"));
		
		TextView producer  =new TextView(context);
		producer.setId(0x12345686);
		producer.setTextSize(12);
		producer.setTextColor(Color.BLACK);
		producer.setText("出品方");
		producer.setTextColor(Color.parseColor("#747879"));
		
		LinearLayout safeLeftLayout = new LinearLayout(context);
		safeLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
		safeLeftLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		safeLeftLayout.addView(safeImg,llp);
		safeLeftLayout.addView(safe);
		
		
		
		safeRelative.addView(safeLeftLayout,rr_left);
		safeRelative.addView(producer,rr_right);
		
		main_l.addView(safeRelative);
		
		// A divider strip 5 dp tall and full width, drawn with the safe_line image.
		LinearLayout safe_line = new LinearLayout(context);
		LinearLayout.LayoutParams ll_safe_line = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				PushUtil.dp(context,5));
		
		

		safe_line.setBackgroundDrawable(PushUtil.loadDrawable(context, "safe_line.png"));
		
		safe_line.setLayoutParams(ll_safe_line);
		main_l.addView(safe_line);
		
		TextView bottomTextView = new TextView(context);
		bottomTextView.setTextSize(16);
		bottomTextView.setTextColor(Color.BLACK);
		bottomTextView.setText("更多精彩推荐");
		
		LinearLayout bottom_layout = new LinearLayout(context);
		
		bottom_layout.addView(bottomTextView);
		
		// Only the left side of the "more recommended" label row is padded, matching the other
		// rows' left edge.
		bottom_layout.setPadding(left_right_padding, 0, 0, 0);
		main_l.addView(bottom_layout);
		
		LinearLayout.LayoutParams bottom_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				PushUtil.dp(context,42));
		
		// bottom_l is a blank white block 42 dp tall and the last item in the scroll area. It
		// leaves trailing space at the lower edge, where the 49 dp bottom bar is drawn over the
		// scroll area.
		LinearLayout bottom_l = new LinearLayout(context);
		bottom_l.setBackgroundColor(Color.WHITE);
		
		/**
		 * loadingProgress
		 */
		
		LinearLayout loadingProgress =new LinearLayout(context);
		loadingProgress.setOrientation(LinearLayout.HORIZONTAL);
		loadingProgress.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams progressRelativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingProgress.setLayoutParams(progressRelativeLayoutParams);
		
		loadingProgress.setPadding(0, 10, 0, 10);
		loadingProgress.setId(0x12345678);
		//加载失败
		LinearLayout loadingfail =new LinearLayout(context);
		loadingfail.setOrientation(LinearLayout.VERTICAL);
		
		loadingfail.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		loadingfail.setPadding(0, 10, 0, 10);
		loadingfail.setId(0x12345679);
		// The failure panel starts GONE, so it takes no space until something makes it visible.
		loadingfail.setVisibility(View.GONE);
		
		ProgressBar progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams  r2   = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(r2);
		progressBar.setMax(10000);
		loadingProgress.addView(progressBar);

		// Loading and failure panels sit in the same slot, one after the other, above the blank
		// trailing block.
		main_l.addView(loadingProgress);
		main_l.addView(loadingfail);
		main_l.addView(bottom_l,bottom_params);
		
		middleScroll.addView(main_l);
		root_l.addView(middleScroll);
		
		
		/**
		 * 底部的操作
		 */
		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setPadding(7,0,7,0);
		bottom.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		
		// Giving the bar a click listener makes it clickable, so taps on its empty area are
		// consumed there and do not reach the scroll content drawn beneath it.
		bottom.setOnClickListener(new NoOpClickListener(this));
		bottom.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		bottom.setBackgroundDrawable(PushUtil.loadDrawable(context, "bottom_bg.png"));
		
		// button_LinearParams is used only by the install button. The cancel button gets its own
		// params of the same 143 x 36 dp size.
		LinearLayout.LayoutParams button_LinearParams = new LinearLayout.LayoutParams(
				PushUtil.dp(context,143),
				PushUtil.dp(context,36));
		
		//气泡箱下载按钮
	
		Button bottom_download = new Button(context);
		bottom_download.setId(0x12345680);
		bottom_download.setText("免费安装");
		bottom_download.setPadding(1, 1, 1, 1);
		bottom_download.setTextColor(Color.WHITE);
		bottom_download.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		bottom_download.setBackgroundDrawable(PushUtil.loadDrawable(context, "bottom_btn_install.png"));
		// A 10 dp left margin separates the install button from the cancel button.
		button_LinearParams.leftMargin = PushUtil.dp(context,10);
		bottom_download.setLayoutParams(button_LinearParams);
		
		//气泡箱取消按钮
		Button bottom_cancel = new Button(context);
		bottom_cancel.setId(0x12345681);
		bottom_cancel.setText("取消");
		bottom_cancel.setTextColor(Color.WHITE);
		bottom_cancel.setPadding(1, 1, 1, 1);
		bottom_cancel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		bottom_cancel.setBackgroundDrawable(PushUtil.loadDrawable(context, "bottom_btn_cancel.png"));
		bottom_cancel.setLayoutParams(new LinearLayout.LayoutParams(
				PushUtil.dp(context,143),
				PushUtil.dp(context,36)));
		
		// Cancel is added first, so it sits on the left and install on the right.
		bottom.addView(bottom_cancel);
		bottom.addView(bottom_download);
		
		// Unqualified LayoutParams here resolves to RelativeLayout.LayoutParams, inherited through
		// this class's superclass.
		LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				PushUtil.dp(context,49));
		// The bar is 49 dp tall and aligned to the parent bottom. Added after root_l, it stays
		// fixed over the scroll area instead of scrolling with it.
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
		addView(bottom,rlp1);
		
	}

}
