/*
 * Main screen of the scan app: on creation it starts a ControlThread, hands it mainHandler,
 * restores the last printer from a private file and builds a two-tab host for ScanActivity and
 * AboutActivity. loadIPAddress reads the saved IP and checks it with Network.ping. A positive
 * reply replaces currentPrinter and posts SHOW_PRINTERNAME through ControlThread.sendMsg, and
 * mainHandler writes the IP back on that message. Printer state lives in public static fields
 * (currentPrinter, arrPrinter, controlThread), so every class reads the same values. The locale
 * and display size are set before the tabs are built, because the tab labels and tab height depend
 * on them.
 */
package com.drataro.scanapp;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ricoh.mobilesdk.DeviceInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimerTask;
import java.util.Vector;

public class MainActivity extends Activity
{
    /**
     * Private app file that holds the last IP; saveIPAddress overwrites it and loadIPAddress reads
     * only its first whitespace-delimited token.
     */
    private final static String FILENAME = "ipaddress.ini";
    public static final String IS_FIRST_USE = "IS_FIRST_USE";
    /**
     * Operation codes passed to ControlThread.sendMsg; getStatusTimer sends OPN_GETSTATUS.
     */
    public static final int OPN_SEARCHPRINTER = 0x8000;
    public static final int OPN_GETSTATUS = 0x8001;
    public static final int OPN_GETFWINFO = 0x8005;
    public static final int OPN_GETDIRECT_SSID = 0x800B;

    /**
     * Message codes; SHOW_PRINTERNAME is the only case mainHandler handles, and any other code
     * that reaches it is ignored.
     */
    public static final int SHOW_PRINTERNAME=2;
    public static final int SHOW_PRINTERLIST=3;
   public static final int SHOW_DIRECT_SSID     =12+2;
   public static final int UPDATE_SCAN_SETTING=0x9000;

    public static ControlThread controlThread;
    /**
     * Incremented once per getStatusTimer run, before OPN_GETSTATUS is sent.
     */
    public static int getStatusCnt = 0;
    public static int inputIpAddress = 0;
    public static Vector<Printer> arrPrinter = new Vector<Printer>();
    /**
     * Shared across the app: onCreate blanks IP and MODEL, a successful ping replaces the object,
     * and Network.getFWInfo writes VERSION, VSTATUS and MODEL into it.
     */
    public static Printer currentPrinter = new Printer();

    /**
     * Both getters return the fields of whatever currentPrinter holds at that moment, which are
     * empty strings after onCreate until the object is replaced or written.
     */
    public static String getCurrentPrinterIP() {
        return currentPrinter.IP;
    }

    public static String getCurrentPrinterModel() {
        return currentPrinter.MODEL;
    }

    public static DeviceInfo mDeviceInfo;

    private LocalActivityManager groupActivity;
    private TabHost tabHost;
    private TabHost.TabSpec tabSpec;

