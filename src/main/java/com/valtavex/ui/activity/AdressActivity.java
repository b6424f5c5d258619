/*
 * Lets the user pick an address. Typing in the text box fetches input tips into a list, and
 * tapping a row geocodes that name and returns the first match to the caller. mListData is the one
 * list shared by the text watcher, the tips callback and MyAdapter, so every change to it is
 * followed by notifyDataSetChanged. The first row is normally the device's current address from
 * MyApplication. A geocode result goes back through setResult with the extra "address" before the
 * screen finishes.
 */
package com.valtavex.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.valtavex.MyApplication;
import com.valtavex.R;
import com.valtavex.ui.widget.CommonHeader;
import com.valtavex.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AdressActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

	private CommonHeader mHeader;
	private ArrayList<String> mListData = new ArrayList<String>();
	private ListView mListView;
	private EditText mAddressView;
	private MyAdapter mAdapter;
	private GeocodeSearch geocoderSearch;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_address);
	    mHeader = (CommonHeader) findViewById(R.id.view_title_bar);
	    setTitle();
	    mListView = (ListView) findViewById(R.id.lv_addresses);
	    mAddressView = (EditText) findViewById(R.id.edt_input);
	    geocoderSearch = new GeocodeSearch(this);
	    geocoderSearch.setOnGeocodeSearchListener(this);
	    mAddressView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only input resets the list to just the current-location row,
				// so no tip request is made for empty text. mAdapter is assigned later in
				// onCreate, but before any typing can reach this callback.
				if (TextUtils.isEmpty(s.toString().trim())) {
					clearListAndAddLocalAddress();
					mAdapter.notifyDataSetChanged();
				} else {
					requestTip(s.toString());
				}
			}
		});
	    clearListAndAddLocalAddress();
	    
	    mAdapter = new MyAdapter();
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		String address = mListData.get(position);
	    		// Tapping row 0 closes the screen without setting a result. Any other row's text
	    		// is sent to the geocoder, and its answer arrives in onGeocodeSearched.
	    		if (position == 0) {
	    			finish();
	    		} else {
	    			requestDetail(address);
	    		}
	    	}
	    });
	    
	    //弹出软件盘
		mAddressView.requestFocus();
	}

	/**
	 * The list is left empty when no location is known; otherwise it holds exactly one row.
	 */
	private void clearListAndAddLocalAddress() {
		mListData.clear();
		if (getLocalAddress() != null) {
			mListData.add(getLocalAddress());
		}
	}

	/** 根据地址列表中选择的地址坐标*/
	private void requestDetail(String name) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				// Uses a fixed city code when the app has no location or the location has no city
				// code; requestTip repeats the same rule.
				String cityCode = "010";
				if (MyApplication.getInstance().getLocation() != null
						&& MyApplication.getInstance().getLocation().getCityCode() != null) {
					cityCode = MyApplication.getInstance().getLocation().getCityCode();
				}
				GeocodeQuery query = new GeocodeQuery(name, cityCode);
				// Starts the query asynchronously from the background thread, so this method
				// returns at once and the result arrives through onGeocodeSearched.
				geocoderSearch.getFromLocationNameAsyn(query);
				return null;
			}
		};
		task.execute();
	}

	/**调用输入提示接口，根据当前输入请求相应的地址列表*/
	private void requestTip(String name) {
		Inputtips inputTips = new Inputtips(this,
				new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Non-zero codes are ignored, so the list keeps its previous rows. An empty tip
				// list restores the current-location row; otherwise the old rows are dropped and
				// replaced by the tip names in order.
				if (rCode == 0) {// 正确返回
					if (tipList.size() <= 0) {
						clearListAndAddLocalAddress();
					} else {
						mListData.clear();
					}
					for (int i = 0; i < tipList.size(); i++) {
						mListData.add(tipList.get(i).getName());
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		try {
			String cityCode = "010";
			if (MyApplication.getInstance().getLocation() != null
					&& MyApplication.getInstance().getLocation().getCityCode() != null) {
				cityCode = MyApplication.getInstance().getLocation().getCityCode();
			}
			inputTips.requestInputtips(name,cityCode);
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when there is no location, and callers use that to skip the current-location
	 * row.
	 */
	private String getLocalAddress() {
		return 	MyApplication.getInstance().getLocation() != null
				? "我当前的位置：" + MyApplication.getInstance().getLocation().getAddress() : null;
	}

	private void setTitle() {
		mHeader.getLeftButton().setOnClickListener(this);
		mHeader.getLeftButton().setVisibility(View.VISIBLE);
		mHeader.getTitleTextView().setText(R.string.main_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_left_btn:
				finish();
				break;
			default:
				break;
		}
	}
	
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public String getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView == null) {
                // The inflated row root is cast straight to TextView below, so poi_tip_item must
                // have a TextView as its root.
                convertView = getLayoutInflater().inflate(R.layout.poi_tip_item,
                        null);
                }
            tv = ((TextView) convertView);
            String address = getItem(position);
            tv.setText(address);
            return convertView;
        }
    }
	//-------------------------------地址编码回调-----------start-------------------------------

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only the first geocoded match is returned. Code 27 shows the network error message, 32
		// shows nothing, and any other failure shows a generic message with the code appended.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				Intent i = new Intent();
				i.putExtra("address", address);
				setResult(RESULT_OK, i);
				finish();
			} else {
				ToastUtils.show(R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtils.show(R.string.error_network);
		} else if (rCode == 32) {
		} else {
			ToastUtils.show(getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
	}
	//-------------------------------地址编码回调-----------end---------------------------------

}
