package com.tornerix.android.adm.utils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdvertisingIdFetcher
        implements Runnable
{
    final AdvertisingIdHelper idProvider;

    AdvertisingIdFetcher(AdvertisingIdHelper provider)
    {
        this.idProvider = provider;
    }

    @Override
    public void run()
    {
        try
        {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.idProvider.context);
            this.idProvider.advertisingId = info.getId();
            LogUtils.i("Krux Android Adcertising ID: " + this.idProvider.advertisingId);
        }catch (IllegalStateException e){
            LogUtils.e(e.getMessage());
        } catch (GooglePlayServicesRepairableException e) {
            LogUtils.e( e.getMessage());
        }catch (IOException e) {
            LogUtils.e(e.getMessage());
        }catch (GooglePlayServicesNotAvailableException e) {
            LogUtils.e( e.getMessage());
        }
    }
}
