/*
 * Contract keeping per-OrbuModule maps of sender handlers, statuses and configs, each readable and
 * replaceable whole.
 */
package cyvidor;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ModuleRegistry {
    /**
     * Kotlin suspend signature: the caller supplies a Continuation and receives either the result
     * or a suspension marker.
     */
    Object updateModuleParams(OrbuModule module, Map<String, ?> params, Continuation<? super Unit> continuation);

    Map<OrbuModule, ModuleStatus> getModuleStatuses();

    void setModuleConfigs(Map<OrbuModule, ModuleConfig> configs);

    void registerModule(PayloadSender handler, ModuleStatus status, ModuleConfig config);

    void removeModule(OrbuModule module);

    Map<OrbuModule, ModuleConfig> getModuleConfigs();

    void setModuleStatuses(Map<OrbuModule, ModuleStatus> statuses);

    Map<OrbuModule, PayloadSender> getModuleHandlers();

    void setModuleHandlers(Map<OrbuModule, PayloadSender> handlers);
}
