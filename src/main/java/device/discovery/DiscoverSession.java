/*
 * Tracks whether a discovery session is running and which device ids it has already handled.
 * start() resets the seen list. Subclasses call isFiltered on each advertisement and recordDevice
 * once they have dealt with a device.
 */
package device.discovery;

import com.example.blelibrary.scan.LEDNetWFDevice;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一次扫描会话的生命周期基类。
 * 子类负责处理找到的设备。
 */
public abstract class DiscoverSession {

    // 扫描开始后已看到的设备列表，防止同一设备被多次处理
    private final ArrayList<String> seenIds = new ArrayList<>();
    private final AtomicBoolean running = new AtomicBoolean(false);

    public boolean isRunning() {
        return running.get();
    }

    /** 当前会话是否已停止，或已见过该设备 */
    boolean isFiltered(LEDNetWFDevice device) {
        return !running.get() || seenIds.contains(device.getDeviceId());
    }

    void recordDevice(LEDNetWFDevice device) {
        seenIds.add(device.getDeviceId());
    }

    public void start() {
        seenIds.clear();
        running.set(true);
    }

    public void stop() {
        running.set(false);
    }
}
