/*
 * Runs the scanner screen. The user can start a preview or a full scan against the current
 * printer's IP through ScanInterface, and this class reacts to the library's ScanListener
 * callbacks. Each button press starts a worker thread that calls DoScanImage, then sets isScan and
 * disables the buttons. Status callbacks post back through mHandler to show alerts and dismiss the
 * progress dialog; on completion or any negative state they clear isScan and re-enable the
 * buttons. Preview rows are written one by one into previewBitmap, finished scan files get
 * numbered names in the album folder, and a timer pings the printer every four seconds so the
 * title and buttons follow whether it answers.
 */
package com.drataro.scanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.scan.ScanInterface;
import com.drataro.scan.ScanJobInfo;
import com.drataro.scan.ScanListener;
import com.drataro.scan.ScanSettingLocalDataModel;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the ScanListener handed to mScanner in onCreate, so the library reports status,
 * progress, preview rows and saved files through the callback methods further down.
 */
public class ScanActivity extends Activity implements ScanListener{

	/*ui properties*/
	private TextView topTextView = null;
	private ImageButton settingImageButton = null;
	private ImageButton searchImageButton = null;
	private TextView topLineTextView = null;
	private TextView scanTextView = null;
	private PreviewImageView scanImageView = null;
	private Button previewButton = null;
	private Button scanButton = null;
	private TextView scanButtonTextView = null;
	
	/*use for scanner lib*/
	private ScanInterface mScanner = new ScanInterface();
	/*default preview object*/
	private ScanJobInfo mPreviewInfo = null;
	private Handler mHandler = new Handler();
	private Bitmap previewBitmap = null;
	/**
	 * Pages finished in the current job. SCAN_PAGE_COMPLETED raises it and the scan thread resets
	 * it to zero; the ADF progress message shows it.
	 */
	private Integer mADFPageCounter = 0;
	/**
	 * Created by the scan button but first shown by ScanProgressCallback. It is set to null after
	 * Cancel, so later progress updates skip it.
	 */
	private ProgressDialog progressDlg = null;
	/**
	 * Set before each job starts. Callbacks read it to skip progress messages and the completion
	 * dialog for preview jobs.
	 */
	private boolean isPreviewJob = true;
	/**
	 * Album folder of the last full scan, filled on the scan thread. ScanImageCallback and the
	 * completion dialog read it.
	 */
	private String mSaveImagePath= null;
	private int mScanProgress = 0;
	/**
	 * True from a button press until a completed or negative status arrives; while it is true,
	 * updateScanPreviewBtnStatus keeps every action button disabled.
	 */
	private boolean isScan = false;
	/**
	 * Consecutive failed pings. The model is cleared only once this passes 1, so a single missed
	 * ping is tolerated.
	 */
	private int disconnectCount=0;
	private Timer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		Log.d("ScanActivity","onCreate");

		// Sets up the shared settings model with the application context before any code below or
		// in the scan thread reads it.
		ScanSettingLocalDataModel.sharedInstance(getApplicationContext());
		
		/*default preview info*/
		mPreviewInfo =  mScanner.DefaultPreviewInfo();
		
		//1.init define variable connect to layout
		onLayoutItemInitial();
		
		//2.set all layout item initial style with FPD detail
		setLayoutStyleWithDetail();

		// The timer starts at once and repeats every 4000 ms until the screen is destroyed; it
		// pings the current printer, which updates the model shown in the title.
		timer = new Timer();
        timer.schedule(new getStatusTimer(), 0, 4000);	//0秒执行，每隔4秒执行一次
		// The title shows "MODEL-IP" only when a model is known; an empty or null model falls back
		// to the status page title.
		if(MainActivity.currentPrinter.MODEL != null && !MainActivity.currentPrinter.MODEL.isEmpty())
			topTextView.setText(MainActivity.currentPrinter.MODEL + "-" + MainActivity.currentPrinter.IP);
		else
			topTextView.setText(R.string.STATUS_PAGE_TITLE);
		
		// The listener is registered before any job can start, so no callback from the first
		// preview or scan is missed.
		mScanner.setScanListener(this);
		mScanner.InitConfigFilesWithAssets(getAssets());
		
