/*
 * Maps a service interface, given by its fully qualified class name, to fixed implementation
 * classes. It creates them on first request and keeps them in concurrent maps so later requests
 * reuse the same objects. The single-instance path (getStaticServiceImpl then
 * getStaticServiceImplReal) and the set path (getStaticServiceImplSet then
 * getStaticServiceImplSetReal) each have a positive cache and a negative map of names that matched
 * nothing. Each path constructs its own objects, so the instance returned for an interface is a
 * different object from the one inside that interface's set. A separate registry holds
 * IAabDelegate objects by name and forwards service requests to them. All of this state lives on
 * one process-wide instance reached through getInstance.
 */
package com.ss.android.ugc.aweme.framework.services;

import com.bytedance.bpea.transmit.StackManager;
import com.bytedance.helios.apimonitor.permission.PermissionPopUpService;
import com.bytedance.helios.network.NetworkFieldDefineProvider;
import com.bytedance.privacy.debug.sandbox.SandboxDebugConfig;
import com.bytedance.privacy.pumbaa.adapter.config.internal.MyPumbaaFieldDefineProvider;
import com.bytedance.privacy.sandbox.channel.system.SystemApiChecker;
import com.bytedance.pumbaa.PumbaaServiceImpl;
import com.bytedance.pumbaa.app2app.App2AppFieldDefineProvider;
import com.bytedance.pumbaa.bpea.adapter.BPEAPumbaaService;
import com.bytedance.pumbaa.common.impl.event.monitor.EventMonitorImpl;
import com.bytedance.pumbaa.common.impl.exception.monitor.ExceptionMonitorImpl;
import com.bytedance.pumbaa.common.business.utils.PumbaaTransmit;
import com.bytedance.pumbaa.common.impl.settings.ABMockSettingsService;
import com.bytedance.pumbaa.hybrid.impl.HybridHookServiceImpl;
import com.bytedance.pumbaa.hybrid.monitor.impl.HybridMonitorPureServiceImpl;
import com.bytedance.pumbaa.hybrid.monitor.webview.navigation.WebRouterFieldDefineProvider;
import com.bytedance.pumbaa.inventory.ApiCallingFieldDefineProvider;
import com.bytedance.pumbaa.inventory.ApiCallingServiceImpl;
import com.bytedance.pumbaa.monitor.adapter.MonitorServiceImpl;
import com.bytedance.pumbaa.network.adapter.NetworkServiceImpl;
import com.bytedance.pumbaa.pdp.PolicyDecisionImp;
import com.bytedance.pumbaa.pdp.adapter.PDPPumbaaService;
import com.bytedance.pumbaa.ruler.adapter.TTMachineRulerServiceImpl;
import com.jalnemex.debug.serializer.imp.App2AppSerializer;
import com.jalnemex.debug.serializer.imp.NetworkSerializer;
import com.jalnemex.debug.serializer.imp.SDKSerializer;
import com.jalnemex.debug.serializer.imp.SystemApiSerializer;
import com.jalnemex.debug.serializer.imp.WebRouterSerializer;
import com.ss.android.ugc.aweme.framework.services.annotation.IAabDelegate;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every cache is an instance field, so callers must go through getInstance to see results cached
 * by earlier calls.
 */
public class StaticServiceImplManager {

    /**
     * The JVM initializes this holder class, and so constructs INSTANCE, only on the first call to
     * getInstance. Class initialization runs once even when several threads make that first call
     * at the same time.
     */
    private static class SingleInstanceHolder {
        private static final StaticServiceImplManager INSTANCE = new StaticServiceImplManager();
    }

    /**
     * Every call returns the same object, so all the maps below are shared across the process.
     */
    public static StaticServiceImplManager getInstance() {
        return SingleInstanceHolder.INSTANCE;
    }

