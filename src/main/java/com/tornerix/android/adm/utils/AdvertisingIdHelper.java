package com.tornerix.android.adm.utils;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingIdHelper
{
    String advertisingId;
    Context context;

    public AdvertisingIdHelper(Context context)
    {
        this.context = context;
        new Thread(new AdvertisingIdFetcher(this)).start();
    }

    public String getAdvertisingId()
    {
        return this.advertisingId != null ? this.advertisingId : Settings.System.getString(this.context.getContentResolver(), "android_id");
    }
}
