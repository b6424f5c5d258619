/*
 * Shows a list of Price rows loaded once from PriceApis when the screen is created. requestData
 * appends the response's datas to mPrices and refreshes PriceAdapter, which binds each row through
 * PriceViewHolder. The header's left button closes the screen.
 */
package com.valtavex.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.PriceDto;
import com.valtavex.module.Price;
import com.valtavex.network.api.PriceApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.widget.CommonHeader;

import java.util.ArrayList;

public class PriceActivity extends BaseActivity implements View.OnClickListener {

    private CommonHeader mHeader;
    private ListView mListView;
    /**
     * Only ever appended to, so each successful requestData adds its rows after any rows already
     * shown. requestData is called once, from onCreate.
     */
    private ArrayList<Price> mPrices = new ArrayList<Price>();
    private PriceAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price);

        mHeader = (CommonHeader) findViewById(R.id.view_title_bar);
        mListView = (ListView) findViewById(R.id.price_list);

        mAdapter = new PriceAdapter();
        mListView.setAdapter(mAdapter);

        setTitle();
        requestData();

    }

    private void setTitle() {
        mHeader.getLeftButton().setOnClickListener(this);
        mHeader.getLeftButton().setVisibility(View.VISIBLE);
        mHeader.getTitleTextView().setText(R.string.price_title);
    }

    private void requestData() {
        PriceApis.getPrices(new HttpApiBase.ApiBaseCallback() {
            @Override
            public void onRequestSuccess(BaseDto respObject) {
                super.onRequestSuccess(respObject);
                if (respObject.isSucceeded()) {
                    PriceDto dto = (PriceDto) respObject;

                    // A null datas leaves the list as it was. So does a response whose isSucceeded
                    // is false, and the user is shown nothing in either case.
                    if (dto.datas != null) {
                        mPrices.addAll(dto.datas);
                        mAdapter.notifyDataSetChanged();

                    }
                }

            }

            @Override
            public void onRequestFailure(VolleyError error) {
                super.onRequestFailure(error);
                // Failures are only logged; the list stays as it was and the request is not
                // retried.
                error.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the header's left button is registered with this listener, in setTitle.
        switch (v.getId()) {

            case R.id.header_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    public class PriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPrices.size();
        }

        @Override
        public Price getItem(int position) {
            return mPrices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row stores its PriceViewHolder in the tag; a recycled row reuses it and only
            // rebinds.
            if (convertView == null) {
                convertView = LayoutInflater.from(PriceActivity.this).inflate(R.layout.price_item, null);
                convertView.setTag(new PriceViewHolder(convertView));
            }

            PriceViewHolder vh = (PriceViewHolder) convertView.getTag();
            vh.show(getItem(position));

            return convertView;
        }

    }

    public class PriceViewHolder {
        TextView mTimeTv;
        TextView mPriceTv;
        TextView mDistanceTv;

        public PriceViewHolder(View v) {
            mTimeTv = (TextView) v.findViewById(R.id.price_service_time);
            mPriceTv = (TextView) v.findViewById(R.id.price_service_price);
            mDistanceTv = (TextView) v.findViewById(R.id.price_mindistance);
        }

        /**
         * Every field is set on each bind, so a recycled row shows no text from its previous
         * price.
         */
        public void show(Price price) {
            mTimeTv.setText(price.timeslot);
            mPriceTv.setText(price.price);
            mDistanceTv.setText(price.mindistance);
        }
    }
}
