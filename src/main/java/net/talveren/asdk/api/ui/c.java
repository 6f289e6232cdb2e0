package net.talveren.asdk.api.ui;

import android.content.Context;

import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.urls.Urls;

/**
 * The platform's dashboard page: a(context, 1) its top, a(context, 4) the app's achievements.
 */
public final class c extends WebViewPopupDialog {
    private final int type;

    private c(Context context, int type) {
        super(context);
        this.type = type;
    }

    public static void a(Context context, int type) {
        new c(context, type).show();
    }

    @Override
    protected String getEndPoint() {
        return Urls.getPageUrl("dashboard") + "&type=" + type;
    }
}
