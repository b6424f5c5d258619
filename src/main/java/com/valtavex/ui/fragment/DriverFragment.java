/*
 * Shows a paged list of drivers and opens a detail screen for the tapped one. onViewCreated wires
 * up the list, a non-selectable loading footer and the adapter, and fetches the first page only
 * when the shared driver list is still empty. Scroll events pass through ListViewOnScrollHelper.
 * An upward scroll near the end calls requestData, which appends each successful page to that list
 * and refreshes the adapter. isLoading and the footer's visibility change together, once when a
 * request starts and once in its onFinish, so only one page request runs at a time.
 */
package com.valtavex.ui.fragment;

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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtavex.MyApplication;
import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.DriversDto;
import com.valtavex.module.Driver;
import com.valtavex.network.api.DriverApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.activity.BaseActivity;
import com.valtavex.ui.activity.DriverDetailActivity;
import com.valtavex.ui.widget.ListViewOnScrollHelper;

import java.util.ArrayList;

public class DriverFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, ListViewOnScrollHelper.OnScrollUpDownListener {

    private ListView mListView;

    private DriverAdapter mAdapter;

    /**
     * Refers to the list held by the MyApplication instance, so drivers already loaded survive
     * this fragment being recreated, and the adapter reads straight from it.
     */
    private ArrayList<Driver> mDrivers = MyApplication.getInstance().mDrivers;

    /**
     * Null until the first request; created at page 1, then advanced by one page on each later
     * request, and stepped back when a request fails.
     */
    private HttpApiBase.ApiPageSizeParamsImpl pageInfo;

    private View mFooterView;

    /**
     * How many rows from the end of the list an upward scroll must reach before the next page is
     * loaded.
     */
    private final int FEED_PRE_LOAD_COUNT = 3;

    /**
     * Stops requestData from starting a second request while one is running; only
     * changeLoadingFooter changes it.
     */
    private boolean isLoading = false;

    private ListViewOnScrollHelper mListViewOnScrollHelper;

    /**
     * Builds the fragment with its position stored under the "position" key of its arguments.
     */
    public static BaseFragment instantiation(int position) {
        BaseFragment contentFragment = new DriverFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated here without a parent because the list view does not exist yet; onViewCreated
        // attaches it as the list footer.
        mFooterView = inflater.inflate(R.layout.loading_footer, null);
        return inflater.inflate(R.layout.drivers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.driver_list);
        mAdapter = new DriverAdapter();
        // Not selectable, so item clicks keep indexing mDrivers by position.
        mListView.addFooterView(mFooterView, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The list shows this view whenever the adapter reports zero drivers.
        mListView.setEmptyView(view.findViewById(R.id.empty));
        if (mDrivers.isEmpty()) {
            requestData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestData() {
        if (isLoading)
            return;
        // Flips isLoading to true here; onFinish flips it back.
        changeLoadingFooter();
        // The first request asks for page 1, and each later request moves on one page before the
        // call.
        if (pageInfo == null) {
            pageInfo = new HttpApiBase.ApiPageSizeParamsImpl(1);
        } else {
            pageInfo.add();
        }
        DriverApis.getDriverList(pageInfo, new HttpApiBase.ApiBaseCallback() {

            @Override
            public void onStart() {
                super.onStart();
                ((BaseActivity) getActivity()).showProgressLoading(null);
            }

            @Override
            public void onRequestSuccess(BaseDto respObject) {
                super.onRequestSuccess(respObject);
                // Only a succeeded response with a non-null driver array is appended; otherwise
                // the list is left untouched.
                if (respObject.isSucceeded()) {
                    DriversDto dto = (DriversDto) respObject;
                    if (dto.drivers != null) {
                        mDrivers.addAll(dto.drivers);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                super.onRequestFailure(error);
                error.printStackTrace();
                // The failed page is asked again by the next request.
                pageInfo.back();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                changeLoadingFooter();
                // The fragment may have left its activity while the request ran.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressLoading();
                }
            }

        });

    }

    /**
     * Toggles rather than sets, so the footer is visible exactly while isLoading is true.
     */
    private void changeLoadingFooter() {
        isLoading = !isLoading;
        mFooterView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DriverDetailActivity.class);
        // The position maps straight to mDrivers because the footer, the only extra row, cannot be
        // clicked.
        intent.putExtra("driver", mDrivers.get(position));
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The helper is created on the first scroll event, with this fragment as the listener it
        // reports up and down movement to; only onScrollUp acts on that report.
        if (mListViewOnScrollHelper == null) {
            mListViewOnScrollHelper = new ListViewOnScrollHelper(this);
        }
        mListViewOnScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts drivers only; the footer row is not part of the adapter.
        int size = mAdapter.getCount();
        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        // Example: with 20 drivers, firstVisibleItem 12 and 6 visible rows, the last visible index
        // is 17, which reaches 20 - 3 = 17, so the next page is requested. requestData ignores the
        // call while a page is still loading.
        if (lastVisibleItem >= size - FEED_PRE_LOAD_COUNT) {
            requestData();
        }
    }

    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Adapter over mDrivers in which each item id is simply its position.
     */
    public class DriverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDrivers.size();
        }

        @Override
        public Driver getItem(int position) {
            return mDrivers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered. Its holder is kept in
            // the view's tag so that reuse skips the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.driver_item, null);
                convertView.setTag(new DriverViewHolder(convertView));
            }
            DriverViewHolder vh = (DriverViewHolder) convertView.getTag();
            vh.show(getItem(position));
            return convertView;
        }
    }

    public class DriverViewHolder {

        TextView mDriverName;

        TextView mDriverCardNumber;

        TextView mDriverDistance;

        TextView mDriverServiceTimes;

        TextView mDriverCardTimes;

        RatingBar mRatingBar;

        ImageView mAvatarImage;

        public DriverViewHolder(View v) {
            mAvatarImage = (ImageView) v.findViewById(R.id.driver_avatar);
            mDriverName = (TextView) v.findViewById(R.id.driver_name);
            mDriverCardNumber = (TextView) v.findViewById(R.id.driver_card_number);
            mDriverDistance = (TextView) v.findViewById(R.id.driver_distance);
            mDriverServiceTimes = (TextView) v.findViewById(R.id.driver_service_times);
            mDriverCardTimes = (TextView) v.findViewById(R.id.driver_card_time);
            mRatingBar = (RatingBar) v.findViewById(R.id.driver_star_rating);
        }

        /**
         * Fills a row from one driver; the distance, service count and card time are formatted
         * through string resources.
         */
        public void show(Driver driver) {
            mDriverName.setText(driver.driverName);
            mDriverCardNumber.setText(driver.cardNumber);
            mDriverDistance.setText(getString(R.string.driver_distance, driver.distance));
            mDriverServiceTimes.setText(getString(R.string.driver_service_times, driver.serviceTimes));
            mDriverCardTimes.setText(getString(R.string.driver_card_timeandtype, driver.driverCardGetTime));

            mRatingBar.setRating(driver.ratingStar);
            // Disabled so the stars only display the rating and cannot be changed by touch.
            mRatingBar.setEnabled(false);
            // Reset first so a recycled row does not keep the previous driver's avatar while the
            // new one loads; the listener shows the same default image while loading and on error.
            mAvatarImage.setImageResource(R.drawable.default_driver);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAvatarImage, R.drawable.default_driver,
                    R.drawable.default_driver);
            // An empty avatar address skips the download and leaves the default image.
            if (!TextUtils.isEmpty(driver.driverAvatar)) {
                MyApplication.getImageLoader().get(driver.driverAvatar, listener);
            }
        }
    }
}
