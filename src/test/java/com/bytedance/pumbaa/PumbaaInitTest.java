/*
 * Runs the App class set in the Config annotation, whose onCreate stores the host's settings and
 * then starts up. Checks that Pumbaa is left initialised with all its wiring in place: the init
 * observer fired, six common services are registered and the network service is initialised. The
 * rule engine and policy decision are handed on, and a pipeline is registered for the default BPEA
 * space. It ends by asking the Pumbaa service to refresh its settings, with no assertion on the
 * outcome.
 */
package com.bytedance.pumbaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.bpea.basics.CertContext;
import com.bytedance.bpea.core.BPEAManager;
import com.bytedance.bpea.core.BPEASpace;
import com.bytedance.bpea.core.checker.PipelineStrategyManager;
import com.bytedance.privacy.pumbaa.adapter.PumbaaManager;
import com.bytedance.pumbaa.api.IPumbaaService;
import com.bytedance.pumbaa.base.ICommonService;
import com.bytedance.pumbaa.network.adapter.api.INetworkService;
import com.bytedance.pumbaa.pdp.core.PolicyDecisionPoint;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start initialises Pumbaa with every module of the registry, BPEA included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PumbaaStart.App.class)
public class PumbaaInitTest {

    @Test
    public void startInitialisesEveryModuleAndRefreshesSettings() throws Exception {
        PumbaaStart.start(RuntimeEnvironment.getApplication());

        assertTrue(PumbaaManager.INSTANCE.isInitialized());
        // App adds this observer before super.onCreate, so the flag proves the observer was
        // registered in time to hear of the init.
        assertTrue("monitor module reported its init", PumbaaStart.App.initNotified);
        // Six is the number of common-service implementations expected in the registry; adding or
        // dropping a module changes it.
        assertEquals(6, ServiceManager.get().getServices(ICommonService.class).size());
        assertTrue(ServiceManager.get().getService(INetworkService.class).isInitialized());
        assertNotNull("rule engine handed to the policy decision point", PolicyDecisionPoint.INSTANCE.getRulerEngineService());
        assertNotNull("BPEA got the policy decision", BPEAManager.INSTANCE.getPolicyDecision());
        // The lookup uses a new BPEASpace, so it relies on value equality with the space that was
        // registered.
        assertTrue(PipelineStrategyManager.INSTANCE.getPipelines().containsKey(new BPEASpace(CertContext.DEFAULT_DOMAIN, null)));

        // Only checks that a settings refresh after init completes without throwing.
        ServiceManager.get().getService(IPumbaaService.class).updateSettings();
    }
}
