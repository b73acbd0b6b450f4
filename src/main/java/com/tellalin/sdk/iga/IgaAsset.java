package com.tellalin.sdk.iga;

/**
 * One in-game ad slot: its type and size, and the results of its last load.
 */
public class IgaAsset {
    public String igaType;
    public int width;
    public int height;
    /**
     * 1 for the full-unit (FU) slot, 2 for the in-scene slots.
     */
    public int igaContainerType;
    public String offerId = "";
    public String path = "";
    public String iconPath = "";
    public String igaFUClickUrl = "";
    public String successTracker = "";
    public String failureTracker = "";
    public String errorMessage = "";

    public static IgaAsset create(String igaType, int width, int height, int igaContainerType) {
        IgaAsset asset = new IgaAsset();
        asset.igaType = igaType;
        asset.width = width;
        asset.height = height;
        asset.igaContainerType = igaContainerType;
        return asset;
    }
}
