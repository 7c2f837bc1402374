/*
 * Fetches ads with a GET through OneAPIRequest's "ads" API, parsed by AdsParser, and sends the
 * current time formatted by DateUtil as the user_local_time URL parameter.
 */
package com.edmodo.androidlibrary.network;

import com.edmodo.androidlibrary.datastructure.ads.Ads;
import com.edmodo.androidlibrary.parser.AdsParser;
import com.edmodo.app.util.DateUtil;

import java.util.Date;

public class GetAdsRequest extends OneAPIRequest<Ads> {

    private static final String API_NAME = "ads";

    public GetAdsRequest(NetworkCallback<Ads> callback) {
        super(Method.GET, API_NAME, new AdsParser(), callback);

        String triggerDate = DateUtil.getUTCFormattedStringWithZone(new Date());
        addUrlParam("user_local_time", triggerDate);
    }
}
