package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.support.SetupCheck;
import net.talveren.asdk.core.support.UserState;

/**
 * When the Setup is performed, the client must implement a Setup class that extends
 * this class.
 * <p>
 * SetupActivity provides another entry point :
 * {@link SetupActivity#setup(Context, String, SetupActivity.SetupListener)}
 * </p>
 * @example
 * <pre>
 * <code>
 *   public class SampleSetup extends AbstractSetup {
 *     public SampleSetup(Context context, String appId) {
 *        super(context, appId);
 *        ...
 *     }
 *     protected void startSetup() {
 *        ...
 *     }
 *   }
 * </code>
 * </pre>
 */
public abstract class AbstractSetup {
    protected Context context;
    protected AuthFlow service;
    protected SetupActivity.SetupListener listener;
    protected String appId;
    protected boolean hasUser;

    public AbstractSetup(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        // hasUser is captured once, at construction. A user that logs in later is not reflected.
        this.service = ServiceRegistry.get(AuthFlow.class);
        this.hasUser = UserState.getCurrentUser() != null;
    }

    /**
     * Subclasses implement this to start the setup.
     */
    protected abstract void startSetup();

    /**
     * Starts the setup, or cancels the listener when the setup check does not pass.
     */
    public final void launch(SetupActivity.SetupListener listener) {
        // When the check is required and fails, startSetup never runs and the listener is
        // cancelled. A null listener means nothing is reported.
        if (SetupCheck.isRequired() && !SetupCheck.passes(context)) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            // The listener is stored before startSetup so subclasses can hand it on, as
            // DefaultAuthSetup does.
            this.listener = listener;
            startSetup();
        }
    }
}
