/*
 * Holds SLA sampling settings keyed by sdk aid and decides, for each request, whether its API log
 * may be collected. updateSamplingSettingIfChanged builds a setting from JSON through
 * SlaSamplingSettingCreator and stores it in a concurrent map only when it differs from the stored
 * one. Callers then fetch the setting for an sdk aid (0 by default) and run its API rule's
 * isMatchRule on a Request, which yields a SamplingResult carrying a result code. The no-setting
 * reason, the enabled setting types and the first-config delay live in volatile fields of a lazily
 * created shared instance. If setTTNetInitTime has not been called before the first update, the
 * delay is measured from -1 and so comes out as roughly the uptime in seconds.
 */
package com.bytedance.frameworks.baselib.network.sampling;

import android.os.SystemClock;

import com.bytedance.frameworks.baselib.network.utils.PatternWrap;
import com.bytedance.retrofit2.client.Request;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SamplingSettingProvider {
    /**
     * Public key names for code elsewhere that records sampling outcomes; nothing in this class
     * reads them.
     */
    public static final String KEY_SLA_API_ALLOW_COLLECTION = "x-tt-sla-api-allow-collection";
    public static final String KEY_SLA_HAS_SAMPLED = "x-tt-sla-has-sampled";
    public static final String KEY_SLA_SAMPLING_DURATION = "x-tt-sla-sampling-duration";
    public static final String KEY_SLA_SAMPLING_RESULT_CODE = "x-tt-sla-sampling-result-code";
    public static final String KEY_SLA_NO_SETTING_REASON = "x-tt-sla-no-setting-reason";
    public static final String KEY_SLA_FIRST_CONFIG_DELAY = "x-tt-sla-first-config-delay";

    /**
     * Created on first use inside the synchronized getInstance, so concurrent first calls still
     * share one instance.
     */
    private static SamplingSettingProvider sInstance;

    /**
     * Keyed by sdk aid only, so a new setting with the same sdk aid replaces the stored one even
     * when its host aid differs.
     */
    private final ConcurrentHashMap<SlaSamplingSettingKey, SlaSamplingSetting> mSamplingSettingMap =
            new ConcurrentHashMap<>();
    //no callback alse means slardar plugin is not dependend
    private volatile NoSettingReason mNoSettingReason = NoSettingReason.NO_CALLBACK;
    /**
     * An uptime in milliseconds, or -1 until setTTNetInitTime is called.
     */
    private volatile long mTTNetInitTime = -1;
    /**
     * Whole seconds between the init time and the first update call; it stays -1 until then and is
     * never recomputed.
     */
    private volatile long mConfigFetchDelayAfterTTNetInit = -1;

    /**
     * The reference never changes; setSlaEnabled edits this set in place, so the set returned by
     * getSupportedSamplingTypes reflects later calls.
     */
    private volatile EnumSet<SamplingSettingType> mSupportedSamplingTypes =
            EnumSet.noneOf(SamplingSettingType.class);

    /**
     * Only the SLARDAR type is touched; any other type already in the set stays.
     */
    public void setSlaEnabled(boolean isEnabled) {
        if (isEnabled) {
            mSupportedSamplingTypes.add(SamplingSettingType.SLARDAR);
        } else {
            mSupportedSamplingTypes.remove(SamplingSettingType.SLARDAR);
        }
    }

    public void setNoSettingReason(NoSettingReason noSettingReason) {
        this.mNoSettingReason = noSettingReason;
    }

    public NoSettingReason getNoSettingReason() {
        return this.mNoSettingReason;
    }

    public void setTTNetInitTime(long initTime) {
        this.mTTNetInitTime = initTime;
    }

    public long getConfigFetchDelayAfterTTNetInit() {
        return this.mConfigFetchDelayAfterTTNetInit;
    }

    public EnumSet<SamplingSettingType> getSupportedSamplingTypes() {
        return this.mSupportedSamplingTypes;
    }

    public static synchronized SamplingSettingProvider getInstance() {
        if (sInstance == null) {
            sInstance = new SamplingSettingProvider();
        }
        return sInstance;
    }

    public boolean isSamplingSettingEmpty() {
        return mSamplingSettingMap.isEmpty();
    }

    /**
     * Sdk aid 0 is also what the three-argument SlaSamplingSetting constructor stores, so this
     * finds settings created without an sdk aid.
     */
    public SlaSamplingSetting getCurrentSamplingSetting() {
        return getCurrentSamplingSetting(0);
    }

    public SlaSamplingSetting getCurrentSamplingSetting(int sdkAid) {
        // A fresh key works because key equality and hash use only the sdk aid; returns null when
        // no setting is stored for that aid.
        return mSamplingSettingMap.get(new SlaSamplingSettingKey(sdkAid));
    }

    /**
     * Empties only the map; the no-setting reason and the recorded delay keep their values.
     */
    public void clearSettingMapForTesting() {
        mSamplingSettingMap.clear();
    }

    /**
     * Returns true only when a new or changed setting was stored; it returns false when the
     * creator yields null, when the setting equals the stored one, or when an exception is thrown.
     */
    public boolean updateSamplingSettingIfChanged(JSONObject configData, int aid) {
        try {
            // Runs on the first call even if that call yields no setting. Example: init at 2,000
            // ms uptime and first call at 9,500 ms give (9,500 - 2,000) / 1000 = 7 seconds, as
            // integer division drops the fraction.
            if (mConfigFetchDelayAfterTTNetInit < 0) {
                mConfigFetchDelayAfterTTNetInit = (SystemClock.uptimeMillis() - mTTNetInitTime) / 1000;
            }
            final SlaSamplingSetting slaSamplingSetting = SlaSamplingSettingCreator.create(configData, aid);
            // A null setting leaves both the map and the no-setting reason unchanged.
            if (slaSamplingSetting == null) {
                return false;
            }
            // Cleared whenever any setting is parsed, even when it equals the stored one and
            // nothing is replaced.
            mNoSettingReason = NoSettingReason.NONE;
            final SlaSamplingSettingKey samplingKey = slaSamplingSetting.getKey();
            final SlaSamplingSetting oldSetting = mSamplingSettingMap.get(samplingKey);
            //update setting if changed.
            if (oldSetting == null || !oldSetting.equals(slaSamplingSetting)) {
                mSamplingSettingMap.put(samplingKey, slaSamplingSetting);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each constant carries a fixed numeric code, read through getValue.
     */
    public static enum SamplingLogType {
        UnknownLogType(0),
        SlaApiLog(1),
        SlaEventLog(2);

        final int code;

        SamplingLogType(int code) {
            this.code = code;
        }

        public int getValue() {
            return this.code;
        }
    }

    public static enum NoSettingReason {
        //default value
        NONE(0),
        //slardar provider is not callbacked, maybe slardar core is not dependend.
        NO_CALLBACK(1),
        //config is empty json or api not found
        CONFIG_EMPTY(2),
        //fetch aid info failed
        AID_FETCH_FAILED(3),
        //no matching aid in config
        NO_MATCHING_CONFIG(4),
        //exception when parse json config
        PARSE_CONFIG_HAS_EXCEPTION(5);

        final int code;

        NoSettingReason(int code) {
            this.code = code;
        }

        public int getValue() {
            return this.code;
        }
    }

    public static enum SamplingResultCode {
        ResultNone(0),

        ResultSlaDisabled(100),
        //没有 sla config
        ResultSlaNoSetting(101),
        //已移动到 line_feature 日志了
        ResultSlaMoveLineFeature(103),
        //sdk aid 请求头无效
        ResultSlaInvalidSdkAidHeader(104),
        //没有可用的 setting
        ResultSlaNoAvailableSetting(105),
        //没有可用的 rule
        ResultSlaNoAvailableRule(106),
        //无效请求，比如 url 不合法
        ResultSlaInvalidRequest(107),

        //均遵循预采样规则，不单独丢弃失败的请求
        ResultSlaBaseApiAll(120),
        //不丢弃失败的请求
        ResultSlaApiAllUpload(121),
        //属于黑名单
        ResultSlaUrlRegexBlackList(122),
        //没匹配到规则，会丢弃
        ResultSlaNoMatchRule(129),

        //其它非监控日志类型
        ResultSlaHitCommonLogType(130),
        //允许采集的接口 list
        ResultSlaApiAllowList(131);

        final int code;

        SamplingResultCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return this.code;
        }
    }

    public static enum SamplingSettingType {
        NONE(0),
        SLARDAR(1),
        APPLOG(2);

        final int code;

        SamplingSettingType(int code) {
            this.code = code;
        }

        public int getValue() {
            return this.code;
        }
    }

    /**
     * Mutable result holder. isMatchRule sets only hasPreSampling, apiAllowCollection and
     * resultCode; logType, noSettingReason and firstConfigDelay keep these defaults unless other
     * code fills them.
     */
    public static class SamplingResult {
        public boolean hasPreSampling = false;
        public boolean apiAllowCollection = false;

        public SamplingResultCode resultCode = SamplingResultCode.ResultNone;
        public SamplingLogType logType = SamplingLogType.UnknownLogType;
        public NoSettingReason noSettingReason = NoSettingReason.NONE;
        public long firstConfigDelay = -1;
    }

    public static class SlaSamplingSetting {
        private int mHostAid;
        //sdk aid maybe 0
        private int mSdkAid;
        // filter rule
        private SlaApiLogSamplingRule mApiLogSamplingRule;
        private SlaEventLogSamplingRule mEventLogSamplingRule;

        private SlaSamplingSettingKey mSlaSamplingSettingKey;

        public SlaSamplingSetting(int hostAid, SlaApiLogSamplingRule apiLogSamplingRule,
                                  SlaEventLogSamplingRule eventLogSamplingRule) {
            this(hostAid, 0, apiLogSamplingRule, eventLogSamplingRule);
        }

        public SlaSamplingSetting(int hostAid, int sdkAid,
                                  SlaApiLogSamplingRule apiLogSamplingRule,
                                  SlaEventLogSamplingRule eventLogSamplingRule) {
            this.mHostAid = hostAid;
            this.mSdkAid = sdkAid;
            this.mApiLogSamplingRule = apiLogSamplingRule;
            this.mEventLogSamplingRule = eventLogSamplingRule;
        }

        public int getHostAid() {
            return mHostAid;
        }

        public int getSdkAid() {
            return mSdkAid;
        }

        public SlaApiLogSamplingRule getSlaApiLogSamplingRule() {
            return mApiLogSamplingRule;
        }

        public SlaEventLogSamplingRule getSlaEventLogSamplingRule() {
            return mEventLogSamplingRule;
        }

        /**
         * The key is built from the sdk aid on first use and then cached; host aid is not part of
         * it.
         */
        public SlaSamplingSettingKey getKey() {
            if (mSlaSamplingSettingKey == null) {
                mSlaSamplingSettingKey = new SlaSamplingSettingKey(mSdkAid);
            }
            return mSlaSamplingSettingKey;
        }

        /**
         * Two settings are equal only when both aids match and both rules are equal, with null
         * rules equal only to null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SlaSamplingSetting that = (SlaSamplingSetting) o;
            if (mHostAid != that.mHostAid || mSdkAid != that.mSdkAid) {
                return false;
            }
            return Objects.equals(mApiLogSamplingRule, that.mApiLogSamplingRule)
                    && Objects.equals(mEventLogSamplingRule, that.mEventLogSamplingRule);
        }
    }

    public static class SlaSamplingSettingKey {
        //host aid may be used by other sdk, so no need host aid as key
        private int mSdkAid;

        public SlaSamplingSettingKey(int sdkAid) {
            this.mSdkAid = sdkAid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SlaSamplingSettingKey that = (SlaSamplingSettingKey) o;
            return mSdkAid == that.mSdkAid;
        }

        @Override
        public int hashCode() {
            // Hashes the sdk aid alone, consistent with equals, so keys work in the concurrent
            // map.
            return Objects.hash(mSdkAid);
        }
    }

    /**
     * API log rule built from two flags plus compiled patterns and their source strings for the
     * URL black list and the API allow list.
     */
    public static class SlaApiLogSamplingRule {
        private boolean mEnableBaseApiAll;
        private boolean mEnableApiAllUpload;
        private List<PatternWrap> mUrlRegexBlackPatternList;
        private List<PatternWrap> mApiPatternList;
        private List<String> mUrlRegexBlackStringList;
        private List<String> mApiStringList;

        public SlaApiLogSamplingRule(boolean enableBaseApiAll, boolean enableApiAllUpload,
                                     List<PatternWrap> urlRegexBlackPatternList,
                                     List<String> urlRegexBlackStringList,
                                     List<PatternWrap> apiPatternList,
                                     List<String> apiStringList) {
            this.mEnableBaseApiAll = enableBaseApiAll;
            this.mEnableApiAllUpload = enableApiAllUpload;
            this.mUrlRegexBlackPatternList = urlRegexBlackPatternList;
            this.mApiPatternList = apiPatternList;
            this.mUrlRegexBlackStringList = urlRegexBlackStringList;
            this.mApiStringList = apiStringList;
        }

        public boolean getEnableBaseApiAll() {
            return this.mEnableBaseApiAll;
        }

        public boolean getEnableApiAllUpload() {
            return this.mEnableApiAllUpload;
        }

        public List<String> getUrlRegexBlackStringList() {
            return this.mUrlRegexBlackStringList;
        }

        public List<String> getApiStringList() {
            return this.mApiStringList;
        }

        /**
         * Checks run in a fixed order, the first hit wins: base-all flag, URL black list,
         * all-upload flag, API allow list, then no match. Example: with base-all off, a black-list
         * pattern found in the URL and all-upload on, the result is ResultSlaUrlRegexBlackList,
         * because the black list is checked before all-upload.
         */
        public SamplingResult isMatchRule(Request request) {
            final SamplingResult result = new SamplingResult();
            result.hasPreSampling = true;

            // With base-all on, collection is allowed before the black list is consulted, so
            // black-listed URLs are also collected.
            if (mEnableBaseApiAll) {
                result.apiAllowCollection = true;
                result.resultCode = SamplingResultCode.ResultSlaBaseApiAll;
                return result;
            } else if (mUrlRegexBlackPatternList != null && !mUrlRegexBlackPatternList.isEmpty()) {
                for (PatternWrap pattern : mUrlRegexBlackPatternList) {
                    // The black list uses find on the full URL, while the allow list below uses
                    // matches on the path only.
                    if (pattern.find(request.getUrl())) {
                        //black url
                        result.apiAllowCollection = false;
                        result.resultCode = SamplingResultCode.ResultSlaUrlRegexBlackList;
                        return result;
                    }
                }
            }

            // Reached only when base-all is off and no black-list pattern hit, or the black list
            // is null or empty.
            if (mEnableApiAllUpload) {
                result.apiAllowCollection = true;
                result.resultCode = SamplingResultCode.ResultSlaApiAllUpload;
                return result;

            } else if (mApiPatternList != null && !mApiPatternList.isEmpty()) {
                for (PatternWrap pattern : mApiPatternList) {
                    // Tested against request.getPath(), not the URL, so allow-list patterns are
                    // written for paths.
                    if (pattern.matches(request.getPath())) {
                        result.apiAllowCollection = true;
                        result.resultCode = SamplingResultCode.ResultSlaApiAllowList;
                        return result;
                    }
                }
            }
            // Also the outcome when all-upload is off and the allow list is null or empty.
            result.apiAllowCollection = false;
            result.resultCode = SamplingResultCode.ResultSlaNoMatchRule;
            return result;
        }

        /**
         * Compares only the two flags and the two pattern lists; the string lists are left out, so
         * list equality depends on PatternWrap's equals. Any exception during comparison yields
         * false.
         */
        @Override
        public boolean equals(Object o) {
            try {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                SlaApiLogSamplingRule that = (SlaApiLogSamplingRule) o;
                return mEnableBaseApiAll == that.mEnableBaseApiAll &&
                        mEnableApiAllUpload == that.mEnableApiAllUpload &&
                        Objects.equals(mUrlRegexBlackPatternList, that.mUrlRegexBlackPatternList) &&
                        Objects.equals(mApiPatternList, that.mApiPatternList);
            } catch (Exception e) {

            }
            return false;
        }
    }

    /**
     * Event log rule holding a set of event log type names; the set may be null.
     */
    public static class SlaEventLogSamplingRule {
        private Set<String> mEventLogTypeSet;

        public SlaEventLogSamplingRule(Set<String> eventLogTypeSet) {
            this.mEventLogTypeSet = eventLogTypeSet;
        }

        public Set<String> getEventLogTypeSet() {
            return this.mEventLogTypeSet;
        }

        @Override
        public boolean equals(Object o) {
            try {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                SlaEventLogSamplingRule that = (SlaEventLogSamplingRule) o;
                // Equal when both sets hold the same names or both are null.
                return Objects.equals(mEventLogTypeSet, that.mEventLogTypeSet);
            } catch (Exception e) {

            }
            return false;
        }
    }

}
