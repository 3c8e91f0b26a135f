/*
 * Gates sending on connectivity: the active network from the connectivity service must exist and
 * be connected. Otherwise the method returns false and, when asked, shows an alert whose one
 * button opens the wireless settings through the given context.
 */
package com.elrazo.net.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtil {

    /**
     * true when there is a connected active network. Otherwise false, and with showSettings a
     * prompt on the context offers the system's network settings.
     */
    public static boolean checkNetwork(final Context context, boolean showSettings, boolean settingsCancelable, boolean settingsTouchOutside) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check below treats the same as a network that
        // is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (showSettings) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("网络不可用")
                    .setMessage("当前没有可用的网络,请设置网络")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .create();
            dialog.setCancelable(settingsCancelable);
            dialog.setCanceledOnTouchOutside(settingsTouchOutside);
            // Shown without blocking, so false is returned at once while the prompt stays up.
            dialog.show();
        }
        return false;
    }
}
