/*
 * Device settings screen built from header and preference XML. Only PreferenceFragment and
 * PCDevicePreferenctFragment may be loaded as header fragments. The shared summary listener shows
 * each bound preference's value, and bindSummary fires it once at bind time with the stored
 * string. The nested fragment loads the device preferences, binds their summaries and fills the
 * pickup-camera list from the detected cameras. Its entries open sub-screens, restart the app or
 * reboot the device after a toggle, run an update check, or force a face-engine library download
 * on a static background executor while a progress dialog is shown.
 */
package com.daldavo.locker.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.daldavo.MyApplication;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.devicetest.HuojiaSetActivity_;
import com.daldavo.locker.ui.devicetest.LockerTest_;
import com.daldavo.locker.ui.devicetest.ShowBackHomeBtnActivity_;
import com.daldavo.locker.ui.devicetest.ThirdManageActivity_;
import com.daldavo.locker.ui.devicetest.TtsActivity_;
import com.daldavo.ota.CatOtaInstaller;
import com.daldavo.util.AndroidUtil;
import com.daldavo.util.ArcSoftInitializer;
import com.daldavo.util.CameraIdUtil;
import com.daldavo.util.Mylog;
import com.daldavo.util.SystemUIKiller;
import com.daldavo.util.ThreadPoolManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 通用设置的代码
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Static, so it is shared by every fragment instance and outlives any single activity.
     */
    private static final ExecutorService backgroundExecutor = ThreadPoolManager.single("settings-bg");
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener
            = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // toString turns non-string values such as a Boolean into "true" or "false" before
            // they are shown.
            String stringValue = o.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 when the value is not among the entry values, for example an empty
                // stored string, and the summary is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);
                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be persisted.
            return true;
        }
    };

    /**
     * Shows the Up button in the action bar, if there is one.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar2();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any other fragment name is rejected, so headers can only open these two classes.
        return (PreferenceFragment.class.getName().equals(fragmentName))
                || (PCDevicePreferenctFragment.class.getName().equals(fragmentName));

    }


    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pre_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }


    @Override
    public boolean onIsMultiPane() {
        // Shows headers and content side by side only when isLargeScreen holds.
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Mylog.d("Home !!!!");
                // Up closes this activity. Items other than home are not consumed.
                finish();
                return true;
        }
        return false;
    }


    private static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout. Only xlarge, or any larger size code, passes
        // the >= test.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Binds the preference's summary to its value and shows the current value.
     */
    private static void bindSummary(Preference preference) {
        // getString throws ClassCastException if the key holds a non-string value, so only
        // string-backed preferences belong here. A missing key gives "", which blanks the summary.
        preference.setOnPreferenceChangeListener(summaryChangeListener);
        // Trigger the listener immediately with the preference's
        // current value.
        summaryChangeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }


    /**
     * Fragment for the device preferences. It owns the progress dialog used by the face-engine
     * download and closed in onStop.
     */
    public static class PCDevicePreferenctFragment extends PreferenceFragment {
        /**
         * Created on the first face-engine request and reused after that. It is dismissed by the
         * worker's finally block and in onStop.
         */
        ProgressDialog progressDialog;

        /**
         * 填充摄像头下拉；若当前配置无效则回落到第一个真实摄像头
         */
        private void populateCameraList() {
            Preference pref = findPreference("pref_pickup_camera_id");
            // Returns quietly if the key is missing or is not a list.
            if (!(pref instanceof ListPreference)) return;
            ListPreference lp = (ListPreference) pref;

            java.util.List<CameraIdUtil.CameraItem> items = CameraIdUtil.listCameras(getActivity());
            // With no cameras the list is disabled and bindSummary is skipped, so the "none
            // detected" summary stays.
            if (items.isEmpty()) {
                lp.setEnabled(false);
                lp.setSummary("未检测到摄像头");
                return;
            }

            // Parallel arrays: entry i shows label i and stores id i.
            CharSequence[] entries = new CharSequence[items.size()];
            CharSequence[] values  = new CharSequence[items.size()];
            for (int i=0;i<items.size();i++) {
                entries[i] = items.get(i).label;
                values[i]  = items.get(i).id;
            }
            lp.setEntries(entries);
            lp.setEntryValues(values);
            lp.setEnabled(true);

            String defaultId = items.get(0).id;
            String cur = lp.getValue();
            // 原有选择为空/不在列表里/已经设为 auto，都重置为第一个真实摄像头
            if (cur == null || cur.isEmpty() || "auto".equals(cur) || !CameraIdUtil.isCameraAvailable(getActivity(), cur)) {
                // Example: a stored "auto" is replaced by the first id with no toast. A stored id
                // that isCameraAvailable rejects is replaced and the toast is shown. MyPreference
                // gets the same id so both stores agree.
                lp.setValue(defaultId);
                // 同步到 MyPreference
                MyPreference.getInstance(getActivity()).setPickupCameraId(defaultId);
                // 仅当之前配置了具体摄像头但已不可用时提示一下
                if (cur != null && !cur.isEmpty() && !"auto".equals(cur)) {
                    Toast.makeText(getActivity(), "原摄像头不可用，已改选第一个", Toast.LENGTH_SHORT).show();
                }
            }

            // Bound after any reset, so the summary shows the label of the final value.
            bindSummary(lp);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pre_devices);
            // Needed for this fragment's onOptionsItemSelected to receive menu items.
            setHasOptionsMenu(true);

            // Each key must exist in pre_devices: findPreference returns null for an unknown key,
            // and bindSummary would then throw.
            bindSummary(findPreference("pref_terminal_id"));
            bindSummary(findPreference("pref_terminal_address"));
            bindSummary(findPreference("pref_locker_controller_address"));
            bindSummary(findPreference("pref_scanner_address"));
            bindSummary(findPreference("pref_scanner_type"));
            bindSummary(findPreference("pref_drive_type"));
            // 取件摄像头
            populateCameraList();
            bindSummary(findPreference("pref_camera_rotation"));
            bindSummary(findPreference("pref_channel_lock_type"));
            bindSummary(findPreference("pref_id_reader_address"));
            //tts测试页面
            Preference tts_ct = findPreference("pref_tts_test");
            //第三方快递业务管理
            Preference third_manage = findPreference("pref_third_manage");
            //货架设置
            Preference showBackHome = findPreference("pref_hj_dengdai");
            //是否显示回到上一页的返回键
            Preference back2search = findPreference("show_back_home_btn");
            //柜体测试页面
            Preference locker_test_ct = findPreference("pref_locker_test");
            //系统功能菜单
            Preference main_menu = findPreference("pref_main_menu");
            //运单或卷码显示格式
            Preference shfl_show_format = findPreference("pref_shelf_show_format");
            //给标准提取码设置页面增加入口
            Preference pickupCodeSettings = findPreference("pref_pickup_code_settings");
            //给妈妈工作站提取码设置页面增加入口
            Preference momPickupCodeSettings = findPreference("pref_yt_pickup_code_settings");
            //检测更新
            Preference cotaota = findPreference("pref_check_update");
            // These preferences are used below without null checks, so every key must exist in
            // pre_devices.
            Preference arcsoftFaceSoUpdate = findPreference("pref_force_update_face_engine");
            // 显示或隐藏UI搜索提示页面，重启应用生效
            Preference showKdLayout = findPreference("show_search_kd_layout");
            // 键盘按键音开关，重启设备生效
            Preference enableVoiceKb = findPreference("pref_keyboard_voice_enabled");
            // The cast in the log line expects a Boolean value, as from a two-state preference.
            // new Handler() binds to the calling thread's looper. The 1 s delay lets this listener
            // return true, so the value is saved before the app restarts.
            showKdLayout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Mylog.d("show_search_kd_layout = " + ( (boolean)newValue ) );
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // 稍加延迟后重启应用
                            AndroidUtil.restartApp(MyApplication.getInstance().getApplicationContext());
                        }
                    }, 1000);
                    return true;
                }
            });
            // 控制键盘按键语音提示
            enableVoiceKb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same Boolean expectation as above. The toast is shown first, and the reboot
                    // is posted 1.2 s later, after the value has been saved.
                    Mylog.d("pref_keyboard_voice_enabled = " + ((boolean) newValue));

                    // 给用户一个明确提示：改完要重启
                    android.widget.Toast.makeText(
                            getActivity(),
                            "键盘按键音配置已变更，设备将重启生效",
                            android.widget.Toast.LENGTH_LONG
                    ).show();

                    // 延迟 1.2s 重启设备
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            com.daldavo.util.AndroidUtil.reboot();
                        }
                    }, 1200);

                    return true; // 允许保存开关状态
                }
            });
            // Every click listener here returns false, so default click handling still runs after
            // the target activity has been started.
            tts_ct.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), TtsActivity_.class);
                    startActivity(intent);
                    return false;
                }
            });
            third_manage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), ThirdManageActivity_.class);
                    startActivity(intent);
                    return false;
                }
            });
            shfl_show_format.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), ShelfShowFormatActivity.class);
                    startActivity(intent);
                    return false;
                }
            });

            // 给标准提取码设置 增加入口
            pickupCodeSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent it = new Intent(getActivity(), PickupCodeSettingsActivity.class);
                    startActivity(it);
                    return false;
                }
            });
            // 给妈妈工作站提取码计算与格式设置增加入口
            momPickupCodeSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent it = new Intent(getActivity(), MomStationPickupCodeSettingsActivity.class);
                    startActivity(it);
                    return false;
                }
            });
            // 货架设置
            showBackHome.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), HuojiaSetActivity_.class);
                    startActivity(intent);
                    return false;
                }
            });
            // 取件页面显示回到上一页的问题
            back2search.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), ShowBackHomeBtnActivity_.class);
                    startActivity(intent);
                    return false;
                }
            });

            // 柜体调试页面
            locker_test_ct.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Intent intent = new Intent(getActivity(), LockerTest_.class);
                    startActivity(intent);
                    return false;
                }
            });
            // 系统功能菜单
            main_menu.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    //激活状态栏
                    SystemUIKiller.doEnableSystemUI();
                    Intent intent = new Intent();
                    // NO_HISTORY keeps the menu out of the back stack once the user leaves it. The
                    // intent is built on AppGlobals.appContext rather than the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setClass(AppGlobals.appContext, ActivityAndroidMainMenu_.class);
                    startActivity(intent);
                    return false;
                }
            });
            cotaota.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    try {
                        // Only exceptions thrown out of this call are caught, and each one is
                        // shown as the same fixed error toast.
                        CatOtaInstaller.getInstance(getActivity()).checkAndUpgrade();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.toast_error_get_info, Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
            arcsoftFaceSoUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //取出当前终端信息,如果终端没有开启人脸识别,则进行提示并放弃此次操作
                    if (!RunTimeData.getIns().getMachineConfigCached(getActivity()).must_verify_id) {
                        // Stops before any dialog or download when must_verify_id is false in the
                        // cached machine config.
                        Toast.makeText(getActivity(), "此机器没有开启人脸识别", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    //显示进度框并在后台强制下载人脸引擎so文件
                    if (progressDialog == null) {
                        // Non-cancelable spinner, so it stays up until the worker dismisses it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.initializing));
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    progressDialog.show();
                    // Returns at once. The download runs on backgroundExecutor.
                    downloadSoFiles();
                    return false;
                }

                private void downloadSoFiles() {
                    backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getActivity() is read on the worker thread, when the fragment
                                // may already be detached.
                                ArcSoftInitializer.getIns(getActivity()).forceDownloadSoFiles();
                            } catch (Throwable e) {
                                Mylog.e(e);
                            } finally {
                                // The dialog is closed whether the download succeeds or throws.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case android.R.id.home:
                    // Up starts a new SettingsActivity instead of finishing. Other items go to the
                    // superclass.
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onStop() {
            // Closes the dialog when the fragment stops. A download already started keeps running.
            if (progressDialog != null)
                progressDialog.dismiss();
            super.onStop();
        }
    }

}
