/*
 * Holds an enabled flag, false until setEnabled4 is called, and a ListEntry target, null until
 * set, each behind a plain getter and setter.
 */
package unnamed;

/**
 * A HandlerRegistry to contain a boolean enabled state.
 * 
 */
public final class ToggleState extends HandlerRegistry {

    private boolean enabled = false;
    private ListEntry target;

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled4(boolean enabled) {
        this.enabled = enabled;
    }

    public final ListEntry getTarget() {
        return target;
    }

    public final void setTarget(ListEntry target) {
        this.target = target;
    }

}
