/*
 * Maps the Parse "Redeem" class, which pairs a device id with an integer amount. The setters fill
 * a row before saving, the getters read it back, and getQuery starts a typed query.
 */
package com.pelnero.freerecharge.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Redeem")
public class Redeem extends ParseObject {

    private String deviceId="deviceId";
    private String amount="amount";

    public void setDeviceId(String id){
        put(this.deviceId,id);
    }

    public String getDeviceId(){
        return getString(deviceId);
    }

    public void setAmount(int amt){
        put(this.amount,amt);
    }

    public int getAmount(){
        return getInt(amount);
    }

    public static ParseQuery<Redeem> getQuery(){
        return ParseQuery.getQuery(Redeem.class);
    }
}
