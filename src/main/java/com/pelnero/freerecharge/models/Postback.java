/*
 * Maps the Parse "Postback" class, with one row for each credited install. The device id,
 * installed package name and payout are set before saving, the getters read them back, and
 * getQuery starts a typed query over them.
 */
package com.pelnero.freerecharge.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Postback")
public class Postback extends ParseObject{

    private String deviceId="deviceId";
    private String payout="payout";
    private String packageName="package";

    public void setDeviceId(String deviceId){
        put(this.deviceId,deviceId);
    }

    /**
     * The payout is stored as a number so that getPayout can read it back with getInt.
     */
    public void setPayout(int payout){
        put(this.payout,payout);
    }

    public void setPackageName(String name){
        put(this.packageName,name);
    }

    public int getPayout(){
        return getInt(payout);
    }

    public String getPackageName(){
        return getString(packageName);
    }

    public String getDeviceId(){
        return getString(deviceId);
    }

    public static ParseQuery<Postback> getQuery(){
        return ParseQuery.getQuery(Postback.class);
    }
}
