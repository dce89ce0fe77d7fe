package cn.ralvitor.ecalendar.manager;

public class AdManager {

    /**
     * A count of 0 is what isForeground reports as true.
     */
    public static int foregroundCount = 0;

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
}