		//setup default value in page
		if( previewBitmap != null ) {
			scanImageView.setImageBitmap(previewBitmap);
		}
		
		previewButton.setOnClickListener(new View.OnClickListener() {
			
			/*setup preview info*/
			@Override
			public void onClick(View v) {
				
				isPreviewJob = true;
				
				/*check connect with printer or not*/
				if (MainActivity.getCurrentPrinterIP().length() == 0) {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(
							ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_NULL_DEVICE);
					alertDlg.setNegativeButton(R.string.ALERT_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDlg.show();
				}
				
				else{
					// The old preview bitmap is recycled before a new one replaces it. The new one
					// is the exact preview size and is attached at once, so rows drawn by
					// PreviewImageCallback appear as they arrive.
					if (previewBitmap != null) 
					{
						previewBitmap.recycle();
					}
					previewBitmap = Bitmap.createBitmap( mPreviewInfo.widthPixels, mPreviewInfo.heightPixels, Bitmap.Config.ARGB_8888 );
					scanImageView.setImageBitmap(previewBitmap);
					
					Thread scanThread = new Thread( new Runnable(){
						@Override
						public void run() {
							String ip_address = MainActivity.getCurrentPrinterIP();							
							mScanner.DoScanImage(ip_address, mPreviewInfo);
						}
					});
					scanThread.start();
					// Marked busy on the main thread straight after the start, so a second press
					// cannot launch a parallel job; ScanStatusCallback clears the flag later.
					isScan = true;
					updateScanPreviewBtnStatus();
				}


			}
		});
		

		scanButton.setOnClickListener(new View.OnClickListener() {
			
			/*setup scan job info and start scanning*/
			@Override
			public void onClick(View v) {
				
				isPreviewJob = false;
				
				/*check connect with printer or not*/
				if (MainActivity.getCurrentPrinterIP().length() == 0) {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(
							ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_NULL_DEVICE);
					alertDlg.setNegativeButton(R.string.ALERT_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDlg.show();
					return;
				}

				
				// The job info is built on the worker thread from the saved settings, so the
				// values are read at the moment the scan begins.
				Thread scanThread = new Thread( new Runnable(){
					@Override
					public void run() {
						ScanSettingLocalDataModel _scanSetting = ScanSettingLocalDataModel.sharedInstance(getApplicationContext());
						Log.d("ScanSettingTest",
								"paperSource="+_scanSetting.getPaperSourceIntValue()
						+", colorMode="+_scanSetting.getColorModeIntValue()
						+", bitPerPixel="+_scanSetting.getBitPerPixel()
						+", resolution="+_scanSetting.getResolution()
						+", imageFormat="+_scanSetting.getImageFormatIntValue()
						+", widthMM="+_scanSetting.getWidthMM()
						+", heightMM="+_scanSetting.getHeightMM()
						+", twoSidedOpt="+_scanSetting.getTwoSidedOptIntValue());
						
						
						ScanJobInfo mJobInfo = new ScanJobInfo();
						mJobInfo.paperSource     = _scanSetting.getPaperSourceIntValue();
						mJobInfo.scanMode		 = 1;
						mJobInfo.colorMode 		 = _scanSetting.getColorModeIntValue();
						mJobInfo.bitPerPixel 	 = _scanSetting.getBitPerPixel();
						mJobInfo.xPosition 		 = 0;
						mJobInfo.yPosition 		 = 0;
						mJobInfo.resolution      = _scanSetting.getResolution();
						
						/* MM convert to pixels */
						mJobInfo.widthPixels     = (int) Math.round( (_scanSetting.getWidthMM() / 25.4) * mJobInfo.resolution);  
						mJobInfo.heightPixels    = (int) Math.round( (_scanSetting.getHeightMM()/ 25.4) * mJobInfo.resolution);		
						mJobInfo.sequenceRGB     = 0;
						mJobInfo.dataFormat		 = 1;
						mJobInfo.duplexOpt       = _scanSetting.getTwoSidedOptIntValue();
						mJobInfo.save2ImageFormat= _scanSetting.getImageFormatIntValue();
											
						/*query save to path*/
						File file = Environment.getExternalStorageDirectory();
						mSaveImagePath = file.getAbsolutePath()+"/DCIM/" + ScanActivity.this.getString(R.string.SCAN_ALBUM_NAME);
						mJobInfo.saveToPath      = mSaveImagePath;  
						File temp = new File( mJobInfo.saveToPath );
						if( !temp.exists() ) {
							temp.mkdirs();
						}
						
						String ip_address = MainActivity.getCurrentPrinterIP();
						// The page count restarts for each full scan, just before the library call
						// that produces page events.
						mADFPageCounter = 0;
						mScanner.DoScanImage(ip_address, mJobInfo);				
					}
				});
								
				scanThread.start();	
				isScan = true;
				updateScanPreviewBtnStatus();

				progressDlg = new ProgressDialog(ScanActivity.this);
				progressDlg.setTitle( R.string.ALERT_SCANNING );				
				// The first message uses whatever mScanProgress and the page count hold now.
				// ScanProgressCallback replaces it and shows the dialog.
				progressDlg.setMessage( String.format(ScanActivity.this.getString( R.string.ALERT_SCANNING_PAGE_PROGRESS), mScanProgress,mADFPageCounter) );
				progressDlg.setCancelable( false );
				progressDlg.setButton( ProgressDialog.BUTTON_NEGATIVE, ScanActivity.this.getString( R.string.ALERT_CANCEL ), new DialogInterface.OnClickListener() {					 
					@Override 
					public void onClick(DialogInterface dialog, int which) {					
						// After cancel, progressDlg is set to null so ScanProgressCallback stops
						// touching the dismissed dialog. ScanStatusCallback sees IsCanceled() and
						// skips the completion alert.
						mScanner.Cancel(); 				
						dialog.dismiss();
						progressDlg = null;
					} 
				});
				
			}
		});
		
		
		// Hands mainHandler to the control thread so printer-name and setting-change messages
		// reach this screen.
		MainActivity.controlThread.scanActivityHandle = mainHandler;
		

	}

	@Override
	protected void onDestroy() {
		// Stops the four-second ping task so it no longer runs after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	
	public void onClickSearchPrinter(View view) {
		OnSearch();
	}


	private void OnSearch(){
		Intent intent = new Intent();
		intent.setClass(this,PrinterListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Returns true as soon as any network whose type name is "WIFI" reports connected. It returns
	 * false when the list is null or no such network is connected.
	 */
	public boolean wifiCharge() {
		boolean connectedRet = false;
		// 检测网络连接模块
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		if (infos != null) {
			// 遍历当前可用连接查找wifi
			for (int i = 0; i < infos.length; i++) {
				String type = infos[i].getTypeName();
				if (type.equals("WIFI")) {
					// 如果当前wifi已连接
					if (infos[i].isConnected()) {
						connectedRet = true;
						break;
					}
				}
			}
		}
		return connectedRet;
	}

	
	/**
	 * Decides which buttons are enabled from two inputs: whether a job is running and whether a
	 * printer model is known.
	 */
	private void updateScanPreviewBtnStatus(){
		Log.d("updateScanPreviewBtnStatus","ip:"+ MainActivity.currentPrinter.IP + "; model:"+MainActivity.currentPrinter.MODEL);
		boolean is_connect_device = (MainActivity.currentPrinter.MODEL != null && !MainActivity.currentPrinter.MODEL.isEmpty());
		// While busy, or with no model, every action button is disabled and the settings icon is
		// dimmed to half alpha.
		if(isScan || !is_connect_device )
		{
			previewButton.setEnabled(false);
			scanButton.setEnabled(false);
			settingImageButton.setEnabled(false);
			settingImageButton.setAlpha(0.5f);
		}else 
		{
			scanButton.setEnabled(true);		
			settingImageButton.setEnabled(true);	
			settingImageButton.setAlpha(1.0f);
			// Preview is offered only when the paper source is FLATBED; for any other source only
			// full scan is enabled.
			if( ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).getPaperSource() == ScanSettingLocalDataModel.PaperSource.FLATBED ) {
				previewButton.setEnabled(true);	
			}else {
				previewButton.setEnabled(false);					
			}			
		}
		
		// Search depends only on isScan, so the user can look for another printer when none is
		// connected but not in the middle of a job.
		if( isScan )
		{
			searchImageButton.setEnabled(false);
			searchImageButton.setAlpha(0.5f);
		}else
		{
			searchImageButton.setEnabled(true);
			searchImageButton.setAlpha(1.0f);
		}
	}
	
	private void onLayoutItemInitial(){
		topTextView 			= (TextView)  	super.findViewById(R.id.topTextView);
		settingImageButton 	= (ImageButton) super.findViewById(R.id.settingImageButton);
		searchImageButton = (ImageButton) super.findViewById(R.id.searchImageButton);
		topLineTextView 		= (TextView)		super.findViewById(R.id.topLineTextView);
		scanTextView				= (TextView)		super.findViewById(R.id.scanTextView);	
		scanImageView			= (PreviewImageView)	super.findViewById(R.id.scanImageView);
		previewButton			= (Button)			super.findViewById(R.id.previewButton);
		scanButton					= (Button)			super.findViewById(R.id.scanButton);
		scanButtonTextView	= (TextView)		super.findViewById(R.id.scanButtonTextView);
		// Called once the views are found, so the buttons start in the right state before any
		// status message arrives.
		updateScanPreviewBtnStatus();
	}
	
	/**
	 * Sizes views as fractions of the display. For example, bars are 8% of the height and the side
	 * buttons are 20% of the width.
	 */
	private void setLayoutStyleWithDetail(){
		
		ViewGroup.LayoutParams mLayoutParams = topTextView.getLayoutParams(); 				
		mLayoutParams.width  = DisplayConstant.displayWidth;        			
		mLayoutParams.height = (int) (DisplayConstant.displayHeight *0.08f);
		topTextView.setLayoutParams(mLayoutParams);
		
		mLayoutParams = settingImageButton.getLayoutParams(); 				
		mLayoutParams.width  = (int) (DisplayConstant.displayWidth* 0.2f);        			
		mLayoutParams.height = (int) (DisplayConstant.displayHeight *0.08f);
		settingImageButton.setLayoutParams(mLayoutParams);
		
		mLayoutParams = searchImageButton.getLayoutParams(); 				
		mLayoutParams.width  = (int) (DisplayConstant.displayWidth* 0.2f);        			
		mLayoutParams.height = (int) (DisplayConstant.displayHeight *0.08f);
		searchImageButton.setLayoutParams(mLayoutParams);
		
		mLayoutParams = scanTextView.getLayoutParams();
		mLayoutParams.width = DisplayConstant.displayWidth;	
        mLayoutParams.height = (int) (DisplayConstant.displayHeight *0.65f);
        scanTextView.setLayoutParams(mLayoutParams); 
        
 
        
        mLayoutParams = scanImageView.getLayoutParams();
  
		// With a display height of 1000, the view is 600 px tall; for a preview info of 100 x 150
		// its width becomes 600 * 100 / 150 = 400 px.
		mLayoutParams.height = (int) (DisplayConstant.displayHeight *0.6f);
		// keep the preview image's aspect ratio
		mLayoutParams.width = (int) ((float)mLayoutParams.height * mPreviewInfo.widthPixels / mPreviewInfo.heightPixels);
        
        scanImageView.setLayoutParams(mLayoutParams); 
        
        mLayoutParams = previewButton.getLayoutParams();
        mLayoutParams.width = (int) (DisplayConstant.displayWidth *0.3f);	
        mLayoutParams.height = (int) (DisplayConstant.displayHeight *0.08f);
        previewButton.setLayoutParams(mLayoutParams); 
        // Preview and scan buttons share one LayoutParams object, so both get the 30% width and 8%
        // height.
        scanButton.setLayoutParams(mLayoutParams); 
        
        mLayoutParams = scanButtonTextView.getLayoutParams();
        mLayoutParams.width = (int) (DisplayConstant.displayWidth *0.2f);	
        mLayoutParams.height = (int) (DisplayConstant.displayHeight *0.08f);
        scanButtonTextView.setLayoutParams(mLayoutParams);
	}



public void onClickScanSetting(View view) {
		
		Intent intent = new Intent();
		intent.setClass(this, ScanSettingActivity.class);		
		// The settings screen is opened with request code 100; its result reaches onActivityResult
		// below.
		startActivityForResult(intent,100);
	}


@Override
protected void onActivityResult(int requestCode,int resultCode, Intent data){
	// For any request or result code, this only logs and shows the MESSAGE_APP_EXIT toast.
	Log.d("ScanActivity","onActivityResult:"+requestCode);
	Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_APP_EXIT),
	          Toast.LENGTH_SHORT).show();
}

private long exitTime = 0;

@Override
public boolean onKeyDown(int keyCode, KeyEvent event){
	// 按返回键，退出APP
	 
     if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
         // Back must be pressed twice within 2000 ms to exit. A first press at t shows a toast and
         // stores t; a second at t+1500 finishes and exits the process, while one at t+2500 shows
         // the toast again.
         if((System.currentTimeMillis()-exitTime) > 2000){
        	//大于2秒，不退出APP，吐司提示
             Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_APP_EXIT),
                     Toast.LENGTH_SHORT).show();
             exitTime = System.currentTimeMillis();
         } else {
             finish();
             System.exit(0);
         }
         return true;
     }else{
         return super.onKeyDown(keyCode, event);
     }
}


