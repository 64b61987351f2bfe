/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the running services by kind, each under its id.
 */
package com.velvilor.wallet.framework.registry;

import android.util.SparseArray;

import com.velvilor.wallet.framework.service.BaseService;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {
    private static final Map<String, SparseArray<BaseService>> SERVICES = new HashMap<>();

    public static synchronized boolean hasService(String key) {
        return getServices(key).size() > 0;
    }

    public static synchronized void register(String key, int id, BaseService service) {
        SparseArray<BaseService> services = SERVICES.get(key);
        if (services == null) {
            services = new SparseArray<>();
            SERVICES.put(key, services);
        }
        services.put(id, service);
    }

    public static synchronized SparseArray<BaseService> getServices(String key) {
        SparseArray<BaseService> services = SERVICES.get(key);
        return services != null ? services : new SparseArray<BaseService>();
    }

    public static synchronized BaseService find(String key, int id) {
        return getServices(key).get(id);
    }

    /**
     * Returns false when the service was not registered (any more).
     */
    public static synchronized boolean unregister(BaseService service) {
        for (SparseArray<BaseService> services : SERVICES.values()) {
            int index = services.indexOfValue(service);
            if (index >= 0) {
                services.removeAt(index);
                return true;
            }
        }
        return false;
    }
}