    // 静态化调用服务相关: start
    private Map<String, Object> serviceImplCache = new ConcurrentHashMap<>();
    final Set<String> serviceImplNotExistSet = Collections.synchronizedSet(new HashSet());
    /**
     * Negative cache for the single-instance path: names that getStaticServiceImplReal failed to
     * match, each stored with value 1. getStaticServiceImpl then returns null for them without
     * running the switch again; only the keys matter.
     */
    final Map<String, Integer> optServiceImplNonExistSet = new ConcurrentHashMap<>(50);
    /**
     * Positive cache for the set path, keyed by class name. The stored HashSet is the same object
     * handed to every caller, so a change made by one caller is seen by later callers.
     */
    private Map<String, Set<Object>> serviceImplSetCache = new ConcurrentHashMap<>();
    final Set<String> serviceImplSetNotExistSet = Collections.synchronizedSet(new HashSet());
    /**
     * Negative cache for the set path, filled by getStaticServiceImplSetReal in the same way as
     * the single-instance map above.
     */
    final Map<String, Integer> optServiceImplSetNotExistSet = new ConcurrentHashMap<>(50);

    /**
     * Returns the cached implementation for name, or builds one from clazz. The cache is written
     * under clazz.getName(), so name must equal that string; otherwise the lookup misses every
     * time and each call builds a fresh object. A null name makes ConcurrentHashMap.get throw
     * NullPointerException. The result is null when clazz matches no case.
     */
    public <T> T getStaticServiceImpl(Class<T> clazz, String name) {
        T cls = (T) serviceImplCache.get(name);
        // Both maps are checked by name, so a name already in the negative map short-circuits to
        // null. For example, a second request for an unlisted interface never reaches the switch.
        if (cls == null && !optServiceImplNonExistSet.containsKey(name)) {
            cls = getStaticServiceImplReal(clazz);
        }
        return cls;
    }

    /**
     * Set counterpart of getStaticServiceImpl. Here the key is always derived from clazz, so the
     * cache key and the lookup key always agree. Returns null, not an empty set, for an interface
     * that has no case.
     */
    public <T> Set<T> getStaticServiceImplSet(Class<T> clazz) {
        String name = clazz.getName();
        Set<T> set = (Set<T>) serviceImplSetCache.get(name);
        if (set == null && !optServiceImplSetNotExistSet.containsKey(name)) {
            set = getStaticServiceImplSetReal(clazz);
        }
        return set;
    }

