/*
 * Shows the app wall in a full-screen activity with no title bar. initFromIntent builds a
 * transparent frame holding a bordered RelativeLayout and a close button, and setupLayout puts the
 * base class's container inside that RelativeLayout. setupLayout finds the RelativeLayout by id 2,
 * so initFromIntent must have set the content view first.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.AppWallActivity;
import unnamed.DrawingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class DisplayFullscreenAppWallActivity extends AppWallActivity
{
	
	protected RelativeLayout contentLayout;
	private int cacheIndicatorColor;
		
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);						
		
		this.initFromIntent();
		this.setupLayout();
	}
	

	@Override
	protected void initFromIntent()
	{
		super.initFromIntent();
		// Window features have to be requested before any content is added, so this call must stay
		// ahead of setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.cacheIndicatorColor = this.getIntent().getBooleanExtra("com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED", false) ? DrawingUtils.accentColor : Color.BLACK;
			
		Bitmap bm = DrawingUtils.loadCloseButton(this);
		
		FrameLayout fl = new FrameLayout(this);
		fl.setId(1);
		fl.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout ll = new RelativeLayout(this);
		ll.setId(2);
		ll.setBackgroundDrawable(DrawingUtils.createBorderDrawable(this.cacheIndicatorColor));
		ll.setPadding(1,1,1,1);		
		
		FrameLayout.LayoutParams llLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		llLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		llLayoutParams.setMargins(0, 0, 0, 0);				
				
		ImageView cb = new ImageView(this);
		cb.setImageBitmap(bm);
		cb.setPadding(0,0,0,0);		
		cb.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finish(); } 		});
		
		FrameLayout.LayoutParams cBLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		cBLayoutParams.gravity = Gravity.RIGHT;
		// Fixed margins of 5 pixels at the top and right keep the button just inside the frame's
		// top-right corner, since the frame here has no padding to hang over.
		cBLayoutParams.setMargins(0, 5, 5, 0);		
		
		this.setContentView(fl);				
		fl.addView(ll, llLayoutParams);		
		fl.addView(cb, cBLayoutParams);
	}
	
	
	@Override
	protected void setupLayout()
	{		
		contentLayout = (RelativeLayout) this.findViewById(2);

		RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
		wvLayoutParams.setMargins(0, 0, 0, 0);
		
		// A container that already has a parent is not moved; it only gets wrap-content params.
		if(this.getContainer().getParent() == null)
		{
			contentLayout.addView(this.getContainer(), wvLayoutParams);
		}
		else
		{
			this.getContainer().setLayoutParams(wvLayoutParams);				
		}
	}


	@Override
	protected ViewGroup getLayoutContainer()
	{
		return contentLayout;
	}
		
}
