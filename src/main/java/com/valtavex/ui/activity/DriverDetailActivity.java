/*
 * Shows one driver, passed in as the "driver" extra, with a paged list of that driver's comments
 * and a product picker, and submits an order for that driver. Comments load one page at a time.
 * requestData is guarded by isLoading, which changeLoadingFooter flips once before the request and
 * once in onFinish, and scrolling up near the end of the list calls requestData again. Submitting
 * checks login first, then picks the address from several fallbacks, and on failure offers a retry
 * with no driver id. A reverse geocode of the current position fills mCurrentAddressName for later
 * submits.
 */
package com.valtavex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtavex.MyApplication;
import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.CommentsDto;
import com.valtavex.module.Comment;
import com.valtavex.module.Driver;
import com.valtavex.module.Product;
import com.valtavex.network.api.CommentApis;
import com.valtavex.network.api.LoginApis;
import com.valtavex.network.api.OrderApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.widget.CommonHeader;
import com.valtavex.ui.widget.ListViewOnScrollHelper;
import com.valtavex.util.ToastUtils;

import java.util.ArrayList;

public class DriverDetailActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, ListViewOnScrollHelper.OnScrollUpDownListener, GeocodeSearch.OnGeocodeSearchListener {
	
	/** 已评论列表数据 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	
	private CommonHeader mHeader;
	private ListView mListView;
	
	/** 抢单界面驾驶员信息 */
	Driver mDriver;

	/**
	 * Number of rows from the end at which the next page is requested while scrolling up.
	 */
	private final int FEED_PRE_LOAD_COUNT = 3;

	private View mFooterView;
	/** 列表适配器 */
	private CommentAdapter mAdapter;
	
	/**
	 * Null until the first request; after that, each requestData call moves it forward one page.
	 */
	private HttpApiBase.ApiPageSizeParamsImpl pageInfo;
	/** 向上向下ListView滚动监听 */
	private ListViewOnScrollHelper mListViewOnScrollHelper;

	View mProductContainer;
	
	/**
	 * True only between the start of a comment request and its onFinish; both changes go through
	 * changeLoadingFooter.
	 */
	private boolean isLoading = false;
	
