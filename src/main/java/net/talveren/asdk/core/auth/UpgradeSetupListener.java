/*
 * Relays the upgrade page's outcome to the UpgradeRequestCallback's listener when it is non-null.
 * Cancel and error go to that listener only. Success reports onUpgrade and then also tells the
 * AuthService's secondaryListener onAuthorized.
 */
package net.talveren.asdk.core.auth;

final class UpgradeSetupListener implements SetupActivity.SetupListener {
    final UpgradeRequestCallback owner;

    UpgradeSetupListener(UpgradeRequestCallback request) {
        this.owner = request;
    }

    @Override
    public final void onCancel() {
        if (this.owner.callback != null) {
            this.owner.callback.onCancel();
        }
    }

    @Override
    public final void onError() {
        if (this.owner.callback != null) {
            this.owner.callback.onError();
        }
    }

    @Override
    public final void onSuccess() {
        if (this.owner.callback != null) {
            this.owner.callback.onUpgrade();
        }
        if (this.owner.owner.secondaryListener != null) {
            this.owner.owner.secondaryListener.onAuthorized();
        }
    }
}
