/*
 * Shows banner markup in a dimmed, panel-themed activity with a close button. onCreate picks
 * cached or live markup from the intent, dims the window and calls buildLayout. buildLayout makes
 * a BannerAd for the parceled size, gets a framed view from a BannerAdHelper, adds the close
 * button and attaches the helper's WebView. The helper and the WebView are kept once created, so a
 * configuration change rebuilds the frame around the same WebView and its loaded content.
 */
package com.obderen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.AdResult;
import unnamed.AdView;
import unnamed.ObderenLog;
import unnamed.BannerAd;
import unnamed.BannerAdHelper;
import unnamed.DrawingUtils;
import unnamed.NetworkUtils;

public class DisplayBannerActivity extends Activity 
{
	String cachedMarkup;
	String markup;
	/**
	 * Holds the cached markup when the intent carries it, and otherwise the live markup extra.
	 */
	String markupToLoad;
	BannerAdSize adSize;
	BannerAd bannerController;
	BannerAdHelper viewFactory;
	AdResult bannerContainer;
	protected RelativeLayout webViewContainer;	
	protected AdView webViewHolder;
	protected WebView webView;
	boolean cacheIndicatorEnabled;
	
	private int bannerWidth;
    private int bannerHeight;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setTheme((android.R.style.Theme_Panel));
		super.onCreate(savedInstanceState);							
		// Without a network the activity finishes before it reads any extras or builds any views.
		if(!NetworkUtils.isNetworkAvailable(this))
		{
			ObderenLog.info("obderen.DisplayBannerAct","No internet connection for Banner display ... finishing()");
			this.finish();
			return;
		}
		
		Intent intent = getIntent();		
		cachedMarkup = intent.getStringExtra("com.obderen.sdk.BANNER_MARKUP_CACHED_EXTRA");
		markup = intent.getStringExtra("com.obderen.sdk.BANNER_MARKUP_EXTRA");
		adSize = intent.getParcelableExtra("com.obderen.sdk.BANNER_INTERSTITIAL_SIZE_EXTRA");
		markupToLoad = markup;
		if(cachedMarkup != null)
		{
			markupToLoad = cachedMarkup;
			ObderenLog.info("obderen.DisplayBannerAct","Loading interstitial using cached markup");
		}
		configureWindow();
		buildLayout();
	}
	
	
	protected void buildLayout()
	{
		// A fresh BannerAd is made on every call, including after a configuration change.
		// viewFactory keeps the first helper and the markup it was given.
		bannerController = new BannerAd(true);				
		bannerController.size = adSize;						
		cacheIndicatorEnabled = getIntent().getBooleanExtra("com.obderen.sdk.BANNER_CACHE_INDICATOR_ENABLED", false);
		bannerWidth = bannerController.size.getWidth();
		bannerHeight = bannerController.size.getHeight();					
		if(viewFactory == null)
		{
			viewFactory = new BannerAdHelper(DisplayBannerActivity.this, bannerController, markupToLoad);				
		}
		
		bannerController.setBannerAdHelper(viewFactory);						
		bannerContainer = viewFactory.createBannerView(bannerController.size, cacheIndicatorEnabled);			
		bannerController.onWillAppear();
		FrameLayout fl = (FrameLayout)bannerContainer.getView();				
		addCloseButton(fl);
		this.setContentView(fl);				
		attachWebView();
	}
	
	
	protected void addCloseButton(FrameLayout fl)
	{
		if(fl == null)
		{
			ObderenLog.warn("obderen.DisplayBannerAct", "Couldn't add close button. No view provided.");
			return;
		}
		Bitmap bm = DrawingUtils.loadCloseButton(this);
		int bmW = bm != null ? bm.getWidth() : 0;
		int bmH = bm != null ? bm.getHeight() : 0;					
		// Padding of half the bitmap size, together with margins of minus half, puts the button on
		// the frame's corner. A 40x40 bitmap gives 20 padding on each side and margins of -20 at
		// the top and right.
		fl.setPadding(bmW/2, bmH/2, bmW/2, bmH/2);					
		
		ImageView cb = new ImageView(this);
		cb.setImageBitmap(bm);		
		cb.setPadding(0,0,0,0);		
		cb.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finish(); } 		});						
		FrameLayout.LayoutParams cBLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		cBLayoutParams.gravity = Gravity.RIGHT;
		cBLayoutParams.setMargins(0, -bmH/2, -bmW/2, 0);
								
		fl.addView(cb, cBLayoutParams);
	}
	
	
	protected void configureWindow()
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.625f;
		getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(webView != null)
		{
			// The WebView has to leave its old parent before attachWebView re-adds it to the
			// rebuilt layout, because Android refuses to add a view that already has a parent.
			webViewContainer.removeView(webView);
		}
		ObderenLog.info("obderen.DisplayBannerAct", "Reconfiguring .... ");
		super.onConfigurationChanged(newConfig);
		if(bannerContainer != null)
		{
			bannerContainer.onOrientationChanged(0, 0.0);
		}
		ObderenLog.info("obderen.DisplayBannerAct", "Configuration Change");
		buildLayout();		
	}
		

	public void attachWebView()
	{				
		// The view with id 2 inside the content set by buildLayout must be a RelativeLayout, or
		// this cast throws.
		webViewContainer = (RelativeLayout)this.findViewById(2);												
		RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
		wvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wvLayoutParams.setMargins(0, 0, 0, 0);				
		 				
		// The WebView is taken from the helper's container only once and reused on later calls. It
		// is added only when it has no parent at the moment.
		if(webView == null)
		{
			webViewHolder = viewFactory.adContainer;
			webView = webViewHolder.getWebView();				
		}

		if(webView.getParent() == null)
		{
			webViewContainer.addView(webView, wvLayoutParams);
		}		
	}
			
	
	@Override
    protected void onSaveInstanceState(Bundle outState) 
	{		
        super.onSaveInstanceState(outState);        
        ObderenLog.info("obderen.DisplayBannerAct", "Saving WebView state");
        // Stores the WebView's history and state in the same bundle the framework saves, so that
        // onRestoreInstanceState can read them back.
        webView.saveState(outState);        
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
    	super.onRestoreInstanceState(savedInstanceState);	        
    	ObderenLog.info("obderen.DisplayBannerAct", "Restoring WebView state");
    	webView.restoreState(savedInstanceState);	        
    }
	        	
	
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();    
        this.finish();
    }
}
