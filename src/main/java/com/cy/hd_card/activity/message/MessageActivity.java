/*
 * Shows a pull-to-refresh list of messages backed by messageList, which the adapter holds and
 * refreshMessage refills in place. initData builds the adapter and loads the first batch; pulling
 * down from the header waits three seconds, refills the list and ends the refresh animation.
 * Tapping an item shows its position in a toast and opens ContentActivity.
 */
package com.cy.hd_card.activity.message;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cy.hd_card.R;
import com.cy.hd_card.adapter.MessageAdapter;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.entity.MEntity;
import com.cy.hd_card.utils.DateTimeUtils;
import com.cy.hd_card.utils.TimerUtils;
import com.cy.hd_card.utils.Tool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    private PullToRefreshListView pRefreshView_message_main;
    private ListView listView_message;
    private MessageAdapter adapter;
    /**
     * The adapter keeps this same list instance, so refreshMessage changes it in place rather than
     * assigning a new list, otherwise notifyDataSetChanged would not show the new entries.
     */
    private List<MEntity> messageList = new ArrayList<>();
    @Override
    protected int layoutId() {

        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        pRefreshView_message_main = findViewById(R.id.pRefreshView_message_main);
        // The ListView sits inside the pull-to-refresh wrapper; the item listener and adapter go
        // on this inner view, the refresh listener on the wrapper.
        listView_message = pRefreshView_message_main.getRefreshableView();

    }

    @Override
    protected void initListener() {
        pRefreshView_message_main.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the header reloads; a pull from the footer does nothing in this
                // listener.
                if (refreshView.isHeaderShown()) {
                    new TimerUtils().startTimer(3000, new TimerUtils.TimerCallBack() {
                        @Override
                        public void callback() {
                            refreshMessage();
                            pRefreshView_message_main.onRefreshComplete();
                        }
                    });
                }

            }
        });
        listView_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tool.doToast(mContext, "点击消息"+"position:" + position);
                // No item data goes with the jump, so ContentActivity opens the same way for every
                // position.
                transfer(ContentActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter must exist before refreshMessage runs, because refreshMessage ends by
        // notifying it.
        adapter = new MessageAdapter(mContext, messageList);
        listView_message.setAdapter(adapter);
        refreshMessage();
    }

    private void refreshMessage(){
        // Clearing first makes each refresh replace the list: it always ends with ten entries
        // titled "消息:1" to "消息:10", all stamped with the current time.
        messageList.clear();
        for (int i = 0; i < 10; i++) {
            MEntity entity = new MEntity();
            entity.setTitle("消息:" + (i + 1));
            entity.setTime(DateTimeUtils.getMilliToDate(System.currentTimeMillis()));
            messageList.add(entity);
        }
        adapter.notifyDataSetChanged();
    }
}
