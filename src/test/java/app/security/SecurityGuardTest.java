/*
 * Robolectric tests of SecurityGuard.init, plus the app and config helpers that the other security
 * tests share. app prepares the Robolectric application's package metadata, and config builds a
 * minimal valid configuration. await polls a CheckResultMap until the given keys appear. The tests
 * check that one init records a result under every check's key and leaves 13 monitors, and that
 * the package-name check depends on the configured app id.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Base64;


import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.zallador.talsec_security.security.runner.RunnerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import security.core.*;

@RunWith(RobolectricTestRunner.class)
public class SecurityGuardTest {

    /** The app that embeds the library: its manifest carries Play services' version, as the merged manifest does. */
    static Application app() {
        // Edits the shadow package manager's mutable package info, so later reads of the app's
        // ApplicationInfo see this metadata.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        return app;
    }

    static SecurityConfig config() {
        return new SecurityConfig.SecurityConfigBuilder("com.example.app",
                new String[] {Base64.encodeToString(new byte[32], Base64.NO_WRAP)}).build();
    }

    @Test
    public void initRunsEveryCheckOnce() throws InterruptedException {
        // Clears the singletons so this init builds a fresh runner rather than reusing one from an
        // earlier test.
        SecurityRunnerTest.resetSingletons();
        Application app = app();
        SecurityGuard.init(app, config());

        ReportManager manager = RunnerManager.instance.runner.controller;
        CheckResultMap results = manager.reporter.getStatus();
        // The key each check records its result under; the platform state check writes a flag instead
        List<String> keys = Arrays.asList(ThreatCheck.TAG, CheckBase.RESULT_STATE_KEY, ConfigCheck.LABEL,
                DeviceCheck.TAG, ModeCheck.LABEL, BaseCheckTask.TAG, StateCheckTask.TAG, ExtendedCheck.NAME,
                DetectionTask.TAG, ThreatMaskCheck.NAME, EventHandler.eventKey);
        // Results arrive after init returns, so the assertion below follows a bounded wait.
        await(results, keys.toArray(new String[0]));
        assertTrue(results.values.keySet() + " lacks some of " + keys, results.values.keySet().containsAll(keys));
        // Counts the monitors the controller holds after init; 13 is the number the runner's setup
        // is expected to register.
        assertTrue(manager.getMonitors().size() == 13);
    }

    @Test
    public void packageNameIsComparedWithTheConfigsAppId() {
        Application app = app();
        String[] hashes = config().getCertHashes();
        // One foreign app id and one equal to the real package name; the singletons are reset each
        // pass so each init uses its own config.
        for (String appId : new String[] {"org.sample.shop", app.getPackageName()}) {
            SecurityRunnerTest.resetSingletons();
            SecurityGuard.init(app, new SecurityConfig.SecurityConfigBuilder(appId, hashes).build());
            boolean found = RunnerManager.instance.runner.controller.signatureVerifier.verifyPackageName(app, app.getPackageName());
            // For org.sample.shop verifyPackageName is expected to return true and for the app's
            // own name false, so true marks a mismatch; the app id serves as the failure message.
            assertEquals(appId, !appId.equals(app.getPackageName()), found);
        }
    }

    /** Waits until the results hold every key: disabled checks run on a cleanup thread. */
    static void await(CheckResultMap results, String... keys) throws InterruptedException {
        // Returns quietly after 10 seconds even if keys are still missing, leaving the failure to
        // the caller's assertion.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!results.values.keySet().containsAll(Arrays.asList(keys)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }
}
