/*
 * Runs the library end to end as an embedding app would and prints what came out instead of
 * asserting. It sets up a debuggable app with a blacklisted package installed, a CommandReceiver
 * with a recording proxy listener, and a local receiver for runner broadcasts. It then inits
 * SecurityGuard, starts the runner, sets FLAG_SECURE, waits for reports and stops the runner.
 * Finally it maps each check's result key and broadcast key to a readable label and prints the
 * recorded states, received events, dispatched commands and the server's first upload.
 */
package app.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zallador.talsec_security.security.Natives;
import com.zallador.talsec_security.security.runner.BroadcastSender;
import com.zallador.talsec_security.security.runner.RunnerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import security.core.*;
import stubs.ReportServer;

/**
 * What an app that embeds the library does, under Robolectric: a debuggable app with a listed
 * package installed. Run with: mvn -q test -Dtest=SecurityExample
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityExample {

    @Test
    public void embedTheLibrary() throws Exception {
        // try-with-resources closes the report server even if a step throws.
        try (ReportServer server = new ReportServer()) {
            System.setProperty(Natives.REPORT_URL_PROPERTY, server.url());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Marks the shared application info debuggable so the threat check has a detection to
            // record.
            SecurityGuardTest.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            PackageInfo listed = new PackageInfo();
            listed.packageName = "com.example.listed";
            // The installed package matches the blacklist set below, giving the package scan one
            // finding to broadcast.
            shadowOf(activity.getPackageManager()).installPackage(listed);

            SecurityConfig config = new SecurityConfig.SecurityConfigBuilder("com.example.app",
                    new String[] {Base64.encodeToString(new byte[32], Base64.NO_WRAP)})
                    .setBlacklistedApps(new String[] {"com.example.listed"}).build();

            List<String> commands = new ArrayList<>();
            // The proxy listener only records invoked method names, which are printed at the end.
            new CommandReceiver((CommandReceiver.CommandListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CommandReceiver.CommandListener.class},
                    (proxy, method, args) -> commands.add(method.getName())), null).register(activity);
            List<Intent> received = new ArrayList<>();
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            }, new IntentFilter(BroadcastSender.ACTION));

            // init must come before startRunner; SecurityRunnerTest shows start and stop throw
            // IllegalStateException without it.
            SecurityGuard.init(activity, config);
            SecurityGuard.startRunner();
            SecurityGuard.setSecureWindow(activity, true);
            boolean secure = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
            // Blocks up to 15 seconds for the first upload; first is null if none arrived.
            ReportServer.Upload first = server.next(15, TimeUnit.SECONDS);
            // Six seconds let the started runner's background work run and post broadcasts, which
            // idling the main looper then delivers to the receiver.
            Thread.sleep(6_000);
            shadowOf(Looper.getMainLooper()).idle();
            // Stops the timer before results are read, so the printed states no longer change
            // underneath.
            SecurityGuard.stopRunner();

            // Each check's result key; the hidden names print as they decode with the placeholder key.
            Map<String, String> keys = new LinkedHashMap<>();
            keys.put("DebuggerCheck (threat)", ThreatCheck.TAG);
            keys.put("RootDetector / InstallerSourceCheck", CheckBase.RESULT_STATE_KEY);
            keys.put("EnvironmentScanner (config)", ConfigCheck.LABEL);
            keys.put("SignatureVerifier (mode)", ModeCheck.LABEL);
            keys.put("KeyCheck (device)", DeviceCheck.TAG);
            keys.put("PeriodicRetryCheck (extended)", ExtendedCheck.NAME);
            keys.put("ProcessStateCheck (detection task)", DetectionTask.TAG);
            keys.put("DeviceLockCheck (threat mask)", ThreatMaskCheck.NAME);
            keys.put("AccessibilityCheck (event handler)", EventHandler.eventKey);
            keys.put("SecureSettingCheck / DailyCounterCheck / ThreadedTimer", BaseCheckTask.TAG);
            // Reads the recorded states through the runner's monitor; a key with no record prints
            // as none.
            CheckResultMap results = RunnerManager.instance.runner.monitor.getStatus();
            System.out.println("Results the checks recorded:");
            for (Map.Entry<String, String> key : keys.entrySet()) {
                StatusRecord record = results.values.get(key.getValue());
                System.out.println("  " + key.getKey() + ": " + (record == null ? "none" : record.state));
            }
            // Broadcast keys equal the result keys except for three checks that broadcast under
            // another constant, so those three entries are replaced.
            Map<String, String> events = new LinkedHashMap<>(keys);
            events.put("RootDetector / InstallerSourceCheck", CheckBase.RESULT_KEY);
            events.put("EnvironmentScanner (config)", ConfigCheck.MODULE_NAME);
            events.put("SignatureVerifier (mode)", ModeCheck.MODULE_NAME);
            System.out.println("Events that reached the receiver: " + received.size());
            for (Intent event : received) {
                List<InstalledPackage> list = event.getParcelableArrayListExtra(ObfuscatedStrings.decrypt("87D557D6A7CFFDB06730C1B1"));
                // Finds the label whose key equals the event's key extra; an unmatched key prints
                // as a question mark.
                String check = events.entrySet().stream().filter(k -> k.getValue().equals(event.getStringExtra(BroadcastSender.EXTRA_KEY)))
                        .map(Map.Entry::getKey).findFirst().orElse("?");
                // An event carrying a package list is a scan finding, and only its first package
                // is printed.
                System.out.println("  " + (list == null ? "from " + check : "malware scan: " + list.get(0).packageInfo.packageName + " found"));
            }
            System.out.println("Commands the CommandReceiver dispatched (hidden names cannot match): " + commands);
            System.out.println("FLAG_SECURE set on the window: " + secure);
            System.out.println("Reports the stand-in server received: " + server.received.size()
                    + (first == null ? "" : ", the first " + first.body.length + " bytes:"));
            if (first != null) {
                // Cuts the decoded body at 300 or at the body's byte count, whichever is smaller.
                System.out.println("  " + new String(first.body, StandardCharsets.UTF_8).substring(0, Math.min(300, first.body.length)) + " ...");
            }
            // Clears the URL property so later tests in the same JVM do not post to this closed
            // server.
            System.clearProperty(Natives.REPORT_URL_PROPERTY);
        }
    }
}
