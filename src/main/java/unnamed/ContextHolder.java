/*
 * Holds one ConnectionInfo, null until setContext is called, behind a plain getter and setter.
 */
package unnamed;

/**
 * A ConfigState to contain a ConnectionInfo.
 * 
 */
public final class ContextHolder extends ConfigState {

    private ConnectionInfo context;

    public final ConnectionInfo getContext() {
        return context;
    }

    public final void setContext(ConnectionInfo context) {
        this.context = context;
    }

}
