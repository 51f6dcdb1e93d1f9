// Stand-in for a class of an unnamed library that MainActivity calls as u5.q_2 (not available here).
package u5;

/** A single instance holding one boolean flag. */
public final class q_2 {

    private static q_2 instance;

    private volatile boolean flag;

    private q_2() {
    }

    /** Returns the single instance. */
    public static synchronized q_2 e() {
        if (instance == null) {
            instance = new q_2();
        }
        return instance;
    }

    /** Keeps the flag. */
    public void i(boolean value) {
        this.flag = value;
    }
}
