/*
 * Caches one InstanceRegistry per package name in a static map guarded by a lock, creating a b_2
 * the first time a name is requested. forContext prefers the application context for both the
 * package name and the instance.
 */
package store;

import K5.b_2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Один экземпляр на имя пакета; экземпляры создаются лениво и кешируются.
 */
public abstract class InstanceRegistry {

    private static final Object lock = new Object();
    private static final Map instances = new HashMap();

    public static InstanceRegistry forContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return forPackage(context, context.getPackageName());
    }

    public static InstanceRegistry forPackage(Context context, String _packageName) {
        InstanceRegistry instance;
        synchronized (lock) {
            instance = (InstanceRegistry) instances.get(_packageName);
            if (instance == null) {
                // Only the first caller's context reaches the constructor. Later calls for the
                // same name get the cached instance, whatever context they pass.
                instance = new b_2(context, _packageName);
                instances.put(_packageName, instance);
            }
        }
        return instance;
    }

    public abstract String describe(String key);
}
