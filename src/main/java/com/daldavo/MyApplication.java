package com.daldavo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import com.daldavo.db.DBManager;
import com.daldavo.dispatch.MqttConnection;
import com.daldavo.inbound.OnlineReporterThread;
import com.daldavo.locker.service.NetworkSignalService;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.mqtt.data.ConnectServerOk;
import com.daldavo.util.IPUtil;
import com.daldavo.util.Mylog;
import com.daldavo.util.RebootScheduler;
import com.daldavo.util.SaveLogHelper;
import com.daldavo.util.ThreadPoolHealthMonitor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

/**
 * Application subclass that keeps the process-wide instance and a list of activities passed to
 * addActivity, until removeActivity.
 */
public class MyApplication extends MultiDexApplication {
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<>();

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    private void initDatabase() {
        DBManager.getInstance();
    }

    private void startNetworkService() {
        try {
            startService(new Intent(this, NetworkSignalService.class));
        } catch (Exception ignored) {
        }
    }

    // 连接成功后订阅主题（必须异步线程）
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getConnectOk(ConnectServerOk co){
        // Runs on an EventBus background thread because the sleeps below add up to about 3
        // seconds. Topics are subscribed in a fixed order: request, clients, machine, org.
        Mylog.e("[MQTT_SUB] connect ok, start subscribe core topics");

        MqttConnection mqconnection= MqttConnection.getInstance();

        //订阅我的请求topic
        mqconnection.subscribeRequestTopic();
        SystemClock.sleep(1000);

        String clientsTopic = mqconnection.getClientsTopic();
        boolean okClients = mqconnection.subscribe(clientsTopic);
        Mylog.e("[MQTT_SUB] subscribe result topic=" + clientsTopic + ", ok=" + okClients);
        SystemClock.sleep(500);

        //本机的
        String machinetopic = mqconnection.getMachineTopic();
        boolean okMachine = mqconnection.subscribe(machinetopic);
        Mylog.e("[MQTT_SUB] subscribe result topic=" + machinetopic + ", ok=" + okMachine);
        SystemClock.sleep(1500);

        //订阅组织的
        String orgTopic = mqconnection.getOrgTopic();
        boolean okOrg = mqconnection.subscribe(orgTopic);
        Mylog.e("[MQTT_SUB] subscribe result topic=" + orgTopic + ", ok=" + okOrg);

        // MQTT 已连通：启动在线上报
        OnlineReporterThread.ensureStarted();
    }// EventBus

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before the services below are started, so this instance is already a
        // subscriber when they run.
        EventBus.getDefault().register(this);
        AppGlobals.appContext = this;
        initDatabase();

        // sqliteStudio
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SQLiteStudioService.instance().start(this);
        }
        IPUtil.getInstance().init(this);

        RebootScheduler.getInstance().init(this);

        SaveLogHelper.getInstance(this);
        ThreadPoolHealthMonitor.start();

        // 启动网络服务
        startNetworkService();
    }


    //记录当前app打开了哪些activity
    //判断一个activity是否运行
    public boolean isActivityOpen(Class<?> cls) {
        boolean b = false;
        // Matches the exact class only, so subclasses of cls do not count. An empty list gives
        // false.
        for (Activity activity : activities) {
            Class<? extends Activity> aClass = activity.getClass();
            if (aClass.equals(cls)) {
                b = true;
                break;
            }
        }
        return b;
    }

    //记录有哪些页面
    public void addActivity(Activity act) {
        activities.add(act);
    }

    public void removeActivity(Activity act) {
        activities.remove(act);
    }
}
