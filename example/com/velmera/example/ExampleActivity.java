package com.velmera.example;

import android.app.Activity;
import android.os.Bundle;

import com.velmera.VelmeraInitConfigImpl;
import com.velmera.core.VelmeraConfig2;
import com.velmera.sdk.VelmeraSdk;
import com.velmera.stubs.StubAdServer;

import java.io.IOException;
import java.util.TreeSet;

/**
 * What an app writes to start the SDK; the stand-in ad server plays the real one.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            StubAdServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        VelmeraSdk.getInstance(this).initialize(
                new VelmeraInitConfigImpl.ConfigBuilder("demo-app").setAppVersion("1.0").build(),
                (success, error) -> System.out.println("init " + (success ? "succeeded" : "failed: " + error.getCode())
                        + ", positions " + new TreeSet<>(VelmeraConfig2.positionConfigs.keySet())
                        + ", platforms " + new TreeSet<>(VelmeraConfig2.adapterInitParams.keySet())));
    }
}
