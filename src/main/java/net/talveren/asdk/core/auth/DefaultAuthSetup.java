/*
 * Default setup with no app id: starting it opens SetupActivity on the URL from
 * UrlConfig.getSetupUrl with the listener that launch stored.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.core.support.UrlConfig;

public final class DefaultAuthSetup extends AbstractSetup {
    public DefaultAuthSetup(Context context) {
        super(context, null);
    }

    @Override
    protected void startSetup() {
        SetupActivity.setup(context, UrlConfig.getSetupUrl(), listener);
    }
}
