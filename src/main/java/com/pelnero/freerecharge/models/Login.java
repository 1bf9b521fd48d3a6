/*
 * Maps the Parse "Login" class. The setters write a user's name, number, email and device id under
 * fixed column keys, the getters read the name and device id back, and getQuery starts a typed
 * query over stored rows.
 */
package com.pelnero.freerecharge.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Login")
public class Login extends ParseObject{

    private String name="name";
    private String number="number";
    private String email="email";
    private String deviceId="deviceId";

    public void setName(String name){
        put(this.name,name);
    }

    public String getName(){
        return getString(this.name);
    }

    public void setNumber(String number){
        put(this.number,number);
    }

    public void setEmail(String email){
        put(this.email,email);
    }

    public void setDeviceId(String deviceId){
        put(this.deviceId,deviceId);
    }

    public String getDeviceId(){
        return getString(deviceId);
    }

    /**
     * Compares the stored device id with id without regard to case, so "ABC" and "abc" count as
     * the same device.
     */
    public boolean isValidUser(String id){
        return getDeviceId().equalsIgnoreCase(id);
    }

    public static ParseQuery<Login> getQuery(){
        return ParseQuery.getQuery(Login.class);
    }
}
