/*
 * Collects and submits a driver order: how many drivers (1 to 10), a pickup address, a contact
 * phone and, when the app has a product list, a product. The address starts from the current
 * location's "desc" extra. Picking one in AdressActivity replaces it and also sets mLatLng from
 * the chosen point. submitOrder sends the order through OrderApis.order for a logged-in user and
 * opens LoginActivity for anyone else. The GeocodeSearch callbacks share state with submitOrder:
 * forward geocoding fills mLatLng, and reverse geocoding fills mCurrentAddressName for later
 * submits.
 */
package com.valtavex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.valtavex.MyApplication;
import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.module.Product;
import com.valtavex.network.api.LoginApis;
import com.valtavex.network.api.OrderApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.activity.AdressActivity;
import com.valtavex.ui.activity.BaseActivity;
import com.valtavex.ui.activity.LoginActivity;
import com.valtavex.ui.widget.NumberEditorView;
import com.valtavex.util.ToastUtils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class EasyFragment extends BaseFragment implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Holds the product spinner; it is hidden when there is no product list.
     */
    View mProductContainer;

    NumberEditorView mNumberEditorView;

    Spinner mProductSpinner;

    TextView mAddressTextView;

    EditText mContactEditor;

    BaseAdapter mSpinnerAdapter;

    /**
     * Taken from MyApplication in setSpinner; when it is null there are no products, and the order
     * carries product id "0".
     */
    ArrayList<Product> mProducts;

    String telphone;

    /**
     * Coordinates sent with the order. They are set from an AdressActivity result or from the
     * first forward geocoding match, and getLatlon clears them before each lookup.
     */
    private LatLng mLatLng;

    private GeocodeSearch geocoderSearch;

    /**
     * Formatted address from the last successful reverse geocode of the current location. It is
     * null until one succeeds, and once set it replaces the location-derived fallback address in
     * submitOrder.
     */
    private String mCurrentAddressName;

    public static BaseFragment instantiation(int position) {
        BaseFragment contentFragment = new EasyFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.easy_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button_order).setOnClickListener(this);
        mNumberEditorView = (NumberEditorView) view.findViewById(R.id.driver_number);
        // Limits the driver count to 10 and starts it at 1.
        mNumberEditorView.setMaxNumber(10);
        mNumberEditorView.setText(1);
        mAddressTextView = (TextView) view.findViewById(R.id.contact_address);
        mAddressTextView.setOnClickListener(this);
        mContactEditor = (EditText) view.findViewById(R.id.contact_tel);
        // A logged-in user's mobile number prefills the contact field, which stays editable.
        if (LoginApis.isLogin()) {
            mContactEditor.setText(LoginApis.getCurrentUser().mobile);
        }
        mProductSpinner = (Spinner) view.findViewById(R.id.product_spinner);
        mProductContainer = view.findViewById(R.id.product_container);
        setSpinner();
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        // The location's "desc" extra holds a readable address, which is shown as the initial
        // pickup address.
        if (MyApplication.getInstance().getLocation() != null) {
            String address = MyApplication.getInstance().getLocation().getExtras().getString("desc");
            mAddressTextView.setText(address);
        }
    }

    /**
     * Starts an asynchronous forward geocode of name; the result arrives in onGeocodeSearched, so
     * mLatLng stays null until then.
     */
    public void getLatlon(String name) {
        mLatLng = null;
        // Used when there is no current location or the location has no city code.
        String cityCode = "010";
        if (MyApplication.getInstance().getLocation() != null
                && MyApplication.getInstance().getLocation().getCityCode() != null) {
            cityCode = MyApplication.getInstance().getLocation().getCityCode();
        }
        GeocodeQuery query = new GeocodeQuery(name, cityCode);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Binds the app's product list to the spinner, or hides the product row when that list is
     * null.
     */
    private void setSpinner() {
        mProducts = MyApplication.getInstance().getProducts();
        if (mProducts == null) {
            mProductContainer.setVisibility(View.GONE);
        } else {
            mSpinnerAdapter = new BaseAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), android.R.layout.simple_spinner_item, null);
                    }
                    TextView txView = (TextView) convertView.findViewById(android.R.id.text1);
                    txView.setText(getItem(position).productName);
                    return convertView;
                }

                @Override
                public long getItemId(int position) {

                    // Ids are not used here, so every item reports 0.
                    return 0;
                }

                @Override
                public Product getItem(int position) {
                    return mProducts.get(position);
                }

                @Override
                public int getCount() {
                    return mProducts.size();
                }
            };
            mProductSpinner.setAdapter(mSpinnerAdapter);
            mProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The first product is preselected, so submitOrder reads a product whenever the list
            // has one.
            mProductSpinner.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_order:
                submitOrder();
                break;
            case R.id.contact_address:
                Intent i = new Intent(getActivity(), AdressActivity.class);
                // Request code 100 is the value onActivityResult checks to recognise the address
                // pick.
                startActivityForResult(i, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave the address and coordinates unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            final GeocodeAddress address = data.getParcelableExtra("address");
            // The coordinates come from the picked address itself, so this path needs no geocoding
            // call.
            mLatLng = convertToLatLng(address.getLatLonPoint());
            // The label update is posted to the application's handler rather than set inline.
            MyApplication.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    mAddressTextView.setText(address.getFormatAddress());
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the order for the logged-in user. The address is the label text or, when that is
     * blank, a fallback from the current location. The count, contact and product id are sent as
     * strings, with "0" when no product is selected, and an empty contact shows a toast and sends
     * nothing.
     */
    public void submitOrder() {

        if (LoginApis.isLogin()) {
            Product product = null;
            if (mProducts != null) {
                product = (Product) mProductSpinner.getSelectedItem();
            }
            String address = mAddressTextView.getText().toString();
            // Empty address falls back in turn to the location's "desc" extra, its address, then
            // city + district + street; with no location yet it stays empty.
            if (TextUtils.isEmpty(address.trim()) && MyApplication.getInstance().getLocation() != null) {
                address = MyApplication.getInstance().getLocation().getExtras().getString("desc", "");
                if (TextUtils.isEmpty(address.trim())) {
                    address = MyApplication.getInstance().getLocation().getAddress();
                    if (TextUtils.isEmpty(address)) {

                        address = MyApplication.getInstance().getLocation().getCity()
                                + MyApplication.getInstance().getLocation().getDistrict()
                                + MyApplication.getInstance().getLocation().getStreet();
                    }

                    // A name from an earlier reverse geocode takes priority over the fallback.
                    // Otherwise a reverse geocode of the location's coordinates starts, with
                    // radius 200. Its result only reaches mCurrentAddressName, so this submit
                    // still uses the address computed above and only a later submit gets the name.
                    if (mCurrentAddressName != null) {
                        address = mCurrentAddressName;
                    } else {

                        ((BaseActivity) getActivity()).showProgressLoading(null);
                        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(MyApplication.getInstance()
                                .getLocation().getLatitude(), MyApplication.getInstance().getLocation().getLongitude()),
                                200, GeocodeSearch.AMAP);
                        try {
                            geocoderSearch.getFromLocation(query);
                        } catch (AMapException e) {
                            // If the lookup cannot start, the progress shown for it is dismissed
                            // and the order goes ahead with the fallback address.
                            e.printStackTrace();
                            ((BaseActivity) getActivity()).dismissProgressLoading();
                        }
                    }

                }
            }
            ((BaseActivity) getActivity()).showProgressLoading(null);
            String contact = mContactEditor.getText().toString();
            if (TextUtils.isEmpty(contact)) {
                ToastUtils.show(R.string.contact_is_empty);
                ((BaseActivity) getActivity()).dismissProgressLoading();
            } else {
                // The driver count is turned into a string by concatenation, so 3 is sent as "3".
                OrderApis.order(mLatLng, LoginApis.getCurrentUser().name, address, mNumberEditorView
                        .getEditTextNumber() + "", contact, (product == null ? "0" : product.id),
                        new HttpApiBase.ApiBaseCallback() {

                            @Override
                            public void onRequestSuccess(BaseDto respObject) {
                                super.onRequestSuccess(respObject);
                                // The success toast appears only when the server marks the
                                // response as succeeded; other responses show nothing.
                                if (respObject.isSucceeded()) {
                                    ToastUtils.show(R.string.submiet_order_success);
                                }
                            }

                            @Override
                            public void onRequestFailure(VolleyError error) {
                                super.onRequestFailure(error);
                                // Shows the Volley error's message as it is.
                                ToastUtils.show(error.getMessage());
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // The user may have left the screen while the order was sent.
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).dismissProgressLoading();
                                }
                            }

                        });
            }
        } else {
            // When no one is logged in, the login screen opens instead of an order being sent.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Code 0 with at least one match sets mLatLng from the first match, and code 0 with no
        // match shows the no-result toast. Code 27 shows the network error string and 32 shows
        // nothing. Any other code shows the generic error text followed by the number.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {

                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                mLatLng = convertToLatLng(address.getLatLonPoint());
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

    /**
     * Copies latitude and longitude from the search library's point into the map library's LatLng.
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 0 with an address stores the formatted address and dismisses the progress
        // shown by submitOrder; any other outcome leaves mCurrentAddressName as it was.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null) {
                mCurrentAddressName = result.getRegeocodeAddress().getFormatAddress();
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressLoading();
                }
            }
        }
    }
}