/**
 * Created on the main thread when the activity is built, so its messages run where the views can
 * be touched.
 */
public Handler mainHandler = new Handler() {
	
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// This case has no break. After updating the title it falls into the UPDATE_SCAN_SETTING
		// case, so the button states also follow the model appearing or being cleared.
		case MainActivity.SHOW_PRINTERNAME: // printer status changed
		{
			if(MainActivity.currentPrinter.MODEL != null && !MainActivity.currentPrinter.MODEL.isEmpty())
				topTextView.setText(MainActivity.currentPrinter.MODEL + "-" + MainActivity.currentPrinter.IP);
			else
				topTextView.setText(R.string.STATUS_PAGE_TITLE);


		}
			
		case MainActivity.UPDATE_SCAN_SETTING:
			updateScanPreviewBtnStatus();
			break;
		}
	}
};

/**
 * Packs 3-byte RGB triples into opaque ARGB ints. An empty row returns null.
 */
private static int[] convertRGBToARGBColor( byte[] row )
{
	int width = row.length;
	   
	   if( width == 0 )
	   {
		   return null;
	   }
	   
	   
	   // When the length is not a multiple of 3, one extra pixel is allocated for the leftover
	   // bytes. For example, 7 bytes give 2 full pixels plus 1 more.
	   int isSmaler = width % 3 != 0 ? 1 : 0;           
	   
	   
	   int[] ret = new int[ ( width / 3 + isSmaler ) ];
	
	   if (isSmaler == 0 ) {
		   for( int i=0; i<ret.length; ++i ) {
			   // Bytes are signed, so each shifted value is masked to its own channel. For 0x80
			   // (-128), << 16 gives 0xFF800000, and the mask leaves 0x00800000.
			   ret[ i ] = ( ( ( row[ i * 3 + 0 ] << 16 ) & 0x00FF0000 )
					       | ( ( row[ i * 3 + 1 ] << 8  ) & 0x0000FF00 )
					       | ( ( row[ i * 3 + 2 ] ) & 0x000000FF )
					       | ( 0xFF000000 ) );
		   }	   
	   }else {
		   for( int i=0; i<ret.length-1; ++i ) {
			   ret[ i ] = ( ( ( row[ i * 3 + 0 ] << 16 ) & 0x00FF0000 )
					       | ( ( row[ i * 3 + 1 ] << 8  ) & 0x0000FF00 )
					       | ( ( row[ i * 3 + 2 ] ) & 0x000000FF )
					       | ( 0xFF000000 ) );
		   }
		   // Leftover bytes that do not form a full triple are not read; the last pixel is set to
		   // opaque black.
		   ret[ ret.length-1] = 0xFF000000;
	   }
	   
	return ret;		
}

