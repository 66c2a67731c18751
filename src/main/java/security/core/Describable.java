/*
 * Declares one method, describe, which returns a String for the implementing object.
 */
package security.core;

public interface Describable {

    String describe();
}
