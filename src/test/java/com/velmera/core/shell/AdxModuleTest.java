/*
 * Checks the cases where a served velmera_adx module must not become active, plus the downloader
 * and MD5 helper those installs use. The static helpers here are also used by
 * AdxModuleInstallTest: active reads the shared activeModules map, storedVersions lists the
 * database, and awaitActive210 waits until 2.1.0 and its LM platform are both ready.
 */
package com.velmera.core.shell;

import static com.velmera.TestSupport.await;
import static com.velmera.TestSupport.awaitLog;
import static com.velmera.TestSupport.init;
import static com.velmera.TestSupport.platform;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velmera.AdapterConfig;
import com.velmera.LoaderHelper;
import com.velmera.Md5Utils;
import com.velmera.ModuleDatabase;
import com.velmera.TestSupport;
import com.velmera.core.shell.http.Downloader;
import com.velmera.core.shell.manager.AdxDexModuleManager;
import com.velmera.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** Served modules that must not replace the active one; AdxModuleInstallTest installs one. */
public class AdxModuleTest {

    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startDemo();
    }

    static AdapterConfig active() {
        // Null while the map has no velmera_adx entry.
        return AdxDexModuleManager.activeModules.get("velmera_adx");
    }

    static List<String> storedVersions() {
        List<String> versions = new ArrayList<>();
        for (AdapterConfig module : ModuleDatabase.getInstance(null).getAllModules()) {
            // Each entry reads as version@state, for example 2.1.0@4, in the order the database
            // returns the modules.
            versions.add(module.getVersion() + "@" + module.getState());
        }
        return versions;
    }

    static void awaitActive210() {
        await(() -> active() != null && "2.1.0".equals(active().getVersion())
                && platform("LM") != null && platform("LM").isInitialized());
    }

    @Test
    public void anEqualOrOlderServedModuleChangesNothing() {
        init("adx-app");
        awaitActive210();
        // Counted after the first install so that only downloads caused by the two later inits are
        // compared.
        int downloads = server.downloads("velmera_adx-2.1.0.zip");

        init("adx-older-app");
        init("adx-app");
        // Nothing signals that no work happened, so a fixed wait gives any download those inits
        // start time to show up.
        TestSupport.sleep(1500);

        assertEquals(0, server.downloads("velmera_adx-2.0.9.zip"));
        assertEquals(downloads, server.downloads("velmera_adx-2.1.0.zip"));
        assertEquals("2.1.0", active().getVersion());
        assertEquals(List.of("2.1.0@4"), storedVersions());
    }

    @Test
    public void aModuleWithTheWrongMd5IsReportedAndNotActivated() {
        init("adx-corrupt-app");
        awaitLog(server, "ad_dex_error", "error_code", "-6302");
        awaitLog(server, "ad_dex_error", "error_code", "-6303");
        // Polled rather than read once, so the check holds even if the 2.2.0 record is dropped
        // after the errors are logged.
        await(() -> !storedVersions().toString().contains("2.2.0"));

        // Exactly one download of 2.2.0: the bad MD5 does not lead to a second fetch.
        assertEquals(1, server.downloads("velmera_adx-2.2.0.zip"));
        assertFalse(LoaderHelper.getDexFile(RuntimeEnvironment.getApplication(), "velmera_adx", "2.2.0").exists());
        // Only compared when a module is active; a null entry passes.
        if (active() != null) assertNotEquals("2.2.0", active().getVersion());
    }

    @Test
    public void aDownloadReplacesALongerFileAndItsMd5KeepsLeadingZeros() throws Exception {
        byte[] module = "module 57".getBytes(StandardCharsets.UTF_8);
        File target = LoaderHelper.getTempFile(RuntimeEnvironment.getApplication(), "module.zip");
        // The target starts with 26 bytes against the module's 9, so a download that wrote over
        // the file without shortening it would leave a tail behind.
        Files.write(target.toPath(), "an older and longer module".getBytes(StandardCharsets.UTF_8));

        assertTrue(Downloader.download(server.putFile("module-57.zip", module), target));
        assertArrayEquals(module, Files.readAllBytes(target.toPath()));
        // The expected digest is 32 hex characters beginning with 0, so a conversion that dropped
        // leading zeros would give 31 and fail.
        assertEquals("02a64935f0d8feafe19d7f26c916aa35", Md5Utils.fileMd5Mapped(target));
    }
}