	private GeocodeSearch geocoderSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		// mDriver must be present, because initDriverInfo, requestData and the order button all
		// read it.
		mDriver = (Driver)getIntent().getSerializableExtra("driver");
		mHeader = (CommonHeader)findViewById(R.id.view_title_bar);
		findViewById(R.id.button_order).setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.comment_list);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(this);

		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);

		setSpinner();
		initDriverInfo();
		setTitle();
		// geocoderSearch is created after the first comment request; only submitOrder uses it, and
		// that needs a button tap or an activity result.
		requestData();
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	
	Spinner mProductSpinner;
	ArrayList<Product> mProducts;
	BaseAdapter mSpinnerAdapter;

	private void setSpinner() {
		mProductContainer = findViewById(R.id.order_product_container);
		mProductSpinner = (Spinner)mProductContainer.findViewById(R.id.order_product_spinner);

		mProducts = MyApplication.getInstance().getProducts();
		// With no products the picker is hidden, and submitOrder then sends product id "0".
		if(mProducts == null) {
			mProductContainer.setVisibility(View.GONE);
		}

		mSpinnerAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null) {
					convertView = View.inflate(DriverDetailActivity.this, android.R.layout.simple_spinner_item, null);
				}
				TextView txView = (TextView)convertView.findViewById(android.R.id.text1);
				txView.setText(getItem(position).productName);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Product getItem(int position) {
			    return mProducts.get(position);
			}

			@Override
			public int getCount() {
				// Products may not have loaded yet; the hidden picker then lists none.
				return mProducts == null ? 0 : mProducts.size();
			}
		};

		mProductSpinner.setAdapter(mSpinnerAdapter);

		mProductSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Selects the first product by default so getSelectedItem has a value when ordering.
		mProductSpinner.setSelection(0);
	}

	private void setTitle() {
		mHeader.getLeftButton().setOnClickListener(this);
		mHeader.getLeftButton().setVisibility(View.VISIBLE);
		mHeader.getTitleTextView().setText(R.string.title_order);
	}
	
	private void initDriverInfo(){
		View v = findViewById(R.id.driver_item);
		TextView mDriverName = (TextView)v.findViewById(R.id.driver_name);
		TextView mDriverDistance = (TextView)v.findViewById(R.id.driver_distance);
		ImageView mAvatarImage = (ImageView)v.findViewById(R.id.driver_avatar);
		TextView mDriverServiceTimes = (TextView)v.findViewById(R.id.driver_service_times);
		TextView mDriverCardTimes = (TextView)v.findViewById(R.id.driver_card_time);
		RatingBar mRatingBar = (RatingBar)v.findViewById(R.id.driver_star_rating);
		
		mDriverName.setText(mDriver.driverName);
		mDriverDistance.setText(getString(R.string.driver_distance, mDriver.getDistanceWithFormat()));
		mDriverServiceTimes.setText(getString(R.string.driver_service_times, mDriver.serviceTimes));
		mDriverCardTimes.setText(getString(R.string.driver_card_timeandtype, mDriver.driverCardGetTime));
		mRatingBar.setRating(mDriver.ratingStar);
		mRatingBar.setEnabled(false);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAvatarImage,
				R.drawable.default_driver, R.drawable.default_driver);
		// The avatar view shows the default drawable while loading and on error. No request is
		// made when the driver has no avatar URL.
		if(!TextUtils.isEmpty(mDriver.driverAvatar)) {
			MyApplication.getImageLoader().get(mDriver.driverAvatar, listener);
		}
	}
	
	private void requestData() {
		// Skips overlapping requests, so repeated scroll triggers during a load do nothing.
		if (isLoading) {
			return;
		}
		changeLoadingFooter();
		// The first call requests page 1 and later calls move pageInfo forward, so pages are
		// appended to comments in order.
		if(pageInfo==null){
			pageInfo = new HttpApiBase.ApiPageSizeParamsImpl(1);
		}else{
			pageInfo.add();
		}
		showProgressLoading(null);
		CommentApis.getCommentList(pageInfo, mDriver.id, new HttpApiBase.ApiBaseCallback(){
			@Override
			public void onRequestSuccess(BaseDto respObject) {
				super.onRequestSuccess(respObject);
				if(respObject.isSucceeded()) {
					CommentsDto dto = (CommentsDto)respObject;
					// An empty page adds nothing and shows the empty view when no comment is
					// listed; a non-empty page is appended and hides it.
					if (dto.comments == null || dto.comments.isEmpty()) {
						if (comments.isEmpty()) {
							findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
							mListView.setEmptyView(findViewById(R.id.empty_view));
						}
					} else {
						comments.addAll(dto.comments);
						mAdapter.notifyDataSetChanged();
						findViewById(R.id.empty_view).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onRequestFailure(VolleyError error) {
				super.onRequestFailure(error);
				// The failed page is asked again by the next request.
				pageInfo.back();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Flips isLoading back to false and hides the footer, whether the request
				// succeeded or not.
				changeLoadingFooter();
				dismissProgressLoading();
			}
		});

	}

	/**
	 * 改变Footer状态
	 */
	private void changeLoadingFooter(){
		// Toggles rather than sets, so every call that turns loading on must be matched by exactly
		// one call that turns it off.
		isLoading = !isLoading;
		mFooterView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_order:
				submitOrder(mDriver.id);
				break;
			case R.id.header_left_btn:
				finish();
				break;
		}
	}

	public void submitOrder(final String driverId) {
		if(LoginApis.isLogin()){
			Product product = null;
			// Reads the spinner only when products exist; otherwise product stays null and id "0"
			// is sent.
			if(mProducts != null) { //只有当前有产品时才显示产品选择框
				product = (Product)mProductSpinner.getSelectedItem();
			}

			showProgressLoading(null);
		    // The address is taken first from the location's "desc" extra, then from its address,
		    // then from the last reverse-geocoded name. If all are empty, a reverse geocode of the
		    // current position is started. Its result only fills mCurrentAddressName for a later
		    // submit, and this call goes on with the address it already has.
		    String address = MyApplication.getInstance().getLocation().getExtras().getString("desc");
		    if (TextUtils.isEmpty(address)) {
		        address = MyApplication.getInstance().getLocation().getAddress();
		        if (TextUtils.isEmpty(address)) {
                    if (mCurrentAddressName != null) {
                        address = mCurrentAddressName;
                    } else {
                        showProgressLoading(null);
                        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(MyApplication.getInstance().getLocation().getLatitude(), MyApplication.getInstance().getLocation().getLongitude()), 200,
                                "autonavi");
                        try {
                            geocoderSearch.getFromLocation(query);
                        } catch (AMapException e) {
                            e.printStackTrace();
                            dismissProgressLoading();
                        }
                    }
		        }
		    }
			OrderApis.order(driverId, LoginApis.getCurrentUser().name, address
					, LoginApis.getCurrentUser().mobile, product == null ? "0" : product.id,
					new HttpApiBase.ApiBaseCallback(){
						@Override
						public void onRequestSuccess(BaseDto respObject) {
							super.onRequestSuccess(respObject);
							// A non-success reply with a driver id shows the failure dialog. With
							// a null driver id, as sent by the dialog's retry, nothing more is
							// shown.
							if(respObject.isSucceeded()) {
								ToastUtils.show(R.string.submiet_order_success);
								DriverDetailActivity.this.finish();
							} else if(driverId != null) {
								showSubmitFailureDialog();
							}
						}

						@Override
						public void onRequestFailure(VolleyError error) {
							super.onRequestFailure(error);
							ToastUtils.show(error.getMessage());
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissProgressLoading();
						}
					});
		} else {
			// When no user is logged in, opens the login screen instead of ordering.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void showSubmitFailureDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.order_submit_failue_message)
				.setPositiveButton(R.string.order_system_select, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resubmits with null as the driver id, so a second failure will not show
						// this dialog again.
						submitOrder(null);
					}
				})
				.setNegativeButton(R.string.order_reset_driver, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	public class CommentAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Comment getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(DriverDetailActivity.this).inflate(R.layout.comment_item, null);
				// Stores the holder as the view's tag so recycled rows skip the findViewById
				// lookups.
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder vh = (ViewHolder)convertView.getTag();
			vh.show(getItem(position));
			return convertView;
		}
	}

	public class ViewHolder{
		TextView mCreateTimeView;
		TextView mContentView;
		RatingBar mRatingBar;
		TextView mCommentUserName;

		public ViewHolder(View v){
			mCreateTimeView = (TextView)v.findViewById(R.id.comment_create_time);
			mContentView = (TextView)v.findViewById(R.id.comment_content);
			mRatingBar = (RatingBar)v.findViewById(R.id.comment_star_rating);
			mCommentUserName = (TextView)v.findViewById(R.id.comment_user);
		}

		public void show(Comment comment){
			mCreateTimeView.setText(comment.commentTime);
			mContentView.setText(comment.content);
			mRatingBar.setRating(comment.ratingStar);
		    mCommentUserName.setText("评论人：" + comment.userName);

		}
	}

	/**
	 * 向上滚动事件
	 */
	@Override
	public void onScrollUp(AbsListView view, int firstVisibleItem,
						   int visibleItemCount, int totalItemCount) {
		// Counts comments only; the footer view is not part of this adapter's count.
		int size = mAdapter.getCount();
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// Loads when the last visible index reaches size minus FEED_PRE_LOAD_COUNT. For
		// example, with 20 comments and rows 12 to 17 visible, 12 + 6 - 1 = 17 = 20 - 3, so the
		// next page is requested; a fling that ends past that index triggers it too.
		if(lastVisibleItem >= size - FEED_PRE_LOAD_COUNT) {//提前预加载下一页
			requestData();
		}
	}

	/**
	 * 向下滚动事件
	 */
	@Override
	public void onScrollDown(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
			// The helper is built on the first scroll with this activity, which implements
			// OnScrollUpDownListener, and every scroll event is then forwarded to it.
			if(mListViewOnScrollHelper == null) {
				mListViewOnScrollHelper = new ListViewOnScrollHelper(this);
			}
			mListViewOnScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Any RESULT_OK result retries the order for the same driver.
			submitOrder(mDriver.id);
		}
	}

	//逆地理编码得到的当前地址
	private String mCurrentAddressName;
	//-------------------------------地址编码回调-----------start-------------------------------

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	    
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// The progress indicator is dismissed only when a formatted address comes back; other
		// results leave it showing.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
			mCurrentAddressName = result.getRegeocodeAddress().getFormatAddress();
			dismissProgressLoading();
		}
	}
	//-------------------------------地址编码回调-----------end---------------------------------
}
