/*
 * Runs the product home screen: a pager of product images whose page picks the variant, a connect
 * button, phone and camera gallery entries and a sliding side menu. onCreate reads the productName
 * extra into productType, maps it to productMode, fills the pager for that mode, wires listeners
 * and registers a Wi-Fi on/off receiver. A connect tap reads the phone's Wi-Fi IP, chooses a path
 * by productMode and productIndex, and starts a ControlCMD, FlightCMD or AeeCamera connection.
 * Codes posted to mHandler come back to handleMessage, which sets the connected look and opens the
 * matching control screen. Flags shared through AeeApplication decide what onResume, onBackPressed
 * and onDestroy disconnect.
 */
package com.norveto.zone.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CommonSetting;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.FlightCMDA10;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.utils.WifiManagerUtil;
import com.norveto.zone.widget.MyProgressDialog;
import com.norveto.zone.widget.SlidingMenuView;
import com.lannotix.mobilecam.MyCamera.AeeCamera;
import com.lannotix.wcmapp3.Activity.AeeS91CameraActivity;
import com.lannotix.wcmapp3.Activity.AeeS91CameraLibraryActivityTwo;
import com.lannotix.wcmapp3.Activity.AeeS91LocalLibraryActivity;
import com.lannotix.mobilecam.MyCamera.CameraType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * mHandler and mContext are not declared here and come from BaseActivity; handleMessage and
 * onClick override hooks of that base, and handleMessage also returns the base result.
 */
