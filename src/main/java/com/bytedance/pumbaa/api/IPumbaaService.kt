package com.bytedance.pumbaa.api

import com.bytedance.pumbaa.base.ICommonService

/**
 * Pumbaa's entry: init starts every registered module with the host's proxy and settings.
 */
interface IPumbaaService : ICommonService<PumbaaProxy, PumbaaSettings, PumbaaCallback>
