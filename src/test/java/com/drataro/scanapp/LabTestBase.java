package com.drataro.scanapp;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.drataro.host.AndroidHost;
import com.drataro.scan.ScanSettingLocalDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Tests run inside the network lab; its settings name the stand-in printers. */
@RunWith(RobolectricTestRunner.class)
public abstract class LabTestBase {
    static final Properties LAB = new Properties();
    static final long NETWORK_MS = 15000;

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

    static String title(String printer) {
        return lab(printer + "_model") + "-" + lab(printer + "_ip");
    }

    /** Each test is a new process of the app: its settings model is made anew. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        Field model = ScanSettingLocalDataModel.class.getDeclaredField("mScanSettingLocalDataModel");
        model.setAccessible(true);
        model.set(null, null);
    }

    @After
    public void endProcess() {
        AndroidHost.endProcess();
    }

    static ScanActivity scanActivity(MainActivity main) {
        return (ScanActivity) tab(main, 0).findViewById(R.id.scanButton).getContext();
    }

    static ScanSettingLocalDataModel settings() {
        return ScanSettingLocalDataModel.sharedInstance(RuntimeEnvironment.getApplication());
    }

    static void waitFor(BooleanSupplier condition) {
        assertTrue(AndroidHost.runUntil(condition, NETWORK_MS));
    }

    /** Saves this address as an earlier run of the app does. */
    static void saveAddress(String address) throws IOException {
        try (PrintStream out = new PrintStream(RuntimeEnvironment.getApplication().openFileOutput("ipaddress.ini", Context.MODE_PRIVATE))) {
            out.println(address);
        }
    }

    /** Starts the app with this address saved by an earlier run, and waits for its ping. */
    static MainActivity launchWith(String address) throws IOException {
        saveAddress(address);
        MainActivity main = AndroidHost.launch();
        waitFor(() -> address.equals(MainActivity.currentPrinter.IP) && !MainActivity.currentPrinter.MODEL.isEmpty());
        return main;
    }

    /** The content of a tab that has been shown. */
    static View tab(MainActivity main, int index) {
        return ((TabHost) main.findViewById(R.id.tabHost)).getTabContentView().getChildAt(index);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A printer of the test's own, at the lab's spare address, for one that goes and comes back. */
    static Process startSparePrinter() throws Exception {
        String address = lab("spare_ip");
        new ProcessBuilder("bash", "-c", "ip addr show dev printers0 | grep -q 'inet " + address + "/' || ip addr add " + address + "/24 brd + dev printers0")
                .inheritIO().start().waitFor();
        Process printer = new ProcessBuilder("java", "stubs/printer/PrinterStandIn.java", address, lab("ardf_model"), lab("ardf_fw"))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        waitFor(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, 9100), 500);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return printer;
    }
}
