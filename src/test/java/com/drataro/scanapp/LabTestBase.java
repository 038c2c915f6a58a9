package com.drataro.scanapp;

import com.drataro.host.AndroidHost;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Tests run inside the network lab; its settings name the stand-in printers. */
@RunWith(RobolectricTestRunner.class)
public abstract class LabTestBase {
    static final Properties LAB = new Properties();

    static {
        try (InputStream in = new FileInputStream("stubs/lab/lab.properties")) {
            LAB.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String lab(String key) {
        return LAB.getProperty(key);
    }

    @After
    public void endProcess() {
        AndroidHost.endProcess();
    }
}
