/*
 * Serves as both the reporter and the task for the runner. report(int) adds flags, and run() and
 * the scheduled cycle emit log lines and broadcasts limited to this app's own package. start()
 * creates a one-thread scheduler that repeats runCycle, which sleeps 1 to 4.5 seconds before
 * logging. The scheduler thread and run() both update lastReportTime, and getName turns it into an
 * elapsed-time label.
 */
package security.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallador.talsec_security.security.runner.RunnerComponents;

import java.security.SecureRandom;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Receives callbacks through the two RunnerComponents interfaces, keeps a running total of added flags, and
 * both logs and broadcasts status.
 */
public class PeriodicReporter implements RunnerComponents.Reporter, RunnerComponents.Task {

    public final Context context;

    /**
     * One generator serves both the random log choice and the random sleep.
     */
    public final SecureRandom random = new SecureRandom();
    /**
     * Grows only by addition in report(int), so the check there keeps it equal to a bitwise OR when
     * each flag is a single bit.
     */
    public int flags = 0;
    /**
     * Null until the first logRandomStatus call; getName has a separate label for that case.
     */
    public Long lastReportTime = null;

    /**
     * Set by start(), so it is null before start() runs, and each start() call creates a new pool.
     */
    public ScheduledExecutorService executor;
    public ScheduledFuture<?> scheduledTask;

    public PeriodicReporter(Context context) {
        this.context = context;
    }

    private void runCycle() {
        sleepRandomDelay();
        logRandomStatus();
    }

    @Override
    public String getName() {
        return describeElapsed(System.currentTimeMillis());
    }

    @Override
    public String getVersion() {
        // Exactly 0xff, with all eight low bits set, selects the first prefix; any other total,
        // including values above 0xff, selects the second.
        if (flags == 0xff) {
            return ObfuscatedStrings.decrypt("8EFB75E4C6B098") + flags;
        }
        return ObfuscatedStrings.decrypt("98E175EF8FF3DFCF035E") + flags;
    }

    @Override
    public void run() {
        Log.v(
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89F87AEF81")),
                String.format(
                        ObfuscatedStrings.decrypt("8CF572ED83F9989B415EE692B1FC93BBC3E066CF4BB6FDD34C02444462B2A5FAFBA263"),
                        flags
                )
        );
        // Sends the same flag status that report() broadcasts, then adds a random log line and
        // refreshes lastReportTime.
        broadcastStatus(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8FCC5EC2C6B098")) + flags);
        logRandomStatus();
    }

    public final String describeElapsed(Long currentTime) {
        if (lastReportTime == null) {
            return ObfuscatedStrings.decrypt("83FA72F58FFCD4865417E999");
        }

        long delta = currentTime - lastReportTime;
        // A negative delta, which occurs when the clock moved back after the last report, gets its
        // own label. Example: last report at 1,000 ms and a call at 8,000 ms gives 7,000, which
        // falls in the under-10,000 label.
        if (delta < 0) {
            return ObfuscatedStrings.decrypt("9EFD76E4B5E4D68C6B0CF591AF");
        }

        if (delta < 10_000) {
            return ObfuscatedStrings.decrypt("8BF76FE890F8");
        }

        return ObfuscatedStrings.decrypt("84FB6FD393F3D6864019");
    }

    public final void broadcastStatus(String status) {
        // Without a context nothing is sent, while logging and timestamping still happen.
        if (context != null) {
            Intent intent = new Intent(ObfuscatedStrings.decrypt("FEA77FE3D6FEDADA1A49E1C9EDA193EDD3B17F9509E3A88F5F400B0061A9B5F2F2AC7FB8DEAF88D61A48E5CEBFF5C3BE8FB572C80EE4A8830F16515234A9B9FE"));
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF56FE0")), status);
            context.sendBroadcast(intent);
        }
    }

    public final void logRandomStatus() {
        // nextInt(4) picks one of cases 0 to 3 with equal chance.
        int choice = random.nextInt(4);
        switch (choice) {
            case 0:
                Log.w(ObfuscatedStrings.decrypt("99ED68F583F0"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8BB469E495F2CD9D4D1BA798BCFA9CBFD3A532C21EB3FADA52020A083DB9E5E4EAB4")));
                break;
            case 1:
                Log.w(ObfuscatedStrings.decrypt("9AF569E283F1"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8FEC6BE485E9D181495EE597B3F795A897E733D91EB7F4C21E4C1C083EEBA0EA")));
                break;
            case 2:
                Log.d(ObfuscatedStrings.decrypt("99ED68F583F0"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8FFA6FF39FBDD6805A5EE191A8FD94FA97")));
                break;
            case 3:
                Log.w(ObfuscatedStrings.decrypt("99ED68F583F0"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8BB469E495F2CD9D4D1BA798BCFA9CBFD3A532C21EB3FADA5202210520AEF7ABB8F159F480FBDD9D001DEB91AEF6DEFA97")));
                break;
            default:
                Log.w(ObfuscatedStrings.decrypt("99ED68F583F0"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("84FB3BF283EFCE864D1BA78EA8F19CB3C4ED23C91EB6F4C404021C0D3FA5E4AFEAB4")));
                break;
        }
        broadcastStatus(ObfuscatedStrings.decrypt("82D6"));
        // Stamped after the log and the broadcast, so getName measures from the end of the latest
        // status emission.
        lastReportTime = System.currentTimeMillis();
    }

    public final void sleepRandomDelay() {
        // 1000 plus a value from 0 to 3499 gives a pause of 1000 to 4499 ms.
        long delay = 1000 + random.nextInt(3500);
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the executor thread still sees the interruption after
            // the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public void start() {
        executor = Executors.newScheduledThreadPool(1);
        // The first cycle runs at once. The 5 s delay counts from the end of each cycle, so with
        // the 1 to 4.5 s sleep a cycle starts roughly every 6 to 9.5 s. An exception thrown from
        // runCycle stops all later runs.
        scheduledTask = executor.scheduleWithFixedDelay(this::runCycle, 0, 5, TimeUnit.SECONDS);
    }

    @Override
    public void report(int flag) {
        // Flags whose bits are all set already are not added again
        if ((flags & flag) == flag) {
            return;
        }

        // Example: flags 1 and flag 2 gives 3 and one log plus one broadcast; reporting 2 again
        // returns at the check above with no output.
        flags += flag;
        Log.v(
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89F87AEF81")),
                String.format(
                        ObfuscatedStrings.decrypt("8CF572ED83F9989B415EE692B1FC93BBC3E066CF4BB6FDD34C02444462B2A5FAFBA263"),
                        flags
                )
        );
        broadcastStatus(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8FCC5EC2C6B098")) + flags);
    }
}