    /**
     * Resolves clazz by name. The switch on String.hashCode narrows the name to one case, and the
     * equals check inside confirms it, because unrelated names can share a hash. A confirmed case
     * builds one new object, stores it under the name and returns it. Trace: for IPolicyDecision,
     * the matching case creates a PolicyDecisionImp and caches it, so the next
     * getStaticServiceImpl call with that name returns it from serviceImplCache.
     */
    private <T> T getStaticServiceImplReal(Class<T> clazz) {
        switch (clazz.getName().hashCode()) {
            case -1552703441:
                if (clazz.getName().equals("com.jalnemex.debug.ISandboxDebugConfig")) {
                    SandboxDebugConfig serviceImpl = new SandboxDebugConfig();
                    putStaticServiceImplCache("com.jalnemex.debug.ISandboxDebugConfig", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 1993386887:
                // Of the five serializers that the set path builds for this interface, only
                // NetworkSerializer is returned here.
                if (clazz.getName().equals("com.jalnemex.debug.serializer.ISerializer")) {
                    NetworkSerializer serviceImpl = new NetworkSerializer();
                    putStaticServiceImplCache("com.jalnemex.debug.serializer.ISerializer", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case -1858072899:
                if (clazz.getName().equals("com.bytedance.pumbaa.common.interfaces.SettingsService")) {
                    ABMockSettingsService serviceImpl = new ABMockSettingsService();
                    putStaticServiceImplCache("com.bytedance.pumbaa.common.interfaces.SettingsService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case -363468574:
                // Only PumbaaTransmit's register is returned on this path; the two StackManager
                // registers are reachable only through getStaticServiceImplSet.
                if (clazz.getName().equals("com.bytedance.bpea.transmit.IRegister")) {
                    PumbaaTransmit.Companion.Register serviceImpl = new PumbaaTransmit.Companion.Register();
                    putStaticServiceImplCache("com.bytedance.bpea.transmit.IRegister", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 21995517:
                if (clazz.getName().equals("com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService")) {
                    TTMachineRulerServiceImpl serviceImpl = new TTMachineRulerServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 153864208:
                if (clazz.getName().equals("com.bytedance.helios.apimonitor.permission.IPermissionPopUpService")) {
                    PermissionPopUpService serviceImpl = new PermissionPopUpService();
                    putStaticServiceImplCache("com.bytedance.helios.apimonitor.permission.IPermissionPopUpService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 190357912:
                if (clazz.getName().equals("com.bytedance.pumbaa.inventory.IApiCallingService")) {
                    ApiCallingServiceImpl serviceImpl = new ApiCallingServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.inventory.IApiCallingService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 559901999:
                if (clazz.getName().equals("com.bytedance.pumbaa.hybrid.api.IHybridHookService")) {
                    HybridHookServiceImpl serviceImpl = new HybridHookServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.hybrid.api.IHybridHookService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 623931583:
                if (clazz.getName().equals("com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider")) {
                    MyPumbaaFieldDefineProvider serviceImpl = new MyPumbaaFieldDefineProvider();
                    putStaticServiceImplCache("com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            // ICommonService yields its own TTMachineRulerServiceImpl, separate from the one
            // cached under IRuleEngineService, so the two keys give different objects of the same
            // type. The set path lists six implementations for this interface.
            case 840163770:
                if (clazz.getName().equals("com.bytedance.pumbaa.base.ICommonService")) {
                    TTMachineRulerServiceImpl serviceImpl = new TTMachineRulerServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.base.ICommonService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 1020813802:
                if (clazz.getName().equals("com.bytedance.pumbaa.api.IPumbaaService")) {
                    PumbaaServiceImpl serviceImpl = new PumbaaServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.api.IPumbaaService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 1073258125:
                if (clazz.getName().equals("com.bytedance.pumbaa.pdp.api.IPolicyDecision")) {
                    PolicyDecisionImp serviceImpl = new PolicyDecisionImp();
                    putStaticServiceImplCache("com.bytedance.pumbaa.pdp.api.IPolicyDecision", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 1526593817:
                if (clazz.getName().equals("com.bytedance.pumbaa.network.adapter.api.INetworkService")) {
                    NetworkServiceImpl serviceImpl = new NetworkServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.network.adapter.api.INetworkService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 1677969788:
                // IBPEALazyInit is served by SystemApiChecker, and each path creates its own
                // independently.
                if (clazz.getName().equals("com.bytedance.bpea.core.IBPEALazyInit")) {
                    SystemApiChecker serviceImpl = new SystemApiChecker();
                    putStaticServiceImplCache("com.bytedance.bpea.core.IBPEALazyInit", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 1574785938:
                if (clazz.getName().equals("com.bytedance.pumbaa.hybrid.monitor.api.IHybridMonitorPureService")) {
                    HybridMonitorPureServiceImpl serviceImpl = new HybridMonitorPureServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.hybrid.monitor.api.IHybridMonitorPureService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 846012987:
                if (clazz.getName().equals("com.bytedance.pumbaa.bpea.adapter.api.IBPEAPumbaaService")) {
                    BPEAPumbaaService serviceImpl = new BPEAPumbaaService();
                    putStaticServiceImplCache("com.bytedance.pumbaa.bpea.adapter.api.IBPEAPumbaaService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case -1466836780:
                if (clazz.getName().equals("com.bytedance.pumbaa.common.interfaces.IEventMonitor")) {
                    EventMonitorImpl serviceImpl = new EventMonitorImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.common.interfaces.IEventMonitor", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case -673596545:
                if (clazz.getName().equals("com.bytedance.pumbaa.common.interfaces.IExceptionMonitor")) {
                    ExceptionMonitorImpl serviceImpl = new ExceptionMonitorImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.common.interfaces.IExceptionMonitor", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
            case 1975850393:
                if (clazz.getName().equals("com.bytedance.pumbaa.monitor.adapter.api.IMonitorService")) {
                    MonitorServiceImpl serviceImpl = new MonitorServiceImpl();
                    putStaticServiceImplCache("com.bytedance.pumbaa.monitor.adapter.api.IMonitorService", serviceImpl);
                    return (T) serviceImpl;
                }
                break;
        }
        // Reached when no case matches or the equals check fails. It marks the name so that later
        // calls through getStaticServiceImpl return null without coming back here.
        optServiceImplNonExistSet.put(clazz.getName(), 1);
        return null;
    }

    /**
     * Single write point for the instance cache; put replaces any earlier value stored under the
     * same key.
     */
    private void putStaticServiceImplCache(String key, Object serviceImpl) {
        serviceImplCache.put(key, serviceImpl);
    }

    /**
     * Builds a fresh HashSet of new implementation objects for clazz, caches it and returns it,
     * using the same hash-then-equals dispatch as getStaticServiceImplReal. Each case adds between
     * one and six objects. HashSet iteration order does not follow the order of the add calls, so
     * callers must not rely on ordering.
     */
    private <T> Set<T> getStaticServiceImplSetReal(Class<T> clazz) {
        switch (clazz.getName().hashCode()) {
            case 1993386887:
                if (clazz.getName().equals("com.jalnemex.debug.serializer.ISerializer")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new App2AppSerializer());
                    set.add(new NetworkSerializer());
                    set.add(new SDKSerializer());
                    set.add(new SystemApiSerializer());
                    set.add(new WebRouterSerializer());
                    putStaticServiceImplSetCache("com.jalnemex.debug.serializer.ISerializer", set);
                    return (Set<T>) set;
                }
                break;
            case -1858072899:
                if (clazz.getName().equals("com.bytedance.pumbaa.common.interfaces.SettingsService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new ABMockSettingsService());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.common.interfaces.SettingsService", set);
                    return (Set<T>) set;
                }
                break;
            case -363468574:
                // Three register implementations, of which only the PumbaaTransmit one also
                // appears on the single-instance path.
                if (clazz.getName().equals("com.bytedance.bpea.transmit.IRegister")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new StackManager.SampleRegister());
                    set.add(new StackManager.StackRegister());
                    set.add(new PumbaaTransmit.Companion.Register());
                    putStaticServiceImplSetCache("com.bytedance.bpea.transmit.IRegister", set);
                    return (Set<T>) set;
                }
                break;
            case 21995517:
                if (clazz.getName().equals("com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new TTMachineRulerServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService", set);
                    return (Set<T>) set;
                }
                break;
            case 153864208:
                if (clazz.getName().equals("com.bytedance.helios.apimonitor.permission.IPermissionPopUpService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new PermissionPopUpService());
                    putStaticServiceImplSetCache("com.bytedance.helios.apimonitor.permission.IPermissionPopUpService", set);
                    return (Set<T>) set;
                }
                break;
            case 190357912:
                if (clazz.getName().equals("com.bytedance.pumbaa.inventory.IApiCallingService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new ApiCallingServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.inventory.IApiCallingService", set);
                    return (Set<T>) set;
                }
                break;
            case 559901999:
                if (clazz.getName().equals("com.bytedance.pumbaa.hybrid.api.IHybridHookService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new HybridHookServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.hybrid.api.IHybridHookService", set);
                    return (Set<T>) set;
                }
                break;
            // Five field-define providers are registered here, while the single-instance path
            // returns only MyPumbaaFieldDefineProvider for this interface.
            case 623931583:
                if (clazz.getName().equals("com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new NetworkFieldDefineProvider());
                    set.add(new MyPumbaaFieldDefineProvider());
                    set.add(new App2AppFieldDefineProvider());
                    set.add(new WebRouterFieldDefineProvider());
                    set.add(new ApiCallingFieldDefineProvider());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider", set);
                    return (Set<T>) set;
                }
                break;
            case 840163770:
                if (clazz.getName().equals("com.bytedance.pumbaa.base.ICommonService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new ApiCallingServiceImpl());
                    set.add(new BPEAPumbaaService());
                    set.add(new MonitorServiceImpl());
                    set.add(new NetworkServiceImpl());
                    // PDPPumbaaService appears only in this set; no single-instance case
                    // constructs it.
                    set.add(new PDPPumbaaService());
                    set.add(new TTMachineRulerServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.base.ICommonService", set);
                    return (Set<T>) set;
                }
                break;
            case 1020813802:
                if (clazz.getName().equals("com.bytedance.pumbaa.api.IPumbaaService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new PumbaaServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.api.IPumbaaService", set);
                    return (Set<T>) set;
                }
                break;
            case 1073258125:
                if (clazz.getName().equals("com.bytedance.pumbaa.pdp.api.IPolicyDecision")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new PolicyDecisionImp());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.pdp.api.IPolicyDecision", set);
                    return (Set<T>) set;
                }
                break;
            case -1552703441:
                if (clazz.getName().equals("com.jalnemex.debug.ISandboxDebugConfig")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new SandboxDebugConfig());
                    putStaticServiceImplSetCache("com.jalnemex.debug.ISandboxDebugConfig", set);
                    return (Set<T>) set;
                }
                break;
            case 1526593817:
                if (clazz.getName().equals("com.bytedance.pumbaa.network.adapter.api.INetworkService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new NetworkServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.network.adapter.api.INetworkService", set);
                    return (Set<T>) set;
                }
                break;
            case 1574785938:
                if (clazz.getName().equals("com.bytedance.pumbaa.hybrid.monitor.api.IHybridMonitorPureService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new HybridMonitorPureServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.hybrid.monitor.api.IHybridMonitorPureService", set);
                    return (Set<T>) set;
                }
                break;
            case 1677969788:
                if (clazz.getName().equals("com.bytedance.bpea.core.IBPEALazyInit")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new SystemApiChecker());
                    putStaticServiceImplSetCache("com.bytedance.bpea.core.IBPEALazyInit", set);
                    return (Set<T>) set;
                }
                break;
            case 1975850393:
                if (clazz.getName().equals("com.bytedance.pumbaa.monitor.adapter.api.IMonitorService")) {
                    Set<Object> set = new HashSet<>();
                    set.add(new MonitorServiceImpl());
                    putStaticServiceImplSetCache("com.bytedance.pumbaa.monitor.adapter.api.IMonitorService", set);
                    return (Set<T>) set;
                }
                break;
        }
        // Same negative marking as the instance path, but in the set-specific map, so a miss here
        // leaves getStaticServiceImpl unaffected for the same name.
        optServiceImplSetNotExistSet.put(clazz.getName(), 1);
        return null;
    }

    /**
     * Single write point for the set cache; a later put for the same key replaces the stored set.
     */
    private void putStaticServiceImplSetCache(String key, Set<Object> set) {
        serviceImplSetCache.put(key, set);
    }
    // 静态化调用服务相关: end

    // Aab服务handler相关: start
    public final Map<String, IAabDelegate> aabServiceDelegateCache = new ConcurrentHashMap<>(50);

    /**
     * Stores a delegate under key, replacing any earlier one. The map itself is public, so entries
     * can also be added without this method.
     */
    private void putAabDelegateSetCache(String key, IAabDelegate delegate) {
        aabServiceDelegateCache.put(key, delegate);
    }

    /**
     * Looks up the delegate registered under name and returns its service with an unchecked cast
     * to T. The result is null when no delegate is registered. A null name throws
     * NullPointerException from ConcurrentHashMap.get.
     */
    public <T> T getServiceFromAabDelegate(String name) {
        return (T) getServiceFromAabDelegate(name, null);
    }

    /**
     * A non-null delegate argument bypasses the map lookup. The public overload always passes
     * null, so it always consults aabServiceDelegateCache.
     */
    private Object getServiceFromAabDelegate(String name, IAabDelegate delegate) {
        if (delegate == null) {
            delegate = aabServiceDelegateCache.get(name);
        }
        if (delegate != null) {
            return delegate.getService();
        }
        return null;
    }

    /**
     * List variant that returns whatever the delegate's getServices gives, or null when name has
     * no registered delegate.
     */
    private List<Object> getServicesFromAabDelegate(String name) {
        IAabDelegate delegate = aabServiceDelegateCache.get(name);
        if (delegate != null) {
            return delegate.getServices();
        }
        return null;
    }
    // Aab服务handler相关: end


    public static Set<String> getOfflineServices() {
        // Returns null rather than an empty set, so callers must check for null before iterating.
        return null;
    }
}