    /**
     * Bound to the thread that creates the activity; onCreate stores it in
     * controlThread.MainActivityHandle.
     */
    public Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case SHOW_PRINTERNAME:
                {
                    // Persists the address confirmed by ping, so the next launch tries the same
                    // printer; saveIPAddress skips an empty IP.
                    saveIPAddress(currentPrinter.IP);
                    break;
                }
            }
        }
    };

    /* Implemented in native code. */
    public native String  stringFromJNI();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // The thread is started and given mainHandler before loadIPAddress runs, whose ping
        // callback posts through ControlThread.sendMsg.
        controlThread = new ControlThread();
        controlThread.start();

        // currentPrinter is static and outlives the activity, so an earlier instance's values are
        // cleared here.
        currentPrinter.IP = "";
        currentPrinter.MODEL = "";
        controlThread.MainActivityHandle = mainHandler;

        loadIPAddress();
        // Order matters: the locale is set before initTableHost loads tab labels with getString,
        // and getDisplayConstant fills the height used to size the tabs.
        switchLanguage();
        getDisplayConstant();
        initTableHost(savedInstanceState);
    }

    /**
     * MODE_PRIVATE replaces earlier content, so the file ends up holding just this IP and a line
     * break; nothing is written for an empty string.
     */
    private void saveIPAddress(String inputIP)
    {
      if (inputIP.isEmpty() == false)
      {
        FileOutputStream out = null;
        try
        {
            out = super.openFileOutput(FILENAME, MODE_PRIVATE);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        PrintStream p = new PrintStream(out);
        p.println(inputIP);
        p.close();
      }
    }

    /**
     * A missing file, as on first launch, opens the printer list instead. Otherwise the first
     * token is pinged in the background, and only a reply from that exact IP replaces
     * currentPrinter. An empty file or a failed ping leaves the printer blank.
     */
    private void loadIPAddress()
    {
        FileInputStream in = null;
        try
        {
            in = super.openFileInput(FILENAME);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            onSearch();
            return;
        }
        Scanner scanner = new Scanner(in);
        if (scanner.hasNext()) {
            String storedIP = scanner.next();
            Network.ping(storedIP, ControlThread.searchNetIDs, new Network.PingCallback() {
                @Override
                public void isAlive(boolean result, Printer printer) {
                    // Runs on ping's background thread; it only sets the field and posts
                    // SHOW_PRINTERNAME, touching no views.
                    if (result)
                    {
                        currentPrinter = printer;
                        ControlThread.sendMsg(SHOW_PRINTERNAME);
                    }
                }
            });
        }
        // The scanner can close at once: ping has already been given the string and works on its
        // own thread.
        scanner.close();
    }

    /**
     * Opens PrinterListActivity with the extra ExtraIndex = 1; it is called when no saved address
     * file exists.
     */
    private void onSearch()
    {
        Intent myIntent = new Intent();
        myIntent.setClass(this, PrinterListActivity.class);
        myIntent.putExtra("ExtraIndex", 1);
        startActivity(myIntent);
    }

    /**
     * Stores the screen size in pixels in DisplayConstant's static fields; initTableHost reads
     * displayHeight from there.
     */
    private void getDisplayConstant()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DisplayConstant.displayWidth = metrics.widthPixels;
        DisplayConstant.displayHeight = metrics.heightPixels;
    }

    /**
     * Hosts ScanActivity and AboutActivity as embedded activities; the LocalActivityManager must
     * be passed to tabHost.setup before tabs with Intent content can be added. jobTabClass,
     * jobTextList and iconSelecter are matched by index, so a new tab needs an entry in each and a
     * larger tabSize.
     */
    private void initTableHost(Bundle savedInstanceState) {
        groupActivity = new LocalActivityManager(this, false);
        groupActivity.dispatchCreate(savedInstanceState);

        // Create tab list
        final int tabSize = 2;

        final Class[] jobTabClass =
        {
            ScanActivity.class,
            AboutActivity.class
        };

        final String[] jobTextList =
        {
                getString(R.string.TAB_ITEM_SCAN),
                getString(R.string.TAB_ITEM_ABOUT)
        };

        final int[] iconSelecter = {android.R.drawable.ic_menu_set_as,
                                    android.R.drawable.ic_menu_info_details };

        // Set tabhost
        Intent intent;
        tabHost = (TabHost) super.findViewById(R.id.tabHost);
        tabHost.setup(groupActivity);

        //Set TabWidget height
        float tabWidgetHeight = DisplayConstant.displayHeight * 0.12f;
        // Each tab is 12% of the screen height, truncated: a 1920-pixel display gives 1920 × 0.12
        // = 230.4, so 230 pixels.
        TabWidget tw = tabHost.getTabWidget();

        for (int i = 0; i < tabSize; i++) {
            intent = new Intent(this, jobTabClass[i]);
            View v = getLayoutInflater().inflate(R.layout.customtabwidget, null);
            ImageView iv = (ImageView) v.findViewById(R.id.tabWidgetImageView);
            TextView tv = (TextView) v.findViewById(R.id.tabWidgetTextView);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            iv.setImageResource(iconSelecter[i]);
            tv.setText(jobTextList[i]);
            // Tab 0 is shown first, so its label starts black; the other label keeps the layout's
            // colour until the first tab change.
            if (i == 0)
                tv.setTextColor(Color.BLACK);
            // Tab ids are "tab0" and "tab1"; Intent content is started through groupActivity.
            tabSpec =tabHost.newTabSpec( "tab" + i ).setIndicator(v).setContent(intent);
            tabHost.addTab(tabSpec);
            // The indicator view for tab i exists only after addTab, so its height is set right
            // after adding it.
            tw.getChildAt(i).getLayoutParams().height = (int) tabWidgetHeight;
        }

        // Paints every label light grey, then the selected one black, so exactly one label is dark
        // after each change.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.d("onTabChanged", tabId);
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabWidgetTextView);
                    tv.setTextColor(Color.LTGRAY);
                    if (tabHost.getCurrentTab() == i) tv.setTextColor(Color.BLACK);
                }
            }
        });

    }

    //切換語系
    private void switchLanguage() {
        // Writes the device default locale into the app's resource configuration, so strings
        // loaded afterwards follow it.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.locale = Locale.getDefault();
        resources.updateConfiguration(configuration, metrics);
    }

    @Override
    public void onResume() {
        Log.d("about", "main resume");
        // Forwards resume to the activities hosted by groupActivity before the activity's own
        // resume.
        groupActivity.dispatchResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Forwards destroy to the hosted tab activities, so that the Scan tab ends its status
        // timer.
        groupActivity.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    /**
     * Returns true as soon as any network whose type name is exactly "WIFI" is connected, and
     * false when none is or when getAllNetworkInfo returns null.
     */
    public boolean wifiCharge()
    {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); NetworkInfo [] ni = mgr .getAllNetworkInfo();
        if (ni != null)
        {
            for (int index = 0; index < ni.length ; index++)
            {
                if (!(ni[index].getTypeName().equals("WIFI"))) continue;
                if (ni[index].isConnected()== false) continue;
            //WiFi 連接成功后的工作
                return true;
            }
        }
        return false;
    }

    /**
     * Each run counts itself in getStatusCnt and then sends OPN_GETSTATUS through ControlThread.
     */
    private class getStatusTimer extends TimerTask {
        @Override
        public void run() {
            getStatusCnt++;
            ControlThread.sendMsg(OPN_GETSTATUS);
        }
    }
}
