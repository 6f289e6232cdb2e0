/*
 * Stand-in for the studio's ad banner (jp.shade library; the ad service can't be had here): a
 * plain "AD" strip that the game shows at the top (style 0) or bottom and closes.
 */
package jp.shade.NoticeKit;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdSetView extends TextView {
	public AdSetView(Activity activity, String appId, String siteKey, int tablet) {
		super(activity);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void attachTo(FrameLayout frame) {
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void load() {
		setText("AD");
	}

	public void setStyle(int style) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = style == 0 ? Gravity.TOP : Gravity.BOTTOM;
		requestLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void close() {
		setVisibility(View.GONE);
	}
}
