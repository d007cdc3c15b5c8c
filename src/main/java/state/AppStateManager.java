/*
 * A single shared instance holds a volatile flag, so a write from one thread is seen by readers on
 * others. The flag starts false.
 */
package state;

/**
 * Whether the app is in the foreground.
 */
public final class AppStateManager {

    static final AppStateManager INSTANCE = new AppStateManager();

    volatile boolean foreground;

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }
}