public class MainActivity extends BaseActivity {
    /**
     * Only CONNECT_SUCCESS, CONNECT_FAIL and LIBENTER have a case in handleMessage; the other
     * codes in this group are not posted or handled anywhere in this class.
     */
    public static final int CONNECT_SUCCESS = 0;
    public static final int CONNECT_FAIL = 1;
    public static final int CONNECT_RETRY = 2;
    public static final int CONNECT_NEW_WIFI_SUCCESS = 3;
    public static final int CONNECT_NEXT_WIFI = 4;
    public static final int NO_WIFI_CONNECTTED = 5;
    public static final int CONNECTING = 6;
    public static final int LIBENTER = 7;
    /**
     * Posted from checkGimbalsModel's reply callback with the reply's param string in obj, so the
     * gimbal screen is chosen in handleMessage rather than inside the callback.
     */
    private static final int GET_GIMBALS_DV_FS_FINISH = 500;
    protected static final String TAG = "MainActivity";
    /**
     * Follows the last Wi-Fi enabled or disabled broadcast seen by mWifiConnectReceiver; other
     * Wi-Fi states leave it as it was.
     */
    protected boolean wifiOpen;
    private TextView type, tv_pro_series, tv_pro_select;
    private ImageView library, mIv_arrowBack;
    private ViewPager viewPager;
    private LinearLayout ll_points;
    private TextView productName;
    private RelativeLayout rl_connect;
    private TextView tv_connect;
    private TextView tv_libary;
    private TextView tv_productParam;
    private ImageView menu;
    private RelativeLayout mRl_selectProduct;
    private LinearLayout left;
    private SlidingMenuView mSlidingMenuView;
    private TextView mTv_list_Shop, mTv_list_setting, mTv_list_support, mTv_list_legal;
    private RelativeLayout rl_phone, rl_camera;
    private String s91WifiSsid;
    private boolean isFirstWIFIWarning = false;
    /**
     * Created empty and never filled or read in this class.
     */
    private List<CommonSetting> settingList = new ArrayList<CommonSetting>();
    /**
     * Always 0 to 3: initView sets it to productType minus one for types 1 to 4, and any other
     * type leaves it at 0. It selects the image list, the connect path, the gallery target and the
     * extras for the settings and specs screens.
     */
    private int productMode = 0;
    private MyProgressDialog myProgressDialog;
    /**
     * The productName intent extra, 1 when the extra is absent; also checked directly (2 and 4) by
     * redirectToMain, onPageSelected and the back handlers.
     */
    private int productType;
    /**
     * Mirrors the sliding menu; every open or close call in this class toggles it right after, so
     * the two stay in step only while all menu changes go through these paths.
     */
    private boolean isMenuOpen = false;
    /**
     * Images for the pager; its length also sets the number of indicator dots in initPoints and
     * bounds the dot loop in onPageSelected.
     */
    private int[] drawableResId = null;
    /**
     * The pager page now shown, set by onPageSelected and by the popup items; within productMode 3
     * it is the camera variant 0 to 5 that onClick branches on.
     */
    private int productIndex = 0;
    public String strLastIp = "0.0.0.0";
    /**
     * Set to 0 each time a screen is opened through the ControlCMD path and to 1 by redirectToMain
     * for product type 4; onDestroy reads it.
     */
    private int cameraProductModel = 0;
    /**
     * Lets only the first 32771 message handled by this instance change into the media folder and
     * list files before the gimbal model check.
     */
    private boolean firstEnter = true;
    /**
     * Camera address handed to every AeeCamera built in connectCam, taken through
     * AeeConstants.host.
     */
    private String CAM_IP = AeeConstants.host("192.168.1.1");
    /**
     * Written by the folder-change callback in cdFileDirecyory and read after its 200 ms sleep; it
     * starts false, so getFileList runs only once a reply with rval 0 has set it.
     */
    private boolean cdDirectory;
    private AeeCamera currentCamera;
    /**
     * Filled with the camera's supported burst counts only when its current burst count is above
     * 0.
     */
    private List<Integer> valueListInt;
    /**
     * Current burst count and capture delay read from the camera in connectCam; values above 0 are
     * copied into AeeApplication.
     */
    private int burstNum = 0;
    private int photodelay = 0;
    /**
     * At most one hint dialog is kept here; ShowConnectDialog dismisses an earlier one before
     * showing a new one, and the OK button clears the field.
     */
    AlertDialog ConnectDialog = null;
    /**
     * Shown from the camera gallery click when the Wi-Fi IP matches neither address prefix the
     * connect paths accept.
     */
    private void ShowConnectDialog() {
        AlertDialog.Builder ConnectBuilder = new AlertDialog.Builder(this);
        View ConnectView = LayoutInflater.from(this).inflate(R.layout.connectdialog_layout, null);
        Button button = (Button) ConnectView.findViewById(R.id.btnok);
        if (ConnectDialog != null) {
            ConnectDialog.dismiss();
            ConnectDialog = null;
        }
        ConnectDialog = ConnectBuilder.create();
        // The custom view goes onto the window after show(), because an AlertDialog installs its
        // own content when first shown and would replace a view set earlier.
        ConnectDialog.show();
        ConnectDialog.getWindow().setContentView(ConnectView);
        // Width is three quarters of the screen width in pixels, e.g. a 1080 px wide display gives
        // 3 * 1080 / 4 = 810 px, while the height wraps the inflated layout.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams attributes = ConnectDialog.getWindow().getAttributes();
        attributes.width = 3 * width / 4;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ConnectDialog.getWindow().setAttributes(attributes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectDialog.dismiss();
                ConnectDialog = null;
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before initData: it sets productType and productMode, which initData
        // reads to pick the images, and it finds the views initListener attaches to.
        initView();
        initData();
        initListener();
        // The receiver registered here is unregistered in onDestroy, so each activity instance
        // registers it exactly once.
        registerWIFI();
    }

    private void registerWIFI() {
        IntentFilter filter = new IntentFilter();
        // Only Wi-Fi on/off changes are delivered; joining or leaving a network does not trigger
        // the receiver.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mWifiConnectReceiver, filter);
    }

    private void initView() {
        myProgressDialog = new MyProgressDialog(mContext);
        type = (TextView) findViewById(R.id.tv_type);
        tv_pro_series = (TextView) findViewById(R.id.tv_product_series);
        tv_pro_select = (TextView) findViewById(R.id.product_choose);
        library = (ImageView) findViewById(R.id.iv_library);
        // The library icon and its label start hidden; product type 1 then removes them from
        // layout, and onPageSelected shows them again on page 1 of that type.
        library.setVisibility(View.INVISIBLE);
        mIv_arrowBack = (ImageView) findViewById(R.id.iv_arrow_back);
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        ll_points = (LinearLayout) findViewById(R.id.ll_point);
        productName = (TextView) findViewById(R.id.product_name);
        tv_connect = (TextView) findViewById(R.id.tv_main_connect);
        tv_productParam = (TextView) findViewById(R.id.product_specs);
        menu = (ImageView) findViewById(R.id.menu);
        rl_connect = (RelativeLayout) findViewById(R.id.rl_main_connect);
        tv_libary = (TextView) findViewById(R.id.tv_libary);
        tv_libary.setVisibility(View.INVISIBLE);
        mRl_selectProduct = (RelativeLayout) findViewById(R.id.rl_selectproduct);
        left = (LinearLayout) findViewById(R.id.left_frame);

        mTv_list_Shop = (TextView) findViewById(R.id.tv_shop);
        mTv_list_setting = (TextView) findViewById(R.id.tv_setting);
        mTv_list_support = (TextView) findViewById(R.id.tv_support);
        mTv_list_legal = (TextView) findViewById(R.id.tv_legal);
        mSlidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu);
        // Defaults to 1, so a missing extra behaves like product type 1.
        productType = getIntent().getIntExtra("productName", 1);
        // Gray text and the connect background are the disconnected look; handleMessage, onRestart
        // and onPageSelected switch between it and the red connected look.
        tv_connect.setTextColor(Color.GRAY);
        rl_connect.setBackgroundResource(R.drawable.connect);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone_gallery);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera_gallery);

        // Maps productType 1 to 4 onto productMode 0 to 3 and stores the type in
        // AeeApplication.isEnterProduct, which onResume, onBackPressed and onDestroy read to
        // decide what to disconnect; any other type leaves both untouched.
        switch (productType) {
            case 1:
                productMode = 0;
                AeeApplication.getInstance().isEnterProduct = 1;
                type.setText("THE SKY IS THE LIMIT");
                tv_connect.setText(R.string.drone_connect);
                mTv_list_legal.setText(R.string.legal_title);
                library.setVisibility(View.GONE);
                tv_libary.setVisibility(View.GONE);
                break;
            case 2:
                productMode = 1;
                AeeApplication.getInstance().isEnterProduct = 2;
                type.setText("THE SKY IS THE LIMIT");
                tv_connect.setText(R.string.drone_connect);
                mTv_list_legal.setVisibility(View.VISIBLE);
                // Product type 2 hides the view with id lastview from the layout.
                findViewById(R.id.lastview).setVisibility(View.GONE);
                break;
            case 3:
                AeeApplication.getInstance().isEnterProduct = 3;
                productMode = 2;
                tv_connect.setText(R.string.gimbal_connect);
                mTv_list_legal.setText(R.string.disclaimer);
                break;
            case 4:
                productMode = 3;
                AeeApplication.getInstance().isEnterProduct = 4;
                type.setText("RECORD YOUR LIMITS");
                tv_connect.setText(R.string.camera_connect);
                mTv_list_legal.setText(R.string.disclaimer);
                break;
        }
    }

    private void initData() {
        // Mode 0 gets two pages and mode 3 six; for mode 3 the page index is the productIndex that
        // onClick and showSelectProductPop test against 0 to 5.
        if (productMode == 0) {
            tv_pro_series.setText("CONDOR  Series");
            drawableResId = new int[]{R.drawable.jpg_condor_elite, R.drawable.s60puls};
        } else if (productMode == 1) {
            tv_pro_series.setText("SPARROW");
            drawableResId = new int[]{R.drawable.drone_a10};
        } else if (productMode == 2) {
            tv_pro_series.setText("SLATE  Series");
            drawableResId = new int[]{R.drawable.hand_gimbal};
        } else if (productMode == 3) {
            drawableResId = new int[]{R.drawable.camera, R.drawable.camera,
                    R.drawable.camera, R.drawable.m11, R.drawable.c1_camera,
                    R.drawable.s11};
        }

        // The adapter is built on the first call with the current array; later calls only notify
        // it of a change.
        if (mAdapter == null) {
            mAdapter = new ProductAdapter(drawableResId);
            viewPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Dots and the product chooser label appear only when there is more than one page; with a
        // single page ll_points stays empty.
        if (drawableResId.length != 1) {
            initPoints();
            tv_pro_select.setVisibility(View.VISIBLE);
        }
    }
    public String getCameraIp(int i) {
        if (i == 0)
            return "0.0.0.0";
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                               + "." + (i >> 24 & 0xFF);
    }
    /**
     * Builds one dot per page from pt_selector, all disabled except the first, which matches the
     * pager's start page; onPageSelected then enables only the selected dot.
     */
    private void initPoints() {
        ll_points.removeAllViews();
        for (int i = 0; i < drawableResId.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(R.drawable.pt_selector);
            iv.setEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only dots after the first get the 10 dp left margin, so spacing appears only between
            // dots and not before the first.
            params.leftMargin = DensityUtil.dp2px(mContext, 10);
            if (i != 0)
                iv.setLayoutParams(params);
            ll_points.addView(iv);
        }
        ll_points.getChildAt(0).setEnabled(true);
    }
    /**
     * Created once by initData and set to null in onDestroy.
     */
    private ProductAdapter mAdapter;
    /**
     * Sends a get_dv_info request with type 21 through ControlCMD and hands the reply's param
     * string to handleMessage as GET_GIMBALS_DV_FS_FINISH; a null reply ends here with no message,
     * leaving the status text as it was.
     */
    private void checkGimbalsModel() {
        SendMsg msg = new SendMsg("\u7a7a\u95f4\u4fe1\u606f", 1, null,
                "get_dv_info", 21);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object object) {
                if (object == null) {
                    return;
                }
                ReceiveMsg receiveMsg = (ReceiveMsg) object;
                if (receiveMsg == null) {
                    return;
                } else {
                    String value = (String) receiveMsg.getParam();
                    Message message = mHandler.obtainMessage();
                    message.obj = value;
                    message.what = GET_GIMBALS_DV_FS_FINISH;
                    mHandler.sendMessage(message);
                }
            }
        }, msg);
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Posted by connectCam 2500 ms after a successful camera SDK connection; shows the
            // connected look and hands over to redirectToMain.
            case CONNECT_SUCCESS: {
                tv_connect.setTextColor(Color.RED);
                tv_connect.setText(R.string.isconnected);
                rl_connect.setBackgroundResource(R.drawable.connected);
                redirectToMain();
            }
                break;
            // Only changes the status text; the connect background and colour stay as they were.
            case CONNECT_FAIL:
                tv_connect.setText(R.string.s91connectfail);
                break;
            // Posted 2500 ms after the camera gallery click requests the ControlCMD link, so
            // SelectLibraryActivity opens only after that wait.
            case LIBENTER: {
                Intent intent = new Intent(MainActivity.this,
                        SelectLibraryActivity.class);
                startActivity(intent);
            }
                break;
            // sent with a delay after ConnectCam() from the connect button
            case 32771: {
                // For mode 3 this remembers which page the connection belongs to, so
                // onPageSelected shows the connected look when the user returns to that page and
                // the disconnected look elsewhere. Example: connect on page 0, swipe to 1 gives
                // gray, swipe back to 0 gives red.
                if (productMode == 3)
                    currentPosition = productIndex;
                // The gimbal path does not open a screen here; the model reply triggers
                // GET_GIMBALS_DV_FS_FINISH, which opens it.
                if (productMode == 2) {
                    if (firstEnter) {
                        cdFileDirecyory();
                        firstEnter = false;
                    }
                    checkGimbalsModel();
                } else if (productMode == 0) {
                    tv_connect.setTextColor(Color.RED);
                    tv_connect.setText(R.string.isconnected);
                    rl_connect
                            .setBackgroundResource(R.drawable.connected);
                    cameraProductModel = 0;
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,
                            AeeApDronesActivty.class);
                    startActivity(intent);
                } else if (productMode == 3) {
                    if (productIndex == 3) {
                        tv_connect.setTextColor(Color.RED);
                        tv_connect.setText(R.string.isconnected);
                        cameraProductModel = 0;
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,
                                AeeApDronesActivty.class);
                        startActivity(intent);
                    }  else if(productIndex == 0||productIndex == 4){
                    	tv_connect.setTextColor(Color.RED);
                        tv_connect.setText(R.string.isconnected);
                        rl_connect
                        .setBackgroundResource(R.drawable.connected);
                        cameraProductModel = 0;
                        Intent intent = new Intent();
                    	intent.setClass(MainActivity.this,
                    					AeeCameraActivty.class);
                    	startActivity(intent);
                    }
                }
            }
                break;
            // The model string picks the screen: any reply containing I12 opens
            // AeeI12GimbalsActivity, anything else AeeGimbalsActivity.
            case GET_GIMBALS_DV_FS_FINISH:
                String value = (String) msg.obj;
                tv_connect.setTextColor(Color.RED);
                tv_connect.setText(R.string.isconnected);
                rl_connect
                        .setBackgroundResource(R.drawable.connected);
                Intent intent = new Intent();
                if (value.contains("I12")) {
                    intent.setClass(MainActivity.this,
                            AeeI12GimbalsActivity.class);
                } else {
                    intent.setClass(MainActivity.this,
                            AeeGimbalsActivity.class);
                }
                startActivity(intent);
                break;
        }
        return super.handleMessage(msg);
    }
    private void initListener() {
        // Every view here shares this activity's onClick, which dispatches on the view id.
        menu.setOnClickListener(this);
        library.setOnClickListener(this);
        mIv_arrowBack.setOnClickListener(this);
        mTv_list_Shop.setOnClickListener(this);
        rl_connect.setOnClickListener(this);
        mTv_list_setting.setOnClickListener(this);
        tv_productParam.setOnClickListener(this);
        mTv_list_support.setOnClickListener(this);
        mTv_list_legal.setOnClickListener(this);
        mRl_selectProduct.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_camera.setOnClickListener(this);
        // A tap on the content frame closes the side menu if it is open and does nothing
        // otherwise.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen) {
                    mSlidingMenuView.close();
                    isMenuOpen = !isMenuOpen;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Enables only the dot of the selected page; this indexes ll_points children 0 to
                // length minus 1, so it relies on initPoints having built one dot per page.
                for (int i = 0; i < drawableResId.length; i++) {
                    ll_points.getChildAt(i).setEnabled(i == position);
                }
                // For product type 4 the series label follows the page with the same names the
                // popup items use, and the status text is reset to the camera connect prompt; for
                // type 1 page 1 shows the library icon and page 0 hides it.
                if (productType == 4) {
                    if (position == 0)
                        tv_pro_series.setText("Lyfe Titan");
                    else if (position == 1)
                        tv_pro_series.setText("Lyfe Onyx");
                    else if (position == 2)
                        tv_pro_series.setText("Lyfe Silver");
                    else if (position == 3)
                        tv_pro_series.setText("M1");
                    else if(position == 4)
                        tv_pro_series.setText("LYFE SHADOW");
                    else if(position == 5)
                     tv_pro_series.setText("LYFE Magic");
                    tv_connect.setText(R.string.camera_connect);
                }else if(productType == 1){
                    if (position == 0) {
                    	tv_pro_series.setText("CONDOR Series");
                        library.setVisibility(View.GONE);
                        tv_libary.setVisibility(View.GONE);
                    } else if (position == 1) {
                    	tv_pro_series.setText("AP Series");
                        library.setVisibility(View.VISIBLE);
                        tv_libary.setVisibility(View.VISIBLE);
                    } 
                }
                // currentPosition starts at -1 and is set only for mode 3, so in other modes every
                // page change shows the disconnected look.
                if(currentPosition != position){
                    tv_connect.setTextColor(Color.GRAY);
                    rl_connect.setBackgroundResource(R.drawable.connect);
                    tv_connect.setText(R.string.camera_connect);
                }else{
                    tv_connect.setTextColor(Color.RED);
                    tv_connect.setText(R.string.isconnected);
                    rl_connect.setBackgroundResource(R.drawable.connected);
                }
                // productIndex is updated after the comparison so it always holds the page just
                // selected.
                productIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Any scroll movement or scroll state change closes an open side menu.
                if (isMenuOpen) {
                    mSlidingMenuView.close();
                    isMenuOpen = !isMenuOpen;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (isMenuOpen) {
                    mSlidingMenuView.close();
                    isMenuOpen = !isMenuOpen;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the red colour the library tap gives its label, so the label is back to normal on
        // return.
        tv_libary.setTextColor(getResources().getColor(R.color.text_libary_color));
        // For camera products without a camera link, the connect prompt is restored on every
        // return to this screen.
        if(productType == 4 && !AeeApplication.getInstance().isConnectCamera){
            tv_connect.setText(R.string.camera_connect);
        }
        // Returning here drops the flight link of the product entered: type 1 disconnects
        // FlightCMD, type 2 FlightCMDA10, and the text goes back to the drone connect prompt.
        if(AeeApplication.getInstance().isEnterProduct == 1){
            tv_connect.setText(R.string.drone_connect);
            FlightCMD.getInstance().disConnect();
        }else if(AeeApplication.getInstance().isEnterProduct == 2){
            tv_connect.setText(R.string.drone_connect);
            FlightCMDA10.getInstance().disConnect();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // 获取32位整型IP地址
        int ipAddress = wifiInfo.getIpAddress();
        if(!TextUtils.isEmpty(getCameraIp(ipAddress)) && AeeApplication.getInstance().isConnectCamera){
            tv_connect.setTextColor(Color.RED);
            tv_connect.setText(R.string.isconnected);
            rl_connect.setBackgroundResource(R.drawable.connected);
        }else{
            tv_connect.setTextColor(Color.parseColor("#99606060"));
            tv_connect.setText(R.string.camera_connect);
            rl_connect.setBackgroundResource(R.drawable.connect);
        }
    }

    /**
     * Asks the device through ControlCMD to change into the media folder, waits 200 ms, and lists
     * the files only if cdDirectory is true by then, which needs a reply with rval 0. Called from
     * handleMessage on the first gimbal connection of this instance.
     */
    private void cdFileDirecyory() {
        AeeApplication.getInstance();
        try {
            SendMsg msg = new SendMsg(AeeConstants.AMBA_CD, "/tmp/SD0/DCIM/100MEDIA/", null);
            ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                @Override
                public void returnInfo(Object object) {
                    ReceiveMsg receiveMsg = (ReceiveMsg) object;
                    // A null reply and any nonzero rval both count as failure.
                    if (receiveMsg != null
                            && (receiveMsg.getRval() == 0)) {
                        cdDirectory = true;

                    } else {
                        cdDirectory = false;
                    }
                }
            }, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // cdDirectory holds whatever the callback has set by the end of this sleep.
            TimeUnit.MILLISECONDS.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (cdDirectory) {
            getFileList();
        }

    }

    /**
     * Requests the listing of the device's current folder and parses it into AeeApplication.files;
     * a null reply or null listing leaves that list unchanged.
     */
    private void getFileList() {
        SendMsg msg = new SendMsg(AeeConstants.AMBA_LS, null, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object object) {
                ReceiveMsg receiveMsg = (ReceiveMsg) object;
                if (receiveMsg == null) {
                } else {
                    Object listing = receiveMsg.getListing();
                    if (listing == null) {
                        return;
                    }
                    AeeApplication.getInstance().files = FileAttr
                            .getFileAttr(listing);
                    // An empty listing clears the image loader's disk cache and deletes the files
                    // in the videoThumbnailCache folder, so no cached thumbnails remain when the
                    // device reports no media.
                    if (AeeApplication.getInstance().files.size() == 0) {
                        ImageLoader.getInstance().clearDiskCache();
                        File directory = SortFiles.getDiskCacheDir(MainActivity.this, "videoThumbnailCache");
                        if(directory.exists()){
                            File[] listFiles = directory.listFiles();
                            if(listFiles.length != 0){
                                for (int i = 0; i < listFiles.length; i++) {
                                    listFiles[i].delete();
                                }
                            }
                        }
                    }
                }
            }
        }, msg);
    }
    /**
     * -1 means no page is marked connected; only the mode 3 branch of handleMessage sets it.
     */
    private int currentPosition = -1;
    /**
     * Camera SDK path used for mode 1 and camera pages 1, 2 and 5: stores the SSID, builds an
     * AeeCamera for CAM_IP and connects. Only when the SDK session also confirms the Wi-Fi link is
     * the camera registered in AeeApplication as current, initialized and given the phone's date;
     * either failure restores the connect prompt.
     */
    private void connectCam(String ssid) {
        AeeApplication.getInstance().setSsid(ssid);
        currentCamera = new AeeCamera(CameraType.WIFI_CAMERA, ssid, CAM_IP, 0, 0);
        if (!currentCamera.connect(true))
            tv_connect.setText(R.string.camera_connect);
        else {
            if (currentCamera.getSDKsession().checkWifiConnection()) {
                AeeApplication.getInstance().addAeeCamera(currentCamera);
                AeeApplication.getInstance().setCurCamera(currentCamera);
                currentCamera.initCamera();
                // The success message is obtained here but sent only at the end, after the burst
                // and delay values have been moved.
                Message msg = mHandler.obtainMessage();
                msg.what = CONNECT_SUCCESS;
                currentCamera.getCameraProperties().setCameraDate();
                burstNum = currentCamera.getCameraProperties().getCurrentBurstNum();
                if(burstNum > 0){
                    valueListInt = currentCamera.getCameraProperties().getsupportedBurstNums();
                    AeeApplication.getInstance().burstNum = burstNum;
                }
                // A capture delay above 0 is kept in AeeApplication and then set to 0 on the
                // camera itself; a delay of 0 leaves AeeApplication's stored value as it was.
                photodelay = currentCamera.getCameraProperties().getCurrentCaptureDelay();
                if(photodelay > 0){
                    AeeApplication.getInstance().photodelay = photodelay;
                    currentCamera.getCameraProperties().setCaptureDelay(0);
                }
                // The delay lets the camera setup above settle for 2500 ms before handleMessage
                // shows the connected look and redirects.
                mHandler.sendMessageDelayed(msg, 2500);
            } else {
            	tv_connect.setText(R.string.camera_connect);
            }
        }
    }
    /**
     * Runs on CONNECT_SUCCESS; stores the SSID as WifiInfo reports it, which Android may wrap in
     * quotes. Product type 2 opens a guide or calibration screen, type 4 the camera screen, and
     * any other type opens nothing.
     */
    private void redirectToMain() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        AeeApplication.getInstance().setSsid(wifiInfo.getSSID());
        if (productType == 2) {
            // This preference value is a local, separate from the field firstEnter; once set to
            // false the guide is skipped on every later connection, even across launches.
            boolean firstEnter = SharedPreferencesUtil.getBoolean("a10_first_enter", true);
            AeeApplication mAeeApplication = AeeApplication.getInstance();
            // isPreviewEnter is cleared before either next screen opens.
            mAeeApplication.isPreviewEnter = false;
            if (firstEnter) {
                SharedPreferencesUtil.putBoolean("a10_first_enter", false);
                Intent i = new Intent(MainActivity.this, OperateGuideActivityA10.class);
                i.putExtra("fromWhere", "Maintivity");
                startActivity(i);
            } else {
                startActivity(new Intent(MainActivity.this, AutoCalibrationOneActivity.class));
            }
        } else if (productType == 4) {
            // Marks that the camera session was handed to AeeS91CameraActivity, so onDestroy leaves it
            // open.
            cameraProductModel = 1;
            startActivity(new Intent(MainActivity.this, AeeS91CameraActivity.class));
        }
    }
    /**
     * ControlCMD path, taken only when the IP carries the prefix tested here: calls
     * ControlCMD.getInstance() while AeeApplication.isConnect is false and registers mHandler with
     * controlThread when that thread exists. It posts nothing itself; callers send 32771 or
     * LIBENTER with a delay.
     */
    private void ConnectCam(String ConnectIP){
        if(ConnectIP.contains("192.168.42")){
            if(!AeeApplication.getInstance().isConnect){
                ControlCMD.getInstance();
            }
            if (ControlCMD.controlThread != null) {
                ControlCMD.controlThread.addHandler(mHandler);
            }
        }
    }
    /**
     * Same ControlCMD steps as ConnectCam, but gated on WifiManagerUtil.isWifiAvailable instead of
     * the IP prefix.
     */
    private void connectCamera(WifiManager wifiManager) {
        if (WifiManagerUtil.isWifiAvailable(wifiManager)) {
            if(!AeeApplication.getInstance().isConnect){
                ControlCMD.getInstance();
            }
            if (ControlCMD.controlThread != null) {
                ControlCMD.controlThread.addHandler(mHandler);
            }
        }
    }
    /**
     * FlightCMD counterpart used for mode 0 page 0: calls FlightCMD.getInstance() while
     * bConnectDrone is false and registers mHandler with flightControl when it exists; no delayed
     * message is posted on this path.
     */
    private void connectDrone() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
        if(WifiManagerUtil.isWifiAvailable(wifiManager)){
            if (!AeeApplication.getInstance().bConnectDrone) {
                FlightCMD.getInstance();
            }
            if (FlightCMD.flightControl != null) {
                FlightCMD.flightControl.addHandler(mHandler);
            }
        }
    }
    private String GetConnectIp(){
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(!WifiManagerUtil.isWifiAvailable(wifiManager)){
            return "";
        }else{
            return  getCameraIp(wifiInfo.getIpAddress());
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_arrow_back:
                // The back arrow drops an open FlightCMD link first; for product type 4 it then
                // refuses to leave while the status text contains three dots, showing a toast
                // instead.
                if(AeeApplication.getInstance().bConnectDrone){
                    FlightCMD.getInstance().disConnect();
                }
                if(productType == 4){
                    String string = tv_connect.getText().toString();
                    if(string.contains("...")){
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.connecting_notexit),Toast.LENGTH_SHORT).show();
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
                break;
            case R.id.rl_main_connect:
                String ConnectIP = GetConnectIp();
                // Without a usable address the click does nothing, not even a status change.
                if(ConnectIP.length() < 7){
                    return;
                }
                // Mode 0 page 0 goes through connectDrone; page 1 needs the ControlCMD prefix
                // unless a camera is already connected, in which case AeeApDronesActivty opens at
                // once.
                if (productMode == 0) {
                	if(productIndex == 0){
                		tv_connect.setText(R.string.connecting);
                		connectDrone();
                		return;
                	}
                	 if(!AeeApplication.getInstance().isConnectCamera){
                    	if(ConnectIP.contains("192.168.42")){
                    		tv_connect.setText(R.string.connecting);
                    		ConnectCam(ConnectIP);
                    		// When AeeApplication.isFromat is set it is cleared and the longer
                    		// 3800 ms delay is used once; otherwise the follow-up message comes
                    		// after 2500 ms.
                    		if(AeeApplication.getInstance().isFromat){
                    			AeeApplication.getInstance().isFromat = false;
                    			mHandler.sendEmptyMessageDelayed(32771, 3800);
                    		}else{
                    			mHandler.sendEmptyMessageDelayed(32771, 2500);
                    		}
                            return;
                    	}else{
                    		tv_connect.setText(R.string.please_open_wifi);
                    		return;
                    	}
                    }else{
                    	tv_connect.setTextColor(Color.RED);
                        tv_connect.setText(R.string.isconnected);
                        rl_connect.setBackgroundResource(R.drawable.connected);
                        cameraProductModel = 0;
                        intent.setClass(MainActivity.this, AeeApDronesActivty.class);
                        startActivity(intent);
                    }
                 } else if(productMode == 1){
                    	tv_connect.setText(R.string.connecting);
                    	if(ConnectIP.contains("192.168.1")){
                    		connectCam(((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
                    	}else{
                    		tv_connect.setText(R.string.pleaseconnect);
                    	}
                    	return;
                } else if (productMode == 2) {
                    // Mode 2 requires the ControlCMD prefix whether or not a camera is already
                    // connected.
                    if (TextUtils.isEmpty(ConnectIP) || !ConnectIP.contains("192.168.42")){
                        tv_connect.setText(R.string.please_open_wifi);
                        return;
                    }
                    if(!AeeApplication.getInstance().isConnectCamera){
                    	tv_connect.setText(R.string.connecting);
                    	ConnectCam(ConnectIP);
                    	if(AeeApplication.getInstance().isFromat){
                    		AeeApplication.getInstance().isFromat = false;
                    		mHandler.sendEmptyMessageDelayed(32771, 3800);
                		}else{
                			mHandler.sendEmptyMessageDelayed(32771, 2500);
                		}
                        return;
                    }else{
                    	  tv_connect.setTextColor(Color.RED);
                          tv_connect.setText(R.string.isconnected);
                          rl_connect.setBackgroundResource(R.drawable.connected);
                          cameraProductModel = 0;
                          // An existing connection asks for the model again, so the screen of the
                          // connected model opens.
                          checkGimbalsModel();
                    }
                } else if (productMode == 3) {
                    // Pages 0 and 4 need the ControlCMD prefix; with a camera already connected
                    // they open AeeCameraActivty directly instead of connecting again.
                    if(productIndex == 0||productIndex == 4){
                    	if(ConnectIP.contains("192.168.42")){
                        	if(!AeeApplication.getInstance().isConnectCamera){
                        		tv_connect.setText(R.string.connecting);
                        		ConnectCam(ConnectIP);
                        		if(AeeApplication.getInstance().isFromat){
                        			AeeApplication.getInstance().isFromat = false;
                                    mHandler.sendEmptyMessageDelayed(32771, 3800);
                        		}else{
                        			mHandler.sendEmptyMessageDelayed(32771, 2500);
                        		}
                                return;
                        	}else{
                        		tv_connect.setTextColor(Color.RED);
                                tv_connect.setText(R.string.isconnected);
                                rl_connect.setBackgroundResource(R.drawable.connected);
                                cameraProductModel = 0;
                        		intent.setClass(MainActivity.this,
        										AeeCameraActivty.class);
                        		startActivity(intent);
                        	}
                        }else{
                        	tv_connect.setText(R.string.please_open_wifi);
                        }
                    	return;
                    }else if(productIndex == 1||productIndex == 2||productIndex==5){
                    	if(ConnectIP.contains("192.168.1")){
                    		 tv_connect.setText(R.string.connecting);
                    		 connectCam(s91WifiSsid);
                    	}else{
                    		tv_connect.setText(R.string.pleaseconnect);
                    	}
                        return;
                    }else if(productIndex == 3){
                    	 if(!AeeApplication.getInstance().isConnectCamera){
                        	if(ConnectIP.contains("192.168.42")){
                        		tv_connect.setText(R.string.connecting);
                        		ConnectCam(ConnectIP);
                        		if(AeeApplication.getInstance().isFromat){
                        			AeeApplication.getInstance().isFromat = false;
                                    mHandler.sendEmptyMessageDelayed(32771, 3800);
                        		}else{
                        			mHandler.sendEmptyMessageDelayed(32771, 2500);
                        		}
                                return;
                        	}else{
                        		tv_connect.setText(R.string.please_open_wifi);
                        		return;
                        	}
                        }else{
                        	tv_connect.setTextColor(Color.RED);
                            tv_connect.setText(R.string.isconnected);
                            rl_connect.setBackgroundResource(R.drawable.connected);
                            cameraProductModel = 0;
                        	intent.setClass(MainActivity.this,
        									AeeApDronesActivty.class);
                        	startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.rl_phone_gallery:
                // SelectLibraryActivity serves modes 0 and 2 and camera pages 0, 3 and 4;
                // AeeS91LocalLibraryActivity serves mode 1 and camera pages 1, 2 and 5, so every
                // mode and page gets a target before request code 1 is used.
                if (productMode == 2 || productMode == 0||(productMode == 3 && (productIndex == 0||productIndex == 3||productIndex == 4))) {
                    intent.setClass(MainActivity.this, SelectLibraryActivity.class);
                } else if (productMode == 3
                            && (productIndex == 1 || productIndex == 2||productIndex == 5)) {
                    intent.setClass(MainActivity.this,
                            AeeS91LocalLibraryActivity.class);
                } else if (productMode == 1) {
                    intent.setClass(MainActivity.this,
                            AeeS91LocalLibraryActivity.class);
                }
                startActivityForResult(intent,1);
                break;
            case R.id.rl_camera_gallery:
            	// The camera gallery also ignores the click when there is no usable address.
            	String ConnIP = GetConnectIp();
            	if(ConnIP.length() < 7){
					return;
				}
                // On the ControlCMD prefix the link is requested only if no camera is connected,
                // and LIBENTER is posted in either case, so the library opens 2500 ms later.
                if(ConnIP.contains("192.168.42")){
                	if(!AeeApplication.getInstance().isConnectCamera){
                		ConnectCam(ConnIP);
                	}
                	mHandler.sendEmptyMessageDelayed(LIBENTER, 2500);
                }else if(ConnIP.contains("192.168.1")){
                	// Before the SDK library opens, the camera AeeApplication holds as current is
                	// disconnected, guarded by this activity's currentCamera and followed by a 200
                	// ms pause; a failing disconnect is only logged.
                	if (currentCamera != null) {
                		try {
                			AeeApplication.getInstance().getCurCamera().disconnect();
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
                		SystemClock.sleep(200);
                	}
                    intent.setClass(this, AeeS91CameraLibraryActivityTwo.class);
                    intent.putExtra("whichActivity", "AeeS91CameraActivity");
                    startActivityForResult(intent, 0);
                }else{
                	// Neither prefix matched, so the user gets the hint dialog instead of a
                	// library.
                	ShowConnectDialog();
                }
                break;
            case R.id.tv_support:
                Intent support = new Intent(MainActivity.this, SupportActivity.class);
                // The extra named productIndex carries productMode, not the pager page.
                support.putExtra("productIndex", productMode);
                startActivity(support);
                break;
            case R.id.menu:
                // Opens or closes the side menu and flips isMenuOpen to match.
                if (isMenuOpen) {
                    mSlidingMenuView.close();
                } else {
                    mSlidingMenuView.open();
                }
                isMenuOpen = !isMenuOpen;
                break;
            case R.id.iv_library: {
                // The red label colour lasts until onResume resets it.
                tv_libary.setTextColor(Color.RED);
                intent = new Intent();
                // Mode 1 opens AeeS91CameraLibraryActivityTwo with MainActivity as the
                // whichActivity extra and no request code.
                if(productMode == 1){
                    Logdb.v("test", "20170412-------library");
                    intent.setClass(this, AeeS91CameraLibraryActivityTwo.class);
                    intent.putExtra("whichActivity", "MainActivity");
                    startActivity(intent);
                }else if (productMode == 3 && (productIndex == 0||productIndex==3||productIndex == 4)) {
                    if(!AeeApplication.getInstance().isConnectCamera){
                        String strIp = "";
						if (!TextUtils.isEmpty(strIp)) {
							ConnectCam(strIp);
							mHandler.sendEmptyMessageDelayed(LIBENTER, 2500);
						} else {
							intent.setClass(this, SelectLibraryActivity.class);
						}
                    }else{
                        intent.setClass(this, SelectLibraryActivity.class);
                    }
                } else if (productMode == 3 && (productIndex == 1 || productIndex == 2||productIndex == 5)) {
                    if (currentCamera != null) {
                        try {
                            AeeApplication.getInstance().getCurCamera().disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.v("test","20210629---------------currentCamera=disconnect");
                        SystemClock.sleep(200);
                    }
                    intent.setClass(this, AeeS91CameraLibraryActivityTwo.class);
                    intent.putExtra("whichActivity", "AeeS91CameraActivity");
                    startActivityForResult(intent, 0);
                } else if (productMode == 2) {
                    if (!AeeApplication.getInstance().isConnectCamera) {
						String strIp = "";
						if (!TextUtils.isEmpty(strIp)) {
							ConnectCam(strIp);
							mHandler.sendEmptyMessageDelayed(LIBENTER, 2500);
							return;
						} else {
							intent.setClass(this, SelectLibraryActivity.class);
						}
					} else {
						intent.setClass(this, SelectLibraryActivity.class);
					}
                    startActivity(intent);
                } else if (productMode == 0) {
                    if(!AeeApplication.getInstance().isConnectCamera){
                        String strIp = "";

						if (!TextUtils.isEmpty(strIp)) {
							ConnectCam(strIp);
							mHandler.sendEmptyMessageDelayed(LIBENTER, 2500);
							return;
						} else {
							intent.setClass(this, SelectLibraryActivity.class);
						}
                    }else{
                        intent.setClass(this, SelectLibraryActivity.class);
                    }
                    startActivity(intent);
                }
                break;
            }
            case R.id.tv_shop:
                // The shop address comes from the shop_link string resource and opens in whatever
                // app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(getResources().getString(R.string.shop_link));
                intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
            case R.id.tv_setting:
                // The main_go extra follows the mode: mode 0 page 0 gives main_drone, mode 1
                // a10_drone, mode 3 main_camera, and everything else, mode 2 or mode 0 page 1,
                // aee_camera.
                Intent setting = new Intent(MainActivity.this, AeeAppSettingActivity.class);
                if (productMode == 0 && productIndex == 0) {
                    setting.putExtra("main_go", "main_drone");
                } else if (productMode == 1) {
                    setting.putExtra("main_go", "a10_drone");
                } else if (productMode == 3) {
                    setting.putExtra("main_go", "main_camera");
                } else {
                    setting.putExtra("main_go", "aee_camera");
                }
                startActivity(setting);
                break;
            case R.id.product_specs:
                // Only mode 0 page 0 and mode 3 add main_go and product_index; other modes open
                // the specs screen with no extras.
                Intent product = new Intent(this, ProductParamsActivity.class);
                if (productMode == 0 && productIndex == 0) {
                    product.putExtra("main_go", "main_drone");
                    product.putExtra("product_index",productIndex);
                } else if (productMode == 3) {
                    product.putExtra("main_go", "main_camera");// camera
                    product.putExtra("product_index",productIndex);
                }
                startActivity(product);
                break;
            case R.id.tv_legal:
                // The legal screen receives productMode, which initView also used to pick the
                // legal or disclaimer title.
                Intent legal = new Intent(MainActivity.this, LegalActivity.class);
                legal.putExtra("productMode", productMode);
                startActivity(legal);
                break;
            case R.id.rl_selectproduct:

                // The product chooser exists only for the six camera pages of mode 3.
                if (productMode == 3) {
                    showSelectProductPop();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows the six camera variants in a drop-down under the selector row, as wide as that row,
     * with the current productIndex in bold. Each item sets the series label, jumps the pager
     * without animation, sets productIndex and dismisses the popup; a page change from
     * setCurrentItem also runs onPageSelected.
     */
    private void showSelectProductPop() {
        View customView = View.inflate(this, R.layout.selectproduct_layout, null);
        final TextView tv_pruditem1 = (TextView) customView.findViewById(R.id.tv_pruditem1);
        final TextView tv_pruditem2 = (TextView) customView.findViewById(R.id.tv_pruditem2);
        final TextView tv_pruditem3 = (TextView) customView.findViewById(R.id.tv_pruditem3);
        final TextView tv_pruditem4 = (TextView) customView.findViewById(R.id.tv_pruditem4);
        final TextView tv_pruditem5 = (TextView) customView.findViewById(R.id.tv_pruditem5);
        final TextView tv_pruditem6 = (TextView) customView.findViewById(R.id.tv_pruditem6);
        if (productIndex == 0) {
            tv_pruditem1.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (productIndex == 1) {
            tv_pruditem2.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (productIndex == 2) {
            tv_pruditem3.setTypeface(Typeface.DEFAULT_BOLD);
        }else if (productIndex == 3) {
            tv_pruditem4.setTypeface(Typeface.DEFAULT_BOLD);
        }else if (productIndex == 4) {
            tv_pruditem5.setTypeface(Typeface.DEFAULT_BOLD);
        }else if (productIndex == 5) {
            tv_pruditem6.setTypeface(Typeface.DEFAULT_BOLD);
        }

        final PopupWindow proPopup = new PopupWindow(customView, mRl_selectProduct.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable together with focus and outside touch lets a tap outside the popup
        // or the back key dismiss it.
        proPopup.setFocusable(true);
        proPopup.setOutsideTouchable(true);
        proPopup.setBackgroundDrawable(new BitmapDrawable());
        // The popup sits 6 px below the selector row, aligned to its left edge.
        proPopup.showAsDropDown(mRl_selectProduct, 0, 6);
        tv_pruditem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pro_series.setText("Lyfe Titan");
                viewPager.setCurrentItem(0,false);
                productIndex = 0;
                proPopup.dismiss();
            }
        });
        tv_pruditem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pro_series.setText("Lyfe Onyx");
                viewPager.setCurrentItem(1,false);
                productIndex = 1;
                proPopup.dismiss();
            }
        });
        tv_pruditem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pro_series.setText("Lyfe Silver");
                viewPager.setCurrentItem(2,false);
                productIndex = 2;
                proPopup.dismiss();
            }
        });
        tv_pruditem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pro_series.setText("M1");
                viewPager.setCurrentItem(3,false);
                productIndex = 3;
                proPopup.dismiss();
            }
        });

        tv_pruditem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pro_series.setText("LYFE SHADOW");
                viewPager.setCurrentItem(4,false);
                productIndex = 4;
                proPopup.dismiss();
            }
        });

        tv_pruditem6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pro_series.setText("LYFE Magic");
                viewPager.setCurrentItem(5,false);
                productIndex = 5;
                proPopup.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        Logdb.v("test", "20170315------onBackPressed");
        if(isMenuOpen){
            mSlidingMenuView.close();
            isMenuOpen = !isMenuOpen;
        }else{
        	if(productType == 4){
        		String string = tv_connect.getText().toString();
        		if(string.contains("...")){
        			Toast.makeText(MainActivity.this,
        							getResources().getString(R.string.connecting_notexit),Toast.LENGTH_SHORT).show();
        		}else{
        			super.onBackPressed();
        		}
        	}else{
        		super.onBackPressed();
        	}
        }
        // These disconnects run on every back press, including one that only closed the menu or
        // was refused while connecting.
        if(AeeApplication.getInstance().isEnterProduct == 1){
            FlightCMD.getInstance().disConnect();
        }
        if(AeeApplication.getInstance().isEnterProduct == 2){
            FlightCMDA10.getInstance().disConnect();
        }
    }

    /**
     * Each page is a plain ImageView built on demand with 70 dp side and 20 dp top and bottom
     * padding; instantiateItem returns the view itself as the page key, which is why
     * isViewFromObject compares by identity.
     */
    private class ProductAdapter extends PagerAdapter {
        private int[] resId;

        public ProductAdapter(int[] resId) {
            this.resId = resId;
        }

        @Override
        public int getCount() {
            return resId.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(MainActivity.this);
            iv.setPadding(DensityUtil.dp2px(MainActivity.this, 70),
                    DensityUtil.dp2px(MainActivity.this, 20),
                    DensityUtil.dp2px(MainActivity.this, 70),
                    DensityUtil.dp2px(MainActivity.this, 20));
            iv.setImageResource(resId[position]);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view once the pager no longer keeps it.
            container.removeView((View) object);
        }

    }
    /**
     * Reacts only to Wi-Fi on and off; turning Wi-Fi off clears AeeApplication.isConnect, so the
     * next ConnectCam or connectCamera call runs ControlCMD.getInstance() again, while enabling,
     * disabling and unknown states are ignored.
     */
    private BroadcastReceiver mWifiConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiOpen = false;
                        AeeApplication.getInstance().isConnect = false;
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        wifiOpen = true;
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        // The adapter reference is dropped and the Wi-Fi receiver registered in onCreate is
        // unregistered before any link is closed.
        mAdapter = null;
        unregisterReceiver(mWifiConnectReceiver);
        // Flight links close by entered product, the same choice onResume and onBackPressed make.
        if(AeeApplication.getInstance().isEnterProduct == 1){
            FlightCMD.getInstance().disConnect();
        }
        if(AeeApplication.getInstance().isEnterProduct == 2){
            FlightCMDA10.getInstance().disConnect();
        }
        // A gimbal product with a camera link ends its ControlCMD session; stopSessionExit sets
        // isEnterProduct to -1, so the type 4 check below cannot also match.
        if(AeeApplication.getInstance().isEnterProduct == 3 && AeeApplication.getInstance().isConnectCamera){
            stopSessionExit();
        }
        // For product type 4, cameraProductModel is 1 only after redirectToMain sent the user to
        // AeeS91CameraActivity. The ControlCMD session is stopped only when it is still 0, meaning the
        // connection came through the ControlCMD path.
        if(AeeApplication.getInstance().isEnterProduct == 4 && cameraProductModel == 0
        	&& AeeApplication.getInstance().isConnectCamera ){
        	stopSessionExit();
        }
        // super.onDestroy runs last, after every link has been closed.
        super.onDestroy();
    }
    
    /**
     * Sets isEnterProduct to -1 first so later checks of the entered product match nothing, sends
     * stopSession with an empty callback, disconnects ControlCMD and clears isConnectCamera so
     * onRestart and the connect clicks see no camera.
     */
    private void stopSessionExit(){
    	AeeApplication.getInstance().isEnterProduct = -1;
   	 	ControlCMD.getInstance().stopSession(new ControlCMD.SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
			}
		});
   	 	ControlCMD.getInstance().disConnect();
   	 	AeeApplication.getInstance().isConnectCamera = false;
    }
}
