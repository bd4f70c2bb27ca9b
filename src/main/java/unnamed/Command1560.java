/*
 * Server settings whose constructor sets the secondary port to 1560.
 */
package unnamed;

public final class Command1560 extends ServerSettings {
    public Command1560() {
        this.setSecondaryPort(1560);
    }
}
