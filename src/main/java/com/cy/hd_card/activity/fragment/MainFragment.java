/*
 * Drives the home screen: it binds the layout's views, turns taps on tiles, menu grid items and
 * shop items into launches of other activities or WebActivity pages, and fills the news line, the
 * image slider and the product grid from three GET requests started by initData. initFindViewById
 * sets every view and adapter field, so it has to run before initListener and initData, which use
 * those fields without null checks. Network results arrive in MyStringCallback callbacks that
 * write into the views and into shopList, the list shared by the shop adapter and the shop click
 * handler. A separate path, isDeal, asks the payment server about an unfinished order, stores the
 * answer in cn and offers a dialog that either resumes payment or opens card writing. mHandler
 * turns payment and authorization result maps into toasts and, after a successful payment, opens
 * the same card writing screen with cn.
 */
package com.cy.hd_card.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.CardActivity;
import com.cy.hd_card.activity.WebActivity;
import com.cy.hd_card.activity.deal.DealActivity;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.adapter.MenuAdapter;
import com.cy.hd_card.adapter.ShopAdapter;
import com.cy.hd_card.base.BaseFragment;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.CostEntity;
import com.cy.hd_card.entity.OrderMessage;
import com.cy.hd_card.entity.ShopEntity;
import com.cy.hd_card.entity.SystemConfig;
import com.cy.hd_card.utils.CheckUtils;
import com.cy.hd_card.utils.IntentFactory;
import com.cy.hd_card.utils.MyStringCallback;
import com.cy.hd_card.utils.PhoneInfo;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.pay.zfb.AuthResult;
import com.cy.hd_card.utils.pay.zfb.PayResult;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.widget.GFScrollView;
import com.cy.hd_card.widget.LoadNetDialog;
import com.cy.hd_card.wxapi.WXPayEntryActivity;
import com.cy.imagesliderlibrary.slider.library.Animations.DescriptionAnimation;
import com.cy.imagesliderlibrary.slider.library.SliderLayout;
import com.cy.imagesliderlibrary.slider.library.SliderTypes.BaseSliderView;
import com.cy.imagesliderlibrary.slider.library.SliderTypes.TextSliderView;
import com.cy.imagesliderlibrary.slider.library.Tricks.ViewPagerEx;
import com.cy.okhttputils.OkHttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for view clicks, slider clicks and slider page changes, so
 * setOnClickListener(this) and setOnSliderClickListener(MainFragment.this) both route back into
 * the methods of this class.
 */
