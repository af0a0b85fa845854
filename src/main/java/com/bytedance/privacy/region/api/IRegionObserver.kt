package com.bytedance.privacy.region.api

import com.bytedance.privacy.basics.Region

interface IRegionObserver {
    /**
     * Receives the new region first, then the previous one, and what caused the update.
     */
    fun onRegionChanged(currentRegion: Region, lastRegion: Region, updateType: UpdateTypeEnum)
}
