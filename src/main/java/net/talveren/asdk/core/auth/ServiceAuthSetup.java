/*
 * Opens the service setup page in SetupActivity with the setup's listener, using
 * Urls.getServiceSetupUrl and adding a service_code parameter taken from appId when appId is
 * non-null.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.core.urls.Urls;

public final class ServiceAuthSetup extends AbstractSetup {
    public ServiceAuthSetup(Context context, String appId) {
        super(context, appId);
    }

    @Override
    protected final void startSetup() {
        StringBuilder sb = new StringBuilder(Urls.getServiceSetupUrl());
        if (this.appId != null) {
            // For appId "abc" the URL gains "&service_code=abc".
            sb.append('&').append("service_code=").append(this.appId);
        }
        SetupActivity.setup(this.context, sb.toString(), this.listener);
    }
}
