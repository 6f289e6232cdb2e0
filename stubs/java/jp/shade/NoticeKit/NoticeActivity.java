/*
 * Stand-in for the studio's notice kit (jp.shade library, not served anywhere): shows a notice
 * page from the notice server with a close button, over the host's screen, or as an activity of
 * its own that returns "class" and "return_value". Closing returns 1.
 */
package jp.shade.NoticeKit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class NoticeActivity extends Activity {
	public interface Listener {
		void onClose(int returnValue);
	}

	private Activity host;
	private Bundle extras;
	private Listener listener;

	public NoticeActivity() {}

	public NoticeActivity(Activity host, Bundle extras, Listener listener) {
		this.host = host;
		this.extras = extras;
		this.listener = listener;
	}

	public void open() {
		final FrameLayout frame = new FrameLayout(host);
		WebView page = new WebView(host);
		page.loadUrl(extras.getString("URL"));
		frame.addView(page);
		ImageButton close = new ImageButton(host);
		close.setImageResource(extras.getInt("closeButton"));
		close.setVisibility(extras.getBoolean("hideCloseButton") ? View.GONE : View.VISIBLE);
		close.setOnClickListener(v -> {
			((ViewGroup) frame.getParent()).removeView(frame);
			listener.onClose(1);
		});
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		host.addContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		host = this;
		extras = getIntent().getExtras();
		listener = value -> {
			setResult(RESULT_OK, new Intent().putExtra("class", "NoticeActivity").putExtra("return_value", value));
			finish();
		};
		open();
	}
}
