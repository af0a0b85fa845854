package com.bytedance.pumbaa.bpea.adapter.api

import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.MixinModel
import com.google.gson.JsonObject

/**
 * BPEA as a Pumbaa module: the common proxy with BPEA's own proxy, and the Pumbaa and BPEA
 * settings getters.
 */
interface IBPEAPumbaaService :
    ICommonService<MixinModel<CommonProxy, BPEAProxy>, MixinModel<() -> JsonObject?, () -> JsonObject?>, Any>
