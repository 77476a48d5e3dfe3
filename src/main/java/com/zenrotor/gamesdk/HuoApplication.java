package com.zenrotor.gamesdk;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.tapsdk.tapad.group.model.OaidModel;
import com.zenrotor.sdkmaster.inner.InnerSdkManager;

/**
 * The game SDK's start: the game's Application, or its base class.
 */
public class HuoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        InnerSdkManager.getInstance().init(this);
        OaidModel.prefetchAllOaids(this);
    }

    /**
     * The device's OAID, "" when it has none.
     */
    public static String getOaid() {
        String oaid = OaidModel.getOaid();
        return oaid == null ? "" : oaid;
    }
}
