/*
 * Gives a read-only view of the Parse "OfferWall" class. Each getter reads one column of a fetched
 * offer row (name, link, payout, icon, tag and flags), and getQuery starts a typed query to fetch
 * those rows.
 */
package com.pelnero.freerecharge.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("OfferWall")
public class OfferWall extends ParseObject {

    private String offer_name="offer_name";
    private String url="url";
    private String payout="payout";
    private String isActive="isActive";
    private String icon="icon";
    private String offer_tag="offer_trag";
    private String hot="hot_offer";
    private String myApp="myApp";

    public String getOfferName(){
        return getString(offer_name);
    }

    public String getUrl(){
        return getString(url);
    }

    /**
     * Read with getInt, which gives 0 when the payout column has no value.
     */
    public int getPayout(){
        return getInt(payout);
    }

    public boolean isActive(){
        return getBoolean(isActive);
    }

    public boolean isMarketUrl(){
        return getUrl().startsWith("https://play.google.com/");
    }

    public String getIcon(){
        return getString(icon);
    }

    public String getTag(){return getString(offer_tag);}

    public String getHotOffer(){return getString(hot);}

    public boolean isMyApp(){
        return getBoolean(myApp);
    }

    public static ParseQuery<OfferWall> getQuery(){
        return ParseQuery.getQuery(OfferWall.class);
    }
}
