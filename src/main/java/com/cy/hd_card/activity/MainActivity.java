/*
 * Runs the bottom-tab home screen: a RadioGroup picks one of four tabs, and showFragment hides
 * every tab fragment created so far, then shows or lazily adds the chosen one in main_container
 * under a tag so it can be found again after recreation. The four fragment fields and
 * currentFragment are the state shared by tab switching, back handling and result forwarding. A
 * static instance lets showFrame switch tabs from other classes. A static flag with a 2-second
 * timer makes back need two presses to exit.
 */
package com.cy.hd_card.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.fragment.MainFragment;
import com.cy.hd_card.activity.fragment.ShopFragment;
import com.cy.hd_card.activity.fragment.UserFragment;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.CostEntity;
import com.cy.hd_card.entity.ServiceInfoEntity;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.Tool;
import com.brivavel.api.WebOper2;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    private FrameLayout main_container;
    private RadioGroup rgbtn_menu;
    private RadioButton menu_main;
    private RadioButton menu_shop;
    private RadioButton menu_card;
    private RadioButton menu_user;
    /**
     * The home and card tabs are both ShopFragment instances, told apart by the URL and TITLE_BAR
     * arguments set in showFragment, while the shop tab field holds a MainFragment; each field
     * stays null until the tab is first shown or restored by tag.
     */
    private ShopFragment mainFragment;
    private MainFragment shopFragment;
    private ShopFragment cardFragment;
    private UserFragment userFragment;

    /**
     * The tab last shown; onBackPressed uses it to decide whether the page gets the back press
     * first.
     */
    private Fragment currentFragment;
    private FragmentTransaction ft;
    /**
     * Static, so it outlives a single instance; it is true only during the 2-second window after a
     * first back press.
     */
    private static Boolean isExit = false;

    /**
     * Set in initData so the static showFrame can reach the menu buttons.
     */
    private static MainActivity instance;
    private final String MAIN_URL = "http://www.citycard.example/first.html";
    private final String CARD_URL = "http://www.citycard.example/card.html";

    public static CostEntity cn;

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        main_container = findViewById(R.id.main_container);
        rgbtn_menu = findViewById(R.id.rgbtn_menu);
        menu_main = findViewById(R.id.menu_main);
        menu_shop = findViewById(R.id.menu_shop);
        menu_card = findViewById(R.id.menu_card);
        menu_user = findViewById(R.id.menu_user);
    }

    @Override
    protected void initListener() {
        // Each check change maps the button to a 1-based tab index, and checking a button from
        // code also lands here.
        rgbtn_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (menu_main.getId() == checkedId) {   //首页
                    showFragment(1);
                } else if (menu_shop.getId() == checkedId) {  //商城
                    showFragment(2);
                } else if (menu_card.getId() == checkedId) {  //卡
                    showFragment(3);
                } else if (menu_user.getId() == checkedId) {  //我的
                    showFragment(4);
                }
            }
        });
    }

    /**
     * 绑定view，用于页面打开不同Frame
     */
    public void showView(int i) {
        // Checking a button that was not checked also fires the listener, which calls showFragment
        // with the same index; the final call still switches when the button was already checked
        // and no change event fires. An index outside 1 to 4 checks nothing, and showFragment then
        // leaves every tab hidden.
        switch (i) {
            case 1:
                menu_main.setChecked(true);
                break;
            case 2:
                menu_shop.setChecked(true);
                break;
            case 3:
                menu_card.setChecked(true);
                break;
            case 4:
                menu_user.setChecked(true);
                break;
        }
        showFragment(i);
    }

    @Override
    protected void initData() {
        super.initData();
        instance = this;
        // After recreation the fragment manager has already restored the tabs; looking them up by
        // the tags used in showFragment reuses them instead of adding duplicates, and a tab never
        // added stays null.
        mainFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("mainFragment");
        shopFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("shopFragment");
        cardFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("cardFragment");
        userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("userFragment");
        // When this changes the checked button, the listener shows the home tab through
        // showFragment(1).
        menu_main.setChecked(true);

        ServiceInfoEntity info = PreferencesToolkits.getServiceInfo(this);
        // On first run a dialog gets two callbacks: one clears and saves the flag and calls
        // WebOper2.updateApp, the other ends the process with System.exit(0), so the flag stays
        // set and the dialog returns on the next launch.
        if (info.firstRun) {
            Tool.showServiceAgreementDialog(this, v -> {
                info.firstRun = false;
                PreferencesToolkits.setServiceInfo(this, info);
                WebOper2.updateApp(this);
            }, v -> {
                System.exit(0);
            });
        }
    }

    /**
     * 页面跳转，不添加到回退栈
     */
    public void showFragment(int index) {
        // Every call builds a fresh transaction: all existing tabs are hidden first, then the
        // chosen one is shown or, on first use, added with its tag, so only that tab is visible
        // and the others keep their state. An index outside 1 to 4 leaves every tab hidden and
        // currentFragment unchanged.
        ft = getSupportFragmentManager().beginTransaction();
        hideFragment(ft);
        switch (index) {
            case 1: //首页
                if (mainFragment != null) {
                    ft.show(mainFragment);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", MAIN_URL);
                    bundle.putBoolean("TITLE_BAR", false);
                    mainFragment = new ShopFragment();
                    mainFragment.setArguments(bundle);
                    ft.add(R.id.main_container, mainFragment, "mainFragment");
                }
                currentFragment = mainFragment;
                break;
            case 2: //商城
                if (shopFragment != null) {
                    ft.show(shopFragment);
                } else {
                    shopFragment = new MainFragment();
                    ft.add(R.id.main_container, shopFragment, "shopFragment");
                }
                currentFragment = shopFragment;
                break;
            case 3: //卡
                if (cardFragment != null) {
                    ft.show(cardFragment);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", CARD_URL);
                    bundle.putBoolean("TITLE_BAR", true);
                    cardFragment = new ShopFragment();
                    cardFragment.setArguments(bundle);
                    ft.add(R.id.main_container, cardFragment, "cardFragment");
                }
                currentFragment = cardFragment;
                break;
            case 4: //用户中心
                if (userFragment != null) {
                    ft.show(userFragment);
                } else {
                    userFragment = new UserFragment();
                    ft.add(R.id.main_container, userFragment, "userFragment");
                }
                currentFragment = userFragment;
                break;
        }
        ft.commit();
    }

    /**
     * Hides only tabs already created and skips null fields; it adds to the caller's transaction
     * and does not commit it.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (mainFragment != null)
            ft.hide(mainFragment);
        if (shopFragment != null)
            ft.hide(shopFragment);
        if (cardFragment != null)
            ft.hide(cardFragment);
        if (userFragment != null)
            ft.hide(userFragment);
    }


    @Override
    public void onBackPressed() {
        // A ShopFragment tab sees the press first, and the exit flow starts only when its
        // onBackPress returns true; any other tab goes straight to the exit flow.
        if (currentFragment instanceof ShopFragment) {
            if (((ShopFragment) currentFragment).onBackPress()) exitBy2Click();
        } else {
            exitBy2Click();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment tagged mainFragment, the home ShopFragment, whichever
        // tab is showing.
        getSupportFragmentManager().findFragmentByTag("mainFragment")
                .onActivityResult(requestCode, resultCode, data);
    }

    private void exitBy2Click() {
        // A first press shows a toast and opens a 2000 ms window, and a second press inside it
        // exits. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show
        // the toast again.
        if (!isExit) {
            isExit = true;
            Tool.doToast(mContext, R.string.exit_app);

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            MyApplication.getInstance(mContext).doExitNoConfirm(mContext);
        }
    }

    public static void showFrame(int index) {
        // Uses 0-based indexes, unlike showView's 1 to 4, so 2 checks the card button. Only the
        // button is checked here; the tab itself switches through the listener when the check
        // changes. It needs initData to have run, since instance is set there.
        switch (index) {
            case 0:
                instance.menu_main.setChecked(true);
                break;
            case 1:
                instance.menu_shop.setChecked(true);
                break;
            case 2:
                instance.menu_card.setChecked(true);
                break;
            case 3:
                instance.menu_user.setChecked(true);
                break;
        }
    }
}
