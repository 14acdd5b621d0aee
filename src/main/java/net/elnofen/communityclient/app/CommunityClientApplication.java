package net.elnofen.communityclient.app;

import android.app.Application;

import net.elnofen.communityclient.Bean.DaoMaster;
import net.elnofen.communityclient.Bean.DaoSession;
import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

/**
 * Points Urls at the server named by the server_address setting and holds the login state and the
 * local cart's greenDAO session.
 */
public class CommunityClientApplication extends Application {
    public static String token;
    public static MyInfo myInfo = new MyInfo();
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        Urls.IP = getString(R.string.server_address);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "cart.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DaoSession getDaoInstant() {
        return daoSession;
    }
}
