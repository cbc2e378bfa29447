/*
 * Runs the settings screen: cache size and clearing, app version, Wi-Fi change, offline maps,
 * language choice and firmware update. On firmware tap, a phone on the drone's Wi-Fi with local
 * update files starts VersionControl on mHandler; its 36869 reply compares the drone version with
 * the stored "strMk10Ver" and may lead through MessageDlg to updateProgress, whose 1009 message
 * re-runs the query. Otherwise getNewVersion fetches the version XML, doMyMission parses it into
 * versionList, and getUrl picks the first entry into resultVersion. downLoadDialog, getProviders
 * and downLoadFile then queue the archive, and receiver calls checkDownLoadStatus, which unzips it
 * and records its version.
 */
package com.norveto.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.firm.Version;
import com.norveto.zone.firm.VersionSaxHandler;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.FlightCMDA10;
import com.norveto.zone.service.VersionControl;
import com.norveto.zone.service.WifiManageClass;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.utils.ZipUtil;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * APP设置界面<br/>
 * 1.WIFI模块<br/>
 * 2.固件模块<br/>
 */
public class AeeAppSettingActivity extends BaseActivity {
    /**
     * Created lazily by progressDialog and reused on later calls; the worker thread in
     * updateProgress hides it by posting to mHandler.
     */
    public ProgressDialog mProgress;
    private RelativeLayout mItem_version, mItem_clearAppCache;
    private TextView mTv_version;
    private TextView mTv_cacheSize;
    private ImageView mIv_back;
    /**
     * Holds the latest online version check; a new firmware tap cancels the previous task before
     * replacing it.
     */
    getNewVersion mgetNewVersion;
    private RelativeLayout mRL_FirmwareUpdate;
    private RelativeLayout mRL_mapdownload;
    private String strUpdate = "";
    int[] updateinfo = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public boolean bUpdateStop = false;
    public VersionControl vcontrol;
    private RelativeLayout mRl_wifiChange;
    private String comeFrom;
    private RelativeLayout rlSetLaguage;
    private Dialog mDialog;
    /**
     * Relative folder under AppUtil.getFilePath() for downloaded archives; zipPath is resolved
     * once, when the class loads.
     */
    static final String zipDownPath = "/AEE/zip/";
    /**
     * downLoadFile writes to zipPath plus the archive name, and checkDownLoadStatus unzips from
     * that same path, so both must use this value.
     */
    static final String zipPath = AppUtil.getFilePath() + zipDownPath;
    /**
     * Set in onPostExecute from getUrl; a null or empty value makes downLoadDialog return without
     * showing anything.
     */
    String urldownLoad = "";
    /**
     * Read from a system property with a built-in fallback; an empty value makes the firmware tap
     * return before the progress dialog appears.
     */
    private String urlCheck = System.getProperty("firmware.check.url", "http://firmware.example/Downloads/test/mk10.xml");
    /**
     * First parsed entry; its name is the archive file name, and its version is stored after a
     * successful unzip.
     */
    Version resultVersion;
    ArrayList<Version> versionList;
    MyProgressDialog mMyProgressDialog;
    DownloadManager downloadManager;
    TextView tvversion;
    /**
     * Id returned by DownloadManager.enqueue; checkDownLoadStatus filters the query by it.
     */
    long taskId;
    /**
     * Set true by updateProgress; after that, a 36869 reply with an older drone version shows the
     * "no update" toast instead of the update dialog.
     */
    private boolean isQVersion = false;
    int iFlag = 0;
    /**
     * Registered in downLoadFile for ACTION_DOWNLOAD_COMPLETE; each completion broadcast re-reads
     * the status of taskId.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //下载完成后需要做的事
            checkDownLoadStatus();
        }
    };

    /**
     * Returns the byte length from the file's FileChannel, or 0 when the path is missing, is not a
     * regular file, or reading fails, since both exceptions are swallowed.
     */
    public long GetUpdateFileSize(String filepath) {
        long size = 0;
        FileChannel fc = null;
        try {
            File f = new File(filepath);
            if (f.exists() && f.isFile()) {
                FileInputStream fis = new FileInputStream(f);
                fc = fis.getChannel();
                size = fc.size();// 返回字节数
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fc != null) {
                try {
                    fc.close();//关闭
                } catch (IOException e) {
                }
            }
        }
        return size;
    }


