/*
 * Shows the scan settings as a list of title/value rows read from the shared
 * ScanSettingLocalDataModel, and lets the user change each one. Tapping a row opens ListActivity
 * with that row's option labels; the chosen index comes back as the result code and is mapped
 * through the same static option arrays, stored in the model, and written back into the row by
 * updateList. The model holds the values, while scanSettingListItem holds only their display
 * strings. Rows 0 to 3 are fixed, and a duplex row sits at position 4 only when the paper source
 * is ARDF or DADF, pushing format to 5. The list's size, 5 or 6, is how the code tells which
 * layout is showing.
 */
package com.drataro.scanapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drataro.scan.ScanSettingLocalDataModel;
import com.drataro.scan.ScanSettingLocalDataModel.ColorMode;
import com.drataro.scan.ScanSettingLocalDataModel.ImageFormat;
import com.drataro.scan.ScanSettingLocalDataModel.PaperSource;
import com.drataro.scan.ScanSettingLocalDataModel.ScanPaperSize;
import com.drataro.scan.ScanSettingLocalDataModel.TwoSidedScan;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanSettingActivity extends Activity {

	/**
	 * Set to 6 or 5 in onCreate depending on isNeedDuplex; being static, the value is shared by
	 * every instance of this activity.
	 */
	public static int scanSettingCount = 6;
	public static ScanSettingLocalDataModel.ColorMode[] scanSettingModeItem = {ColorMode.COLOR, ColorMode.GRAY};
	/**
	 * getStringForResolution has labels only for these three values.
	 */
	public static int[] scanSettingResolutionItem = { 200, 300, 600 };
	/**
	 * The last two entries are alternatives for the fourth size option: flatbed sources get A6,
	 * the others get Legal, so both ends of the size mapping depend on this order.
	 */
	public static ScanPaperSize[] scanSettingSizeItem = { ScanPaperSize.A4,
			ScanPaperSize.Letter, ScanPaperSize.A5, ScanPaperSize.A6,
			ScanPaperSize.Legal };
	public static TwoSidedScan[] scanSettingDuplexItem = {
			TwoSidedScan.PortraitTop2Top, TwoSidedScan.PortraitTop2Bottom,
			TwoSidedScan.LandscapeTop2Top, TwoSidedScan.LandscapeTop2Bottom };
	public static ImageFormat[] scanSettingFormatItem = { ImageFormat.PDF,
			ImageFormat.JPG, ImageFormat.TIFF };
	private TextView topTextView = null;
	private ImageButton topBackImageButton = null;
	private TextView topLineTextView = null;
	private ListView settingListView = null;
	private TextView bottomLineTextView = null;

	/**
	 * One map per row, keyed "ItemTitle" and "ItemText" for the SimpleAdapter; its size also
	 * signals whether the duplex row is present.
	 */
	ArrayList<HashMap<String, Object>> scanSettingListItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Returns the label for 200, 300 or 600; any other resolution yields an empty string.
	 */
	public String getStringForResolution(int res) {
		String retVal = "";

		switch (res) {
		case 200:
			retVal = this.getString(R.string.SCAN_SETTING_RESOLUTION_200);
			break;
		case 300:
			retVal = this.getString(R.string.SCAN_SETTING_RESOLUTION_300);
			break;
		case 600:
			retVal = this.getString(R.string.SCAN_SETTING_RESOLUTION_600);
			break;
		}

		return retVal;
	}

	/**
	 * Lists the sources the model reports as supported, always in the order flatbed, ADF, ARDF,
	 * DADF. onActivityResult indexes a freshly built copy of this list with the returned position,
	 * so both lists must keep this order. The list is empty if no source is supported.
	 */
	private ArrayList<PaperSource> getCurrentPaperSourceList() {
		final ArrayList<PaperSource> paperSourceLit = new ArrayList<PaperSource>();

		if(ScanSettingLocalDataModel.sharedInstance(this.getApplicationContext()).isSupportFlatbed() == true) {
			paperSourceLit.add(PaperSource.FLATBED);
		}

		if(ScanSettingLocalDataModel.sharedInstance(this.getApplicationContext()).isSupportADF() == true) {
			paperSourceLit.add(PaperSource.ADF);
		}

		if(ScanSettingLocalDataModel.sharedInstance(this.getApplicationContext()).isSupportARDF() == true) {
			paperSourceLit.add(PaperSource.ARDF);
		}

		if(ScanSettingLocalDataModel.sharedInstance(this.getApplicationContext()).isSupportDADF() == true) {
			paperSourceLit.add(PaperSource.DADF);
		}

		return paperSourceLit;
	}

	/**
	 * True only for ARDF and DADF, the sources that get a duplex row.
	 */
	public boolean isNeedDuplex() {
		ScanSettingLocalDataModel model = ScanSettingLocalDataModel.sharedInstance(getApplicationContext());
		return model.getPaperSource() == PaperSource.ARDF || model.getPaperSource() == PaperSource.DADF ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		this.onLayoutItemInitial();
		this.setLayoutStyleWithDetail();

		ScanSettingLocalDataModel model = ScanSettingLocalDataModel.sharedInstance(getApplicationContext());
		String[] items;
		String[] values;
		if(this.isNeedDuplex() == true) {
			scanSettingCount = 6;
			items = new String[] { this.getString(R.string.SCAN_SETTING_ORIGINAL), this.getString(R.string.SCAN_SETTING_MODE),
					this.getString(R.string.SCAN_SETTING_RESOLUTION), this.getString(R.string.SCAN_SETTING_SIZE),
					this.getString(R.string.SCAN_SETTING_DUPLEX), this.getString(R.string.SCAN_SETTING_FORMAT) };
			values = new String[] { getString(model.getPaperSource().getStringRes()),
					getString(model.getColorMode().getStringRes()), getStringForResolution(model.getResolution()),
					getString(model.getScanPaperSize().getStringRes()), getString(model.getTwoSidedOpt().getStringRes()),
					getString(model.getImageFormat().getStringRes()) };
		}
		else {
			scanSettingCount = 5;
			items = new String[] { this.getString(R.string.SCAN_SETTING_ORIGINAL), this.getString(R.string.SCAN_SETTING_MODE),
					this.getString(R.string.SCAN_SETTING_RESOLUTION), this.getString(R.string.SCAN_SETTING_SIZE),
					this.getString(R.string.SCAN_SETTING_FORMAT) };
			values = new String[] { getString(model.getPaperSource().getStringRes()),
					getString(model.getColorMode().getStringRes()), getStringForResolution(model.getResolution()),
					getString(model.getScanPaperSize().getStringRes()), getString(model.getImageFormat().getStringRes()) };
		}

		// Both arrays above have exactly scanSettingCount entries, which the list builder relies
		// on.
		this.initialScanSettingList(items, values, scanSettingCount);
		this.settingListView.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	public void onLayoutItemInitial() {
		this.topTextView = (TextView) this.findViewById(R.id.topTextView);
		this.topBackImageButton = (ImageButton) this.findViewById(R.id.topLeftImageButton);
		this.topLineTextView = (TextView) this.findViewById(R.id.topLineTextView);
		this.settingListView = (ListView) this.findViewById(R.id.listView);
		this.bottomLineTextView = (TextView) this.findViewById(R.id.bottomLineTextView);

		this.topTextView.setText(this.getString(R.string.SCAN_SETTING_TITLE));

		this.topBackImageButton.setImageResource(android.R.drawable.ic_menu_revert);
		this.topBackImageButton.setOnClickListener(new OnClickBackListener());
	}

	private class OnClickBackListener implements View.OnClickListener {
		public void onClick(View v) {
			// Returns result code 5 to the activity that started this one.
			ScanSettingActivity.this.setResult(5);
			finish();
		}
	}

	public void setLayoutStyleWithDetail() {
		ViewGroup.LayoutParams layout = null;

		layout = this.topTextView.getLayoutParams();
		layout.width = DisplayConstant.displayWidth;
		layout.height = (int) (DisplayConstant.displayHeight * 0.1f);
		this.topTextView.setLayoutParams(layout);

		layout = this.topBackImageButton.getLayoutParams();
		layout.width = (int) (DisplayConstant.displayWidth * 0.2f);
		layout.height = (int) (DisplayConstant.displayHeight * 0.1f);
		this.topBackImageButton.setLayoutParams(layout);

		layout = this.topLineTextView.getLayoutParams();
		layout.width = DisplayConstant.displayWidth;
		layout.height = (int) (DisplayConstant.displayHeight * 0.0015f);
		this.topLineTextView.setLayoutParams(layout);

		// Reuses the top line's LayoutParams object, so both divider lines share one params
		// instance and size.
		this.bottomLineTextView.setLayoutParams(layout);
	}

	/**
	 * Both arrays need at least listItemNum entries. Rows are appended to the existing list, so
	 * calling this twice would duplicate them.
	 */
	public void initialScanSettingList(String[] itemText,
			String[] textStrResource, int listItemNum) {
		HashMap<String, Object> map = null;
		for (int i = 0; i < listItemNum; i++) {
			map = new HashMap<String, Object>();
			map.put("ItemTitle", itemText[i]);
			map.put("ItemText", textStrResource[i]);
			this.scanSettingListItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				this.scanSettingListItem, R.layout.leftrightlistview, new String[] {
				"ItemTitle", "ItemText" }, new int[] { R.id.listViewItemTitle,
						R.id.listViewItemText });
		this.settingListView.setAdapter(listItemAdapter);
	}

	/**
	 * Replaces the text of one row and then keeps the dependent rows in step. For example, going
	 * from FLATBED (5 rows) to DADF removes format at 4, appends duplex, then re-appends format,
	 * giving 6 rows. Going back removes index 4, the duplex row, so format shifts down to 4.
	 */
	public void updateList(int index, String itemStrResource) {
		HashMap<String, Object> map = this.scanSettingListItem.get(index);
		map.put("ItemText", itemStrResource);
		this.scanSettingListItem.set(index, map);

		// A new paper source may also change the paper size.
		if (index == 0)
		{
			// The size label is re-read from the model rather than derived here, so the row shows
			// whatever size the model now holds.
			String sizeString = getString(ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).getScanPaperSize().getStringRes());
			HashMap<String, Object> sizeMap = this.scanSettingListItem.get(3);
			sizeMap.put("ItemText", sizeString);
			this.scanSettingListItem.set(3, sizeMap);
		}

		// These checks run on every update, not just index 0. The size tests make them act only
		// when the row layout actually has to change.
		if(isNeedDuplex() && scanSettingListItem.size() == 5)
		{
			HashMap<String, Object> formatMap = this.scanSettingListItem.get(4);
			this.scanSettingListItem.remove(4);
			map = new HashMap<String, Object>();
			map.put("ItemTitle", getString(R.string.SCAN_SETTING_DUPLEX));
			map.put("ItemText", getString(ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).getTwoSidedOpt().getStringRes()));
			this.scanSettingListItem.add(map);
			this.scanSettingListItem.add(formatMap);
		}
		else if(!isNeedDuplex() && scanSettingListItem.size() == 6)
		{
			this.scanSettingListItem.remove(4);
		}


		// A new adapter is built over the same list so the ListView redraws the changed rows.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				this.scanSettingListItem, R.layout.leftrightlistview, new String[] {
				"ItemTitle", "ItemText" }, new int[] { R.id.listViewItemTitle,
						R.id.listViewItemText });
		this.settingListView.setAdapter(listItemAdapter);
	}


	/**
	 * Returns option labels in the same order as the arrays that onActivityResult indexes.
	 */
	private ArrayList<String> getStringItemsByPosition(int nPostion) {
		ArrayList<String> listItem = new ArrayList<String>();
		int i;

		// The default branch serves position 0, the paper source row, and any position not listed
		// below.
		switch(nPostion){
		default:
			ArrayList<PaperSource> paperSourceList = getCurrentPaperSourceList();
			for(i = 0; i < paperSourceList.size(); i++)
			{
				listItem.add(getString(paperSourceList.get(i).getStringRes()));
			}
			break;
		case 1:
			for(i = 0; i < scanSettingModeItem.length; i++)
				listItem.add(getString(scanSettingModeItem[i].getStringRes()));
			break;
		case 2:
			for(i = 0; i < scanSettingResolutionItem.length; i++)
				listItem.add(getStringForResolution(scanSettingResolutionItem[i]));
			break;
		case 3:
			// Flatbed offers A6, the other sources offer Legal instead
			for(i = 0; i < scanSettingSizeItem.length-1; i++) {
				// With five sizes the loop runs i = 0 to 3. At i = 3, a non-flatbed source skips
				// to i = 4 and adds Legal instead of A6, which also ends the loop. Either way four
				// options are offered.
				if(i == scanSettingSizeItem.length - 2 && ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).getPaperSource() != PaperSource.FLATBED) {
					i++;
				}
				listItem.add(getString(scanSettingSizeItem[i].getStringRes()));
			}
			break;
		case 4:
			// Without the duplex row, position 4 is the format row
			if(scanSettingListItem.size() == 6)
			{
				for(i = 0; i < scanSettingDuplexItem.length; i++)
					listItem.add(getString(scanSettingDuplexItem[i].getStringRes()));
				break;
			}
		// Falls through from case 4 when only 5 rows exist, because position 4 is then the format
		// row.
		case 5:
			for(i = 0; i < scanSettingFormatItem.length; i++)
				listItem.add(getString(scanSettingFormatItem[i].getStringRes()));
			break;
		}

		return listItem;
	}


	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The row position doubles as the request code, so onActivityResult receives it back
			// as requestCode.
			HashMap<String, Object> map = ScanSettingActivity.this.scanSettingListItem.get(position);
			String title = (String) map.get("ItemTitle");
			String str = (String) map.get("ItemText");

			Intent intent = new Intent();
			intent.setClass(ScanSettingActivity.this, ListActivity.class);
			intent.putExtra("ExtraTitle", title);
			intent.putExtra("ExtraStr", str);
			intent.putExtra("ExtraIndex", position);

			ArrayList<String> items = ScanSettingActivity.this.getStringItemsByPosition(position);
			int scanSettingItemNum = items.size();
			for (int i = 0; i < scanSettingItemNum; i++) {
				// Options travel as ExtraStr0 to ExtraStrN-1, with the count in ExtraCnt. The
				// unsuffixed "ExtraStr" key carries the row's current value.
				String strName = "ExtraStr" + i;
				intent.putExtra(strName, items.get(i));
			}

			intent.putExtra("ExtraCnt", scanSettingItemNum);
			ScanSettingActivity.this.startActivityForResult(intent, position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		String strResource = "";

		// A result code of 255 skips all changes. Any other value is taken as the index of the
		// chosen option.
		if(resultCode != 255)
		{

			switch(requestCode){
			default:
				// Handles requestCode 0. The list is rebuilt from the model's support flags,
				// matching what was offered.
				PaperSource ps = getCurrentPaperSourceList().get(resultCode);
				ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).setPaperSource(ps);
				strResource = getString(ps.getStringRes());
				// Only a paper source change sends UPDATE_SCAN_SETTING.
				ControlThread.sendMsg(MainActivity.UPDATE_SCAN_SETTING);
				break;
			case 1:
				ColorMode c = scanSettingModeItem[resultCode];
				ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).setColorMode(c);
				strResource = getString(c.getStringRes());
				break;
			case 2:
				int r = scanSettingResolutionItem[resultCode];
				ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).setResolution(r);
				strResource = getStringForResolution(r);
				break;
			case 3:
				if(ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).getPaperSource() != PaperSource.FLATBED) {
					// Undoes the skip made when the options were listed. For a non-flatbed source,
					// option 3 was Legal, so the index becomes 4.
					if (resultCode == scanSettingSizeItem.length -2) {
						resultCode += 1;
					}
				}

				ScanPaperSize paperSize = scanSettingSizeItem[resultCode];
				ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).setScanPaperSize(paperSize);
				strResource = this.getString(paperSize.getStringRes());
				break;

			case 4:

				// Uses the same 6-row test as when the options were built, otherwise falling
				// through to the format mapping.
				if(scanSettingListItem.size() == 6)
				{
					TwoSidedScan tw = scanSettingDuplexItem[resultCode];
					ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).setTwoSidedOpt(tw);
					strResource = getString(tw.getStringRes());
					break;
				}
			case 5:
				ImageFormat f = scanSettingFormatItem[resultCode];
				ScanSettingLocalDataModel.sharedInstance(getApplicationContext()).setImageFormat(f);
				strResource = getString(f.getStringRes());
				break;
			}
			// For a source change this also refreshes the size row and adds or removes the duplex
			// row.
			this.updateList(requestCode, strResource);

		}
	}

}
