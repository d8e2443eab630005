/*
 * Stores a size as longer and shorter side, dropping orientation: 1920x1080 and 1080x1920 both
 * give major 1920, minor 1080.
 */
package image.scale;

/**
 * 大小
 */
public class Dimension {
    private int major;  // 长边
    private int minor;  // 短边

    public Dimension(int width, int height) {
        this.major = Math.max(width, height);
        this.minor = Math.min(width, height);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
