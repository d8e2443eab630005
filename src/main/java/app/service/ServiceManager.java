/*
 * Process-wide registry, created lazily as a singleton, that maps a service class to its
 * ManagedService instance. Setting a new MqttClientProxy destroys every registered service and
 * registers a fresh MqttControlUseCase under MqttControl. getService then returns it cast to the
 * requested type, or null if no service is registered for that class.
 */
package app.service;

import java.util.HashMap;
import java.util.Map;

import app.mqtt3.MqttClientProxy;

import app.mqtt2.MqttControl;
import app.mqtt2.MqttControlUseCase;

/**
 * 后台长连服务
 */
public class ServiceManager {
    private Map<Class, ManagedService> services = new HashMap<>();
    private MqttClientProxy config;
    private static ServiceManager instance;

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注销所有服务
     */
    public void destroyAll() {
        for (Class clazz : services.keySet()) {
            ManagedService service = services.get(clazz);
            service.destroy();
        }
    }

    /**
     * 获取对应类型的服务对象
     */
    public <T extends ManagedService> T getService(Class<T> cls) {
        ManagedService service = services.get(cls);
        if (service == null) {
            return null;
        }
        return (T) service;
    }


    public void setConfig(MqttClientProxy mqttSession) {
        // For the same proxy instance nothing changes, so repeated calls do not destroy the
        // running service.
        if (config == mqttSession) return;//配置未更新, 跳过
        config = mqttSession;
        // destroyAll calls destroy on each service but leaves the entries in the map; the put that
        // follows replaces the MqttControl entry.
        destroyAll();
        services.put(MqttControl.class, new MqttControlUseCase(config));
    }
}
