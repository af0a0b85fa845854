/*
 * Asks the rule engine held by CacheController whether a call's cached data should be updated.
 * needUpdate builds a parameter map from the call's id, class and member names, return type and
 * reflection flag, tagged with the source "guard". It returns true only when the engine succeeds
 * and some matched rule's result has the action "update_cache". With no engine, a failure code or
 * no such rule, it returns false, so the cached data keeps being used.
 */
package com.bytedance.helios.cache.strategy

import com.bytedance.helios.apicache.store.CacheStore
import com.bytedance.helios.apicache.strategy.CacheUpdateStrategy
import com.bytedance.helios.cache.CacheController
import com.bytedance.helios.statichook.api.ExtraInfo

/**
 * @ClassName RuleUpdateStrategy
 * @Description ：依靠规则引擎判断数据的缓存更新策略
 */
object RuleUpdateStrategy : CacheUpdateStrategy {

    /**
     * 定制规则引擎调用的参数，如果缓存规则中的条件引用了新的 key，除了要在后台配置好，也要在这添加好
     */
    enum class RuleParamKeys(val value: String) {
        /**
         * 规则来源，默认是 guard
         */
        SOURCE("source"),

        /**
         * Methodid，方法标识
         */
        API_ID("api_id"),

        /**
         * is_reflection，是否反射调用方法，默认是 false
         */
        IS_REFLECTION("is_reflection"),

        /**
         * class_name，反射调用时指定的类名
         */
        CLASS_NAME("class_name"),

        /**
         * member_name，反射调用时指定的方法名
         */
        MEMBER_NAME("member_name"),

        /**
         * return_type，Member.returnType
         */
        RETURN_TYPE("return_type"),
    }

    /**
     * 规则引擎识别缓存数据的结果结构
     */
    enum class RuleResultKeys(val value: String) {
        /**
         * 识别缓存数据的结果
         */
        ACTION("action")
    }

    /**
     * Sent as the source value in every validation request.
     */
    private const val RULE_SOURCE = "guard"
    /**
     * The action value a rule result must carry to force an update.
     */
    private const val TARGET_ACTION = "update_cache"

    /**
     * 生成规则引擎判断参数
     */
    private fun generateParams(
        id: Int,
        className: String?,
        memberName: String?,
        returnType: String?,
        extraInfo: ExtraInfo?
    ): MutableMap<String, Any?> {
        return mutableMapOf(
            RuleParamKeys.SOURCE.value to RULE_SOURCE,
            RuleParamKeys.API_ID.value to id,
            RuleParamKeys.IS_REFLECTION.value to (extraInfo?.isReflection ?: false),
            RuleParamKeys.CLASS_NAME.value to className,
            RuleParamKeys.MEMBER_NAME.value to memberName,
            RuleParamKeys.RETURN_TYPE.value to returnType
        )
    }

    // according rule engine result to judge should update or not
    override fun needUpdate(
        store: CacheStore,
        storeKey: String,
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<out Any>?,
        returnType: String?,
        extraInfo: ExtraInfo?
    ): Boolean {
        val params = generateParams(id, className, memberName, returnType, extraInfo)
        // A missing engine or a null result from validate means no update.
        val ruleExecuteResult = CacheController.sRuleEngine?.validate(params) ?: return false

        // 规则执行成功
        if (ruleExecuteResult.code == 0) {
            for (result in ruleExecuteResult.ruleResults) {
                // Read before the hit check; a null result or a missing action gives null, which
                // never matches.
                val action = result.result?.asJsonObject?.get(
                    RuleResultKeys.ACTION.value
                )?.asString

                // 规则命中
                if (result.code == 0 && result.ruleModel != null) {
                    // Results are checked in order, and the first hit with this action ends the
                    // loop; a hit with any other action is skipped and the next result is tried.
                    if (action == TARGET_ACTION) {
                        return true
                    }
                }
            }
        }
        return false
    }

}
