package com.tornerix.android.adm.utils;

import android.net.Uri;
import android.os.Bundle;

import java.util.Iterator;

public class UrlHelper
{
    public static String buildUrl(String base, Bundle params)
    {
        Uri.Builder builder = Uri.parse(base).buildUpon();

        if ((params != null) && (params.keySet().size() > 0))
        {
            for (Iterator keyIterator = params.keySet().iterator(); keyIterator.hasNext(); )
            {
                String key = (String)keyIterator.next();

                builder.appendQueryParameter(key, params.get(key).toString());
            }

        }

        return builder.build().toString();
    }
}
