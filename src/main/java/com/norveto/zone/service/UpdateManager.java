/*
 * Compares a version descriptor fetched over HTTP with the installed versionCode and, when the
 * server's is higher, offers to download and install the APK. checkUpdate calls isUpdate, which
 * parses the XML into mHashMap (keys version, info, name and url) and returns a status code. The
 * notice dialog's OK button leads to downloadApk, which resolves the target file inside
 * AeeConstants.DOWNLOAD_PATH and starts an xUtils download. Its callbacks drive the progress
 * dialog and call installApk. mHashMap must be filled by isUpdate before any dialog, download or
 * install method runs, because they all read it.
 */
package com.norveto.zone.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.utils.BadgeUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ParseXmlService;
import com.norveto.zone.widget.UpdateAppDialogView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateManager {

    /**
     * dialogView1 is the update prompt and dialogView2 the download progress dialog.
     */
    private UpdateAppDialogView dialogView, dialogView1, dialogView2;
    /*
     * 下载当前版本时的下载进度条
     */
    private ProgressBar mProgress;
    private TextView mProgress_text;

    /**
     * Message codes for mHandler. DOWNLOAD needs mProgress, which exists only after
     * showDownloadDialog.
     */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /* 保存解析的XML信息 */
    HashMap<String, String> mHashMap;
    /* 下载保存路径 */
    private String mSavePath;
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;

    private Context mContext;
    /**
     * Holds the running download request. It is null when nothing is downloading or when an
     * existing file was installed directly.
     */
    private Callback.Cancelable cancelable;
    private InfoSend infosend;

    /**
     * When false, an available update shows no dialog and sets no badge.
     */
    public boolean isShow = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    mProgress_text.setText(progress + "%");
                    break;
                case DOWNLOAD_FINISH:
                    // 安装文件
                    installApk();
                    break;
                default:
                    break;
            }
        }

    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdate(boolean iscallBack) {
        isUpdate();
        try {
            // Status codes: 0 means the server has a newer version, 1 means current, 2 means a
            // fetch or version-number error, 3 means an XML parse error. Codes 2 and 3 do nothing.
            // The badge is set to 1 when prompting and cleared when current.
            if (isUpdate() == 0 && isShow) {
                showNoticeDialog();//0:需要升级
                BadgeUtil.setBadgeCount(mContext, 1);
            } else if (isUpdate() == 1) {
                //版本已经是最新、无需升级
                if (iscallBack) {
                    // The listener only ever receives 1. checkUpdateCallback() asks for the
                    // callback only when a listener has been set.
                    infosend.info(1);
                }
                BadgeUtil.resetBadgeCount(mContext);
            } else if (isUpdate() == 2) {//ERROR
            } else if (isUpdate() == 3) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkUpdateCallback() {
        checkUpdate(infosend != null);
    }

    public void checkUpdateCallback(InfoSend infosend, boolean iscallBack) {
        setInfoSendListenner(infosend);
        checkUpdate(iscallBack);
    }

    public void setInfoSendListenner(InfoSend infosend) {
        this.infosend = infosend;
    }

    /**
     * 检测软件是否需要更新
     */
    public int isUpdate() {
        // The URL comes from the system property app.update.url, falling back to
        // AeeConstants.URL_UPLOAD_APP. A server version of 12 against an installed 11 returns 0,
        // and an equal version returns 1. A null map also returns 1, and a non-numeric version
        // ends in the outer catch with 2.
        try {
            int versionCode = getVersionCode(mContext);

            Logdb.v("test", "2016---------update versionCode=" + versionCode);
            // 把version.xml放到网络上，然后获取文件信息
            InputStream inStream = getContent(System.getProperty("app.update.url", AeeConstants.URL_UPLOAD_APP), "utf-8");
            ParseXmlService service = new ParseXmlService();
            try {
                mHashMap = service.parseXml(inStream);
            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (null != mHashMap) {
                int serverCode = Integer.valueOf(mHashMap.get("version"));
                // 版本判断
                if (serverCode > versionCode) {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }

    /**
     * Only a read timeout of 6 s is set. On a 200 response the open body stream is returned for
     * the caller to close; otherwise the connection is dropped and null is returned.
     */
    public static InputStream getContent(String path, String code) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setReadTimeout(6 * 1000);
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            return is;
        }
        conn.disconnect();
        return null;
    }

    /**
     * 获得当前版本
     *
     * @param context
     */
    private int getVersionCode(Context context) {
        // Returns 0 when the lookup fails, so any positive server version then counts as newer.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Returns "1.0" if the package lookup throws.
        String strVersion = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            strVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {
        // Any button closes the prompt. OK starts the download, and the progress dialog appears
        // only if a request was actually sent.
        dialogView1 = new UpdateAppDialogView(mContext, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogView1.cancel();
                if (v.getId() == R.id.dialog_button_ok) {
                    downloadApk();
                    if (cancelable != null) {
                        showDownloadDialog();
                    }
                }

            }

        }, 1, R.string.soft_update_title, R.string.network_err1);

        dialogView1.setTitle(R.string.soft_update_title);
        // The dialog text is the soft_update_info resource string, a newline, then the server's
        // "info" value.
        String info = mContext.getResources().getString(R.string.soft_update_info) + "\n" + mHashMap.get("info");
        dialogView1.setInfo(info);
        dialogView1.setOkString(R.string.soft_update_updatebtn);
        dialogView1.setCancelString(R.string.soft_update_later);
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        // Assigns mProgress and mProgress_text, which onLoading and the DOWNLOAD message write to.
        // Cancel dismisses the dialog and cancels the request, which leads to onCancelled.
        View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
        mProgress_text = (TextView) view.findViewById(R.id.update_progress_textView);

        dialogView2 = new UpdateAppDialogView(mContext, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_button_cancel) {
                    dialogView2.dismiss();
                    // 隐藏当前下载对话框
                    if (cancelable != null) {
                        cancelable.cancel();// 发送取消下载请求
                    }
                }
            }
        }, view, 3, R.string.soft_updating);
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        ApkDownloadCallback callback = new ApkDownloadCallback();
        // Reset first so that every early return leaves no request recorded.
        cancelable = null;
        File apkFile = resolveApkFile(mHashMap.get("name"));
        if (apkFile == null) {
            return;
        }
        cancelable = downloadFile(mHashMap.get("url"), apkFile.getPath(),
                callback);
    }

    /**
     * 获取下载目录内的apk文件
     */
    private File resolveApkFile(String name) {
        // Both paths are made canonical, and the file must start with the base path plus a
        // separator. With a base of /a/dl, "x.apk" gives /a/dl/x.apk and is accepted, while
        // "../x.apk" resolves to /a/x.apk and yields null. The base itself is rejected too.
        if (name == null) {
            return null;
        }
        try {
            File base = new File(AeeConstants.DOWNLOAD_PATH).getCanonicalFile();
            File file = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (file.getPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 下载文件
     */
    private Callback.Cancelable downloadFile(String url, String savepath, Callback.CommonCallback<File> callback) {
        // If the file already exists, nothing is downloaded: it is installed right away and null
        // is returned.
        File file = new File(savepath);
        if (!file.exists()) {
            RequestParams requestParams = new RequestParams(url);
            requestParams.setSaveFilePath(savepath);// 直接写入本地
            Callback.Cancelable cancelable = x.http().get(requestParams, callback);// 发送请求
            return cancelable;
        } else {
            installApk();
            return null;
        }

    }

    /**
     * 下载回调
     */
    private class ApkDownloadCallback implements Callback.ProgressCallback<File>, Callback.CommonCallback<File> {

        @Override
        public void onCancelled(Callback.CancelledException arg0) {
            // Deletes the partly written file; otherwise the next attempt would find it and
            // install it without downloading.
            File appfile = resolveApkFile(mHashMap.get("name"));
            if (appfile != null && appfile.exists()) {
                appfile.delete();
            }
            cancelable = null; // 用户点了取消

        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            // Clears the request and closes the progress dialog.
            cancelable = null;
            if (dialogView2 != null) {
                dialogView2.dismiss();
            }
        }

        @Override
        public void onFinished() {
        }

        /**
         * Starts the installer, then closes the progress dialog.
         */
        @Override
        public void onSuccess(File arg0) {
            // 安装文件
            installApk();
            // 隐藏当前下载对话框
            dialogView2.dismiss();
        }

        @Override
        public void onLoading(long arg0, long arg1, boolean arg2) {
            // arg0 is the total and arg1 the amount loaded; 512 of 2048 shows "25%".
            mProgress.setMax((int) arg0);
            mProgress.setProgress((int) arg1);
            mProgress_text.setText((arg1 * 100) / (arg0) + "%");

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onWaiting() {

        }

    }

    /**
     * Callback for checkUpdate's result.
     */
    public interface InfoSend {
        void info(int rsvalue);
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Resolves the path again with the same directory check, then opens it with ACTION_VIEW as
        // a file URI of APK type.
        File apkfile = resolveApkFile(mHashMap.get("name"));
        if (apkfile == null || !apkfile.exists()) {
            return;
        }
        System.out.println("installApk");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

}
