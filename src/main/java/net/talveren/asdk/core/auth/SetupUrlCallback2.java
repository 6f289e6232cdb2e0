package net.talveren.asdk.core.auth;

final class SetupUrlCallback2 implements AuthErrorHandler.OnHandledListener {
    final SetupUrlCallback parent;

    SetupUrlCallback2(SetupUrlCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onHandled() {
        parent.parent.close(3);
    }
}
