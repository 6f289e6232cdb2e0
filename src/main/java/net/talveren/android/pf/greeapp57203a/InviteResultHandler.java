package net.talveren.android.pf.greeapp57203a;

/**
 * Marks when the invite dialog closed and when a share completed.
 */
final class InviteResultHandler {
	static volatile boolean inviteClosed;
	static volatile boolean shareCompleted;

	private InviteResultHandler() {}

	static void onInviteClosed() {
		inviteClosed = true;
	}

	static void notifyComplete() {
		shareCompleted = true;
	}
}
