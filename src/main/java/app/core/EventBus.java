/*
 * Static facade that forwards registration, unregistration and posting to the singleton
 * com.welrerio.wifi.LwlEventBus.EventBus. Each of the two event types carries one int:
 * NewDeviceEvent is posted by postValue and DeviceSizeEvent by postCode.
 */
package app.core;

public class EventBus {

    /**
     * 注册事件
     *
     * @param o 注册者
     */
    public static void register(Object o) {
        com.welrerio.wifi.LwlEventBus.EventBus.getInstance().register(o);
    }

    /**
     * 解除事件注册
     *
     * @param o 注册者
     */
    public static void unregister(Object o) {
        com.welrerio.wifi.LwlEventBus.EventBus.getInstance().unregister(o);
    }

    /**
     * 发送消息
     *
     * @param event 需要通知的事件
     */
    public static void postValue(NewDeviceEvent event) {
        com.welrerio.wifi.LwlEventBus.EventBus.getInstance().post(event);
    }

    /**
     * 发送消息
     *
     * @param event 事件参数
     */
    public static void postCode(DeviceSizeEvent event) {
        com.welrerio.wifi.LwlEventBus.EventBus.getInstance().post(event);
    }

    /**
     * An event containing one value.
     */
    public static class NewDeviceEvent {
        private int value;

        public NewDeviceEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An event carrying one int code, posted through postCode. Its code is fixed at construction.
     */
    public static class DeviceSizeEvent {
        private int code;

        public DeviceSizeEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