/**
 * Draws the bitmap through a zero-saturation colour matrix onto a new RGB_565 bitmap of the same
 * size, giving a grey copy without alpha.
 */
public static Bitmap toGrayscale(Bitmap bitmap) { 
	int h = bitmap.getHeight();
	Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), h, Bitmap.Config.RGB_565);
	Canvas c = new Canvas(bmpGrayscale); 
	Paint paint = new Paint(); 
	ColorMatrix cm = new ColorMatrix(); 
	cm.setSaturation(0); 
	ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm); 
	paint.setColorFilter(f); 
	c.drawBitmap(bitmap, 0, 0, paint); 
	return bmpGrayscale; 
} 


@Override
public void ScanStatusCallback( final int jobId, int state)
{
		
	// Every negative state first dismisses the progress dialog, on the main thread, before the
	// specific alert below is chosen.
	if( state < 0 ) {
		// Posting through mHandler runs the dialog code on the main thread, where mHandler was
		// created.
		mHandler.post( new Runnable(){
			@Override
			public void run() {						
				if( progressDlg != null ){
					progressDlg.dismiss();
				}								
			}				
		});		
	}
		
	switch( state ) {
			
		// Each known error state maps to one warning alert with its own message and an OK button
		// that only dismisses it.
		case ScanInterface.SCAN_OPERATION_TIMEOUT:
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_OPERATION_TIMEOUT);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
		
		case ScanInterface.SCAN_ADF_PAPER_JAM:
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_ADF_PAPER_JAM);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
			
		case ScanInterface.SCAN_ADF_COVER_OPEN:
			
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_ADF_COVER_OPEN);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
		case ScanInterface.SCAN_ADF_PAPER_EMPTY:
				
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_ADF_PAPER_EMPTY);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
		case ScanInterface.SCAN_FLETBED_COVER_OPEN:
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_FLETBED_COVER_OPEN);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
			
					
		case ScanInterface.SCAN_CONNECT_FAILED:
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_CONNECT_FAILED);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
			
		case ScanInterface.SCAN_DEVICE_BUSY:
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_DEVICE_BUSY);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
		case ScanInterface.SCAN_NOT_ENOUGH_SPACE:
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_NOT_ENOUGH_SPACE);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
		case ScanInterface.SCAN_FAILED:
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_WARNING);
					alertDlg.setMessage(R.string.ALERT_SCAN_FAILED);
					alertDlg.setNegativeButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			break;
				
		case ScanInterface.SCAN_START:
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					// The screen is kept awake for the whole job; the final block below turns it
					// off again.
					scanImageView.setKeepScreenOn(true);
				}
				
			});
			break;
		case ScanInterface.SCAN_PAGE_COMPLETED:
			// Only counted here; the number appears in the next ADF progress message.
			++mADFPageCounter;					
			break;
		case ScanInterface.SCAN_JOB_COMPLETED:
			// Canceled jobs and preview jobs end silently, with no completion dialog.
			if( mScanner.IsCanceled() || isPreviewJob )
			{
				break;
			}
			
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					progressDlg.dismiss();
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScanActivity.this);
					alertDlg.setTitle(R.string.ALERT_COMPLETED);
					// The done dialog shows the album folder the scan was saved to.
					alertDlg.setMessage(ScanActivity.this.getString( R.string.ALERT_SCAN_PHOTO_COMPLETE )+mSaveImagePath);
					alertDlg.setNegativeButton(R.string.ALERT_DONE, new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDlg.show();
				}
				
			});
			
			
			break;
						
		default:
			break;
		}
		
		// A completed job and any negative state both end the job. The screen may sleep again,
		// isScan is cleared and the buttons are re-evaluated.
		if( state == ScanInterface.SCAN_JOB_COMPLETED || state < 0 )
		{
			mHandler.post( new Runnable(){
				@Override
				public void run() {
					scanImageView.setKeepScreenOn(false);
					isScan = false;
					updateScanPreviewBtnStatus();
				}
			});							

		}
		
	
	
}


