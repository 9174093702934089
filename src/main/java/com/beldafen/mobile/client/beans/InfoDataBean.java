package com.beldafen.mobile.client.beans;

import java.util.List;

/**
 * A game's page: the game, its screenshots, its ad and the games recommended with it.
 */
public class InfoDataBean {
    public H5GameBean basicInfo;
    public List<ScreenShotBean> pictureList;
    public H5GameAd infoAd;
    public List<H5GameBean> recommendList;
}
