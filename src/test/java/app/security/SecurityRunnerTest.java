/*
 * Tests the runner's lifecycle, event broadcasts, heartbeat timer and periodic rerun under
 * Robolectric. resetSingletons clears the static runner and stores, so every test builds a new
 * runner through SecurityGuard.init. setUp registers a local receiver that records each
 * broadcast's key extra into events. The tests reach into the runner's fields (controller,
 * monitor, receiver.timer, deviceState) to drive single steps and read their results.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zallador.talsec_security.security.runner.BroadcastSender;
import com.zallador.talsec_security.security.runner.RunnerManager;
import com.zallador.talsec_security.security.runner.SecurityRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import core.DefaultCheckContext;
import security.core.CheckCounterStore;
import security.core.CheckResultMap;
import security.core.ExtendedCheck;
import security.core.ReportManager;
import security.core.SecurityInitTask;
import security.core.StatusRecord;
import security.core.ThreadedTimer;
import security.core.ThreatCheck;

@RunWith(RobolectricTestRunner.class)
public class SecurityRunnerTest {
    Application app;
    /**
     * Filled on the main looper by the receiver from setUp, so tests idle the looper before
     * reading it.
     */
    final List<String> events = new ArrayList<>();

    /** The runner and its stores are process singletons: each test starts from none. */
    static void resetSingletons() {
        // All four statics are nulled so the next init starts from no runner and no stores.
        RunnerHolder.runner = null;
        RunnerManager.instance = null;
        DefaultCheckContext.instance = null;
        CheckCounterStore.instance = null;
    }

    @Before
    public void setUp() {
        resetSingletons();
        app = SecurityGuardTest.app();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra(BroadcastSender.EXTRA_KEY));
            }
        }, new IntentFilter(BroadcastSender.ACTION));
    }

    SecurityRunner init() {
        SecurityGuard.init(app, SecurityGuardTest.config());
        return RunnerManager.instance.runner;
    }

    @Test
    public void startAndStopNeedInitThenRunTheTimer() {
        // Before init both start and stop must throw IllegalStateException; fail() runs only if
        // none is thrown.
        try {
            SecurityGuard.startRunner();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            SecurityGuard.stopRunner();
            fail();
        } catch (IllegalStateException expected) {
        }
        SecurityRunner runner = init();
        // After init, getInstance with a null second argument returns the same object RunnerHolder
        // holds.
        assertTrue(RunnerManager.getInstance(app, null) == RunnerHolder.runner);
        ThreadedTimer timer = runner.receiver.timer;
        SecurityGuard.startRunner();
        // startRunner leaves the timer with a scheduled future, and stopRunner sets it back to
        // null.
        assertNotNull(timer.future);
        SecurityGuard.stopRunner();
        assertNull(timer.future);
    }

    @Test
    public void detectionIsBroadcastWithTheConfiguredReaction() {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ReportManager manager = init().controller;
        // Idles the main looper so the detection broadcast reaches the receiver before events is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(ThreatCheck.TAG));
        assertEquals(StatusRecord.State.DETECTED, manager.reporter.getStatus().values.get(ThreatCheck.TAG).state);

        events.clear();
        // Of three dispatches the test expects only the one with a null code to arrive: code 0 and
        // an unknown code 7 send nothing.
        manager.sender.dispatchEvent(0, "nothing");
        manager.sender.dispatchEvent(null, "plain");
        manager.sender.dispatchEvent(7, "unknown");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("plain"), events);
    }

    @Test
    public void heartbeatTouchesTheTimerAndAStoppedOneIsRecorded() throws InterruptedException {
        SecurityRunner runner = init();
        CheckResultMap results = runner.monitor.getStatus();
        // the checks that share the timer's result key are done once the cleanup thread's last one is
        SecurityGuardTest.await(results, ExtendedCheck.NAME);
        ThreadedTimer timer = runner.receiver.timer;
        // Zeroing lastTime lets the assertion below see that the heartbeat broadcast touched the
        // timer.
        timer.lastTime = 0;
        runner.deviceState.broadcastStatus("beat");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timer.lastTime > 0);

        // the library's clock is Robolectric's: go back from the timer's own last beat
        timer.touch();
        // Backdating the last beat by 60,000 ms makes the next periodic check see a stale timer
        // and record DETECTED.
        timer.lastTime -= 60_000;
        timer.periodicCheck();
        assertEquals(StatusRecord.State.DETECTED, results.values.get(ThreadedTimer.TAG).state);
        // A fresh touch brings the gap back near zero, so the same check records OK again.
        timer.touch();
        timer.periodicCheck();
        assertEquals(StatusRecord.State.OK, results.values.get(ThreadedTimer.TAG).state);
    }

    @Test
    public void periodicTaskRerunsTheChecks() {
        SecurityRunner runner = init();
        CheckResultMap results = runner.monitor.getStatus();
        // Clearing results first shows that the threat check's entry below comes from this run of
        // the worker.
        results.values.clear();
        ((SecurityInitTask) runner.createWorker(app)).run();
        assertNotNull(results.values.get(ThreatCheck.TAG));
        // Running the worker also leaves the static refreshTask set.
        assertNotNull(SecurityRunner.refreshTask);
    }
}
