/*
 * Turns runner events into in-process broadcasts. Each event becomes an Intent with one fixed
 * action and the event name stored under one fixed extra key, optionally with a parcelable list.
 * The Intent is sent through the app-local broadcast manager, so only receivers in the same
 * process see it. The source and reporter are held only to be handed back through the contract.
 */
package com.zallador.talsec_security.security.runner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import security.core.ObfuscatedStrings;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class BroadcastSender implements BroadcastContract {

    /**
     * Both constants are computed once when the class loads. A receiver must filter on ACTION and
     * read EXTRA_KEY to get the event name.
     */
    public static final String ACTION = ObfuscatedStrings.decrypt("9ED557D2A3DEE7A66038C8");
    public static final String EXTRA_KEY = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("83DA5DCEB9D9F9BB6F"));

    public final LocalBroadcastManager broadcaster;
    public final ReporterHandle.ReportSource source;
    public final RunnerComponents.Reporter reporter;

    public BroadcastSender(Context ctx, ReporterHandle.ReportSource source, RunnerComponents.Reporter reporter) {
        broadcaster = LocalBroadcastManager.getInstance(ctx);
        this.source = source;
        this.reporter = reporter;
    }

    @Override
    public ReporterHandle.ReportSource getSource() {
        return source;
    }

    @Override
    public RunnerComponents.Reporter getReporter() {
        return reporter;
    }

    @Override
    public void onCode(Integer rc) {
    }

    @Override
    public void broadcastWithList(String action, ArrayList arrayList) {
        sendEventWithList(action, arrayList);
    }

    @Override
    public void dispatchEvent(Integer eventType, String action) {
        // A null type is treated like type 1 and broadcasts the action; type 0 and any other value
        // send nothing.
        if (eventType == null) {
            sendEvent(action);
            return;
        }

        switch (eventType) {
            case 0:
                break;

            case 1:
                sendEvent(action);
                return;

            default:
                ObfuscatedStrings.decrypt("ACE67EE4B4DCEBBF");
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9FFA70EF89EAD6CF5C1BE69DA9FA9FB497F13FDD5BFE"));
                break;
        }
    }

    public final void sendEvent(String action) {
        Intent i = new Intent(ACTION);
        i.putExtra(EXTRA_KEY, action);
        broadcaster.sendBroadcast(i);
    }

    public final void sendEventWithList(String action, ArrayList detectedAppsList) {
        Intent i = new Intent(ACTION);
        i.putExtra(EXTRA_KEY, action);
        // The list goes under its own extra key, so receivers read the event name and the list
        // separately.
        i.putParcelableArrayListExtra(
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("87D557D6A7CFFDB06730C1B1")),
                detectedAppsList
        );
        broadcaster.sendBroadcast(i);
    }

}
