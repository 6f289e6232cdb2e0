package net.talveren.asdk.api.ui;

import android.content.Context;

import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.urls.Urls;

/**
 * The invite page. Closing sends what 2 with {"data":{"recipient_user_ids":[...]}} when the user
 * sent invitations.
 */
public class InviteDialog extends WebViewPopupDialog {
    public InviteDialog(Context context) {
        super(context);
    }

    @Override
    protected String getEndPoint() {
        return Urls.getPageUrl("invite");
    }
}
