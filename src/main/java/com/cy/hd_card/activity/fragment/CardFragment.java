/*
 * Shows the logged-in user's recharge orders in a pull-to-refresh list and lets them start a new
 * recharge. initData binds an adapter to the shared mList and loads page 0. Pulling down restarts
 * from page 0, and pulling up fetches the next page while (pageIndex + 1) * pageSize is below the
 * server's totalCount; each page's orders are converted to RechargeRecord and appended. A static
 * instance and a static selected position let other code mark one row as recharged without holding
 * the fragment, and onResume and onFocus reset that position. Each paging load first checks for a
 * stored user id and empties the list when there is none.
 */
package com.cy.hd_card.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.card.WebOper;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.adapter.RechargeAdapter;
import com.cy.hd_card.base.BaseFragment;
import com.cy.hd_card.entity.ArrayResponse;
import com.cy.hd_card.entity.MerchantOrderEntity;
import com.cy.hd_card.entity.RechargeRecord;
import com.cy.hd_card.utils.IntentFactory;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.widget.LFScrollView;
import com.cy.hd_card.widget.LoadNetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivavel.api.CardService2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CardFragment extends BaseFragment {

    private static final String TAG = "CardFragment";

    private PullToRefreshScrollView sv_card_fm_refresh;
    private Button btn_cfm_deal;
    private LFScrollView list_fm_deal_record;
    private RechargeAdapter mAdapter;

    /**
     * Zero-based page requested from the server; reset to 0 by startReadingRechargeList and
     * advanced only in continueReadingRechargeList.
     */
    private int pageIndex = 0;
    /**
     * Total order count reported by the last page response, used to decide whether another page
     * exists.
     */
    private int totalCount = 0;
    /**
     * Only used in the more-pages check in continueReadingRechargeList; the request itself sends
     * just pageIndex.
     */
    private static final int pageSize = 10;
    /**
     * Backing list shared with the adapter; each change here is followed by notifyDataSetChanged
     * so the view stays in step with it.
     */
    private List<RechargeRecord> mList = new ArrayList<>();
    /**
     * Row chosen through selectOrderEntity, with -1 meaning none; static so it can be set and read
     * without a fragment reference.
     */
    private static int updatingOrderEntityPosition = -1;

    /**
     * Set in initData and cleared in onDestroyView, so static callers reach the fragment only
     * while its view exists.
     */
    private static CardFragment instance = null;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    protected void initFindViewById(View view) {
        sv_card_fm_refresh = view.findViewById(R.id.sv_card_fm_refresh);
        btn_cfm_deal = view.findViewById(R.id.btn_cfm_deal);
        list_fm_deal_record = view.findViewById(R.id.list_fm_deal_record);
    }

    @Override
    protected void initListener() {
        // Pull down reloads from the first page; pull up asks for the next page.
        sv_card_fm_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                startReadingRechargeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                continueReadingRechargeList();
            }
        });

        sv_card_fm_refresh.setScrollingWhileRefreshingEnabled(true);
        // BOTH enables both gestures so each of the two callbacks above can fire.
        sv_card_fm_refresh.setMode(PullToRefreshBase.Mode.BOTH);

        btn_cfm_deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored user id counts as not logged in, and in that case only a toast
                // is shown instead of opening the recharge screen.
                if (StringUtils.isEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
                    Tool.doToast(mActivity, "您还没有登录，不能进行充值");
                } else {
                    IntentFactory.transfer(mActivity, RechargeSelectActivity.class);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Assigned before loading so the static update methods can reach this fragment's list and
        // adapter.
        instance = this;
        mAdapter = new RechargeAdapter(mActivity,R.layout.item_account,mList);
        list_fm_deal_record.setAdapter(mAdapter);
        mAdapter.setCardFragment(this);
        startReadingRechargeList();
    }

    /**
     * Loads the whole recharge record list in one WebOper request and parses it as ArrayResponse;
     * a results count of 0 only shows a toast, leaving the list empty because it was cleared
     * before the request.
     */
    private void getRechargeRecord() {
        if (mList.size() > 0) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }

        final String userID = PreferencesToolkits.getLocalUserInfo(mActivity).getUserId();
        LoadNetDialog.getInstance().showLoadNetProcess(mActivity, null);
        WebOper.rechargeList(mActivity, userID, new WebOper.WebOperCallback() {
            // 充值记录
            @Override
            public void onResponse(String json, int cmd) {
                // Ends the pull indicator on both success and error so the widget does not stay in
                // its refreshing state.
                stopRefresh();
                Gson gson = new Gson();
                ArrayResponse<RechargeRecord> arrayResponse = gson.fromJson(json, new TypeToken<ArrayResponse<RechargeRecord>>(){}.getType());
                if (arrayResponse.results == 0) {
                    Tool.doToast(mActivity, "暂无交易记录");
                } else {
                    // Replaces, rather than appends to, the list contents with this response's
                    // rows.
                    mList.clear();
                    for (RechargeRecord rechargeRecord: arrayResponse.rows) {
                        mList.add(rechargeRecord);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e, int cmd) {
                stopRefresh();
            }
        });
    }

    /**
     * Public reload that goes through getRechargeRecord when logged in, and otherwise ends the
     * refresh and empties the list.
     */
    public  void updateRechargeRecordList() {
        if (!StringUtils.isEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
            getRechargeRecord();
        } else {
            Tool.doToast(mActivity, "您还没有进行登录");
            stopRefresh();

            if (mList.size() > 0) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests page pageIndex through CardService2 and appends the converted orders to mList;
     * startReadingRechargeList clears the list before page 0, so later pages accumulate below
     * earlier ones.
     */
    private void getRechargeList() {
        CardService2.rechargeList(mActivity, pageIndex, new CardService2.RechargeListCallback() {
            @Override
            public void onResult(int results, ArrayList<MerchantOrderEntity> result) {
                stopRefresh();
                totalCount = results;
                // A zero total clears the list, which also drops rows kept from earlier pages.
                if (totalCount == 0) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    Tool.doToast(mActivity, "暂无交易记录");
                } else {
                    for (MerchantOrderEntity merchantOrderEntity: result) {
                        RechargeRecord orderEntity = new RechargeRecord();
                        orderEntity.OrderNo = merchantOrderEntity.OrderNo;
                        // Title takes the card number, so the row's title shows the same value as
                        // CardNo.
                        orderEntity.Title = merchantOrderEntity.CardNo;
                        orderEntity.CreateDate = merchantOrderEntity.CreateDate;
                        orderEntity.SellingPrice = merchantOrderEntity.Amount;
                        orderEntity.CardNo = merchantOrderEntity.CardNo;

                        // Maps the server's Status and PayStatus pair to one display status: the
                        // four listed pairs give 0, 1, 8 and 3, and any other pair is encoded as
                        // Status * 1000 + PayStatus, so Status 2 with PayStatus 1 becomes 2001.
                        if (merchantOrderEntity.Status == 0 && merchantOrderEntity.PayStatus == 0) {
                            orderEntity.Status = 0;
                        } else if (merchantOrderEntity.Status == 0 && merchantOrderEntity.PayStatus == 1) {
                            orderEntity.Status = 1;
                        } else if (merchantOrderEntity.Status == 0 && merchantOrderEntity.PayStatus == 2) {
                            orderEntity.Status = 8;
                        } else if (merchantOrderEntity.Status == 9 && merchantOrderEntity.PayStatus == 1) {
                            orderEntity.Status = 3;
                        }
                        else {
                            orderEntity.Status = merchantOrderEntity.Status * 1000 + merchantOrderEntity.PayStatus;
                        }

                        mList.add(orderEntity);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {
                stopRefresh();
            }
        });
    }

    /**
     * Starts over from page 0, clearing the shown rows first so the fresh first page is not
     * appended to old ones.
     */
    private void startReadingRechargeList(){
        if (!StringUtils.isEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
            if (mList.size() > 0) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
            pageIndex = 0;
            getRechargeList();
        } else {
            stopRefresh();
            Tool.doToast(mActivity, "您还没有进行登录");
            if (mList.size() > 0) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the next page only while rows remain: with pageSize 10 and totalCount 25, pageIndex
     * 0 gives 10 < 25 and page 1 loads, pageIndex 1 gives 20 < 25 and page 2 loads, then pageIndex
     * 2 gives 30, which ends with the no-more toast.
     */
    private void continueReadingRechargeList() {

        if (!StringUtils.isEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
            if ((pageIndex + 1) * pageSize < totalCount) {
                pageIndex++;
                getRechargeList();
            } else {
                stopRefresh();
                Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
            }
        } else {
            stopRefresh();
            Tool.doToast(mActivity, "您还没有进行登录");
            if (mList.size() > 0) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the row at updatePosition, which must be a valid index into mList.
     */
    public void updateOrderEntity(int updatePosition, RechargeRecord orderEntity) {
        mList.set(updatePosition, orderEntity);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Remembers which row a later updateSelectedOrderEntityRechargeSuccess call should change.
     */
    public static void selectOrderEntity(int selectUpdatePosition) {
        updatingOrderEntityPosition = selectUpdatePosition;
    }


    /**
     * Sets the remembered row's status to 3, the same code the Status 9 / PayStatus 1 pair maps
     * to; it does nothing when no row is selected or no fragment view is live.
     */
    public static void updateSelectedOrderEntityRechargeSuccess() {
        if (updatingOrderEntityPosition != -1) {
            if (instance != null) {
                RechargeRecord orderEntity = instance.mList.get(updatingOrderEntityPosition);
                // 充值成功
                orderEntity.Status = 3;
                instance.mList.set(updatingOrderEntityPosition, orderEntity);
                instance.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the selection before reloading, because the reload rebuilds mList and an old position
     * would point at whatever row now sits there.
     */
    public void onFocus() {
        updatingOrderEntityPosition = -1;
        startReadingRechargeList();
    }

    private void stopRefresh() {
        sv_card_fm_refresh.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();

        updatingOrderEntityPosition = -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check keeps a newer fragment's reference from being cleared when an older
        // one is destroyed.
        if (instance == this) {
            instance = null;
        }
    }
}
