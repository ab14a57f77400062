/*
 * Holds a pair of integers and an optional label, and turns the pair into string keys.
 */
package unnamed;

public class ZoneKey {
    private int major = 0;
    private int minor = 0;

    /**
     * Not part of either key.
     */
    private String label = null;

    public ZoneKey() {
        major = minor = 0;
    }

    public ZoneKey(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Joins the pair with an underscore, e.g. major 3 and minor 12 give "3_12"; keys that differ
     * only in label are equal.
     */
    public String toKey() {
        StringBuilder keyb = new StringBuilder();
        keyb.append(major);
        keyb.append("_");
        keyb.append(minor);
        return keyb.toString();
    }

    /**
     * Same pair with '#' as the separator, e.g. "3#12".
     */
    public String toHashKey() {
        StringBuilder keyb = new StringBuilder();
        keyb.append(major);
        keyb.append("#");
        keyb.append(minor);
        return keyb.toString();
    }

    public String getLabel() {
        return label;
    }
}