    /**
     * Sums the four update files under FW_UPDATE_PATH and converts to KB with integer division
     * plus one: 3000 bytes gives 3000/1024 = 2, then 3; no files at all still give 1.
     */
    public long GetFileByte() {
        long fileByte = 0;
        String[] updatefileName = {"encode", "Remoter", "app", "addtion"};
        for (int i = 0; i < updatefileName.length; i++) {
            fileByte += GetUpdateFileSize(AeeConstants.FW_UPDATE_PATH +
                    "/" + updatefileName[i]);
        }
        // The added 1 keeps the result above zero for any non-negative sum, so the progress
        // maximum set from it is at least 1.
        fileByte = fileByte / 1024 + 1;
        return fileByte;
    }

    /**
     * Reuses or creates mProgress, sizes its maximum from GetFileByte in KB, resets progress to 0
     * and shows it; the long is cast to int for setMax.
     */
    private void progressDialog(String title) {
        long fileByte = GetFileByte();
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
        }
        mProgress.setIcon(android.R.drawable.ic_delete);
        mProgress.setTitle(title);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMax((int) fileByte);
        mProgress.setProgress(0);
        mProgress.show();
    }

    public void showMyProgress() {
        progressDialog(getString(R.string.appsetting_firmwareupdate));
    }

    /**
     * Shows the progress dialog, then a worker thread sets isQVersion, shows the success toast,
     * hides the dialog on the handler thread, and sends 1009 after 1500 ms so handleMessage starts
     * a fresh version query.
     */
    private void updateProgress() {
        showMyProgress();
        Thread UpdateThread = new Thread(new Runnable() {
            public void run() {
                isQVersion = true;

                ToastUtil.showInfoCenter(getString(R.string.appsetting_updatesuccess), true);
                // Dialog views may only be touched on the UI thread, so the hide is posted through
                // mHandler rather than called here.
                mHandler.post(new Runnable() {
                    public void run() {
                        mProgress.hide();
                    }
                });
                mHandler.sendEmptyMessageDelayed(1009, 1500);
            }
        });
        UpdateThread.start();
    }

    //自定义透明对话框
    private void MessageDlg(String str) {

        final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
        dialog.show();
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setMessage(str);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                dialog.dismiss();
                updateProgress();
            }

            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting);
        initView();
        initData();
        initListener();
    }

    /**
     * Looks up the rows; the map download row is visible only in Chinese, and initData may hide it
     * again.
     */
    private void initView() {
        mItem_version = (RelativeLayout) findViewById(R.id.rl_version);
        mItem_clearAppCache = (RelativeLayout) findViewById(R.id.clear_appcache);
        mTv_version = (TextView) findViewById(R.id.tv_version);
        mTv_cacheSize = (TextView) findViewById(R.id.tv_appcachesize);
        mIv_back = (ImageView) findViewById(R.id.iv_settingback);
        mRl_wifiChange = (RelativeLayout) findViewById(R.id.rl_changewifi);
        mRL_mapdownload = (RelativeLayout) findViewById(R.id.rl_downloadmap);
        mRL_FirmwareUpdate = (RelativeLayout) findViewById(R.id.rl_firmware_update);
        tvversion = (TextView) findViewById(R.id.tvversion);
        if (AeeApplication.getInstance().isChinese()) {
            mRL_mapdownload.setVisibility(View.VISIBLE);
        } else {
            mRL_mapdownload.setVisibility(View.GONE);
        }
        rlSetLaguage = (RelativeLayout) findViewById(R.id.rl_set_language);
    }

    /**
     * Shows the disk cache size (an exception leaves the label unchanged), then uses the "main_go"
     * extra to pick rows and shows the app version.
     */
    private void initData() {
        try {
            String cacheSize = getCacheSize(SortFiles.getDiskCacheDir(this));
            mTv_cacheSize.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        comeFrom = getIntent().getStringExtra("main_go");
        // Only "main_drone" keeps the Wi-Fi row and leaves the map and firmware rows as initView
        // set them; every other value, known or not, hides all three.
        if (comeFrom.equals("main_drone")) {
            mRl_wifiChange.setVisibility(View.VISIBLE);
        } else if (comeFrom.equals("a10_drone")) {
            mRl_wifiChange.setVisibility(View.GONE);
            mRL_mapdownload.setVisibility(View.GONE);
            mRL_FirmwareUpdate.setVisibility(View.GONE);
        } else if (comeFrom.equals("main_camera")) {
            mRl_wifiChange.setVisibility(View.GONE);
            mRL_mapdownload.setVisibility(View.GONE);
            mRL_FirmwareUpdate.setVisibility(View.GONE);
        } else {
            mRl_wifiChange.setVisibility(View.GONE);
            mRL_mapdownload.setVisibility(View.GONE);
            mRL_FirmwareUpdate.setVisibility(View.GONE);
        }
        mTv_version.setText("V" + AppUtil.getVersionName(this));
        // The language row's listener is set here rather than in initListener; both end in
        // onClick.
        rlSetLaguage.setOnClickListener(this);
    }

    private void initListener() {
        mItem_clearAppCache.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
        mRl_wifiChange.setOnClickListener(this);
        mRL_mapdownload.setOnClickListener(this);
        mRL_FirmwareUpdate.setOnClickListener(this);
    }

    /**
     * 取得文件夹的大小
     *
     * @param f 缓存文件夹
     * @return 缓存文件大小
     * @throws Exception 抛出异常
     */
    public long getFolderSize(File f) throws Exception {
        long size = 0;
        try {
            File[] fileList = f.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size 大小的文件byte
     * @return 格式化之后转换的形式 KB MB GB
     */
    public String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return kiloByte + "KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString gives BigDecimal the short decimal form instead of the
            // exact binary expansion of the double, so the HALF_UP rounding to two places works on
            // the printed digits.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // The terabyte branch builds the BigDecimal straight from the double, unlike the smaller
        // units.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    /**
     * VersionControl runs on its own thread with mHandler; its results come back to handleMessage
     * on the UI thread.
     */
    private void startThread() {
        Thread thread = new Thread(new VersionControl(mHandler));
        thread.start();
    }

    /**
     * Returns true when bNeedRefresh is false; otherwise true only when aryDroneAction[0] equals
     * 1.
     */
    private boolean CheckArmed() {
        if (AeeApplication.getInstance().bNeedRefresh) {
            if (AeeApplication.getInstance().aryDroneAction[0] == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // One dispatcher serves every row and each language option in the dialog built below.
        switch (v.getId()) {
            case R.id.iv_settingback:            //返回
                // Before leaving, closes the command link that matches isEnterProduct: 2 uses
                // FlightCMDA10, 1 uses FlightCMD, any other value disconnects nothing.
                if (AeeApplication.getInstance().bConnectDrone) {
                    if (AeeApplication.getInstance().isEnterProduct == 2) {
                        FlightCMDA10.getInstance().disConnect();
                    } else if (AeeApplication.getInstance().isEnterProduct == 1) {
                        FlightCMD.getInstance().disConnect();//断开连接
                    }
                }
                finish();
                break;
            case R.id.clear_appcache://清除App缓存
                // The application-wide flag blocks a new clearing thread while one is running; the
                // thread sets it and the finally block clears it even after an exception.
                if (AeeApplication.getInstance().clearAppcacheRu) {
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        AeeApplication.getInstance().clearAppcacheRu = true;
                        try {
                            //清除ImageLoader缓存数据
                            ImageLoader.getInstance().clearDiskCache();
                            //清除视频缓存目录缓存
                            File cacheDir = SortFiles.getDiskCacheDir(AeeApplication.getInstance(),
                                    "videoThumbnailCache");
                            // Only direct entries of the thumbnail folder are deleted; File.delete
                            // removes files and empty folders, so a non-empty subfolder would
                            // remain.
                            File[] list = cacheDir.listFiles();
                            if (list != null && list.length != 0) {
                                for (int i = 0; i < list.length; i++) {
                                    //直接删除文件
                                    File file = list[i];
                                    file.delete();
                                }
                            }
                            // This runs on the worker thread, so the label reset goes through
                            // mHandler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTv_cacheSize.setText("0.0KB");
                                }
                            });
                            ToastUtil.showInfo(R.string.clearcache_finish, true);
                        } catch (Exception e) {
                            Log.e("AEE", "e=" + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            AeeApplication.getInstance().clearAppcacheRu = false;
                        }
                    }
                }.start();
                break;
            case R.id.rl_changewifi:           //跳转到wifi修改界面
                // Below the PowerAlterValue[1] threshold the Wi-Fi screen is not opened.
                if (AeeApplication.getInstance().iBatteryPercent < AeeApplication.getInstance().PowerAlterValue[1]) {
                    ToastUtil.showInfoCenter(getString(R.string.battery_low), true);

                } else {
                    AeeApplication.getInstance().wmc = new WifiManageClass(this);
                    // A null SSID leaves iDeviceStatus at 0 and result false, which ends in the
                    // "connect remote" toast.
                    final String WifiName = AeeApplication.getInstance().wmc.getSSID();
                    Intent intent = new Intent();
                    intent.setClass(AeeAppSettingActivity.this, WifiPswChangeActivity.class);

                    // 获取连接设备情况
                    int iDeviceStatus = 0;
                    boolean result = false;
                    if (WifiName != null) {
                        iDeviceStatus = AeeApplication.getInstance().GetConnectDevice(WifiName);
                        result = AeeApplication.getInstance().CheckDevice(WifiName);//是否是机器
                    }

                    // The screen opens only when the SSID maps to status 3 and CheckDevice accepts
                    // it; the device id is recorded and the SSID passed as "wifiname".
                    if (iDeviceStatus == 3) // mk10
                    {
                        Logdb.v("test", "20170517------iFlag=" + iFlag);
                        if (result) {
                            AeeApplication.getInstance().iDeviceId = iDeviceStatus;
                            intent.putExtra("wifiname", WifiName);
                            startActivity(intent);
                        } else {
                            ToastUtil.showInfoCenter(getString(R.string.connect_remote), true);
                        }
                    } else {
                        ToastUtil.showInfoCenter(getString(R.string.connect_remote), true);
                    }
                }
                break;
            case R.id.rl_downloadmap:
                // Ignored when isEnterProduct is 2.
                if (AeeApplication.getInstance().isEnterProduct == 2) {
                    return;
                }
                Intent intent = new Intent(this, DownLoadOfflineMaps.class);
                startActivity(intent);
                break;
            case R.id.rl_firmware_update://固件升级
                // Firmware update works only when isEnterProduct is 1.
                if (AeeApplication.getInstance().isEnterProduct != 1) {
                    return;
                }
                String strMk10Ver = AeeApplication.getInstance().strMk10Ver;
                if (mMyProgressDialog == null) {
                    mMyProgressDialog = new MyProgressDialog(this.mContext);
                }

                // Three paths: on the drone's Wi-Fi, query the drone if local update files exist;
                // with no network, ask to reconnect; otherwise check the server for a newer
                // archive.
                if (isConnectWifi()) {
                    Log.i("AEE", "isLogined");
                    if (!AeeApplication.getInstance().isUpdateFileExist()) {
                        Log.i("AEE", "!AeeApplication.getInstance().bfwupdate");
                        Toast.makeText(this, R.string.fir_update_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mMyProgressDialog.show();
                    startThread();
                } else if (!AppUtil.isNetworkConnected(this)) {
                    Log.i("AEE", "!AppUtil.isNetworkConnect");
                    Toast.makeText(this, R.string.message_reconnect, Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("AEE", "isNetworkConnect");
                    // An AsyncTask instance can execute just once, so a new one is made per tap
                    // after cancelling the old one.
                    if (mgetNewVersion != null) {
                        mgetNewVersion.cancel(true);
                    }
                    mgetNewVersion = new getNewVersion();
                    if(TextUtils.isEmpty(urlCheck)){
                        return;
                    }
                    mMyProgressDialog.show();
                    mgetNewVersion.execute(urlCheck);
                }

                Logdb.v("test", "strVer=" + strMk10Ver);
                break;
            case R.id.rl_set_language:
                // The dialog is inflated once and kept in mDialog; its language options send their
                // clicks back to this onClick.
                if (mDialog == null) {
                    View view = getLayoutInflater().inflate(R.layout.dialog_select_lanuage, null);
                    TextView tvAuto = (TextView) view.findViewById(R.id.tv_language_auto);
                    TextView tvChinese = (TextView) view.findViewById(R.id.tv_language_chinese);
                    TextView tvEnglish = (TextView) view.findViewById(R.id.tv_language_english);
                    TextView tvCS = (TextView) view.findViewById(R.id.tv_language_cs);
                    TextView tvJapanese = (TextView) view.findViewById(R.id.tv_language_japanese);
                    mDialog = new Dialog(this, R.style.MyDialog);
                    mDialog.setCanceledOnTouchOutside(false);

                    tvAuto.setOnClickListener(this);
                    tvChinese.setOnClickListener(this);
                    tvEnglish.setOnClickListener(this);
                    tvCS.setOnClickListener(this);
                    tvJapanese.setOnClickListener(this);
                    mDialog.setContentView(view);
                }
                mDialog.show();
                break;
            case R.id.tv_language_auto:
                // Each language option repeats the same steps, differing only in the code passed
                // to switchLanguage: dismiss, save, finish, return to the product activity, then
                // kill the process.
                if (mDialog != null)
                    mDialog.dismiss();
                switchLanguage("default");
                finish();
                AeeApplication.getInstance().returnToProductActivity();
                android.os.Process.killProcess(android.os
                        .Process.myPid());   //获取PID
                System.exit(0);
                break;
            case R.id.tv_language_chinese:
                if (mDialog != null)
                    mDialog.dismiss();
                switchLanguage("zh");
                finish();
                AeeApplication.getInstance().returnToProductActivity();
                android.os.Process.killProcess(android.os
                        .Process.myPid());   //获取PID
                System.exit(0);
                break;
            case R.id.tv_language_english:
                if (mDialog != null)
                    mDialog.dismiss();
                switchLanguage("en");
                finish();
                AeeApplication.getInstance().returnToProductActivity();
                android.os.Process.killProcess(android.os
                        .Process.myPid());   //获取PID
                System.exit(0);
                break;
            case R.id.tv_language_cs:
                if (mDialog != null)
                    mDialog.dismiss();
                switchLanguage("cs");
                finish();
                AeeApplication.getInstance().returnToProductActivity();
                android.os.Process.killProcess(android.os
                        .Process.myPid());   //获取PID
                System.exit(0);
                break;
            case R.id.tv_language_japanese:
                if (mDialog != null)
                    mDialog.dismiss();
                switchLanguage("ja");
                finish();
                AeeApplication.getInstance().returnToProductActivity();
                android.os.Process.killProcess(android.os
                        .Process.myPid());   //获取PID
                System.exit(0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 0 means: obj holds a message to toast, and the progress dialog is dismissed.
        switch (msg.what) {
            case 0:
                Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (mMyProgressDialog != null) {
                    mMyProgressDialog.dismiss();
                }
                break;
            // obj carries the drone firmware version, shown in tvversion and compared with the
            // stored "strMk10Ver"; zero or positive gives "no update", negative opens the update
            // prompt unless isQVersion is set.
            case 36869:
                Log.i("AEE", AeeApplication.getInstance().strMk10Ver);
                Log.i("AEE", "当前无人机固件版本号：" + msg.obj.toString() + "//" + SharedPreferencesUtil.getString("strMk10Ver"));
                //获取固件版本号+比较
                tvversion.setText("V" + msg.obj.toString());
                mMyProgressDialog.cancel();
                int result = AppUtil.compareVersion(msg.obj.toString(), SharedPreferencesUtil.getString("strMk10Ver"));
                if (result >= 0) {
                    Toast.makeText(AeeAppSettingActivity.this, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
                } else {//固件不是最新的
                    if (isQVersion) {
                        Toast.makeText(AeeAppSettingActivity.this, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("AEE", "把本地固件上传到无人机");
                        MessageDlg(getString(R.string.appsetting_firmwareupdate) + "?");
                    }

                }
                break;
            // Sent by updateProgress 1500 ms after it finishes, to read the drone version again.
            case 1009:
                Log.i("AEE", "1009");
                startThread();
                break;
        }
        return super.handleMessage(msg);
    }


    /**
     * 联网获取上层网络问价
     */
    private void downLoadDialog() {
        if(TextUtils.isEmpty(urldownLoad)){
            return;
        }
        int result = AppUtil.compareVersion(SharedPreferencesUtil.getString("strMk10Ver"),
                resultVersion.getVersion());
        if (result == 0) {
            Log.i("AEE", "当前版本已经是最新的，不需要再到网络下载");
            Toast.makeText(AeeAppSettingActivity.this, R.string.fir_update_no, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(AeeAppSettingActivity.this);
        dialog.setTitle(R.string.version_update);
        dialog.setMessage(R.string.pic_video_download);
        //添加图标  
        dialog.setIcon(R.drawable.ic_launcher);
        //设置确定按钮   
        dialog.setPositiveButton(R.string.dialog_left_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm goes to getProviders, which checks the system download manager before
                // anything is queued.
                dialog.dismiss();
                getProviders();
            }
        });
        //设置取消按钮 
        dialog.setNegativeButton(R.string.dialog_right_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //显示该dialog   
        dialog.show();
    }

    /**
     * If the downloads provider is disabled in any of the three ways, opens its app details
     * screen, or the app list when that screen is missing; otherwise creates zipPath, shows
     * progress and starts the download.
     */
    private void getProviders() {
        PackageManager packageManager = getPackageManager();
        int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            //如果已经在设置中粗选这了，必须手动去开启下载管理器
            Log.i("AEE", "state=" + state);
            try {
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:"
                        + "com.android.providers.downloads"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            }

        } else {
            AppUtil.createFile(new File(zipPath));
            mMyProgressDialog.show();
            downLoadFile(urldownLoad, resultVersion.getName());
        }
    }

    /**
     * Queues the archive to zipPath plus name with roaming off and a notification that stays after
     * completion, keeps the service and task id, then registers receiver even if queuing threw.
     */
    private void downLoadFile(String URL, String name) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(URL));
            request.setAllowedOverRoaming(false);
            //在通知栏中显示，下载完成后仍显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //设置可见和可管理
            request.setVisibleInDownloadsUi(true);
            request.setDestinationUri(Uri.fromFile(new File(zipPath + name)));

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            taskId = downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Reads the first row for taskId: paused, pending or running states are ignored; success
     * unzips to FW_UPDATE_PATH, then dismisses and stores the version; failure dismisses and shows
     * an error.
     */
    private void checkDownLoadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);//筛选下载任务，传入任务ID，可变参数
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    try {
                        // An IOException from unzip skips the next three lines, leaving progress
                        // shown and "strMk10Ver" unchanged.
                        ZipUtil.unzip(zipPath + resultVersion.getName(), AeeConstants.FW_UPDATE_PATH);
                        mMyProgressDialog.dismiss();
                        Toast.makeText(this, R.string.drone_connect_upload_fir, Toast.LENGTH_SHORT).show();
                        SharedPreferencesUtil.putString("strMk10Ver", resultVersion.getVersion());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    mMyProgressDialog.dismiss();
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // For product 1, the FlightCMD link is closed whenever this screen is destroyed, not just
        // on back.
        if (AeeApplication.getInstance().isEnterProduct == 1) {
            FlightCMD.getInstance().disConnect();
        }
        super.onDestroy();
    }

    /**
     * Fetches and parses the version XML off the UI thread, then picks the URL and opens the
     * prompt on it.
     */
    private class getNewVersion extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            String response = "";
            try {
                URL mUrl = new URL(params[0]);
                Log.i("AEE", "mUrl=" + mUrl);
                connection = (HttpURLConnection) mUrl.openConnection();
                // Connection waits up to 8 s and each read up to 10 s; a timeout lands in the
                // generic catch and leaves response empty or partial.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(10000);
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without line breaks, which is enough for XML tag parsing.
                    response += line;
                }
                // Parsing runs here, on the background thread; if the fetch fails first,
                // versionList keeps whatever an earlier check left in it.
                doMyMission(response);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            Log.i("AEE", "response=" + response);
            return response;
        }

        protected void onPostExecute(String result) {
            // getUrl also sets resultVersion, which downLoadDialog, getProviders and
            // checkDownLoadStatus read later.
            urldownLoad = getUrl();
            mMyProgressDialog.hide();
            Log.i("AEE", "urldownLoad=" + urldownLoad);
            downLoadDialog();
        }

        protected void onCancelled() {
        }
    }

    /**
     * Starts a fresh versionList and has VersionSaxHandler fill it from the XML text; a parse
     * error is caught, keeping entries added before it.
     */
    private void doMyMission(String xml) {
        versionList = new ArrayList<>();
        try {
            //得到解析器工厂
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            //制造解析器类
            SAXParser saxP = saxPF.newSAXParser();
            //取得解析读取器
            XMLReader xmlR = saxP.getXMLReader();
            //不解析外部实体
            xmlR.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            //创建自定义Handler对象
            VersionSaxHandler sh = new VersionSaxHandler(versionList);
            //设置属性好处理XML流资源
            xmlR.setContentHandler(sh);

            //手动构造xml的输入源
            InputSource input = new InputSource(new StringReader(xml));
            //分析READER对象得到的xml流输入源
            xmlR.parse(input);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first parsed entry as resultVersion and returns its URL, or null when the list is
     * missing or empty.
     */
    private String getUrl() {
        String strUrl = null;
        if (versionList != null && !versionList.isEmpty()) {
            int index = 0;
            resultVersion = versionList.get(index);
            strUrl = resultVersion.getUrl();
        }
        return strUrl;
    }

    private boolean isConnectWifi() {
        boolean ret = false;
        WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String ipAddress = getCameraIp(wifiInfo.getIpAddress());
        if (!TextUtils.isEmpty(ipAddress) && ipAddress.contains("192.168.3")) {
            ret = true;
        }
        return ret;
    }

    public String getCameraIp(int paramInt) {
        if (paramInt == 0) {
            return "0.0.0.0";
        }
        return (paramInt & 0xFF) + "."
                + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "."
                + (paramInt >> 24 & 0xFF);
    }
}
