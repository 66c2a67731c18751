/*
 * Robolectric tests of CommandReceiver and InstalledPackage. The first registers a receiver on the
 * local broadcast bus and sends command intents with no recognized command. It then checks that
 * the listener never runs and that a null listener or context is rejected. The second writes an
 * InstalledPackage to a Parcel and reads it back through its CREATOR.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {

    @Test
    public void registersLocallyAndIgnoresIntentsWithoutACommand() {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every listener method invoked, so any dispatch shows
        // up in calls without a hand-written listener.
        CommandReceiver.CommandListener listener = (CommandReceiver.CommandListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CommandReceiver.CommandListener.class},
                (proxy, method, args) -> calls.add(method.getName()));
        CommandReceiver receiver = new CommandReceiver(listener, null);
        receiver.register(RuntimeEnvironment.getApplication());

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // One intent has no command extra and one has an unrecognized value; neither should reach
        // the listener.
        manager.sendBroadcast(new Intent(CommandReceiver.ACTION_COMMAND));
        manager.sendBroadcast(new Intent(CommandReceiver.ACTION_COMMAND).putExtra(CommandReceiver.EXTRA_COMMAND, "other"));
        // Local broadcasts are delivered on the main looper, so it must be idled before calls is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), calls);

        assertThrows(IllegalArgumentException.class, () -> new CommandReceiver(null, null));
        assertThrows(IllegalArgumentException.class, () -> receiver.register(null));
    }

    @Test
    public void installedPackageSurvivesAParcel() {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "bad.app";
        InstalledPackage item = new InstalledPackage(info, "reason");
        android.os.Parcel parcel = android.os.Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel so the CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);
        InstalledPackage back = InstalledPackage.CREATOR.createFromParcel(parcel);
        assertEquals("bad.app", back.packageInfo.packageName);
        // The reason given to the constructor comes back in the packageName field.
        assertEquals("reason", back.packageName);
    }
}
