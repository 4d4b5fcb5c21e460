// Stand-in for the ByteDance game SDK's service registry (GBCommonSDK.getService uses it too): the
// host's own services (core data, cloud game, aweme, ticket) and the app's optional services, which
// it creates by class name and prepares when the SDK starts (the profile service).
package com.bytedance.ttgame.tob.framework.service.common;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.bytedance.ttgame.tob.optional.profile.api.IProfileService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final String PROFILE_SERVICE = "com.bytedance.ttgame.tob.optional.profile.impl.ProfileService";
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    static {
        services.put(ICoreDataService.class, new CoreDataService());
        services.put(ICloudGameService.class, new CloudGameService());
        services.put(IAwemeService.class, new AwemeService());
        services.put(ITicketService.class, new TicketService());
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(services.get(service));
    }

    /** Puts a service in the registry (none: takes it out). */
    public static <T> void registerService(Class<T> service, T impl) {
        if (impl == null) {
            services.remove(service);
        } else {
            services.put(service, impl);
        }
    }

    /** Creates the app's profile service and prepares it with the app's context. */
    public static void prepareOptionalServices(Context context) {
        try {
            Object profile = Class.forName(PROFILE_SERVICE).getConstructor().newInstance();
            if (profile instanceof AbsOptionalService) {
                ((AbsOptionalService) profile).onPrepare(context);
            }
            registerService(IProfileService.class, (IProfileService) profile);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w("GBSDK", PROFILE_SERVICE + " not created: " + e);
        }
    }
}
