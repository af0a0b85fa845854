/*
 * Rewrites the data of outgoing network requests when a rule engine matches the request's domain
 * and path. handleEvent runs only for API events from a fixed set of ids that are not fused and
 * that have a data config which exists and is enabled. For each matched rule that has a model, it
 * reads the rule's "action" and applies the config's delete or update strategies to queries and
 * headers through the event's service. Cookie strategies only set a flag on the event. Update
 * values that start with "$" go through getUpdateValue first, and a rule's title is recorded on
 * the base event once any change succeeds.
 */
package com.bytedance.helios.network.pipeline

import android.util.Log
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.constant.Constant
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.service.ReplaceConfig
import com.google.gson.JsonObject
import java.lang.reflect.InvocationTargetException
import java.net.MalformedURLException

object NetworkDataManager {

    @Throws(IllegalAccessException::class, InvocationTargetException::class, MalformedURLException::class)
    fun handleEvent(event: INetworkEvent) {
        val id = event.baseEvent.invokeContext.id
        // Only API events whose invoke id is a known network API or the URL connection open id are
        // processed; every other event returns with no effect.
        if (event is NetworkApiEvent && (id in Constant.NETWORK_APIS || id == Constant.ID_URLCONNECTION_OPEN_CONNECTION)) {
            val baseEvent = event.baseEvent
            // A fused event is left untouched.
            if (baseEvent.handleResult.isFuse) {
                return
            }
            val settings = NetworkComponent.settings
            val config = if (settings == null) {
                null
            } else {
                // takeIf gives null when the data config exists but is disabled, so a missing
                // config and a disabled one both stop handling at the next check.
                settings.networkConfig?.dataConfig?.takeIf { it.enabled }
            }

            if (null == config) {
                return
            }
            val source = mutableMapOf<String, Any?>()
            source["source"] = "network_data"
            source["domain"] = event.domain
            // Strip trailing slashes so rules match the bare path
            var path = event.path
            // Removes every trailing slash: "/a/b//" becomes "/a/b", "/" becomes "", and a null
            // path stays null.
            while (path != null && path.endsWith("/")) {
                path = path.substring(0, path.length - 1)
            }
            source["path"] = path
            val engineService = NetworkComponent.ruleEngine
            // With no rule engine, result is null and handleCount is 0, so only the "no handle"
            // message is logged and the loop below does nothing.
            val result = engineService?.validate(source)

            val handleCount =
                if (result == null || result.ruleResults == null) 0 else result.ruleResults?.size ?: 0
            if (handleCount > 0) {
                Log.d("Helios:Network-Data", "delete data for ${event.domain}${event.path}")
            } else {
                Log.d("Helios:Network-Data", "no handle for ${event.domain}${event.path}")
            }
            result?.ruleResults?.forEach { ruleResult ->
                ruleResult.ruleModel?.let { ruleModel ->
                    val action = (ruleModel.conf as JsonObject?)?.get("action")?.asString
                    // Counts only query and header changes that the service reports as applied.
                    var isModified = false
                    if (action == "delete") {
                        if (config.queryStrategy.delete.isNotEmpty()) {
                            // A change counts only when removeQueries returns true; a null service
                            // or a false result leaves isModified as it was.
                            if (event.service?.removeQueries(event, config.queryStrategy.delete.toList()) == true) {
                                isModified = true
                            }
                        }
                        if (config.headerStrategy.delete.isNotEmpty()) {
                            if (event.service?.removeHeaders(event, config.headerStrategy.delete.toList()) == true) {
                                isModified = true
                            }
                        }
                        if (config.cookieStrategy.delete.isNotEmpty()) {
                            // Cookies are not removed here; the event is only flagged through
                            // needOperateCookie.
                            event.needOperateCookie = true
                        }
                    } else if (action == "update") {
                        if (config.queryStrategy.update.isNotEmpty()) {
                            val newConfig = mutableMapOf<String, ReplaceConfig>()
                            config.queryStrategy.update.entries.forEach {
                                // If a placeholder such as "$did" resolves to null, the raw string
                                // "$did" is sent as the value; the target is always "value".
                                newConfig[it.key] =
                                    ReplaceConfig(getUpdateValue(it.value) ?: it.value, "value")
                            }
                            if (event.service?.replaceQueries(event, newConfig) == true) {
                                isModified = true
                            }
                        }

                        if (config.headerStrategy.update.isNotEmpty()) {
                            val newConfig = mutableMapOf<String, ReplaceConfig>()
                            config.headerStrategy.update.entries.forEach {
                                newConfig[it.key] =
                                    ReplaceConfig(getUpdateValue(it.value) ?: it.value, "value")
                            }
                            if (event.service?.replaceHeaders(event, newConfig) == true) {
                                isModified = true
                            }
                        }

                        if (config.cookieStrategy.update.isNotEmpty()) {
                            event.needOperateCookie = true
                        }
                    }
                    if (isModified) {
                        ruleModel.title?.let {
                            baseEvent.monitorScenes.add(it)
                            // finalModified is set only when the rule has a title, so a successful
                            // change under an untitled rule records nothing on the base event.
                            baseEvent.finalModified = true
                        }
                    }
                }
            }
        }
    }

    // Resolves "$did" / "$install_id" placeholders; other values are returned unchanged
    private fun getUpdateValue(value: String): String? {
        // "$did" returns the device id getter's result and "$install_id" returns the install id
        // getter's result, either of which may be null. Any other "$" value, such as "$foo", falls
        // through and is returned unchanged.
        if (value.startsWith('$')) {
            when (value.substring(1)) {
                "did" -> return NetworkComponent.commonProxy?.deviceIdGetter?.invoke()
                "install_id" -> return NetworkComponent.commonProxy?.installIdGetter?.invoke()
            }
        }
        return value
    }
}
