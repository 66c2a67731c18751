/*
 * Checks what the security runner sends to a local report server and over the local broadcast bus.
 * Each test clears the process singletons and points the report URL property at a fresh
 * ReportServer before init; afterwards it clears the property and closes the server. notesOf reads
 * uploads until one carries a list A holding the wanted check. The tests poll with deadlines
 * because reports leave from background threads. The last test drives SecurityReporter.ReportQueue
 * directly from four threads to check that no report is lost while flush runs at the same time.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zallador.talsec_security.security.Natives;
import com.zallador.talsec_security.security.runner.BroadcastSender;
import com.zallador.talsec_security.security.runner.ReporterFactory;
import com.zallador.talsec_security.security.runner.RunnerManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import security.core.ExtendedReport;
import security.core.ObfuscatedStrings;
import security.core.ReportEntry;
import security.core.SecurityReporter;
import security.core.ThreatCheck;
import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    ReportServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        SecurityRunnerTest.resetSingletons();
        server = new ReportServer();
        // Set before init, so the uploads these tests wait for go to the local server.
        System.setProperty(Natives.REPORT_URL_PROPERTY, server.url());
        app = SecurityGuardTest.app();
    }

    @After
    public void tearDown() {
        System.clearProperty(Natives.REPORT_URL_PROPERTY);
        server.close();
    }

    /** The list A of the next incident report that has a list for the given check. */
    JSONObject notesOf(String check) throws Exception {
        // Waits up to 15 seconds for each upload; a null from next ends the loop, so a missing
        // report yields null rather than blocking forever.
        for (ReportServer.Upload upload; (upload = server.next(15, TimeUnit.SECONDS)) != null; ) {
            // Uploads without an entries object, or whose list A lacks the check, are skipped, so
            // earlier unrelated reports do not end the search.
            JSONObject entries = new JSONObject(new String(upload.body, StandardCharsets.UTF_8)).optJSONObject(ReportEntry.KEY_ENTRIES);
            if (entries != null && entries.getJSONObject(ReportEntry.KEY_LIST_A).has(check)) {
                return entries.getJSONObject(ReportEntry.KEY_LIST_A);
            }
        }
        return null;
    }

    @Test
    public void detectionReportArrivesWithItsNotes() throws Exception {
        // The debuggable flag must be set before init so the threat check has something to report.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SecurityGuard.init(app, SecurityGuardTest.config());
        JSONObject notes = notesOf(ThreatCheck.TAG).getJSONObject(ThreatCheck.TAG);
        // DebuggerCheck's note for a debuggable app
        assertEquals(ObfuscatedStrings.decrypt("BEE66EE4"),
                notes.getString(ObfuscatedStrings.decrypt("A3E75AF196F1D18C4F0AEE91B3D59CBBD0C028CC5CBCFED2")));
        // the reports go out with the device's id as their key
        String key = "key=" + RunnerManager.instance.storage.getFlagStore().store.deviceId;
        // Uploads finish on other threads, so this polls every 50 ms for up to 10 seconds before
        // the final assertion.
        long deadline = System.currentTimeMillis() + 10_000;
        while (server.received().stream().noneMatch(upload -> upload.query.contains(key)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(server.received().stream().anyMatch(upload -> upload.query.contains(key)));
    }

    @Test
    public void listedPackagesAreBroadcastAndReportedUnlessWhitelisted() throws Exception {
        // Both packages are installed in the shadow package manager and both are blacklisted
        // below, but white.app is also whitelisted, so only bad.app should be found.
        for (String name : new String[] {"bad.app", "white.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        List<InstalledPackage> found = new ArrayList<>();
        // Collects every InstalledPackage list carried by the runner's broadcasts; broadcasts
        // without that extra add nothing.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<InstalledPackage> list = intent.getParcelableArrayListExtra(ObfuscatedStrings.decrypt("87D557D6A7CFFDB06730C1B1"));
                if (list != null) {
                    found.addAll(list);
                }
            }
        }, new IntentFilter(BroadcastSender.ACTION));
        SecurityGuard.init(app, new SecurityConfig.SecurityConfigBuilder("com.example.app",
                new String[] {Base64.encodeToString(new byte[32], Base64.NO_WRAP)})
                .setBlacklistedApps(new String[] {"bad.app", "white.app"})
                .setWhitelistedApps(new String[] {"white.app"}).build());

        long deadline = System.currentTimeMillis() + 10_000;
        // The main looper is idled inside the loop because local broadcasts are delivered there
        // while the scan runs in the background.
        while (found.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one finding shows that the whitelist kept white.app out of the broadcast.
        assertEquals(1, found.size());
        assertEquals("bad.app", found.get(0).packageInfo.packageName);
        // the report's list holds one item per finding: package name and reason
        String list = notesOf(ObfuscatedStrings.decrypt("A7F577F687EFDDBF4F1DEC9FBAF683")).toString();
        // Passing list as the message prints the whole report list if the assertion fails.
        assertTrue(list, list.contains("bad.app") && !list.contains("white.app"));
    }

    @Test
    public void reportsQueuedFromSeveralThreadsWhileTheQueueIsFlushedAreAllSent() throws Exception {
        // The queue is built straight from a reporter factory, without init, with null for its
        // other two arguments.
        SecurityReporter.ReportQueue queue = new SecurityReporter.ReportQueue(ReporterFactory.create(SecurityGuardTest.config()), null, null);
        AtomicInteger sent = new AtomicInteger();
        // toJson counts each send and then throws, so every flushed report is counted without
        // building a body; the total relies on the queue calling toJson once per item.
        ExtendedReport report = new ExtendedReport(null, null, null, null, false) {
            @Override
            public JSONObject toJson() throws JSONException {
                sent.incrementAndGet();
                throw new JSONException("counted only");
            }
        };
        List<Thread> threads = new ArrayList<>();
        // Four threads add 20,000 reports each, 4 × 20,000 = 80,000 in all, while the main thread
        // keeps flushing.
        for (int i = 0; i < 4; i++) {
            threads.add(new Thread(() -> {
                for (int j = 0; j < 20_000; j++) {
                    queue.addItem(report);
                }
            }));
        }
        threads.forEach(Thread::start);
        while (threads.stream().anyMatch(Thread::isAlive)) {
            queue.flush();
        }
        // A last flush after all threads end drains anything added after the loop's final flush.
        queue.flush();
        // Exactly 80,000 means no report was dropped or sent twice while adds and flushes
        // overlapped.
        assertEquals(80_000, sent.get());
    }
}
