/*
 * Lets the user enter or import the connection details of an MFP device and builds a DeviceInfo
 * from them for NFC writing. The form holds a host name and an optional direct Wi-Fi section,
 * which is dimmed and locked while its toggle is off. The write button always builds a
 * local-network connection, and adds a direct one when the toggle is on. It then stores the
 * resulting DeviceInfo in MainActivity.mDeviceInfo and opens WriteNfcActivity. The QR and NFC
 * buttons open reader activities, and on RESULT_OK the form is refilled from
 * MainActivity.mDeviceInfo. On creation the activity registers mainHandler with
 * MainActivity.controlThread, so SSID messages from that thread can fill the SSID field.
 */
package com.drataro.scanapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ricoh.mobilesdk.ConnectionInfo;
import com.ricoh.mobilesdk.DeviceInfo;
import com.ricoh.mobilesdk.NetworkInfo;
import com.ricoh.mobilesdk.PortInfo;
import com.ricoh.mobilesdk.WiFiInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class InputQRInfoActivity extends Activity {

    private TextView titleTextView = null;
    private ImageButton topBackImageButton = null;
    private Button topQRButton = null;
    private Button topNFCButton = null;

    /**
     * Request codes passed to startActivityForResult; onActivityResult handles both the same way,
     * so their values only need to differ from other codes this activity uses.
     */
    private static final int REQUEST_CODE_NFC = 1;
    private static final int REQUEST_CODE_QR = 2;
    /**
     * Maps spinner position to encryption type: 0, 1 and 2 give NONE, WEP and WPA, so the spinner
     * entries must appear in that order.
     */
    private static final SparseArray<WiFiInfo.WiFiEncryptionType> ENCRYPTION_TYPE_SPARSE_ARRAY;
    /**
     * Inverse of the table above, used to pick the spinner row for an imported encryption type;
     * the two tables must be changed together.
     */
    private static final EnumMap<WiFiInfo.WiFiEncryptionType, Integer> ENCRYPTION_TYPE_INTEGER_ENUM_MAP;

    private EditText mLocalHostNameText;
    private ToggleButton mDirectEnableSwitch;
    private EditText mDirectSSIDText;
    private Spinner mDirectEncryptionTypeSpinner;
    private EditText mDirectPasswordText;
    private RelativeLayout mLayoutSSID;
    private RelativeLayout mLayoutEncryption;
    private RelativeLayout mLayoutPassword;
    private RelativeLayout mProgressLayout;
    private Button mWriteToTagButton;
    private TextView textEncryptionType = null;

    static {
        ENCRYPTION_TYPE_SPARSE_ARRAY = new SparseArray<WiFiInfo.WiFiEncryptionType>() {
            {
                this.put(0, WiFiInfo.WiFiEncryptionType.NONE);
                this.put(1, WiFiInfo.WiFiEncryptionType.WEP);
                this.put(2, WiFiInfo.WiFiEncryptionType.WPA);
            }
        };
        ENCRYPTION_TYPE_INTEGER_ENUM_MAP = new EnumMap<WiFiInfo.WiFiEncryptionType, Integer>(WiFiInfo.WiFiEncryptionType.class) {
            {
                this.put(WiFiInfo.WiFiEncryptionType.NONE, Integer.valueOf(0));
                this.put(WiFiInfo.WiFiEncryptionType.WEP, Integer.valueOf(1));
                this.put(WiFiInfo.WiFiEncryptionType.WPA, Integer.valueOf(2));
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_inputqrinfo);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        topBackImageButton = (ImageButton) findViewById(R.id.topBackImageButton);
        topQRButton = (Button) findViewById(R.id.topQRButton);
        topNFCButton = (Button) findViewById(R.id.topNFCButton);

        mLocalHostNameText = (EditText) this.findViewById(R.id.text_local_host_name);
        mDirectEnableSwitch = (ToggleButton) this.findViewById(R.id.switch_enable_direct);
        mDirectSSIDText = (EditText) this.findViewById(R.id.text_direct_ssid);
        mDirectEncryptionTypeSpinner = (Spinner) this.findViewById(R.id.spinner_direct_encryption_type);
        mDirectSSIDText = (EditText) this.findViewById(R.id.text_direct_ssid);
        mDirectPasswordText = (EditText) this.findViewById(R.id.text_direct_password);
        mLayoutSSID = (RelativeLayout) this.findViewById(R.id.layout_ssid);
        mLayoutEncryption = (RelativeLayout) this.findViewById(R.id.layout_encryption);
        mLayoutPassword = (RelativeLayout) this.findViewById(R.id.layout_password);
        mProgressLayout = (RelativeLayout) this.findViewById(R.id.progress_layout);
        mWriteToTagButton = (Button) this.findViewById(R.id.button_write_to_tag);
        textEncryptionType = (TextView) super.findViewById(R.id.text_encryption_type);

        // Dims the three direct Wi-Fi rows to half opacity and makes their inputs non-editable and
        // non-focusable while the toggle is off. Turning it on restores full opacity and editing.
        mDirectEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                float alpha = isChecked ? 1f : 0.5f;
                mLayoutSSID.setAlpha(alpha);
                mLayoutEncryption.setAlpha(alpha);
                mLayoutPassword.setAlpha(alpha);
                mDirectSSIDText.setEnabled(isChecked);
                mDirectSSIDText.setFocusableInTouchMode(isChecked);
                mDirectSSIDText.setFocusable(isChecked);
                mDirectEncryptionTypeSpinner.setEnabled(isChecked);
                mDirectEncryptionTypeSpinner.setClickable(isChecked);
                mDirectPasswordText.setEnabled(isChecked);
                mDirectPasswordText.setFocusableInTouchMode(isChecked);
                mDirectPasswordText.setFocusable(isChecked);
                // Moves focus to the host name field, which never gets disabled, so focus does not
                // stay on a field that just became unfocusable.
                if (!isChecked) {
                    mLocalHostNameText.requestFocus();
                }
            }
        });

        mWriteToTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callbacks arrive after DeviceInfo.create has been accepted. Both hide the
                // progress overlay first, so the overlay shown before the create call is always
                // cleared.
                DeviceInfo.DeviceInfoCreateHandler createHandler = new DeviceInfo.DeviceInfoCreateHandler() {
                    @Override
                    public void complete(DeviceInfo mDeviceInfo) {
                        mProgressLayout.setVisibility(View.GONE);
                        // The result is passed through MainActivity's static field, not through
                        // the intent, which carries no extras.
                        MainActivity.mDeviceInfo = mDeviceInfo;
                        Intent intent = new Intent();
                        intent.setClass(InputQRInfoActivity.this, WriteNfcActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void error(DeviceInfo.DeviceInfoCreateErrorCode errorCode) {
                        mProgressLayout.setVisibility(View.GONE);
                        // Only DEVICE_NOT_FOUND gets its own message; every other error code falls
                        // to the generic one.
                        switch (errorCode) {
                            case DEVICE_NOT_FOUND:
                                ToastUtil.showToast(InputQRInfoActivity.this.getApplicationContext(), R.string.MESSAGE_CREATE_NFC_DEVICE_NOT_FOUNT);
                                break;
                            default:
                                ToastUtil.showToast(InputQRInfoActivity.this.getApplicationContext(), R.string.MESSAGE_CREATE_NFC_UNKNOWN_ERROR);
                                break;
                        }
                    }
                };
                try {
                    mProgressLayout.setVisibility(View.VISIBLE);
                    // A false return means the create call was not started and no callback will
                    // come, so the overlay must be hidden here.
                    if (!createDeviceInfo(createHandler)) {
                        mProgressLayout.setVisibility(View.GONE);
                        ToastUtil.showToast(InputQRInfoActivity.this.getApplicationContext(), R.string.CANNOT_START_CREATE);
                    }
                } catch (Exception e) {
                    mProgressLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(InputQRInfoActivity.this.getApplicationContext(), R.string.MESSAGE_READ_NFC_UNKNOWN_CODE);
                }
            }
        });

        // Runs after the views are bound, because it reads and rewrites their layout parameters.
        this.setLayoutStyleWithDetail();

        // mainHandler is a field initialised before onCreate runs, so a non-null handler is
        // registered before the message below is sent.
        MainActivity.controlThread.inputQRinfoActivityHandle = mainHandler;
        ControlThread.sendMsg(MainActivity.OPN_GETDIRECT_SSID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NFC and QR reads report back the same way, so both cases share one path; any other
        // result code, or a cancel, leaves the form untouched.
        switch (requestCode) {
            case REQUEST_CODE_NFC:
                // fall-through
            case REQUEST_CODE_QR:
                if (resultCode == Activity.RESULT_OK) {
                    setInputDataFromReadData();
                }
                break;
            default:
            	break;
        }
    }

    /**
     * Builds the list of connections in a fixed order: local network first, then direct Wi-Fi when
     * enabled. Both entries share the same host name, and the list is passed to DeviceInfo.create
     * together with the handler. The return value tells the caller whether creation started.
     */
    private boolean createDeviceInfo(DeviceInfo.DeviceInfoCreateHandler createHandler) throws IllegalArgumentException {
        Log.d("QR", "createDeviceInfo start");
        List<ConnectionInfo> list = new ArrayList<ConnectionInfo>();

        // always regard local network as active
        if (true) {
            NetworkInfo network = NetworkInfo.create(mLocalHostNameText.getText().toString());
            PortInfo port = PortInfo.create(false);
            list.add(ConnectionInfo.create(ConnectionInfo.ConnectionType.LOCAL_NETWORK, network, port));
        }

        if (mDirectEnableSwitch.isChecked()) {
            NetworkInfo network = NetworkInfo.create(mLocalHostNameText.getText().toString());
            PortInfo port = PortInfo.create(0, 0, false);
            // The spinner position is mapped through the array above; a position outside 0 to 2
            // would give null from SparseArray.get.
            WiFiInfo wifi = WiFiInfo.create(mDirectSSIDText.getText().toString(),
                    ENCRYPTION_TYPE_SPARSE_ARRAY.get(mDirectEncryptionTypeSpinner.getSelectedItemPosition()), mDirectPasswordText.getText().toString());
            list.add(ConnectionInfo.create(ConnectionInfo.ConnectionType.DEVICE_DIRECT, network, port, wifi));
        }
        Log.d("QR", "createDeviceInfo end");
        return DeviceInfo.create(DeviceInfo.DeviceType.MFP, list, createHandler);
    }

    /**
     * Refills the form from MainActivity.mDeviceInfo. A null or empty connection list leaves the
     * current input unchanged.
     */
    void setInputDataFromReadData() {
        List<ConnectionInfo> list = MainActivity.mDeviceInfo.getConnectionInfoList();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Clearing comes after the empty check, so a read that yields nothing does not wipe the
        // user's input.
        clearInputData();
        // Only the first connection is imported. Any later entry, such as a direct connection
        // listed after a local one, is ignored.
        ConnectionInfo connectionInfo = list.get(0);
        switch (connectionInfo.getConnectionType()) {
            case LOCAL_NETWORK:
            break;
            case DEVICE_DIRECT: {
                if (connectionInfo.getPort() != null) {
                    // currently nothing to do
                }
                WiFiInfo wifi = connectionInfo.getWiFi();
                if (wifi != null) {
                    // clearInputData has just turned the toggle off, so this call changes its
                    // state and fires the listener, which re-enables the direct fields.
                    mDirectEnableSwitch.setChecked(true);
                    mDirectSSIDText.setText(wifi.getSSID());
                    // The enum is converted back to a spinner row; for example, WEP selects row 1.
                    mDirectEncryptionTypeSpinner.setSelection(ENCRYPTION_TYPE_INTEGER_ENUM_MAP.get(wifi.getEncryptionType()));
                    mDirectPasswordText.setText(wifi.getPassword());
                }
            }
            break;
            // Unknown connection types return here, leaving the form cleared and the host name
            // empty.
            default:
                return;
        }
        // Reached for both LOCAL_NETWORK and DEVICE_DIRECT, so either type fills the host name.
        mLocalHostNameText.setText(connectionInfo.getNetwork().getHostName());
    }

    /**
     * Turning the toggle off fires its listener when it was on, which also locks the direct fields
     * again.
     */
    void clearInputData() {
        mLocalHostNameText.setText("");
        mDirectEnableSwitch.setChecked(false);
        mDirectSSIDText.setText("");
        mDirectEncryptionTypeSpinner.setSelection(0);
        mDirectPasswordText.setText("");
    }
    
    /**
     * Sizes the header row as fractions of the display. For example, with a 1080 by 1920 display
     * the title gets 648 px, the back button 216 and the QR and NFC buttons 108 each, which fills
     * the full width. Each view is 153 px tall, since 1920 × 0.08 = 153.6 is truncated by the int
     * cast.
     */
    @SuppressLint("NewApi") private void setLayoutStyleWithDetail()
    {
    	ViewGroup.LayoutParams params;
        
        params = titleTextView.getLayoutParams();
        params.width = (int)(DisplayConstant.displayWidth*0.6F);
        params.height = (int) (DisplayConstant.displayHeight * 0.08F);
        titleTextView.setLayoutParams(params);
        
        params = topBackImageButton.getLayoutParams();
        params.width = (int)(DisplayConstant.displayWidth*0.2F);
        params.height = (int)(DisplayConstant.displayHeight * 0.08F);
        topBackImageButton.setLayoutParams(params);

        params = topQRButton.getLayoutParams();
        params.width = (int)(DisplayConstant.displayWidth * 0.1F);
        params.height = (int)(DisplayConstant.displayHeight * 0.08F);
        topQRButton.setLayoutParams(params);
        
        params = topNFCButton.getLayoutParams();
        params.width = (int)(DisplayConstant.displayWidth * 0.1F);
        params.height = (int)(DisplayConstant.displayHeight * 0.08F);
        topNFCButton.setLayoutParams(params);

        // Measured sizes are only known after layout, so the spinner width is checked in a global
        // layout callback.
        textEncryptionType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
        	@Override
        	public void onGlobalLayout() {
        		// The listener is removed first so it runs only once; otherwise the width change
        		// below would trigger another layout and another call. The removal method was
        		// renamed in Jelly Bean, hence the version check.
        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        			textEncryptionType.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        		} else {
        			textEncryptionType.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        		}
        		
        		int typeHeight = textEncryptionType.getMeasuredHeight();
        		int typeWidth = textEncryptionType.getMeasuredWidth();

	        	Log.d("test", "onGlobalLayout textEncryptionType width="+typeWidth+"; height="+ typeHeight);

	            int spinnerTypeHeight = mDirectEncryptionTypeSpinner.getMeasuredHeight();
	            int spinnerTypeWidth = mDirectEncryptionTypeSpinner.getMeasuredWidth();
        		Log.d("test", "onGlobalLayout mDirectEncryptionTypeSpinner width="+spinnerTypeWidth+"; height="+ spinnerTypeHeight);

        		int layoutHeight = mLayoutEncryption.getMeasuredHeight();
        		int layoutWidth = mLayoutEncryption.getMeasuredWidth();
        		
        		Log.d("test", "onGlobalLayout mLayoutEncryption width="+layoutWidth+"; height="+ layoutHeight);
        		
        		// shrink the spinner when it does not fit beside its label
        		if((spinnerTypeWidth+typeWidth)>(layoutWidth-40)) {
        			int spinnerWidth = layoutWidth - typeWidth - 40;
        			ViewGroup.LayoutParams layoutParams = mDirectEncryptionTypeSpinner.getLayoutParams();
        			layoutParams.width = spinnerWidth;
        			mDirectEncryptionTypeSpinner.setLayoutParams(layoutParams);
        		}        		
        	}
        });        
    }	
    
    /**
     * onClickTopBack
     * process back
     */
    public void onClickTopBack(View v)
    {
    	this.finish();
    }

    public void onClickQR(View v)
    {
        Intent intent = new Intent();
        intent.setClass(this, ConnectByQR.class);
        startActivityForResult(intent, REQUEST_CODE_QR);
    }

    public void onClickNFC(View v)
    {
        Intent intent = new Intent();
        intent.setClass(this, ReadNfcActivity.class);
        startActivityForResult(intent, REQUEST_CODE_QR);
    }

    /**
     * Created with no looper argument during construction of the activity, so it handles messages
     * on the thread that created the activity; the control thread posts to it through
     * inputQRinfoActivityHandle.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MainActivity.SHOW_DIRECT_SSID:
                	// This message carries the SSID as a String in obj. A null or empty value
                	// keeps whatever the field already holds.
                	String wifiSSID = (String)msg.obj;
                	if(wifiSSID != null && !wifiSSID.isEmpty())
                	{
                		mDirectSSIDText.setText(wifiSSID);
                	}
                    break;
                default:
                    break;
            }
        }
    };
}
