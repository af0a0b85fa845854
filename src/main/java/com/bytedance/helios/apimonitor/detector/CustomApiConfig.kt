package com.bytedance.helios.apimonitor.detector

import com.bytedance.helios.sdk.ApiConfig

/**
 * A sensitive API watched because the dictionary lists it, not through a category.
 */
class CustomApiConfig(resourceId: String, resourceName: String, id: Int) : ApiConfig(resourceId, resourceName, id)
