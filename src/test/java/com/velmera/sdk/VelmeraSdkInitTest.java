/*
 * Checks SDK initialisation against StubAdServer: each test calls TestSupport.init, waits until
 * the result list fills, then asserts on the static VelmeraConfig maps and the stored
 * "velmera_config" string. setUp starts the server again and empties positionConfigs and
 * adapterInitParams, because these fields are static and would otherwise carry one test's config
 * into the next. The cases cover a served config, a missing and an unknown application_id, a
 * fallback to the stored config while the server is down, and clearCache.
 */
package com.velmera.sdk;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmera.TestSupport;
import com.velmera.core.VelmeraConfig;
import com.velmera.core.loader.AdapterLoader;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.stubs.StubAdServer;
import com.velmera.utils.sp.VelmeRaSpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VelmeraSdkInitTest {

    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        // start() keeps one server instance and reopens its port, so a test that stopped the
        // server still finds it running here.
        server = StubAdServer.start();
        VelmeraConfig.positionConfigs = new HashMap<>();
        VelmeraConfig.adapterInitParams.clear();
    }

    @Test
    public void initAppliesTheServedConfig() {
        List<TestSupport.InitResult> results = init("demo-app");
        // init reports its result asynchronously, so every assertion waits for the first
        // InitResult.
        await(() -> !results.isEmpty());

        assertTrue(results.get(0).success);
        assertTrue(VelmeraSdkConfiguration.Instance.isInit());
        assertEquals("interstitial", VelmeraConfig.positionConfigs.get("inter_main").getFormat());
        // 12 is the number of positions in the demo-app entry of stub-apps.json; editing that
        // entry changes this count.
        assertEquals(12, VelmeraConfig.positionConfigs.size());
        assertEquals(2.5, VelmeraConfig.adapterInitParams.get("CSJ").getCustomExtraParameters().getDouble("revenue"), 0);
    }

    @Test
    public void initOfAPlatformWithoutParamsAnswersAtOnce() {
        List<TestSupport.InitResult> results = init("demo-app");
        await(() -> !results.isEmpty());
        List<Object> answers = new CopyOnWriteArrayList<>();
        // The demo config leaves Pangle without init params, and for such a platform the callback
        // is expected to get null.
        AdapterLoader.initPlatform(VelmeraSdkConfiguration.Instance.logger, "Pangle", answers::add);
        await(() -> !answers.isEmpty());
        assertNull(answers.get(0));
    }

    @Test
    public void initWithoutApplicationIdFailsWithBadRequest() {
        // The expected code here is the SDK's ERROR_CODE_BAD_REQUEST, not a server code such as
        // the 404 in the next test.
        List<TestSupport.InitResult> results = init(null);
        await(() -> !results.isEmpty());

        assertFalse(results.get(0).success);
        assertEquals(VelmeraAdapterError.ERROR_CODE_BAD_REQUEST, results.get(0).code);
    }

    @Test
    public void unknownApplicationIdFailsWithTheServersCode() {
        List<TestSupport.InitResult> results = init("no-such-app");
        await(() -> !results.isEmpty());

        assertFalse(results.get(0).success);
        // The stub answers an application_id that stub-apps.json lacks with code 404 and null
        // data, and the result carries that 404.
        assertEquals(404, results.get(0).code);
        assertTrue(VelmeraConfig.positionConfigs.isEmpty());
    }

    @Test
    public void laterInitWithTheServerDownUsesTheCachedConfig() {
        List<TestSupport.InitResult> first = init("demo-app");
        // Waiting for the stored velmera_config as well as the result makes sure the copy exists
        // before the server is stopped, since the later init has to fall back to it.
        await(() -> !first.isEmpty() && VelmeRaSpUtil.getString("velmera_config") != null);
        // a new process: nothing in memory, the stored config stays
        VelmeraConfig.positionConfigs = new HashMap<>();
        VelmeraConfig.adapterInitParams.clear();
        // With the port closed, the second init's request fails as it would with an unreachable
        // server.
        server.stop();
        List<TestSupport.InitResult> later = init("demo-app");
        await(() -> !later.isEmpty());

        assertTrue(later.get(0).success);
        // Here reward_main can only have come from the stored config, since the in-memory
        // positions were emptied above.
        assertTrue(VelmeraConfig.positionConfigs.containsKey("reward_main"));
    }

    @Test
    public void clearCacheEmptiesPositionsAndTheStoredConfig() {
        List<TestSupport.InitResult> results = init("demo-app");
        await(() -> !results.isEmpty() && VelmeRaSpUtil.getString("velmera_config") != null);

        VelmeraSdk.getInstance(null).clearCache();

        assertTrue(VelmeraConfig.positionConfigs.isEmpty());
        assertTrue(VelmeraConfig.adapterInitParams.isEmpty());
        assertNull(VelmeRaSpUtil.getString("velmera_config"));
    }
}
