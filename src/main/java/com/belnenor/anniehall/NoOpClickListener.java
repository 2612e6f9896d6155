/*
 * Click listener whose onClick does nothing; it keeps a reference to its AppAdView.
 */
package com.belnenor.anniehall;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	final AppAdView owner;

	NoOpClickListener(AppAdView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
	}
}
