/*
 * Contract for something that reports an on/off state and supplies a Config.
 */
package unnamed;

public interface FlagProvider {
    boolean isEnabled();
    Config getConfig();
}
