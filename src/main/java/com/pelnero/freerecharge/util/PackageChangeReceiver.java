/*
 * Listens for package-install broadcasts. When the installed package matches the one last recorded
 * in ConfigUtil, it saves a Postback that credits this device with the recorded payout. The save
 * runs in the background, and its callback clears the pending package on success and always
 * broadcasts refresh_balance.
 */
package com.pelnero.freerecharge.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnero.freerecharge.MainActivity;
import com.pelnero.freerecharge.models.Postback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class PackageChangeReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        if(intent!=null && intent.getData()!=null && intent.getAction()!=null && (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_INSTALL))){
            // The data arrives as package:<name>, so splitting on the colon and taking the second
            // part gives a name such as com.example.app.
            String pack=intent.getData().toString().split(":")[1];
            // ConfigUtil's static getters need init to have run first, and this receiver does not
            // rely on any other component having called it.
            ConfigUtil.init(ctx);
            if(ConfigUtil.getLastPackageName().contains(pack)){
                final Postback postback= ParseObject.create(Postback.class);
                postback.setDeviceId(MainActivity.getDeviceId(ctx));
                postback.setPackageName(pack);
                postback.setPayout(ConfigUtil.getLastPackageAmount());
                postback.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The pending credit is cleared only once it is saved, so a failed save
                        // loses no payout.
                        if (e == null) {
                            ConfigUtil.setLastPackageAmount(0);
                            ConfigUtil.setLastPackageName("");
                        }
                        Intent refresh=new Intent();
                        refresh.setAction("refresh_balance");
                        ctx.sendBroadcast(refresh);
                    }
                });
            }
        }
    }
}
