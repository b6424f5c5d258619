/*
 * Shows a paged list of Order rows that loads more pages while scrolling, and lets each row cancel
 * or rate its order through dialogs. requestData fetches a page through OrderApis, appends it to
 * mOrders and refreshes OrderAdapter, whose ViewHolder picks each row's button from the order's
 * state. onScroll hands scroll events to ListViewOnScrollHelper, which is given this activity as
 * its up/down listener, and onScrollUp asks for the next page near the end of the list.
 * changeLoadingFooter flips isLoading and the footer together, once when a request starts and once
 * in its onFinish, so only one page request runs at a time. Cancel and comment results update the
 * Order in place and redraw the list.
 */
package com.valtavex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valtavex.R;
import com.valtavex.dto.BaseDto;
import com.valtavex.dto.OrdersDto;
import com.valtavex.module.Order;
import com.valtavex.network.api.CommentApis;
import com.valtavex.network.api.OrderApis;
import com.valtavex.network.http.HttpApiBase;
import com.valtavex.ui.widget.CommonHeader;
import com.valtavex.ui.widget.ListViewOnScrollHelper;
import com.valtavex.util.ToastUtils;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, ListViewOnScrollHelper.OnScrollUpDownListener {

    private OrderAdapter mAdapter;
    private CommonHeader mHeader;
    private ListView mListView;
    private View mFooterView;
    private ListViewOnScrollHelper mListViewOnScrollHelper;

    /**
     * Current page parameters: null until the first request, then moved forward by add() for each
     * request and back by back() when a request fails.
     */
    private HttpApiBase.ApiPageSizeParamsImpl pageInfo;

    /**
     * Backing list for OrderAdapter. Pages are only appended and never cleared, so it grows for
     * the life of the activity.
     */
    private ArrayList<Order> mOrders = new ArrayList<Order>();
    /**
     * How many rows before the end of the loaded orders the next page is requested; see
     * onScrollUp.
     */
    private final int FEED_PRE_LOAD_COUNT = 3;
    /**
     * True from the start of a page request until its onFinish. Only changeLoadingFooter changes
     * it.
     */
    private boolean isLoading = false;

    /**
     * Cancel reason chosen in the dialog. cancelOrder sets it to the default when the dialog
     * opens, and the OK button reads it.
     */
    public String reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders);

        mHeader = (CommonHeader) findViewById(R.id.view_title_bar);
        setTitle();

        mListView = (ListView) findViewById(R.id.order_list);
        mListView.setOnScrollListener(this);

        // The footer is added before setAdapter, which older ListView versions require.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
        mListView.addFooterView(mFooterView);

        mAdapter = new OrderAdapter();
        mListView.setAdapter(mAdapter);
        requestData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first start the request from onCreate is still loading, so the isLoading guard
        // turns this call into a no-op. Later resumes with an empty list ask for the next page.
        if (mAdapter.getCount() == 0) {
            requestData();
        }
    }

    private void setTitle() {
        mHeader.getLeftButton().setOnClickListener(this);
        mHeader.getLeftButton().setVisibility(View.VISIBLE);
        mHeader.getTitleTextView().setText(R.string.title_orders);
    }

    /**
     * Ignored while a page request is running. The first call asks for page 1 and each later call
     * advances pageInfo, so pages are appended in order; a page that fails is asked again.
     */
    private void requestData() {
        if (!isLoading) {
            changeLoadingFooter();

            if (pageInfo == null) {
                pageInfo = new HttpApiBase.ApiPageSizeParamsImpl(1);
            } else {
                pageInfo.add();
            }

            OrderApis.getOrderList(pageInfo, new HttpApiBase.ApiBaseCallback() {
                @Override
                public void onRequestSuccess(BaseDto respObject) {
                    super.onRequestSuccess(respObject);
                    if (respObject.isSucceeded()) {
                        OrdersDto dto = (OrdersDto) respObject;
                        // A page that is empty or null shows the empty view only when no earlier
                        // page filled the list.
                        if (dto.orders != null && !dto.orders.isEmpty()) {
                            mOrders.addAll(dto.orders);

                            mAdapter.notifyDataSetChanged();

                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                        } else if (mOrders.isEmpty()) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            mListView.setEmptyView(findViewById(R.id.empty_view));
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

                    changeLoadingFooter();
                }
            });
        }
    }



    /**
     * This flips the state rather than setting it, so calls must come in pairs: one at the start
     * of a request and one in onFinish. An extra call would invert the flag and put the guard and
     * the footer out of step.
     */
    private void changeLoadingFooter() {
        isLoading = !isLoading;
        mFooterView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void cancelOrder(final Order order) {
        final String[] reasons = getResources().getStringArray(R.array.order_cancel_reason);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 1 is both the preselected item and the starting reason, so the array must hold at
        // least two entries, and pressing OK without a tap sends reasons[1].
        reason = reasons[1];//默认选中
        builder.setSingleChoiceItems(reasons, 1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the latest tap; the choice is sent only when OK is pressed.
                reason = reasons[which];
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                OrderApis.cancelOrder(order.id, reason, new HttpApiBase.ApiBaseCallback() {
                    @Override
                    public void onRequestSuccess(BaseDto respObject) {
                        super.onRequestSuccess(respObject);

                        if (respObject.isSucceeded()) {
                            ToastUtils.show(R.string.order_cancel_sucess);
                            // Status "8" makes show() hide this order's button after the redraw.
                            order.orderStatus = "8" ;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(R.string.order_cancel_sucess);
                        }
                    }
                });
            }
        });
        // The empty listener still dismisses the dialog, as AlertDialog buttons do by default, and
        // sends nothing.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        builder.show();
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

    private void showCommentDialog(final Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.comment_dialog, null);
        final RatingBar rateBar = (RatingBar) view.findViewById(R.id.comment_star_rating);
        // The rating starts at five stars and moves in half-star steps up to 5.
        rateBar.setRating(5);//默认5星
        rateBar.setMax(5);//最大等级
        rateBar.setStepSize(0.5f);
        rateBar.setIsIndicator(false);//是否为指示器，true表示仅仅做显示用，用户不能修改;false表示用户可以可以进行修改评分等级

        final EditText editText = (EditText) view.findViewById(R.id.comment_content);

        builder.setTitle(R.string.comment_dialog_title).setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                float rate = rateBar.getRating();
                String content = editText.getText().toString();
                submitComment(order, rate, content);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void submitComment(final Order order, float rate, String content) {
        // The rating is sent as text through string concatenation, so 4.5f becomes "4.5" and the
        // default 5 becomes "5.0".
        CommentApis.comment(order.id, rate +"", content, new HttpApiBase.ApiBaseCallback() {

            @Override
            public void onRequestSuccess(BaseDto respObject) {
                super.onRequestSuccess(respObject);

                // show() checks rateFlag first, so after the redraw the row shows the commented
                // label whatever its status.
                order.rateFlag = true;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                super.onRequestFailure(error);


            }
        });
    }

    public class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOrders.size();
        }

        @Override
        public Order getItem(int position) {
            return mOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view keeps its ViewHolder in the tag, so later binds skip
            // the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.order_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.show(getItem(position));

            return convertView;
        }
    }

    /**
     * Holds one row's views and binds an Order into them, choosing the button from rateFlag and
     * orderStatus.
     */
    public class ViewHolder {
        TextView mCreateTimeView;//下单时间
        TextView mDriverName;
        TextView mStartAddress;
        TextView mEndAddress;
        Button mStatusButton;

        public ViewHolder(View v) {
            mCreateTimeView = (TextView) v.findViewById(R.id.order_create_time);
            mDriverName = (TextView) v.findViewById(R.id.driver_name);
            mStartAddress = (TextView) v.findViewById(R.id.start_address);
            mEndAddress = (TextView) v.findViewById(R.id.end_address);
            mStatusButton = (Button) v.findViewById(R.id.order_status);
        }

        public void show(Order order) {
            mCreateTimeView.setText(order.createTime);
            mStartAddress.setText(order.startLocation);
            mEndAddress.setText(order.endLocation);
            mDriverName.setText(order.getOrderStatusString());

            // A recycled row keeps the previous order's button state, so the button is reset to
            // disabled and visible before the branches below.
            mStatusButton.setEnabled(false);
            mStatusButton.setClickable(false);
            mStatusButton.setVisibility(View.VISIBLE);

            // The branches are checked in order: a rated order comes first, status "7" gets the
            // comment button, "8" or "9" hides the button, and any other status gets the cancel
            // button. orderStatus must be non-null when rateFlag is false, because equals is
            // called on it.
            if (order.rateFlag) {
                mStatusButton.setText(R.string.btn_commented);
            } else if (order.orderStatus.equals("7")) {
                mStatusButton.setClickable(true);
                mStatusButton.setEnabled(true);
                mStatusButton.setText(R.string.comment_btn);
                mStatusButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The order comes from the button tag and not from the bind argument, so a
                        // recycled button acts on the order it shows now.
                        Order order = (Order) v.getTag();
                        showCommentDialog(order);

                    }
                });
            } else if (order.orderStatus.equals("7") || order.orderStatus.equals("8") || order.orderStatus.equals("9")) {
                mStatusButton.setVisibility(View.GONE);
            } else {
                mStatusButton.setClickable(true);
                mStatusButton.setEnabled(true);
                mStatusButton.setText(R.string.cancel_btn);
                mStatusButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Order order = (Order) v.getTag();
                        cancelOrder(order);

                    }
                });
            }

            // Set after every branch so the click listeners above read this order.
            mStatusButton.setTag(order);
        }
    }

    @Override
    public void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int size = mAdapter.getCount();
        // Example: with 20 orders and FEED_PRE_LOAD_COUNT at 3, a load starts once lastVisibleItem
        // reaches 17. Calls made during a load are dropped by requestData.
        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

        // Uses >=, so a fling that jumps past this row still triggers a load.
        if (lastVisibleItem >= size - FEED_PRE_LOAD_COUNT) {
            requestData();
        }
    }

    @Override
    public void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Created on the first scroll and then reused for every later event.
        if (mListViewOnScrollHelper == null) {
            mListViewOnScrollHelper = new ListViewOnScrollHelper(this);
        }

        mListViewOnScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

}
