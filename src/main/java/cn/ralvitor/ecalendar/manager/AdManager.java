package cn.ralvitor.ecalendar.manager;

public class AdManager {

    /**
     * A count of 0 is what isForeground reports as true.
     */
    public static int foregroundCount = 0;

    /** Version code of the app when ads were last asked for. */
    public static int lastVersionCode = 0;

    private boolean running = false;
    private static AdManager instance;

    private AdManager() {

    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    public boolean isForeground() {
        // True only while the count is exactly zero.
        return foregroundCount == 0;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean getRunning() {
        return running;
    }

    // "running" is whether a dialog (an update, a home-screen ad, a choice dialog) is showing, so
    // that no second one pops up over it.
    public void setDialogShowing(boolean showing) {
        setRunning(showing);
    }

    public void setShowingDialog(boolean showing) {
        setRunning(showing);
    }

    public void setHomeDialogShowing(boolean showing) {
        setRunning(showing);
    }

    public boolean isShowingDialog() {
        return getRunning();
    }

    private boolean adDisabled = false;

    /** Whether ads are switched off for now (the splash then asks for none). */
    public boolean isAdDisabled() {
        return adDisabled;
    }

    public void setAdDisabled(boolean disabled) {
        this.adDisabled = disabled;
    }
}