@Override
public void ScanProgressCallback( int jobId, int value )
{
	// The value is always stored; only full scans show it.
	mScanProgress = value;
	if( isPreviewJob ) 
	{	
		
	}else 
	{
		mHandler.post( new Runnable(){
			@Override
			public void run() {
				ScanSettingLocalDataModel _scanSetting = ScanSettingLocalDataModel.sharedInstance(getApplicationContext());
				String progress_msg = String.format(ScanActivity.this.getString( R.string.ALERT_SCANNING_PROGRESS ), mScanProgress );
				// Flatbed scans use the plain progress format. Other sources use the page format,
				// which adds the ADF page count.
				if( _scanSetting.getPaperSource() != ScanSettingLocalDataModel.PaperSource.FLATBED ) {
					progress_msg = String.format(ScanActivity.this.getString( R.string.ALERT_SCANNING_PAGE_PROGRESS ), mScanProgress, mADFPageCounter );
				}
								
				if( progressDlg != null ) {
					progressDlg.setMessage(progress_msg);
					// The dialog the scan button created is first shown here, on the first
					// progress report.
					if( progressDlg.isShowing() == false ) {
						progressDlg.show();
					}																
				}
			}				
		});
		
	}
}


@Override
public void PreviewImageCallback( int row, byte[] data, int length )
{
	Log.d("ScanActiviy", "PreivewImageCallback row=" + String.valueOf(row) );
	// Copies one converted row into previewBitmap at y = row, with the preview width as both
	// stride and width. It relies on the preview button having created a bitmap of that size.
	previewBitmap.setPixels( convertRGBToARGBColor( data ), 0, mPreviewInfo.widthPixels, 0, row, mPreviewInfo.widthPixels, 1 );	
	
	mHandler.post( new Runnable(){
		@Override
		public void run() {									
			// Only a redraw is posted, because the pixels are already written into the bitmap the
			// view holds.
			scanImageView.invalidate();
		}				
	});
}


