/*
 * A popup web page opened at the platform's dashboard page URL, with the chosen type added as a
 * query parameter.
 */
package net.talveren.asdk.api.ui;

import android.content.Context;

import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.urls.Urls;

/**
 * The platform's dashboard page: open(context, 1) its top, open(context, 4) the app's
 * achievements.
 */
public final class DashboardDialog extends WebViewPopupDialog {
    private final int type;

    private DashboardDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    public static void open(Context context, int type) {
        new DashboardDialog(context, type).show();
    }

    @Override
    protected String getEndPoint() {
        // The type is joined with &. For type 4, the address ends in &type=4.
        return Urls.getPageUrl("dashboard") + "&type=" + type;
    }
}
