/*
 * Receives command broadcasts sent through the app-local LocalBroadcastManager and turns each one
 * into a single call on a CommandListener or ResultCallback. A caller builds the receiver with a
 * non-null listener and an optional callback, then calls register with a Context, which subscribes
 * it to ACTION_COMMAND. onReceive reads the command string from the EXTRA_COMMAND extra, narrows
 * it by String.hashCode, confirms it with StringMatcher and then dispatches. Commands it does not
 * recognise are ignored. The whitelist command also carries a list of Parcelables, which the
 * listener receives only when that list is non-empty.
 */
package app.security;

import security.core.ObfuscatedStrings;
import security.core.StringMatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import java.util.List;

public class CommandReceiver extends BroadcastReceiver {
    /**
     * Receives every listener command. The constructor rejects null, so onReceive calls it without
     * a null check.
     */
    public final CommandListener commandListener;
    /**
     * Name of the string extra that holds the command; onReceive drops any broadcast that lacks
     * it.
     */
    public static final String EXTRA_COMMAND = ObfuscatedStrings.decrypt("83DA5DCEB9D9F9BB6F");
    /**
     * Action matched by the IntentFilter in register; a sender must use this action for onReceive
     * to be called.
     */
    public static final String ACTION_COMMAND = ObfuscatedStrings.decrypt("9ED557D2A3DEE7A66038C8");
    /**
     * May be null, so each result branch in onReceive checks it before calling.
     */
    public final ResultCallback resultCallback;

    /**
     * Actions a command can trigger; each method is reached from exactly one case in onReceive.
     */
    public interface CommandListener {
        void applyWhitelist(List<Parcelable> list);

        void clearCache();

        void disableProtection();

        void enableProtection();

        void pauseMonitoring();

        void requestStatus();

        void reset();

        void resumeMonitoring();

        void runCheck();

        void startScan();

        void stopScan();
    }

    /**
     * Outcome notifications, invoked only when a matching result command arrives and a callback
     * was supplied.
     */
    public interface ResultCallback {
        void onCancel();

        void onComplete();

        void onFailure();

        void onSuccess();

        void onTimeout();
    }

    /**
     * Fails at once on a null listener so dispatch never has to check it; the callback is stored
     * as given, null included.
     */
    public CommandReceiver(CommandListener commandListener, ResultCallback result) {
        if (commandListener != null) {
            this.commandListener = commandListener;
            this.resultCallback = result;
            return;
        }
        throw new IllegalArgumentException(ObfuscatedStrings.decrypt("89F577ED84FCDB845D5EE49FB3FD9FAE97E7238D50A5F7DA10"));
    }

    public void register(Context context) {
        if (context != null) {
            // Registration goes through the local broadcast manager, so only broadcasts sent with
            // LocalBroadcastManager in this process reach the receiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_COMMAND));
        } else {
            throw new IllegalArgumentException(ObfuscatedStrings.decrypt("89FB75F583E5CCCF4D1FE990B2E7D0B8D2A528D852BCB5"));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent or a missing command extra ends processing quietly, with no exception.
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
            return;
        }

        String action = intent.getStringExtra(EXTRA_COMMAND);

        // A null context skips dispatch entirely, even though the branches below never use the
        // context.
        if (context != null) {
            // Commands are matched by hash code first, then against their encoded value.
            switch (action.hashCode()) {
                case 3506402:
                    // The hash case only narrows the choice. If a different string has the same
                    // hash code, StringMatcher rejects it, the code falls through to break and
                    // nothing is called.
                    if (StringMatcher.matches("B8FB74F5", action))
                        commandListener.startScan();
                    break;
                case 95458899:
                    if (StringMatcher.matches("AEF179F481", action))
                        commandListener.stopScan();
                    break;
                case 1336193813:
                    if (StringMatcher.matches("AFF96EED87E9D79D", action))
                        commandListener.pauseMonitoring();
                    break;
                case -881046147:
                    if (StringMatcher.matches("BEF576F183EF", action))
                        commandListener.resumeMonitoring();
                    break;
                case 1556684755:
                    if (StringMatcher.matches("BFFA6FF393EECC8A4A37E98DA9F29CB6D6F12FC25083F4C34C410C", action))
                        commandListener.clearCache();
                    break;
                case 834063317:
                    if (StringMatcher.matches("A7F577F687EFDD", action)) {
                        // The entries come from a second Parcelable list extra; if that extra is
                        // missing or empty, applyWhitelist is not called.
                        List<Parcelable> whitelist = intent.getParcelableArrayListExtra(ObfuscatedStrings.decrypt("87D557D6A7CFFDB06730C1B1"));
                        if (whitelist != null && !whitelist.isEmpty()) {
                            commandListener.applyWhitelist(whitelist);
                        }
                    }
                    break;
                case 99463088:
                    if (StringMatcher.matches("A2FB74EA95", action))
                        commandListener.enableProtection();
                    break;
                case -1226736817:
                    if (StringMatcher.matches("AEF16DE885F8FA86401AEE90BA", action))
                        commandListener.disableProtection();
                    break;
                case -1367123171:
                    if (StringMatcher.matches("A5F67DF495FED99B4711E9B7AEE085BFC4", action))
                        commandListener.requestStatus();
                    break;
                case -416447130:
                    if (StringMatcher.matches("B9F769E483F3CB87410A", action))
                        commandListener.runCheck();
                    break;
                case 1580766949:
                    if (StringMatcher.matches("B9F769E483F3EA8A4D11F59AB4FD97", action))
                        commandListener.reset();
                    break;
                case -328950239:
                    // A result command needs both a match and a non-null callback; otherwise it is
                    // dropped without notice.
                    if (StringMatcher.matches("BAF568F285F2DC8A710DE28A", action) && resultCallback != null)
                        this.resultCallback.onComplete();
                    break;
                case 639597323:
                    if (StringMatcher.matches("82C344E387FED38A4A21EC9BA4E084B5C5E0", action) && resultCallback != null)
                        this.resultCallback.onSuccess();
                    break;
                case 1558978392:
                    if (StringMatcher.matches("AEF16DCC89F9DD", action) && resultCallback != null)
                        this.resultCallback.onFailure();
                    break;
                case 1107986850:
                    if (StringMatcher.matches("ABF079C488FCDA834B1A", action) && resultCallback != null)
                        this.resultCallback.onTimeout();
                    break;
                case 1129117765:
                    if (StringMatcher.matches("B9ED68F583F0EEBF60", action) && resultCallback != null)
                        this.resultCallback.onCancel();
                    break;
                // Unrecognised command strings land here and have no effect.
                default:
                    break;
            }
        }
    }
}
