/*
 * Horizontal row of five copies of one star drawable; init() has to be called after construction
 * to add them.
 */
package com.belnenor.anniehall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

// 一行五颗星
final class StarRatingView extends LinearLayout {
	private Drawable star;

	StarRatingView(Context context, Drawable star) {
		super(context);
		this.star = star;
	}

	void init() {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < 5; i++) {
			ImageView starView = new ImageView(getContext());
			// Each view gets a fresh drawable, so the five views don't share one drawable's bounds
			// and state.
			starView.setImageDrawable(star.getConstantState().newDrawable());
			addView(starView);
		}
	}
}
