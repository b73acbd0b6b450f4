package com.tellalin.sdk.banners;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner placement with the on-screen containers the publisher gave for it.
 */
public class BannerUnit {
    public final List<TellalinBannerView> containerList = new ArrayList<>();

    public List<TellalinBannerView> getContainerList() {
        return containerList;
    }
}
