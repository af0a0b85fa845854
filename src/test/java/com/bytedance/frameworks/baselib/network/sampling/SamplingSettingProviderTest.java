/*
 * Feeds the process-wide sampling provider a config keyed by app id and checks both the update
 * result and how the resulting rule classifies request URLs. An unknown id leaves no setting and
 * gives NO_MATCHING_CONFIG. The first load for 1233 returns true and an identical second load
 * returns false. For a URL that matches both lists, the black list result wins. An invalid regex
 * makes the update return false with a parse reason.
 */
package com.bytedance.frameworks.baselib.network.sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.frameworks.baselib.network.sampling.SamplingSettingProvider.NoSettingReason;
import com.bytedance.frameworks.baselib.network.sampling.SamplingSettingProvider.SamplingResultCode;
import com.bytedance.retrofit2.client.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SLA sampling config of the app decides, per request, whether its API log is collected. */
@RunWith(RobolectricTestRunner.class)
public class SamplingSettingProviderTest {

    @Test
    public void configDecidesWhichRequestsAreCollected() throws Exception {
        SamplingSettingProvider provider = SamplingSettingProvider.getInstance();
        // The provider is a singleton, so state from earlier runs is cleared first.
        provider.clearSettingMapForTesting();
        JSONObject config = new JSONObject("{\"1233\":{\"api_log\":{\"url_regex_black_list\":[\"/private/\"],"
                + "\"api_list\":[\"/api/v1/feed\"]},\"event_log\":[\"sla_api\"]}}");

        // The config has no entry for 4000.
        assertFalse(provider.updateSamplingSettingIfChanged(config, 4000));
        assertEquals(NoSettingReason.NO_MATCHING_CONFIG, provider.getNoSettingReason());
        assertTrue(provider.updateSamplingSettingIfChanged(config, 1233));
        assertFalse(provider.updateSamplingSettingIfChanged(config, 1233)); // unchanged

        SamplingSettingProvider.SlaApiLogSamplingRule rule = provider.getCurrentSamplingSetting().getSlaApiLogSamplingRule();
        assertEquals(SamplingResultCode.ResultSlaApiAllowList, rule.isMatchRule(request("https://api.example/api/v1/feed")).resultCode);
        // This URL matches both the black list and the api list, and the black list code is
        // expected.
        assertEquals(SamplingResultCode.ResultSlaUrlRegexBlackList, rule.isMatchRule(request("https://api.example/private/api/v1/feed")).resultCode);
        SamplingSettingProvider.SamplingResult other = rule.isMatchRule(request("https://api.example/api/v2/other"));
        assertEquals(SamplingResultCode.ResultSlaNoMatchRule, other.resultCode);
        // A URL that matches neither list is not collected.
        assertFalse(other.apiAllowCollection);

        // A lone "(" is not a valid regex, so parsing fails and the update reports false.
        assertFalse(provider.updateSamplingSettingIfChanged(new JSONObject("{\"1233\":{\"api_log\":{\"api_list\":[\"(\"]}}}"), 1233));
        assertEquals(NoSettingReason.PARSE_CONFIG_HAS_EXCEPTION, provider.getNoSettingReason());
        // No setting is held for id 7.
        assertNull(provider.getCurrentSamplingSetting(7));
    }

    private static Request request(String url) {
        return new Request.Builder().method("GET").url(url).build();
    }
}
