/*
 * Activates the static RuleEngineService with one strategy and one const pool supplied by a
 * SimpleConfigProvider. It then decides events whose context is backed by a plain map. The
 * strategy targets network_request events in the privacy biz and conditions on page and on the
 * domain's membership in the pool's third_party name list. A reporter is registered first to
 * collect the names of the services the engine reports, and destroy is called at the end.
 */
package com.bytedance.pns.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.pumbaa.core.event.BaseEvent;
import com.bytedance.pumbaa.core.event.ContextType;
import com.bytedance.pumbaa.core.event.ContextValue;
import com.bytedance.pumbaa.core.event.IContextInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rule engine is activated with a strategy and a const pool, then decides events: a strategy
 * whose conditions hold on the event's context returns its actions; name lists answer lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineServiceTest {

    /**
     * activate reports version 7 back. Action a1 carries a configured param code of 403.
     */
    private static final String STRATEGY = "{\"version\":7,\"strategies\":[{\"id\":\"s1\",\"name\":\"block_third_party\","
            + "\"trigger\":\"network_request\",\"biz\":\"privacy\",\"conditions\":["
            + "{\"key\":\"page\",\"op\":\"==\",\"value\":\"Login\"},{\"key\":\"domain\",\"op\":\"in_name_list\",\"value\":\"third_party\"}],"
            + "\"actions\":[{\"id\":\"a1\",\"name\":\"intercept\",\"params\":{\"code\":403}}]}]}";
    /**
     * Pool version 3 comes back from getConstPoolVersion as a long. The third_party list holds one
     * domain.
     */
    private static final String POOL = "{\"version\":3,\"name_lists\":{\"third_party\":[\"ads.example\"]}}";

    @Test
    public void activatedEngineDecidesEventsByStrategyAndNameList() throws Exception {
        List<String> reports = new ArrayList<>();
        // Registered before any validation so that its report is captured. Only the service name
        // is kept.
        RuleEngineService.registerReporter((service, metrics, category) -> reports.add(service));
        InitStatistics init = RuleEngineService.activate(new SimpleConfigProvider() {
            @Override public String getStrategyConfig() { return STRATEGY; }
            @Override public ConstPoolConfig getConstPoolConfig() { return new ConstPoolConfig(List.of(POOL), null); }
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        });
        assertNotNull(init);
        assertEquals(7, init.version);
        assertTrue(RuleEngineService.isActivated());
        assertEquals(3L, RuleEngineService.getConstPoolVersion());

        ExecuteResult hit = RuleEngineService.validate(event(Map.of("page", "Login", "domain", "ads.example")), null);
        StrategyResult strategy = hit.getResults().get(0);
        assertTrue(strategy.isHitAction());
        assertEquals(Set.of("intercept"), strategy.getActionNames());
        Action action = strategy.getActions().get(0);
        assertEquals(403, action.getParams().get("code"));
        // The action's params hold both the configured code and the domain taken from the event's
        // context.
        assertEquals("ads.example", action.getParams().get("domain"));

        ExecuteResult miss = RuleEngineService.validate(event(Map.of("page", "Login", "domain", "cdn.example")), null);
        // Both events have page Login; only the domain differs, and a domain outside the name list
        // means no action.
        assertFalse(miss.getResults().get(0).isHitAction());
        assertEquals(Boolean.TRUE, RuleEngineService.isInNameList("ads.example", "third_party"));
        assertEquals(Boolean.FALSE, RuleEngineService.isInNameList("cdn.example", "third_party"));
        // An empty name gives null rather than false, so lookups have three outcomes: in the list,
        // not in it, or no answer.
        assertNull(RuleEngineService.isInNameList("", "third_party"));
        assertTrue(reports.contains("pns_decision_execute_result"));
        RuleEngineService.destroy();
    }

    /**
     * The trigger and biz match the strategy. Every context value is typed String, and query gives
     * null for a key the map lacks.
     */
    private static BaseEvent event(Map<String, String> context) {
        return new BaseEvent() {
            @Override public String triggerId() { return "network_request"; }
            @Override public String triggerBiz() { return "privacy"; }
            @Override public IContextInfo contextInfo() {
                return new IContextInfo() {
                    @Override public Set<String> keys() { return context.keySet(); }
                    @Override public ContextValue query(String key) {
                        if (!context.containsKey(key)) return null;
                        return new ContextValue(ContextType.String) {
                            @Override public Object getValue() { return context.get(key); }
                        };
                    }
                };
            }
        };
    }
}