public class MainFragment extends BaseFragment implements
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener,
        View.OnClickListener{


    private static final String TAG = "MainFragment";

    /**
     * Extra name passed to IntentFactory.transfer together with the target address for every
     * WebActivity launch in this class, so one key carries the address whichever button, menu item
     * or product started the page.
     */
    public static final String KEY="web_url";

    private LinearLayout llayout_main_balance,        //余额查询
                         llayout_main_recharge,      //充值缴费
                         llayout_main_website;       //卡务网站

    /**
     * Icon labels: initFindViewById gives each one the iconfont typeface and a glyph string from
     * that font, so what they show is an icon, not readable text.
     */
    private TextView     txt_main_balance,//余额查询
                                  txt_main_deal,        //充值缴费
                                  txt_main_website;     //卡务网站

    /**
     * Grid of menu entries whose click handler in initListener maps item positions 0 to 11 to
     * fixed pages, so its meaning depends on the item order MenuAdapter produces.
     */
    private GFScrollView gView_main_menu;       //各种菜单
    private MenuAdapter  mainMenu_adapter;
    private TextView     txt_news_content;      //最新动态内容
    private TextView     txt_news_more;         //查看更多最新动态

    private SliderLayout main_slider;           //轮播图控件

    private TextView      txt_store_content;     //商城推荐内容
    private TextView      txt_store_more;         //查看更多商城商品
    private GFScrollView  gView_main_shop;          //显示商城商品


    /**
     * Shared product list: the shop adapter is built with it, loadShop clears and refills it with
     * at most 80 items, and the shop click handler reads the tapped item from it by position.
     */
    private List<ShopEntity> shopList=new ArrayList<>();
    private ShopAdapter mainShopAdapter;

    /**
     * Embedded page set up in initWebView, given its clients in initListener and loaded in
     * initData; pb_main_hall shows its loading progress.
     */
    private WebView webView_main_hall;
    private ProgressBar pb_main_hall;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main,container,false);
    }

    @Override
    protected void initFindViewById(View view) {
        llayout_main_balance=view.findViewById(R.id.llayout_main_balance);
        llayout_main_recharge=view.findViewById(R.id.llayout_main_recharge);
        llayout_main_website=view.findViewById(R.id.llayout_main_website);

        txt_main_balance=view.findViewById(R.id.txt_main_balance);
        txt_main_deal=view.findViewById(R.id.txt_main_deal);
        txt_main_website=view.findViewById(R.id.txt_main_website);


        gView_main_menu=view.findViewById(R.id.gView_main_menu);

        txt_news_content=view.findViewById(R.id.txt_news_content);
        txt_news_more=view.findViewById(R.id.txt_news_more);

        main_slider=view.findViewById(R.id.main_slider);

        txt_store_content=view.findViewById(R.id.txt_store_content);
        txt_store_more=view.findViewById(R.id.txt_store_more);

        gView_main_shop =view.findViewById(R.id.gView_main_shop);


        //设置字体
        Typeface iconfont=Typeface.createFromAsset(mActivity.getAssets(),"iconfont.ttf");
        // The typeface comes from the asset iconfont.ttf; each escape string set below is a glyph
        // code of that font, so the labels render as icons only while this typeface is applied.
        txt_main_balance.setTypeface(iconfont);
        txt_main_balance.setText("\ue6c7");

        txt_main_deal.setTypeface(iconfont);
        txt_main_deal.setText("\ue66d");

        txt_main_website.setTypeface(iconfont);
        txt_main_website.setText("\ue600");


        // MenuAdapter receives only the activity, so the menu items come from inside the adapter,
        // and the positions handled in initListener must follow its order.
        mainMenu_adapter=new MenuAdapter(mActivity);
        gView_main_menu.setAdapter(mainMenu_adapter);

        //显示商城商品
        mainShopAdapter=new ShopAdapter(mActivity,shopList);
        // The adapter starts with the still empty shopList; loadShop later refills the list, hands
        // it back through setList and calls notifyDataSetChanged so the grid redraws.
        gView_main_shop.setAdapter(mainShopAdapter);


        // The web view is bound and configured here because initListener and initData call methods
        // on webView_main_hall and pb_main_hall.
        initWebView( view);
    }

    @Override
    protected void initListener() {

        // All five views send their taps to onClick, which tells them apart by view id.
        llayout_main_balance.setOnClickListener(this);
        llayout_main_recharge.setOnClickListener(this);
        llayout_main_website.setOnClickListener(this);
        txt_news_more.setOnClickListener(this);
        txt_store_more.setOnClickListener(this);


        //菜单功能展示
        gView_main_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 to 4 go through transfer, which requires login and wraps the target
                // in the login address; positions 5 to 11 open WebActivity directly; other
                // positions do nothing. Positions 1, 2 and 3 all lead to the same card list page.
                switch (position){
                    case 0://绑定卡
                        transfer("http://www.citycard.example/Wap/Member/BindCard");
                        break;
                    case 1://解除绑定
                        transfer("http://www.citycard.example/Wap/Member/BindCardList");
                        break;
                    case 2://挂失卡
                        transfer("http://www.citycard.example/Wap/Member/BindCardList");
                        break;
                    case 3://解挂卡
                        transfer("http://www.citycard.example/Wap/Member/BindCardList");
                        break;
                    case 4://查询余额
                        transfer("http://www.citycard.example/Wap/Member/QueryCardStatus");
                        break;
                    case 5:// 缴费项目：旅游类
                        IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://www.citycard.example/Wap/Home/NewsDetail?code=news-smkproduct-tour");
                        break;
                    case 6://缴费项目：购物优惠
                        IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://www.citycard.example/Wap/Home/NewsDetail?code=news-smkproduct-book");
                        break;
                    case 7://联网城市
                        IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://www.citycard.example/Wap/ConnectivityCity/ConnectivityCityList");
                        break;
                    case 8://线上产品
                        IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://mp.weixin.qq.com/s/T_ZiQUM4zpK6N95sGGmPNw");
                        break;
                    case 9://线下活动
                        IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://mp.weixin.qq.com/s/gLFgd6Et8vIvAZsIz6w-Qg");
                        break;
                    case 10:// 系统公告
                        IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://www.citycard.example/Wap/Home/Message");
                        break;
                    case 11:
                        IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://mp.weixin.qq.com/s/ocsQKdgze7Z3dz6a2L0noA");
                        break;
                    default:
                        break;
                }
            }
        });

        //商城商品选择监听
        gView_main_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes shopList directly, so it is valid only while the list matches
            // what the adapter shows; loadShop keeps the two in step by refilling the list and
            // notifying the adapter together.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击进行web加载页面
                IntentFactory.transfer(mActivity,WebActivity.class,KEY,  shopList.get(position).getUrl());
            }
        });

        // Web view clients are attached here, after initWebView has found the view.
        initWebViewListener();
    }



    //生成账户url（账号、密码按 UTF-8 编码，特殊字符原样送达）
    private String makeAccountUrl(String url){
        // The account and password come from the locally stored user info and are each URL-encoded
        // as UTF-8, so a password such as a&b is sent as a%26b and cannot split the query; the
        // target url is appended as returnUrl as it is.
        try {
            return "http://www.citycard.example/Wap/Account/Login?Account="
                    + URLEncoder.encode(PreferencesToolkits.getLocalUserInfo(mActivity).getMobileNo(), "UTF-8")+"&Password="
                    + URLEncoder.encode(PreferencesToolkits.getLocalUserInfo(mActivity).getPassword(), "UTF-8")+"&returnUrl="+url;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception of URLEncoder.encode.
            throw new RuntimeException(e);
        }
    }

    //判断是否已登录
    private boolean alreadyLogin(){
        // Login is judged only by whether the stored user id is empty; in that case a toast
        // explains why nothing happens and false is returned.
        if(StringUtils.isEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
            Tool.doToast(mActivity, "您还没有登录，不能进行此操作");
            return false;
        }else
            return true;
    }

    //跳转
    private void transfer(String url){
        // Without a login the method returns before any address is built, so no page opens.
        if(!alreadyLogin())
            return;

        // The web page opens the login address first, and the target url travels along as its
        // returnUrl parameter.
        String jumpUrl=makeAccountUrl(url);
        IntentFactory.transfer(mActivity,WebActivity.class,KEY,jumpUrl);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llayout_main_balance: //余额查询
                // MyApplication.useMode is static shared state; it is set before NFC_TypeActivity
                // starts so the value is already in place when that screen runs.
                MyApplication.useMode=1001;
                IntentFactory.transfer(mActivity,NFC_TypeActivity.class);

                break;
            case R.id.llayout_main_recharge://充值缴费
                // Same stored user id check as alreadyLogin, but with its own toast text; the
                // return leaves onClick before RechargeSelectActivity can start.
                if(StringUtils.isEmpty(PreferencesToolkits.getLocalUserInfo(mActivity).getUserId())) {
                    Tool.doToast(mActivity, "您还没有登录，不能进行充值");
                    return;
                }
                IntentFactory.transfer(mActivity,RechargeSelectActivity.class);

                break;

            case R.id.llayout_main_website://卡务网站
                // Starts CardActivity with a plain Intent, without extras and without a login
                // check.
                startActivity(new Intent(mActivity,CardActivity.class));

                break;
            case R.id.txt_news_more: //查看更多最新动态:跳转页面 全部新闻
                IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://www.citycard.example/Wap/Home/AllNews");
                break;
            case R.id.txt_store_more: //查看更多商城商品：跳转页面 产品展示页面
                IntentFactory.transfer(mActivity,WebActivity.class,KEY,"http://mall.citycard.example/Mall/Home/Index");
                break;
            default:
                break;
        }


    }

    @Override
    public void initData() {
        // The menu is refreshed at once, then three independent GET requests start for news,
        // slider and products; their answers may arrive in any order, each one touching only its
        // own views. The embedded page starts loading last.
        mainMenu_adapter.notifyDataSetChanged();
        loadNews();
        loadSlider();
        loadShop();
        initWebViewData();
    }

    /**
     * 初始化webView
     *
     * @param view
     */
    private void initWebView(View view) {
        pb_main_hall = view.findViewById(R.id.pb_main_hall);
        webView_main_hall = view.findViewById(R.id.webView_main_hall);

        WebSettings webSettings = webView_main_hall.getSettings();
        // JavaScript and DOM storage are switched on so the loaded pages can run their scripts and
        // keep local data.
        webSettings.setJavaScriptEnabled(true);//设置WebView支持JavaScript
        webSettings.setDomStorageEnabled(true);//开启DOM存储
        webSettings.setAllowFileAccessFromFileURLs(true);//允许file协议页面访问其他文件
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//支持手势缩放
        webSettings.setUseWideViewPort(true);//a wide viewport

        // SINGLE_COLUMN layout together with wide viewport and overview mode fits the page content
        // to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the web view cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口

        //设置滚动条的样式
        webView_main_hall.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * webView监听事件
     */
    private void initWebViewListener() {

        webView_main_hall.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // JavaScript is enabled again after each finished page load.
                view.getSettings().setJavaScriptEnabled(true);//保证js可用
                // Measuring with UNSPECIFIED specs of size 0 leaves the web view free to report
                // the full size of its new content.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //重新测量
                webView_main_hall.measure(w, h);

                super.onPageFinished(view, url);
            }
        });

        webView_main_hall.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {//得到网页标题
                super.onReceivedTitle(view, title);

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; at any lower value it is shown and set to that value,
                // so a new load makes it visible again.
                if (newProgress == 100) {
                    pb_main_hall.setVisibility(View.GONE);//加载完毕进度条消失
                } else {
                    pb_main_hall.setVisibility(View.VISIBLE);//开始加载时进度条可见
                    pb_main_hall.setProgress(newProgress);//设置水平进度条进度
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

    }

    /**
     * 初始化webView加载数据
     */
    protected void initWebViewData() {
        // 打开首页
        webView_main_hall.loadUrl("http://www.citycard.example/Wap/Home/AllNews");
    }

    /**
     * 加载新闻
     */
    private void loadNews() {
        // The response is expected to be a JSON array of objects with a Title field; one title is
        // shown in txt_news_content.
        OkHttpUtils
                .get()
                .url("http://www.citycard.example/Common/GetMallNews")
                .tag(this)
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        LogUtils.i("新闻资讯加载失败："+e.toString());
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        LogUtils.i("news信息:" + response);
                        if (response != null) {

                            try {
                                JSONArray jsonArray=new JSONArray(response);
                                //只有一条信息时显示该条 否则有多条信息 随机显示一条
                                String content="";

                                // With one entry its title is shown; with several a random index
                                // from 0 to length minus 1 is picked, so an array of 5 entries
                                // gives nextInt(5), one of 0 to 4. An empty array leaves the
                                // current text unchanged.
                                if(jsonArray.length()==1){
                                    content=((JSONObject)jsonArray.get(0)).getString("Title");
                                    txt_news_content.setText(content);
                                }else if(jsonArray.length()>1){
                                    Random random=new Random();
                                    int index=random.nextInt(jsonArray.length());
                                    content=((JSONObject)jsonArray.get(index)).getString("Title");
                                    txt_news_content.setText(content);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
    }

    /**
     * 加载图片轮播器
     */
    private void loadSlider() {
        // The response is expected to be a JSON array of objects with Title and Image fields; each
        // distinct title becomes one slide.
        OkHttpUtils
                .get()
                .url("http://www.citycard.example/Common/GetMallImg")
                .tag(this)
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("轮播图加载失败"+e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //Title Image
                       if(response!=null){
                           // Titles are the map keys, so two entries with the same title keep only
                           // the image seen last and produce a single slide; a HashMap also does
                           // not keep the response order, so slides may appear in a different
                           // order.
                           Map<String,String> imgValues=new HashMap<>();

                           try {
                               JSONArray jsonArray=new JSONArray(response);
                               // Any entry without Title or Image throws out of this loop into the
                               // catch below, and then no slides are added at all.
                               for(int i=0;i<jsonArray.length();i++){
                                   JSONObject jo=(JSONObject)jsonArray.get(i);
                                   String img=jo.getString("Image");
                                   imgValues.put(jo.getString("Title"),img);
                               }

                               //填充轮播控件
                               Set<String> keyset=imgValues.keySet();
                               for(String imgKey:keyset){
                                   TextSliderView textSliderView=new TextSliderView(mActivity);
                                   textSliderView.description(imgKey)
                                           .image(imgValues.get(imgKey))
                                           .setScaleType(BaseSliderView.ScaleType.CenterCrop);
                                   // The title is stored under extra in the slide bundle;
                                   // onSliderClick reads it back from there.
                                   textSliderView.bundle(new Bundle());
                                   textSliderView.getBundle().putString("extra",imgKey);
                                   textSliderView.setOnSliderClickListener(MainFragment.this);

                                   // Slides are added to the existing ones, so each successful
                                   // call adds its slides again.
                                   main_slider.addSlider(textSliderView);
                               }


                               //设置轮播控件样式动画等
                               main_slider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
                               main_slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                               main_slider.setCustomAnimation(new DescriptionAnimation());
                               main_slider.setDuration(3000);
                               
                           } catch (Exception e) {
                               e.printStackTrace();
                           }



                       }
                    }
                }));
    }

    /**
     * 加载商城信息
     */
    private void loadShop() {
        //最多显示80条
        OkHttpUtils
                .get()
                .url("http://citycard.example/Common/GetMallProduct")
                .tag(this)
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        LogUtils.i("商品信息加载失败:"+e.toString());
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        LogUtils.i("shop信息:" + response);
                        if (response != null) {

                            // The list is cleared before parsing, so the grid always reflects only
                            // the latest response.
                            shopList.clear();
                            List<ShopEntity> tempList= new Gson().fromJson(response,
                                    new TypeToken<List<ShopEntity>>(){}.getType());
                            // At most 80 products are kept in response order: 120 products keep
                            // the first 80, while 30 products are all kept.
                            if(tempList.size()>80){
                                for(int i=0;i<80;i++){
                                    shopList.add(tempList.get(i));
                                }
                            }else{
                                shopList.addAll(tempList);
                            }

                            for(ShopEntity se:shopList)
                                LogUtils.i("商品信息:" + se.toString());

                            // The filled list is handed to the adapter again and the grid is
                            // redrawn.
                            mainShopAdapter.setList(shopList);
                            mainShopAdapter.notifyDataSetChanged();
                        } else {
                            // A null response only shows a toast and leaves the already cleared
                            // list untouched.
                            Tool.doToast(mActivity, "获取商城推荐信息失败");
                        }
                    }
                }));
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Shows the title stored under extra when the slide was built in loadSlider.
        Toast.makeText(getActivity(), slider.getBundle().get("extra") + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only logs the index of the newly shown slide.
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        // 开始自动播放
        main_slider.startAutoCycle();
        super.onStart();
    }

    @Override
    public void onStop() {
        // 关闭自动播放
        main_slider.stopAutoCycle();
        super.onStop();
    }


    /**
     * Last order answer from isDeal; showMessage receives it as a parameter, and mHandler forwards
     * it to NFC_TypeActivity after a successful payment, so it must be set before a payment result
     * message arrives.
     */
    CostEntity cn;

    /**
     * 是否有未完成订单
     */
    private void isDeal(final SystemConfig.AccountType accountType){
        // A loading dialog is shown before the request starts.
        LoadNetDialog.getInstance().showLoadNetProcess(mActivity, null);
        // The request carries the stored token, the device id and the account type id as a string;
        // a JSONException is only printed, and the request is still sent with whatever fields were
        // added.
        JSONObject send=new JSONObject();

        try {
            send.put("token", PreferencesToolkits.getLocalUserInfo(mActivity).getToken());
            send.put("deviceid", PhoneInfo.getInstance(mActivity).getSystemDeviceId());
            send.put("accountType", accountType.getId()+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("是否有未完成订单send：", send.toString());
        OkHttpUtils
                .post()
                .url("http://pay.citycard.example:85/pub/sys/pay/qckOrder")
                .tag(this)
                .params(StringUtils.getParams(send.toString()))
                .build()
                .execute(new MyStringCallback(new MyStringCallback.OnStringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Tool.doToast(mActivity, R.string.tip_message_obtain);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("是否有未完成订单return：", response);
                        // When CheckUtils rejects the response, a toast is shown and no dialog or
                        // screen opens.
                        if(!CheckUtils.checkReturnCode(response, mActivity)){
                            Tool.doToast(mActivity, "信息获取失败!");
                            return;
                        }

                        // A response whose isSuccess is false describes an open order: the account
                        // type id is copied into it, status 1 leads to a dialog of type 2 and
                        // status 5 to a dialog of type 1, and any other status only shows a toast.
                        // When isSuccess is true, DealActivity starts instead.
                        cn=new Gson().fromJson(response, CostEntity.class);
                        if(!cn.isSuccess()){
                            cn.setId(accountType.getId());
                            switch (cn.getOrderStatus()){
                                case "1":  //订单进行中
                                    showMessage(cn,"您在"+cn.getOrderDate()+"有一笔"+cn.getOrderAmount()+"元的交易尚未完成,请确认完成充值", 2);
                                    break;
                                case "5":  //订单完成
                                    showMessage(cn,"您有一笔"+cn.getOrderAmount()+"元的订单已完成，尚未进行写卡，是否开始写卡充值?", 1);
                                    break;
                                default:
                                    Tool.doToast(mActivity, "订单信息验证失败！");
                                    break;
                            }
                        }else
                            IntentFactory.transfer(mActivity, DealActivity.class);
                    }
                }));
    }

    /**
     * Shows a yes or no dialog with the given message; the type chosen by isDeal decides what yes
     * does, and no only closes the dialog.
     */
    private void showMessage(final CostEntity cn, String message, final int type){
        new AlertDialog.Builder(mActivity).setTitle("提示").setMessage(message).
                setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 1 passes the order to NFC_TypeActivity under the extra name
                        // CostEntity for writing to the card.
                        if(type==1) {//完成订单，写卡操作
                            Intent intent = new Intent(mActivity, NFC_TypeActivity.class);
                            intent.putExtra("CostEntity", cn);
                            startActivity(intent);
                        }else if(type==2){//未完成订单
                            // Type 2 resumes payment according to the prefix of tn; an empty tn,
                            // or a prefix matching neither branch, makes yes do nothing.
                            if(StringUtils.isNotEmpty(cn.getTn())) {
                                if(cn.getTn().startsWith("alipay"))
                                    payV2(cn.getOrderString());
                                else if(cn.getTn().startsWith("weixinpay")){
                                    String order=cn.getOrderString().replaceAll("\\\"", "\"");
                                    LogUtils.i("订单:" + order);
                                    // The order string is parsed as JSON into an OrderMessage, and
                                    // both objects travel in one Bundle to WXPayEntryActivity; a
                                    // string that is not valid JSON makes Gson throw here.
                                    OrderMessage orderMessage = new Gson()
                                            .fromJson(order,OrderMessage.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("CostEntity",cn);
                                    bundle.putSerializable("orderMessage",orderMessage );
                                    IntentFactory.transfer(mActivity,WXPayEntryActivity.class,bundle);
                                }
                            }
                        }
                    }
                }).setNegativeButton("否", null).show();
    }


    //支付宝服务后台返回信息处理
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries a payment result map and what 2 an authorization result map; in both
            // cases msg.obj must be a Map of strings, since it is cast without a check.
            switch (msg.what){
                case 1: { //支付
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        // After a successful payment, card writing starts with cn from the most
                        // recent isDeal response.
                        IntentFactory.transfer(mActivity,NFC_TypeActivity.class,"CostEntity", cn);
                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: { //授权
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // The authorization code is shown in both the success and the failure
                        // toast.
                        Toast.makeText(mActivity,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mActivity,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void payV2(final String orderInfo) {
    }
}
