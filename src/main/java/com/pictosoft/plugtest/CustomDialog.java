/*
 * Dialog whose content the Builder assembles in code from a message, a WebView and one positive
 * button wired to the caller's listener. create() stores the WebView on the dialog, where
 * onStart() uses it; the Builder fields only carry settings until create() runs.
 */
package com.pictosoft.plugtest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The notice dialog: a message, the page at noticeUrl and one button. The page is loaded each time
 * the dialog is shown, since noticeUrl may change after the dialog is built.
 */
public class CustomDialog extends Dialog
{
	/**
	 * Shared by every CustomDialog; set it before show() for the page to load.
	 */
	public static String noticeUrl = "";

	private WebView webView;

	public CustomDialog(Context context)
	{
		super(context);
	}

	@Override protected void onStart()
	{
		super.onStart();
		// webView is assigned only in Builder.create(), so dialogs are meant to come from the
		// Builder.
		webView.loadUrl(noticeUrl);
	}

	public static class Builder
	{
		private Context context;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener)
		{
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog create()
		{
			final CustomDialog dialog = new CustomDialog(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView messageView = new TextView(context);
			messageView.setText(message);
			layout.addView(messageView);

			dialog.webView = new WebView(context);
			// Height 0 with weight 1 gives the WebView all vertical space left after the message
			// and the button.
			layout.addView(dialog.webView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));

			Button positiveButton = new Button(context);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passes the dialog itself and BUTTON_POSITIVE, as an AlertDialog listener
					// would receive them; the click does not close the dialog, so closing is left
					// to the listener.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			layout.addView(positiveButton);

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
