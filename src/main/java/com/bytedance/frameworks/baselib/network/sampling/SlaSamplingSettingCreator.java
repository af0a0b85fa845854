/*
 * Builds the sampling setting for one app id in steps that each return null on failure, recording
 * why in the shared SamplingSettingProvider. First the config is checked for content, then the aid
 * for being positive. The aid's own entry is looked up next, and finally its api_log and event_log
 * are parsed. Any exception while parsing, including a bad regex, returns null with the parse
 * reason.
 */
package com.bytedance.frameworks.baselib.network.sampling;

import com.bytedance.frameworks.baselib.network.utils.PatternWrap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the SLA sampling setting of one app from the sampling config. The config holds one entry
 * per host aid:
 * <pre>
 * { "&lt;aid&gt;": { "sdk_aid": 0,
 *               "api_log": { "enable_base_api_all": false, "enable_api_all_upload": false,
 *                            "url_regex_black_list": ["..."], "api_list": ["..."] },
 *               "event_log": ["log type", ...] } }
 * </pre>
 * When no setting can be built the reason is left in the provider (SamplingSettingProvider.NoSettingReason).
 */
public class SlaSamplingSettingCreator {

  public static SamplingSettingProvider.SlaSamplingSetting create(JSONObject configData, int aid) {
    SamplingSettingProvider provider = SamplingSettingProvider.getInstance();
    // A null config and a config with no keys both count as empty.
    if (configData == null || configData.length() == 0) {
      provider.setNoSettingReason(SamplingSettingProvider.NoSettingReason.CONFIG_EMPTY);
      return null;
    }
    // Checked before the lookup, so a zero or negative aid never reaches the config.
    if (aid <= 0) {
      provider.setNoSettingReason(SamplingSettingProvider.NoSettingReason.AID_FETCH_FAILED);
      return null;
    }
    // Keys are the aid in decimal, e.g. aid 42 looks up "42".
    JSONObject aidConfig = configData.optJSONObject(String.valueOf(aid));
    if (aidConfig == null) {
      provider.setNoSettingReason(SamplingSettingProvider.NoSettingReason.NO_MATCHING_CONFIG);
      return null;
    }
    try {
      // A missing sdk_aid becomes 0.
      int sdkAid = aidConfig.optInt("sdk_aid", 0);
      SamplingSettingProvider.SlaApiLogSamplingRule apiRule = null;
      JSONObject apiLog = aidConfig.optJSONObject("api_log");
      if (apiLog != null) {
        // Both the raw strings and their compiled patterns go into the rule.
        List<String> blackStrings = strings(apiLog.optJSONArray("url_regex_black_list"));
        List<String> apiStrings = strings(apiLog.optJSONArray("api_list"));
        // An empty api_log object still yields a rule with both flags false and empty lists.
        apiRule = new SamplingSettingProvider.SlaApiLogSamplingRule(
            apiLog.optBoolean("enable_base_api_all", false),
            apiLog.optBoolean("enable_api_all_upload", false),
            patterns(blackStrings), blackStrings, patterns(apiStrings), apiStrings);
      }
      SamplingSettingProvider.SlaEventLogSamplingRule eventRule = null;
      JSONArray eventLog = aidConfig.optJSONArray("event_log");
      if (eventLog != null) {
        // The set drops repeats, e.g. ["a", "a", ""] gives {"a"}, since the empty entry is
        // skipped.
        Set<String> types = new HashSet<>(strings(eventLog));
        eventRule = new SamplingSettingProvider.SlaEventLogSamplingRule(types);
      }
      // An aid entry with neither log section is treated like an empty config.
      if (apiRule == null && eventRule == null) {
        provider.setNoSettingReason(SamplingSettingProvider.NoSettingReason.CONFIG_EMPTY);
        return null;
      }
      return new SamplingSettingProvider.SlaSamplingSetting(aid, sdkAid, apiRule, eventRule);
    } catch (Exception e) {
      // Also covers a malformed regex thrown from patterns.
      provider.setNoSettingReason(SamplingSettingProvider.NoSettingReason.PARSE_CONFIG_HAS_EXCEPTION);
      return null;
    }
  }

  /**
   * A null array gives an empty list.
   */
  private static List<String> strings(JSONArray array) {
    List<String> result = new ArrayList<>();
    if (array == null) {
      return result;
    }
    for (int i = 0; i < array.length(); i++) {
      // Entries that come back null or empty are skipped.
      String value = array.optString(i, null);
      if (value != null && !value.isEmpty()) {
        result.add(value);
      }
    }
    return result;
  }

  /** Throws on a malformed expression, which makes the whole config count as unparsable. */
  private static List<PatternWrap> patterns(List<String> regexes) {
    List<PatternWrap> result = new ArrayList<>();
    for (String regex : regexes) {
      result.add(new PatternWrap(regex));
    }
    return result;
  }
}
