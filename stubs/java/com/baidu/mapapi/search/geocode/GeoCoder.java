// Plain stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): a search service, not rebuilt. A reverse
// geocode answers, on the main thread, with the address of this machine's location setting (see
// com.baidu.location.BDLocation) and a few places named from it at the asked point.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                BDLocation here = new BDLocation();
                ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
                detail.province = here.getProvince();
                detail.city = here.getCity();
                detail.district = here.getDistrict();
                detail.street = here.getStreet();
                detail.streetNumber = here.getStreetNumber();
                String area = detail.province + detail.city + detail.district;
                List<PoiInfo> pois = new ArrayList<>();
                // A place's address is where it lies, without its own name.
                pois.add(poi(detail.street + detail.streetNumber, area, option));
                pois.add(poi(detail.street, area, option));
                pois.add(poi(detail.district, detail.province + detail.city, option));
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(detail, pois));
            }
        });
        return true;
    }

    private static PoiInfo poi(String name, String address, ReverseGeoCodeOption option) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.address = address;
        info.location = option.location;
        return info;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
