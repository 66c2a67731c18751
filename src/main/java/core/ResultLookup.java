/*
 * Maps one string to another through a single abstract method, so a lambda can implement it.
 */
package core;

/**
 * Turns the hash of a sent report into the form the report carries.
 */
public interface ResultLookup {
    String lookup(String value);
}
