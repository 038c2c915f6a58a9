/*
 * Shows the about screen, sizing its views from the shared display dimensions in DisplayConstant
 * and filling the version line from the package manager. onCreate must bind the views before
 * sizing them, because the sizing code dereferences those fields. onResume re-checks the current
 * printer model each time the screen returns and shows the portal button only for matching models.
 */
package com.drataro.scanapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends Activity {

	private TextView            topTextView = null;
	private ImageButton			topBackImageButton = null;

	private TextView			versionTextView = null;
	
	private Button netRicohButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_about);

	    // Must run before setLayoutStyleWithDetail, which would otherwise call getLayoutParams on
	    // null fields and throw.
	    onLayoutItemInitial();
		setLayoutStyleWithDetail();
	}

	@Override
	protected void onResume() {
		String strPrinterModel = MainActivity.getCurrentPrinterModel();
		// The second test is case-sensitive and needs the substring after position 0: "SP C260SFL"
		// matches, but "C260SFL" alone gives index 0 and hides the button.
		if( strPrinterModel.compareToIgnoreCase( "RICOH SP C261SF" ) == 0 ||
		    strPrinterModel.indexOf( "C260SFL", 0 ) > 0 ) {
			netRicohButton.setVisibility( View.VISIBLE );
		}
		else {
			netRicohButton.setVisibility( View.GONE );
		}

		super.onResume();
	}

	public void onLayoutItemInitial() {
		topTextView       = (TextView)findViewById(R.id.topTextView);
		topBackImageButton      = (ImageButton)findViewById(R.id.topBackImageButton);
		versionTextView  	    = (TextView)findViewById(R.id.versionTextView);

		netRicohButton = (Button)findViewById(R.id.netRicohButton);
	}
	
	@SuppressWarnings("deprecation")
	public void setLayoutStyleWithDetail() {
		ViewGroup.LayoutParams params;

		//TopBarView
		params = topTextView.getLayoutParams();
		params.width = DisplayConstant.displayWidth;
		// The bar is 8% of the display height, truncated by the cast; for example, 1920 * 0.08 =
		// 153.6 gives 153.
		params.height = (int)(DisplayConstant.displayHeight*0.08f);
		topTextView.setLayoutParams(params);

		//TopBackbtn
		params = topBackImageButton.getLayoutParams();
		// Multiplying by 0 makes both sizes 0, so the back button takes no space.
		params.width = (int)(DisplayConstant.displayWidth*0.0f);
		params.height = (int)(DisplayConstant.displayHeight*0.0f);
		topBackImageButton.setLayoutParams(params);

		//versionTextView
		params = versionTextView.getLayoutParams();
		params.width = DisplayConstant.displayWidth;
		params.height = (int)(DisplayConstant.displayHeight*0.6f);
		versionTextView.setLayoutParams(params);
		String appName = getResources().getString( R.string.LABEL_ABOUT_APP_NAME );
		// When no version name can be read, the text ends in a bare " v".
		versionTextView.setText( appName + " v" + getAppVersionName() );
		
		//netRicohButton
		params = netRicohButton.getLayoutParams();
		// The width is half the display width; the height keeps its layout value.
		params.width = (int)(DisplayConstant.displayWidth*0.5);
		netRicohButton.setLayoutParams(params);
	}
	
	/**
	 * Returns an empty string, never null, when the version name is null or empty or the lookup
	 * throws.
	 */
	private String getAppVersionName () {
		String versionName = "";
    		String packageName = "";
		try {
	    		packageName = getPackageName();
			PackageInfo    packageInfo  = getPackageManager().getPackageInfo (packageName, 0);
	    		versionName = packageInfo.versionName;
	    		if ((versionName == null) || (versionName.length () <= 0)) {
	    			versionName = "";
		    	}
		}
		catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
			versionName = "";
		}
		return versionName;
	}
	
	/**
	 * Opens the portal address in whichever app handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if no app does.
	 */
	public void OnCLickNetRICOH(View v) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.printer-portal.example"));
		startActivity(intent);
	}
}
