/*
 * Once an error of the setup URL request is handled, closes the owning popup with code 3, which
 * cancels the setup.
 */
package net.talveren.asdk.core.auth;

final class SetupUrlErrorCallback implements AuthErrorHandler.OnHandledListener {
    final SetupUrlCallback parent;

    SetupUrlErrorCallback(SetupUrlCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onHandled() {
        parent.parent.close(3);
    }
}
