/*
 * Checks that starting with the adx-app config downloads and installs version 2.1.0 of the
 * velmera_adx module, and that an ad can then come from the LM platform it brings. The steps run
 * in a fixed order: wait for the module to be active, check the installed dex file's text, wait
 * for the stored record, then load an interstitial whose winner must be LM.
 */
package com.velmera.core.shell;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.init;
import static com.velmera.core.shell.AdxModuleTest.awaitActive210;
import static com.velmera.core.shell.AdxModuleTest.storedVersions;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velmera.LoaderHelper;
import com.velmera.RecordingListener;
import com.velmera.TestSupport;
import com.velmera.media.ad.VelmeraInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Its own JVM: the module is installed under this test's application. */
@RunWith(RobolectricTestRunner.class)
public class AdxModuleInstallTest {

    @Test
    public void aNewerServedModuleIsInstalledAndItsAdapterServesAds() throws Exception {
        TestSupport.startDemo();
        init("adx-app");
        awaitActive210();

        File dex = LoaderHelper.getDexFile(RuntimeEnvironment.getApplication(), "velmera_adx", "2.1.0");
        assertEquals("LM exchange module 2.1.0: entry com.velmera.platform.adapters.LMPlatformAdapter",
                new String(Files.readAllBytes(dex.toPath()), StandardCharsets.UTF_8));
        // The database must hold exactly one record, 2.1.0 at state 4, before the ad is loaded.
        await(() -> storedVersions().equals(List.of("2.1.0@4")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingListener listener = new RecordingListener();
        VelmeraInterstitial ad = new VelmeraInterstitial("inter_lm", activity);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> listener.loaded != null);
        // LM as the loaded platform shows the installed adapter took part in the load.
        assertEquals("LM", listener.loaded.getAdPlatform());
    }
}
