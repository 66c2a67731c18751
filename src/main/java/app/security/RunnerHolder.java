package app.security;

import com.zallador.talsec_security.security.runner.e_2;

/**
 * Shared runner slot; it stays null until SecurityGuard.init succeeds.
 */
public abstract class RunnerHolder {
    public static e_2 runner;
}
