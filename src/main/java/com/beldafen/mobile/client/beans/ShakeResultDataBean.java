/*
 * Pairs the games and ads from one shake; both lists stay null until assigned.
 */
package com.beldafen.mobile.client.beans;

import java.util.List;

public class ShakeResultDataBean {
	
	public List<H5GameBean> shakeGames;
	public List<AdBean> shakeAds;

}
