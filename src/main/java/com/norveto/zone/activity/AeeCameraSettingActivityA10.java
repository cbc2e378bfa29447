/*
 * Builds a two-pane camera settings screen. Each entry of the video, photo and other lists from
 * AeeSettingView becomes a left row, and clicking a row fills the right list with choices, asks to
 * format storage, or opens a Wi-Fi password panel. Choosing a right-list entry writes it to the
 * camera properties for the row last clicked, using params and leftItemIndex; the left click sets
 * them, and the adapter and the list click read them. Formatting runs on a background thread and
 * reports through settingHandler, and a password change powers the camera off and exits the app.
 */
package com.norveto.zone.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.AeeSettingView;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.MyProgressDialogs;
import com.norveto.zone.widget.SettingMenu;
import com.norveto.zone.widget.SettingsItemViewWithArrow;
import com.lannotix.mobilecam.MyCamera.AeeCamera;
import com.lannotix.mobilecam.SdkApi.CameraAction;
import com.lannotix.mobilecam.SdkApi.CameraProperties;
import com.lannotix.mobilecam.data.GlobalApp.ExitApp;
import com.lannotix.mobilecam.data.entity.PropertyTypeString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A10摄像头 设置
 *
 */
public class AeeCameraSettingActivityA10 extends BaseActivity {
    private LinearLayout mLl_videoSetting;
    private LinearLayout mLl_photoSetting;
    private LinearLayout mLl_otherSetting;
    private AeeCamera currentCamera;
    private List<SettingMenu> otherSettingParams;
    private List<SettingMenu> videoSettingParams;
    private List<SettingMenu> photoSettingParams;
    /**
     * Maps each left row view to a global index: video rows first, then photo rows offset by the
     * video count, then other rows offset by both counts. onClick switches on this index.
     */
    private HashMap<SettingsItemViewWithArrow,Integer> leftItem_map = new HashMap<SettingsItemViewWithArrow,Integer>();
    private ListView camera_rightList;//右边list
    private LinearLayout right_listContent;//右边list的容器
    private TextView tv_listTitle;//listTitle
    private SettingAdapter adapter;
    private SettingsItemViewWithArrow clickView;
    private CameraProperties cameraProperties;
    /**
     * Choices shown in the right list. They are replaced on each click of row 0 or 1 and read by
     * both the adapter and the list's item click, so a position in either always refers to the
     * same array.
     */
    private String[] params;
    /**
     * Index of the last clicked left row, or -1 before any click; the right-list click uses it to
     * decide which property to write.
     */
    private int leftItemIndex = -1;//左边第几个按钮 被点击
    private PropertyTypeString videoSize;
    private PropertyTypeString imageSize;
    private CameraAction cameraAction;
    private LinearLayout wifisetting_layout;
    private AeeSettingView  settingView;
    private ImageView mIv_settings;//设置里面页面的返回
    /**
     * Holds the row currently drawn as selected, so its background can be reset on the next click
     * or when the Wi-Fi panel closes.
     */
    private List<RelativeLayout> selectedItem_list = new ArrayList<RelativeLayout>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
    	setContentView(R.layout.activity_a10camera_setting);
    	mLl_videoSetting = (LinearLayout)findViewById(R.id.ll_left_videosetting);
    	mLl_photoSetting = (LinearLayout)findViewById(R.id.ll_left_photosetting);
    	mLl_otherSetting = (LinearLayout)findViewById(R.id.ll_left_othersetting);
    	camera_rightList = (ListView)findViewById(R.id.camera_rightlist_a10);
    	right_listContent = (LinearLayout)findViewById(R.id.right_listcontent);
    	tv_listTitle = (TextView)findViewById(R.id.tv_listTitle);
    	wifisetting_layout = (LinearLayout)findViewById(R.id.wifisetting_ll_a10);
    	mIv_settings = (ImageView)findViewById(R.id.iv_setting_a10);
    	camera_rightList.setDivider(new ColorDrawable(Color.WHITE));
    	camera_rightList.setDividerHeight(1);
	}

    private void initData() {
    	// Registers this activity with ExitApp, the same helper whose exit call ends the Wi-Fi
    	// confirm handler.
    	ExitApp.getInstance().addActivity(this);
        AeeApplication.getInstance().setCurrentApp(this);
        currentCamera = AeeApplication.getInstance().getCurCamera();
        // settingHandler is already initialized here because field initializers run when the
        // activity object is constructed, before onCreate.
        settingView=new AeeSettingView(AeeCameraSettingActivityA10.this,camera_rightList,settingHandler,currentCamera);
        photoSettingParams = settingView.getPhotoSettingParams();
        videoSettingParams = settingView.getVideoSettingParams();
        otherSettingParams = settingView.getOtherSettingParams();
        cameraProperties = currentCamera.getCameraProperties();
        // Both wrappers are keyed by numeric property codes; 54789 is also the code written
        // directly when a video size is chosen from the right list.
        videoSize = new PropertyTypeString(cameraProperties, 54789,AeeApplication.getAppContext());
        imageSize = new PropertyTypeString(cameraProperties, 20483,AeeApplication.getAppContext());
        cameraAction = currentCamera.getCameraAction();
        for(int i=0;i<videoSettingParams.size();i++){
        int title = videoSettingParams.get(i).name;
        SettingsItemViewWithArrow settingsItemViewWithArrow = new SettingsItemViewWithArrow(AeeCameraSettingActivityA10.this);
        settingsItemViewWithArrow.setLeftText(title);
        settingsItemViewWithArrow.setRightText(videoSettingParams.get(i).value);
        mLl_videoSetting.addView(settingsItemViewWithArrow);
        leftItem_map.put(settingsItemViewWithArrow, i);
        }
        for(int i=0;i<photoSettingParams.size();i++){
        	int title = photoSettingParams.get(i).name;
        	SettingsItemViewWithArrow settingsItemViewWithArrow = new SettingsItemViewWithArrow(AeeCameraSettingActivityA10.this);
        	settingsItemViewWithArrow.setLeftText(title);
        	settingsItemViewWithArrow.setRightText(photoSettingParams.get(i).value);
        	mLl_photoSetting.addView(settingsItemViewWithArrow);
        	// Photo indexes start after the video rows: with 2 video rows, the first photo row
        	// gets index 2.
        	leftItem_map.put(settingsItemViewWithArrow, i+videoSettingParams.size());
		}
        for(int i=0;i<otherSettingParams.size();i++){
        	int title = otherSettingParams.get(i).name;
        	SettingsItemViewWithArrow settingsItemViewWithArrow = new SettingsItemViewWithArrow(AeeCameraSettingActivityA10.this);
        	settingsItemViewWithArrow.setLeftText(title);
        	settingsItemViewWithArrow.setRightText(otherSettingParams.get(i).value);
        	mLl_otherSetting.addView(settingsItemViewWithArrow);
        	// Other rows continue the count, so with 2 video rows and 1 photo row the first other
        	// row is 3.
        	leftItem_map.put(settingsItemViewWithArrow, i+videoSettingParams.size()+photoSettingParams.size());
		}
    }

    private void initListener() {
        for (SettingsItemViewWithArrow settingsItemViewWithArrow : leftItem_map.keySet()) {
            settingsItemViewWithArrow.setOnClickListener(this);
        }
        mIv_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AeeCameraSettingActivityA10.this.finish();
			}
		});
        // The item listener is set only once. It reads params, clickView and leftItemIndex at
        // click time, so later left clicks change what it writes.
        initListViewListener();
    }

    private void initListViewListener() {
        camera_rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clickView is the left row that opened this list, so its right-hand text is
                // updated to the chosen entry before the property is written.
                clickView.setRightText(params[position]);
                // Cases 0 and 1 are the only rows that open this list; any other value leaves the
                // camera properties untouched.
                switch (leftItemIndex) {//右边list
                    case 0:
                        // strip the trailing "fps"
                        String currentVideoSize = params[position].substring(0,params[position].length()-3);
                        // An entry shown as "Xfps" is written back as "X", the exact string that
                        // getSupportedVideoSizes returned.
                        cameraProperties.setStringPropertyValue(54789, currentVideoSize);
                        break;
                    case 1:
                        // Image size is written by position, so params must keep the order
                        // returned by getValueArrayString.
                        imageSize.setValueByPosition(position);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click clears the previous highlight first, and cases 0, 1 and 3 then add exactly
        // one row, so the list never holds more than one entry.
        if (!selectedItem_list.isEmpty() && selectedItem_list.get(0) != null) {
            selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
            selectedItem_list.clear();
        }
        clickView = (SettingsItemViewWithArrow) v;
        //通过点击的view找到左边按钮的位置
        int currentIndex = leftItem_map.get(v);
        // The cases assume fixed global indexes: 0 is video size, 1 is image size, 2 is formatting
        // and 3 is Wi-Fi. With one video row, one photo row and two other rows, the map yields
        // exactly 0 to 3.
        switch (currentIndex) {
            case 0://视频分辨率
                leftItemIndex = 0;
                List<String> resolutions = cameraProperties.getSupportedVideoSizes();
                params = new String[resolutions.size()];
                for (int i = 0; i < resolutions.size(); i++) {
                    // The suffix is added only for display and is stripped again when an entry is
                    // chosen.
                    params[i] = resolutions.get(i)+"fps";
                }
                setRightListContent(clickView, R.string.resolution);
                break;
            case 1://图片分辨率
                leftItemIndex = 1;
                params = imageSize.getValueArrayString();
                setRightListContent(clickView, R.string.resolution);
                break;
            case 2:
                leftItemIndex = 2;
                right_listContent.setVisibility(View.GONE);
                wifisetting_layout.setVisibility(View.GONE);
                // The card is checked here to skip the dialog, and again on confirm, since it can
                // be removed while the dialog is open.
                if (!cameraProperties.isSDCardExist()) {
                    ToastUtil.showInfoCenter(getString(R.string.dialog_card_removed), true);
                } else {
                    ShowConfirmDialog(getString(R.string.sure_format) + "?");
                }
                break;
            case 3:
                leftItemIndex = 3;
                clickView.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.GONE);
                wifisetting_layout.setVisibility(View.VISIBLE);
                selectedItem_list.add(clickView);
                changeWifiInfo();
                break;
            default:
                break;
        }
    }

    private void ShowConfirmDialog(String alertMessage) {
        MyCustomTransparentDialog mCustomTransparentDg = new MyCustomTransparentDialog(AeeCameraSettingActivityA10.this, false);
        mCustomTransparentDg.show();
        mCustomTransparentDg.setCancelBtnText(R.string.cancel);
        mCustomTransparentDg.setConfirmBtnText(R.string.sure);
        mCustomTransparentDg.setMessage(alertMessage);
        mCustomTransparentDg.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                // Only formatting uses this dialog, so confirm does nothing unless the last left
                // click was row 2.
                if (leftItemIndex == 2) {
                    if (!cameraProperties.isSDCardExist()) {
                        ToastUtil.showInfoCenter(getString(R.string.no_sdCard), true);
                        return;
                    }
                    MyProgressDialogs.showProgressDialog(AeeCameraSettingActivityA10.this, R.string.setting_format);
                    // formatStorage runs on a new thread so the UI thread is not blocked; the
                    // progress dialog stays up until the result is posted back.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int content = cameraAction.formatStorage()
                                    ? R.string.text_operation_success :R.string.text_operation_failed;
                            // settingHandler was created on the activity's main thread, so posting
                            // to it closes the dialog and shows the toast there.
                            settingHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyProgressDialogs.closeProgressDialog();
                                    ToastUtil.showInfoCenter(getString(content), true);
                                }
                            });
                        }
                    }).start();
                }
            }
            @Override
            public void onCancelBtnClick() {
               mCustomTransparentDg.dismiss();
            }
        });
    }

    private void changeWifiInfo() {
        Button wifisetting_cancel = (Button)findViewById(R.id.wifisetting_cancel_a10);
        Button wifisetting_confirm = (Button)findViewById(R.id.wifisetting_confirm_a10);
        final EditText et_ssid = (EditText)findViewById(R.id.new_ssid_a10);
        final EditText et_password = (EditText) findViewById(R.id.new_password_a10);
        final EditText confirm_password = (EditText) findViewById(R.id.confirm_password_a10);
        // The fields are emptied each time the panel opens, so input from an earlier visit is not
        // resubmitted; the name field is hidden.
        et_ssid.setText("");
        et_password.setText("");
        confirm_password.setText("");
        et_ssid.setVisibility(View.GONE);
        String currentSsid = cameraProperties.getCameraSsid();
        // Captured when the panel opens and compared against the confirmation on save to decide
        // whether to write a new password.
        final String currentPassword = cameraProperties.getCameraPassword();
        wifisetting_layout.setVisibility(View.VISIBLE);
        right_listContent.setVisibility(View.GONE);
        // Listeners are replaced on each call, so repeated visits to row 3 do not stack handlers.
        wifisetting_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String ssid = et_ssid.getText().toString();
                final String newPassword = et_password.getText().toString();
                String confirmPassword = confirm_password.getText().toString();
                // Accepts 8 to 10 characters: a 7- or 11-character password fails here, before the
                // match check.
                if (newPassword.length() > 10 || newPassword.length() < 8) {
                    Toast.makeText(AeeCameraSettingActivityA10.this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(AeeCameraSettingActivityA10.this, R.string.passwordnotsame, Toast.LENGTH_SHORT).show();
                    return;
                }
                wifisetting_layout.setVisibility(View.GONE);
                // Row 3 was added to selectedItem_list in onClick before this panel opened, so
                // index 0 is that row.
                selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
                selectedItem_list.clear();
                //修改wifi密码后，关闭相机并退出应用
                boolean isChangePassword=!currentPassword.equals(confirmPassword)&& !TextUtils.isEmpty(confirmPassword);
                if(isChangePassword){
                    cameraProperties.setCameraPassword(confirmPassword);
                }
                AeeApplication.getInstance().fdata.SetPowerOff();
                try {
                    // Waits 200 ms after the power-off request before exiting. An interrupt only
                    // prints the trace, and the exit still goes ahead.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ExitApp.getInstance().exit();
            }
        });
        wifisetting_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifisetting_layout.setVisibility(View.GONE);
                selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
                selectedItem_list.clear();
            }
        });
    }

    /**
     * Handed to AeeSettingView in initData and also used to post the format result. Messages whose
     * what code is 8202, 8203 or 8204 each show one fixed toast; all others are ignored.
     */
    private Handler settingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8202:
                    Toast.makeText(AeeCameraSettingActivityA10.this, R.string.formatsuccess, Toast.LENGTH_SHORT).show();
                    break;
                case 8203:
                    Toast.makeText(AeeCameraSettingActivityA10.this, R.string.formatfail, Toast.LENGTH_SHORT).show();
                    break;
                case 8204:
                    Toast.makeText(AeeCameraSettingActivityA10.this,
                            AeeCameraSettingActivityA10.this.getResources().getString(R.string.startformat),
                                    Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private class SettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // params is always assigned before this adapter exists, since setRightListContent is
            // called only after row 0 or 1 sets it.
            return params.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            // Standard view reuse: a new row is inflated only when no recycled view is offered,
            // and its holder caches the text view.
            if (convertView == null) {
                v = View.inflate(AeeCameraSettingActivityA10.this, R.layout.rightlist_item_content, null);
                holder = new ViewHolder();
                holder.tv_content = (TextView) v.findViewById(R.id.drone_item_leftlist);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            holder.tv_content.setText(params[position]);
            return v;
        }

        private class ViewHolder {
            TextView tv_content;
        }
    }

    private void setRightListContent(SettingsItemViewWithArrow settingsItemViewWithArrow, int titleRes) {
        settingsItemViewWithArrow.setBackgroundResource(R.drawable.settings_item_pressed);
        selectedItem_list.add(settingsItemViewWithArrow);
        right_listContent.setVisibility(View.VISIBLE);
        wifisetting_layout.setVisibility(View.GONE);
        tv_listTitle.setText(titleRes);
        // The adapter is created on first use. Later calls only refresh it, because params has
        // been replaced, and scroll back to the first entry.
        if(adapter == null){
            adapter = new SettingAdapter();
            camera_rightList.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
            camera_rightList.setSelection(0);
        }
    }

}
