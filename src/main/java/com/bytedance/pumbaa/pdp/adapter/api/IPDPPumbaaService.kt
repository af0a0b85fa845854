package com.bytedance.pumbaa.pdp.adapter.api

import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService

/**
 * The policy decision module of Pumbaa.
 */
interface IPDPPumbaaService : ICommonService<CommonProxy, () -> Any?, Any>
