/*
 * Lists the printers found by a network search and lets the user pick one, or add one by typed IP
 * address, NFC read or QR scan, passing the choice back through static fields on MainActivity.
 * onCreate registers mainHandler with MainActivity.controlThread and then requests SEARCH_PRINTER.
 * Results arrive as SHOW_PRINTERLIST messages, which rebuild the list from
 * MainActivity.arrPrinter. Addresses from the dialog, NFC or QR go through onSelectIP, which pings
 * them. On success it sets MainActivity.currentPrinter, sends SELECT_PRINTER and SHOW_PRINTERNAME,
 * and finishes; on failure it posts NOT_FIND_PRINTER. onDestroy unregisters and nulls the handler,
 * so later ping callbacks skip their posts.
 */
package com.drataro.scanapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ricoh.mobilesdk.ConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterListActivity extends Activity {

    private TextView topTextView = null;
    private ImageButton topBackImageButton = null;
    private ImageButton topSyncImageButton = null;

    private ListView printerListListView = null;
    private TextView bottomLineTextView = null;
    private TextView lineTextView = null;

    private TextView line1TextView = null;
    private TextView line2TextView = null;
    private TextView line3TextView = null;

    private TextView addListTextView = null;
    private TextView addNFCTextView = null;
    private TextView addQRTextView = null;
    private TextView nfcWriteTextView = null;

    private RelativeLayout loadingView = null;

    /**
     * Read from the "ExtraIndex" intent extra, defaulting to 0 when absent. Only the value 1 hides
     * the back button and makes onKeyDown swallow the back key.
     */
    public int hideBackButton = 0;

    /**
     * Last address typed into the IP dialog. addByIp prefills the field with it when it is
     * non-empty, so a failed attempt can be corrected. Cancel resets it to empty.
     */
    private String lastInputIP = "";
    /**
     * True while the address being pinged came from the IP dialog. The NOT_FIND_PRINTER alert
     * reopens the dialog only when this is set. onActivityResult clears it before pinging an NFC
     * or QR address.
     */
    private boolean isAddByIP = false;

    private static String LOG_TAG = "PrinterListActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printerlist);

        // The handler is registered before the search is requested, so the control thread has
        // somewhere to post SHOW_PRINTERLIST when the search ends.
        MainActivity.controlThread.printerListActivityHandle = mainHandler;
        Intent intent = getIntent();
        hideBackButton = intent.getIntExtra("ExtraIndex", 0);

        // Views must be looked up before setLayoutStyleWithDetail resizes them, because that
        // method reads the fields filled here.
        onLayoutItemInitial();
        setLayoutStyleWithDetail();
        ControlThread.sendMsg(SEARCH_PRINTER);
    }

    /**
     * Appends one row to tmpvw: key in the left half, value in the right half, and a 1-pixel black
     * line across the full display width. The line has no position rules, so it sits at the row's
     * top-left. On a 1080x1920 display each half is 540 wide and (int)(1920*0.08) = 153 tall. The
     * value view gets id 100. The method always returns true.
     */
    public boolean addPrinterItem(LinearLayout tmpvw, String key,String value){
        boolean ret=false;
        RelativeLayout rly;
        RelativeLayout.LayoutParams lparams;
        RelativeLayout.LayoutParams lineParams;
        TextView tmptxtvw;
        TextView txtvw;

        rly=new RelativeLayout(this);
        tmptxtvw=new TextView(this);

        lineParams=new RelativeLayout.LayoutParams(DisplayConstant.displayWidth,1);
        tmptxtvw.setBackgroundColor(Color.BLACK);

        txtvw=new TextView(this);
        lparams=new RelativeLayout.LayoutParams((int)(DisplayConstant.displayWidth*0.5f),(int)(DisplayConstant.displayHeight*0.08f));
        txtvw.setText(key);
        txtvw.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        txtvw.setPadding(50,0,0,0);
        txtvw.setTextColor(Color.argb(255,0,0,0));
        txtvw.setTextSize(20f);
        lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rly.addView(txtvw,lparams);

        lparams=new RelativeLayout.LayoutParams((int)(DisplayConstant.displayWidth*0.5f),(int)(DisplayConstant.displayHeight*0.08f));
        lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        txtvw=new TextView(this);
        txtvw.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        txtvw.setId(100);
        txtvw.setTextColor(Color.argb(255,0,0,0));
        txtvw.setTextSize(20f);
        txtvw.setText(value);
        rly.addView(txtvw,lparams);

        rly.addView(tmptxtvw,lineParams);
        tmpvw.addView(rly);
        ret=true;

        return ret;

    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        // Clearing both references stops the control thread posting to this instance. It also
        // makes the null checks in onSelectIP's callback skip their messages after destruction.
        MainActivity.controlThread.printerListActivityHandle = null;
        mainHandler  = null;
        super.onDestroy();
    }
    /**
     * Binds every view field and attaches the click listeners. Each add option (list, NFC, QR) and
     * the write-NFC entry opens its own flow.
     */
    private void onLayoutItemInitial() {
        topTextView = (TextView) findViewById(R.id.topTextView);
        topBackImageButton = (ImageButton) findViewById(R.id.topLeftImageButton);
        topSyncImageButton = (ImageButton) findViewById(R.id.topRightImageButton);

        printerListListView = (ListView) findViewById(R.id.listView);
        lineTextView = (TextView) findViewById(R.id.lineTextView);
        line1TextView = (TextView) findViewById(R.id.line1TextView);
        line2TextView = (TextView) findViewById(R.id.line2TextView);
        line3TextView = (TextView) findViewById(R.id.line3TextView);
        bottomLineTextView = (TextView) findViewById(R.id.bottomLineTextView);

        addListTextView = (TextView) findViewById(R.id.addListTextView);
        addNFCTextView = (TextView) findViewById(R.id.addNFCTextView);
        addQRTextView = (TextView) findViewById(R.id.addQRTextView);
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);

        /** get language from xml*/
        topTextView.setText(getString(R.string.SEARCHING_DEVICE_PAGE_TITLE));

        /** assign icon to button*/
        topBackImageButton.setImageResource(android.R.drawable.ic_menu_revert);
        topSyncImageButton.setImageResource(android.R.drawable.ic_popup_sync);

        /** register click event*/
        addNFCTextView.setOnClickListener(new OnClickAddNFCListener());
        addQRTextView.setOnClickListener(new OnClickAddQRListener());
        addListTextView.setOnClickListener(new OnClickAddListListener());
        topBackImageButton.setOnClickListener(new OnClickBackListener());
        topSyncImageButton.setOnClickListener(new OnClickSyncListener());
        printerListListView.setOnItemClickListener(new OnItemClickListenerImpl());


        // super.findViewById resolves against the same content view as findViewById.
        nfcWriteTextView=(TextView) super.findViewById(R.id.writeNFCTextView);
        nfcWriteTextView.setOnClickListener(new OnClickWriteNFCListener());
    }

    /**
     * Sizes views as fractions of DisplayConstant's display size. The top bar is 8% of the height,
     * and each top button is 20% of the width.
     */
    private void setLayoutStyleWithDetail() {
        // top bar

        ViewGroup.LayoutParams topTextViewParams = topTextView.getLayoutParams();
        topTextViewParams.width = DisplayConstant.displayWidth;
        topTextViewParams.height = (int) (DisplayConstant.displayHeight * 0.08f);
        topTextView.setLayoutParams(topTextViewParams);

        ViewGroup.LayoutParams topBackImageButtonParams = topBackImageButton.getLayoutParams();
        topBackImageButtonParams.width = (int) (DisplayConstant.displayWidth * 0.2f);
        topBackImageButtonParams.height = (int) (DisplayConstant.displayHeight * 0.08f);
        topBackImageButton.setLayoutParams(topBackImageButtonParams);

        if (hideBackButton == 1)
            topBackImageButton.setVisibility(View.GONE);

        ViewGroup.LayoutParams topSyncImageButtonParams = topSyncImageButton.getLayoutParams();
        topSyncImageButtonParams.width = (int) (DisplayConstant.displayWidth * 0.2f);
        topSyncImageButtonParams.height = (int) (DisplayConstant.displayHeight * 0.08f);
        topSyncImageButton.setLayoutParams(topSyncImageButtonParams);

        // line

        ViewGroup.LayoutParams line1TextViewParams = line1TextView.getLayoutParams();
        line1TextViewParams.width = DisplayConstant.displayWidth;
        line1TextViewParams.height = (int) (DisplayConstant.displayHeight * 0.0015f);
        lineTextView.setLayoutParams(line1TextViewParams);
        line1TextView.setLayoutParams(line1TextViewParams);
        line2TextView.setLayoutParams(line1TextViewParams);
        line3TextView.setLayoutParams(line1TextViewParams);

        // bottom

        ViewGroup.LayoutParams addListTextViewParams = addListTextView.getLayoutParams();
        addListTextViewParams.width = DisplayConstant.displayWidth;
        addListTextViewParams.height = (int) (DisplayConstant.displayHeight * 0.08f);
        addNFCTextView.setLayoutParams(addListTextViewParams);
        addQRTextView.setLayoutParams(addListTextViewParams);
        addListTextView.setLayoutParams(addListTextViewParams);
        nfcWriteTextView.setLayoutParams(addListTextViewParams);


    }

    /**
     * Builds one adapter row per element of MainActivity.arrPrinter, in index order, with MODEL as
     * the title and IP as the text. OnItemClickListenerImpl depends on row position matching the
     * arrPrinter index.
     */
    private void initialPrinterList() {
        int length = MainActivity.arrPrinter.size();

        List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < length; i++) {
            Map<String, Object> listem = new HashMap<>();
            listem.put("ItemTitle", MainActivity.arrPrinter.elementAt(i).MODEL);
            listem.put("ItemText", MainActivity.arrPrinter.elementAt(i).IP);
            listems.add(listem);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, listems, R.layout.listview_leftright,
                new String[]{"ItemTitle", "ItemText"}, new int[]{R.id.listViewItemTitle, R.id.listViewItemText});

        printerListListView.setAdapter(adapter);

        // set bottom line
        ViewGroup.LayoutParams bottomLineParams = bottomLineTextView.getLayoutParams();
        bottomLineParams.width = DisplayConstant.displayWidth;
        // With printers present, the bottom line gets its 2-pixel height and is made visible
        // again, undoing the INVISIBLE set by the sync button. With none, it keeps its visibility
        // and collapses to zero height.
        if (length > 0) {
            bottomLineParams.height = (int) (DisplayConstant.displayHeight * 0.0015f);
            bottomLineTextView.setVisibility(View.VISIBLE);
        } else {
            bottomLineParams.height = DisplayConstant.displayHeight * 0;
        }
        bottomLineTextView.setLayoutParams(bottomLineParams);
    }

    /**
     * These aliases are sent to the control thread. A search fills MainActivity.arrPrinter, and
     * SELECT_PRINTER asks for the status of MainActivity.currentPrinter.
     */
    private static final int SEARCH_PRINTER = MainActivity.OPN_SEARCHPRINTER;
    private static final int SELECT_PRINTER = MainActivity.OPN_GETSTATUS;

    /**
     * Local message codes that only mainHandler handles. They share its switch with
     * MainActivity.SHOW_PRINTERLIST, so they must not equal it.
     */
    private final int NOT_FIND_PRINTER = 4097;
    private final int HIDE_PROGRESS = 4098;

    private class OnClickBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    private class OnClickSyncListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clears the list and disables sync until the next SHOW_PRINTERLIST re-enables it, so
            // only one search is requested at a time.
            printerListListView.setAdapter(null);
            bottomLineTextView.setVisibility(View.INVISIBLE);
            topSyncImageButton.setEnabled(false);
            ControlThread.sendMsg(SEARCH_PRINTER);
        }
    }

    /**
     * Shows a dialog asking for an IP address. Connect stores the text in lastInputIP, marks the
     * attempt as typed, and pings it. Cancel clears both. Connect stays disabled while the field
     * is empty.
     */
    private void addByIp () {
        LayoutInflater factory = LayoutInflater.from(this);
        final View inputView = factory.inflate(R.layout.inputipaddress, null);
        final AlertDialog dialog = new AlertDialog.Builder(PrinterListActivity.this)
                .setMessage(getString(R.string.TEXTFIELD_ENTER_IP_PLACEHOLER))
                .setView(inputView)
                .setPositiveButton(getString(R.string.BUTTON_CONNECT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The address is read at click time from the inflated view, and only if
                        // the field exists.
                        EditText text1 = (EditText) inputView.findViewById(R.id.editText4);
                        if (text1 != null) {
                            lastInputIP = text1.getText().toString();
                            isAddByIP = true;
                            onSelectIP(lastInputIP);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.ALERT_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        lastInputIP = "";
                        isAddByIP = false;
                    }
                })
                .create();
        // The dialog is shown before getButton is called, because AlertDialog creates its buttons
        // only when shown.
        dialog.show();
        EditText ipEditText = (EditText) inputView.findViewById(R.id.editText4);
        // A first-time or cancelled dialog opens empty with Connect disabled. A reopened one shows
        // the previous text with the cursor at its end.
        if (lastInputIP.isEmpty()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } else {
            ipEditText.setText(lastInputIP);
            ipEditText.setSelection(lastInputIP.length());
        }
        ipEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any non-empty text enables Connect. The address goes to the ping exactly as
                // typed.
                if(arg0.toString().isEmpty())
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                else
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
    }

    private class OnClickAddListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            addByIp();

        }
    }

    /**
     * Picks the printer at the clicked position, sets it as current, announces it with
     * SHOW_PRINTERNAME and closes the screen.
     */
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // These fields are blanked on the object currentPrinter pointed to before the
            // reference is replaced.
            MainActivity.currentPrinter.MODEL = "";
            MainActivity.currentPrinter.IP = "";
            MainActivity.currentPrinter.VERSION = "";
            MainActivity.currentPrinter.VSTATUS = "";
            MainActivity.currentPrinter = MainActivity.arrPrinter.elementAt(position);
            ControlThread.sendMsg(MainActivity.SHOW_PRINTERNAME);
            finish();
        }
    }

    /**
     * Built with the no-argument constructor during activity construction, so it processes
     * messages on the main thread's looper. That lets it update views.
     */
    public Handler mainHandler=new Handler(){
        public void handleMessage(Message msg) {
            if (PrinterListActivity.this == null) {
                Log.d(LOG_TAG, "handleMessage:PrinterListActivity.this == null");
            }else{
                switch (msg.what){
                    // Fades the loading overlay out after a ping finishes.
                    case  HIDE_PROGRESS:
                        showProgress(false);
                        break;
                    case  NOT_FIND_PRINTER:
                        // On OK, the IP dialog is reopened only for typed addresses, prefilled
                        // with lastInputIP. NFC and QR failures just dismiss the alert.
                        AlertDialog alertDialog = new AlertDialog.Builder(PrinterListActivity.this)
                                .setMessage(getString(R.string.ALERT_NOT_FIND_PRINTER))
                                .setPositiveButton(getString(R.string.ALERT_OK),
                                        new DialogInterface.OnClickListener(){

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                if (isAddByIP)
                                                    addByIp();
                                            }

                                        })
                                .show();
                        break;
                    // Rebuilds the list from the freshly searched arrPrinter and re-enables the
                    // sync button.
                    case MainActivity.SHOW_PRINTERLIST:
                        initialPrinterList();
                        topSyncImageButton.setEnabled(true);
                        break;
                    default:
                        break;

                }

            }
        }
    };


    /**
     * Handles the result of both the NFC and the QR screen; requestCode is not checked. Results
     * other than RESULT_OK are ignored. The address comes from the connection list of
     * MainActivity.mDeviceInfo, which those screens are expected to have filled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            List<ConnectionInfo> connctionSet = MainActivity.mDeviceInfo.getConnectionInfoList();

            String localIP = "";
            String directIP = "";

            // Entries without network info are skipped. If several entries share a type, the last
            // one seen wins.
            for (ConnectionInfo conn : connctionSet) {
                if (conn.getNetwork() != null) {
                    switch (conn.getConnectionType()) {
                        case LOCAL_NETWORK:
                            localIP = conn.getNetwork().getHostName();
                            break;

                        case DEVICE_DIRECT:
                            directIP = conn.getNetwork().getHostName();
                            break;

                        default:
                            break;
                    }
                }
            }

            // A local-network host is preferred over a direct one. For example, localIP "" and a
            // non-empty directIP select directIP. If both are empty, the not-found alert is shown
            // instead.
            String selectedIP = (localIP != null && !localIP.isEmpty()) ? localIP : directIP;
            if (selectedIP == null || selectedIP.isEmpty()) {
                mainHandler.sendEmptyMessage(NOT_FIND_PRINTER);
            } else {
                isAddByIP = false;
                onSelectIP(selectedIP);
            }

        }
    }

    /**
     * NFC and QR both use request code 8, and onActivityResult treats them alike.
     */
    private class OnClickAddNFCListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(PrinterListActivity.this, ReadNfcActivity.class);
            startActivityForResult(intent, 8);

        }
    }

    private class OnClickAddQRListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PrinterListActivity.this, ConnectByQR.class);
            startActivityForResult(intent, 8);
        }
    }

    /**
     * Opens the write-NFC flow with no result expected back.
     */
    private class OnClickWriteNFCListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PrinterListActivity.this, InputQRInfoActivity.class);
            startActivity(intent);
        }
    }



    /**
     * Shows the loading overlay, then pings the address together with ControlThread.searchNetIDs.
     * The callback hides the overlay through HIDE_PROGRESS. On success it stores the returned
     * printer as current, requests its status before announcing its name, and finishes. On failure
     * it posts NOT_FIND_PRINTER.
     */
    private void onSelectIP(final String ipAddress) {
        showProgress(true);
        Network.ping(ipAddress,ControlThread.searchNetIDs,new Network.PingCallback() {
            @Override
            public void isAlive(boolean result, Printer printer) {
                if (mainHandler != null)
                    mainHandler.sendEmptyMessage(HIDE_PROGRESS);
                if (result) {
                    MainActivity.currentPrinter = printer;
                    ControlThread.sendMsg(SELECT_PRINTER);
                    ControlThread.sendMsg(MainActivity.SHOW_PRINTERNAME);
                    if (PrinterListActivity.this != null)
                        finish();
                } else {
                    if (mainHandler != null)
                        mainHandler.sendEmptyMessage(NOT_FIND_PRINTER);
                }
            }
        });
    }

    /**
     * The overlay is made visible before animating, so a fade-in from alpha 0 can be seen. On
     * hide, it becomes GONE only when the fade ends, after which it takes no space or touches. The
     * duration is the platform's short animation time.
     */
    private void showProgress(final boolean show){
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the back key while the back button is hidden
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (hideBackButton == 1)

            {
                return true;
            }

        }
        // Other keys, and the back key when the button is shown, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
