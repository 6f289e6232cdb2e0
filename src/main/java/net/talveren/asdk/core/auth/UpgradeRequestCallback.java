/*
 * Continues a session upgrade once the preceding request returns, and a failure logs and reports
 * onError. A success stores this callback's pendingCallback on the owning AuthService and builds
 * the upgrade URL. It then opens that URL with SetupActivity.setupNewTask, and
 * UpgradeSetupListener relays the outcome to the upgrade listener.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.request.ResponseCallback;
import net.talveren.asdk.core.urls.Urls;

import org.apache.http.HeaderIterator;

final class UpgradeRequestCallback implements ResponseCallback {
    final Authorizer.UpgradeListener callback;
    final Context context;
    final AuthService owner;
    final Authorizer.UpdatedLocalUserListener pendingCallback;
    final String serviceCode;
    final int targetGrade;

    UpgradeRequestCallback(AuthService owner, int targetGrade, String serviceCode, Context context, Authorizer.UpgradeListener callback) {
        this.owner = owner;
        // Always null, so onSuccess sets the owner's pendingCallback to null.
        this.pendingCallback = null;
        this.targetGrade = targetGrade;
        this.serviceCode = serviceCode;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int statusCode, HeaderIterator headers, String body) {
        GreeLogger.e(AuthService.TAG, "refreshSessionId failed in upgrade.");
        if (this.callback != null) {
            this.callback.onError();
        }
    }

    @Override
    public final void onSuccess(int statusCode, HeaderIterator headers, Object body) {
        this.owner.pendingCallback = this.pendingCallback;
        StringBuilder url = new StringBuilder(Urls.getUpgradeUrl());
        // Example: targetGrade 2 and serviceCode "svc" append "&target_grade=2&service_code=svc";
        // a null serviceCode leaves out the second pair.
        url.append('&').append("target_grade=").append(this.targetGrade);
        if (this.serviceCode != null) {
            url.append('&').append("service_code=").append(this.serviceCode);
        }
        SetupActivity.setupNewTask(this.context, url.toString(), new UpgradeSetupListener(this));
    }
}
