/*
 * Shows a list of strings supplied by the caller and returns the user's choice as the activity
 * result code. The caller passes a title in "ExtraTitle", a count in "ExtraCnt" and the items in
 * "ExtraStr0" onward. onCreate binds the views, sizes them from DisplayConstant, then fills a
 * SimpleAdapter. Tapping row n finishes with result code n; the header back button or the Back key
 * finishes with 0xFF.
 */
package com.drataro.scanapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListActivity extends Activity {
	private static final String LOG_TAG = "ListActivity";
	private TextView topTextView = null;
	private ImageButton topLeftImageButton = null;
	private TextView topLineTextView = null;

	private ListView settingListView = null;
	private TextView bottomLineTextView = null;

	private int itemCnt = 0;
	private String titleStr;

	/**
	 * One single-key map per row; SimpleAdapter binds the "ItemTitle" value to listViewItemText.
	 */
	private List<Map<String, String>> settingListItem = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);

		// Views must be bound before sizing and before initialListView, since both use the fields
		// set here.
		this.onLayoutItemInitial();
		this.setLayoutStyleWithDetail();

        initialListView();
		settingListView.setOnItemClickListener(new OnItemClickListenerImpl());
	}
	
	public void onLayoutItemInitial() {
		topTextView = (TextView) this.findViewById(R.id.topTextView);
		topLeftImageButton = (ImageButton) this
				.findViewById(R.id.topLeftImageButton);
		topLineTextView = (TextView) this.findViewById(R.id.topLineTextView);
		settingListView = (ListView) this.findViewById(R.id.listView);
		bottomLineTextView = (TextView) this
				.findViewById(R.id.bottomLineTextView);

		topLeftImageButton.setImageResource(android.R.drawable.ic_menu_revert);
		topLeftImageButton.setOnClickListener(new OnClickBackListener());
	}
	
	public void setLayoutStyleWithDetail() {
		ViewGroup.LayoutParams params;

		// The header spans the full width and a tenth of the height; for example, on a 1920 px
		// tall display it gets 192 px.
		params = topTextView.getLayoutParams();
		params.width = DisplayConstant.displayWidth;
		params.height = (int) (DisplayConstant.displayHeight * 0.1F);
		topTextView.setLayoutParams(params);

		params = topLeftImageButton.getLayoutParams();
		params.width = (int) (DisplayConstant.displayWidth * 0.2F);
		params.height = (int) (DisplayConstant.displayHeight * 0.1F);
		topLeftImageButton.setLayoutParams(params);

		params = topLineTextView.getLayoutParams();
		params.width = DisplayConstant.displayWidth;
		// The rule lines are thin: 1920 × 0.0015 = 2.88, which truncates to 2 px.
		params.height = (int) (DisplayConstant.displayHeight * 0.0015F);
		topLineTextView.setLayoutParams(params);
		// The bottom line gets the same LayoutParams object, so both rules always share one size.
		bottomLineTextView.setLayoutParams(params);
	}

	private void initialListView()
	{
		Intent intent = this.getIntent();
		// A missing count defaults to 0, which gives an empty list.
		itemCnt = intent.getIntExtra("ExtraCnt", 0);
		titleStr = intent.getStringExtra("ExtraTitle");
		topTextView.setText(titleStr);
		for(int i=0;i<itemCnt;i++)
		{
			Map<String, String> map = new HashMap<String, String>();
			// Items are read by index, so the caller must supply keys "ExtraStr0" through
			// "ExtraStr" plus count minus one.
			String itemText = intent.getStringExtra("ExtraStr" + i);
			map.put("ItemTitle", itemText);
			settingListItem.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, settingListItem,
				R.layout.simplelistview, new String[] { "ItemTitle" },
				new int[] { R.id.listViewItemText });
		
		settingListView.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Only the key-down event is consumed, so Back returns the same 0xFF code as the header
		// button.
		if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
			this.setResult(0xFF);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    private class OnClickBackListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            ListActivity.this.setResult(0xFF);
            ListActivity.this.finish();
        }
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The row index itself is the result code; item 0 gives code 0, the same number as
            // Activity.RESULT_CANCELED.
            ListActivity.this.setResult(position);
            ListActivity.this.finish();
		}
	}
}
