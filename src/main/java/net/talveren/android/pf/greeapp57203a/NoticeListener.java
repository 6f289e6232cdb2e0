package net.talveren.android.pf.greeapp57203a;

import jp.shade.NoticeKit.NoticeActivity;

/** Gives the value the closed notice returns to AndroidUty.NoticeResult. */
final class NoticeListener implements NoticeActivity.Listener {
	public void onClose(int returnValue) {
		AndroidUty.mNoticeResult = returnValue;
	}
}
