/*
 * Static slot for the RunnerManager that SecurityGuard.init sets and that startRunner and
 * stopRunner read.
 */
package app.security;

import com.zallador.talsec_security.security.runner.RunnerManager;

public abstract class RunnerHolder {
    public static RunnerManager runner;
}
