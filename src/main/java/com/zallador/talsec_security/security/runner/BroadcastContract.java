/*
 * Defines the calls a check makes back to its runner: reading the configured reactions through
 * getSource, marking progress through getReporter and onCode, and sending single events or list
 * broadcasts.
 */
package com.zallador.talsec_security.security.runner;

import java.util.ArrayList;

/**
 * The runner of every check: where a check reads its reactions, marks its run and sends its
 * events.
 */
public interface BroadcastContract {
    ReporterHandle.ReportSource getSource();

    RunnerComponents.Reporter getReporter();

    void onCode(Integer code);

    void dispatchEvent(Integer eventType, String action);

    void broadcastWithList(String action, ArrayList list);
}
