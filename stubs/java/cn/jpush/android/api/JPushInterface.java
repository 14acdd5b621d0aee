// Stand-in for JPush (cn.jpush.android.api.JPushInterface): no push service here; the registration id is a
// stable id derived from the package name and kept in SharedPreferences "jpush".
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            byte[] name = context.getPackageName().getBytes(StandardCharsets.UTF_8);
            id = UUID.nameUUIDFromBytes(name).toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
