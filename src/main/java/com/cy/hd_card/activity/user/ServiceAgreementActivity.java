/*
 * Shows the user agreement and the privacy policy as two tabs over a ViewPager. Each page is a
 * ShopFragment given a URL and TITLE_BAR set to false in its arguments. ServiceTabAdapter receives
 * the title and fragment lists in matching order, so index 0 pairs the user agreement title with
 * its page. Selecting a tab moves the pager to the same position.
 */
package com.cy.hd_card.activity.user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.fragment.ShopFragment;
import com.cy.hd_card.adapter.ServiceTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServiceAgreementActivity extends AppCompatActivity {

    private ViewPager vp;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    private ServiceTabAdapter adapter;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        vp = findViewById(R.id.main_vp);
        tabLayout = findViewById(R.id.main_tab_layout);
        titleList = new ArrayList<String>();
        titleList.add("用户协议");
        titleList.add("隐私政策");
        fragmentList = new ArrayList<Fragment>();
        // Arguments are set before the fragment is handed to the adapter, so they are in place
        // when the fragment is created.
        ShopFragment shopFragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putString("URL", "http://www.cardinfo.example/agreement_user.html");
        args.putBoolean("TITLE_BAR", false);
        shopFragment.setArguments(args);
        fragmentList.add(shopFragment);
        ShopFragment shopFragment2 = new ShopFragment();
        Bundle args2 = new Bundle();
        args2.putString("URL", "http://www.cardinfo.example/agreement_privacy.html");
        args2.putBoolean("TITLE_BAR", false);
        shopFragment2.setArguments(args2);
        fragmentList.add(shopFragment2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置tab模式，当前为系统默认模式
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));
        adapter = new ServiceTabAdapter(getSupportFragmentManager(), titleList, fragmentList);
        vp.setAdapter(adapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With autoRefresh set to true, TabLayout clears the tabs added by hand and rebuilds them
        // from the adapter's page titles. It then keeps the tabs and the pager in sync both ways.
        tabLayout.setupWithViewPager(vp, true);//将TabLayout和ViewPager关联起来。
    }

}
