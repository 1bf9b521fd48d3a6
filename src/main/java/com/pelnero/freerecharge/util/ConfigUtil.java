/*
 * Keeps a few app settings in one private SharedPreferences file: the login flag, the user name,
 * and the name and amount of the last package offered. Every accessor is static and works on the
 * file that init opens, so init must run before any getter or setter is called.
 */
package com.pelnero.freerecharge.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtil {

    private static SharedPreferences mPreference;
    private static ConfigUtil mInstance;

    private static final String prefName="PrefName";
    private static final String login="login";
    private static final String userName="userName";
    private static final String lastPackageName="lastPackageName";
    private static final String lastPackageAmount="lastPackageAmount";

    public static ConfigUtil init(Context ctx){
        mPreference=ctx.getSharedPreferences(prefName,Context.MODE_PRIVATE);
        mInstance=new ConfigUtil();
        return mInstance;
    }

    public static ConfigUtil getInstance(){
        return mInstance;
    }

    /**
     * commit writes synchronously, so the value is stored before the call returns and a later init
     * sees it.
     */
    public static void setLogin(boolean logged){
        mPreference.edit().putBoolean(login,logged).commit();
    }

    public static void setUserName(String name){
        mPreference.edit().putString(userName,name).commit();
    }

    public static void setLastPackageName(String name){
        mPreference.edit().putString(lastPackageName,name).commit();
    }

    public static void setLastPackageAmount(int amount){
        mPreference.edit().putInt(lastPackageAmount,amount).commit();
    }

    /**
     * The defaults are an empty string and 0, so a package that was cleared reads the same as one
     * that was never set.
     */
    public static String getLastPackageName(){
        return mPreference.getString(lastPackageName,"");
    }

    public static int getLastPackageAmount(){
        return mPreference.getInt(lastPackageAmount,0);
    }

    public static String getUserName(){
        return mPreference.getString(userName,"");
    }

    public static boolean getLogin(){
        return mPreference.getBoolean(login,false);
    }
}