@Override
public void ScanImageCallback( int jobId, String saveImagePath, int imageformat )
{
	Log.i("ScanActiviy", saveImagePath );
	
	File saveFile = new File( saveImagePath );
	
	// The file number comes from the settings model and rises on each call. Number 7 gives the
	// prefix "scan007".
	String prefix = String.format("scan%03d",ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).getAndIncrementFileNum());
    String append = ".jpg";
    // Format 0 gives .jpg, 1 gives .pdf and 2 gives .tiff; any other value keeps .jpg.
    switch (imageformat) {
		case 0:
			append = ".jpg";
			break;
		case 1:
			append = ".pdf";
			break;
		case 2:
			append = ".tiff";
			break;
		default:
			break;
	}
    
    String newImagePath = mSaveImagePath + "/" + prefix +  append;
	Log.i("ScanActiviy", newImagePath);
	
	// Nothing is done when the library already wrote the file under the target name.
	if( newImagePath.equals(saveImagePath) ) {
		return;
	}

	// find a file name that is not taken yet
	File newFile = new File( newImagePath );
	int seq = 1;
	// If scan007.jpg exists, it tries scan007_1.jpg, then scan007_2.jpg, and so on until a free
	// name is found.
	while( newFile.exists() ) {		
		newImagePath = mSaveImagePath + "/" + prefix + "_" + seq + append;
		newFile = new File( newImagePath );
		Log.i("ScanActiviy", newImagePath );
		seq = seq + 1;
	}
	
	// A failed rename keeps the scan under the library's own name.
	if( !saveFile.renameTo( newFile ) ) {
		return;
	}
	saveFile.delete();
}

/**
 * Runs on the Timer's background thread every four seconds and pings only when a printer IP is
 * set.
 */
private class getStatusTimer extends TimerTask {

	@Override
	public void run() {
		if( MainActivity.currentPrinter.IP != null && !MainActivity.currentPrinter.IP.isEmpty() ) {
			Network.ping(MainActivity.currentPrinter.IP, ControlThread.searchNetIDs, new Network.PingCallback() {
				@Override
				public void isAlive(boolean isAlive, Printer printer) {
					Log.d("ping", "disconnectCount:"+disconnectCount);
					if (isAlive) {
						disconnectCount=0;
						// A successful ping resets the failure count and copies the model the ping
						// reported.
						MainActivity.currentPrinter.MODEL = printer.MODEL;
					}else{
						disconnectCount++;
						if (disconnectCount>1) {
							Log.d("ping", "disconnectCount>1:"+disconnectCount);
							MainActivity.currentPrinter.MODEL = "";
						}
					}
					// notify printer status changed
					ControlThread.sendMsg(MainActivity.SHOW_PRINTERNAME);
				}
			});
		}
	}
}

}
