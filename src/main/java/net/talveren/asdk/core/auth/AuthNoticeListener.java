package net.talveren.asdk.core.auth;

import android.content.DialogInterface;

/**
 * Refreshes the session once the user has read the notice.
 */
final class AuthNoticeListener implements DialogInterface.OnClickListener {
    final NativeAppAuthorizer owner;

    AuthNoticeListener(NativeAppAuthorizer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.service.refreshSession();
    }
}
