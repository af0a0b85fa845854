/*
 * Specialises the common service contract for user input, fixing settings to UserInputConfig and
 * the catch service to Void, so that argument is null.
 */
package com.bytedance.pumbaa.userinput.api

import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService

interface IUserInputService : ICommonService<CommonProxy, UserInputConfig, Void> {
    override fun init(appInfo: AppInfo, pumbaaCommonProxy: CommonProxy, settings: UserInputConfig?, catchService: Void?)
    override fun updateSettings()
}
