/*
 * Shows the app wall as a dimmed, panel-themed dialog whose container sits inside a padded frame,
 * with a close button on its top-right corner. onCreate builds the frame and the button in
 * initFromIntent. setupLayout then places the container or re-lays it out, and getLayoutContainer
 * hands the stored layout back to the base class. The cache indicator extra changes only the
 * border color.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.AdView;
import unnamed.AppWallActivity;
import unnamed.DrawingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class DisplayAppWallActivity extends AppWallActivity
{
	
	protected RelativeLayout contentLayout;
	private int cacheIndicatorColor;
		
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		// The theme is set before super.onCreate so that it applies to the window and to every
		// view created after it.
		setTheme((android.R.style.Theme_Panel));
		super.onCreate(savedInstanceState);						
		
		this.initFromIntent();
		this.setupLayout();
	}
	

	@Override
	protected void initFromIntent()
	{
		super.initFromIntent();
		// When the extra is true the border uses DrawingUtils.accentColor, and otherwise black; a
		// missing extra counts as false.
		this.cacheIndicatorColor = this.getIntent().getBooleanExtra("com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED", false) ? DrawingUtils.accentColor : Color.BLACK;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.625f;
		getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		Bitmap bm = DrawingUtils.loadCloseButton(this);
		int bmW = bm != null ? bm.getWidth() : 0;
		int bmH = bm != null ? bm.getHeight() : 0;
		
		FrameLayout fl = new FrameLayout(this);
		fl.setId(1);
		fl.setBackgroundColor(Color.TRANSPARENT);		
		fl.setClipChildren(false);
		fl.setClipToPadding(false);
		// Padding the frame by the full button size leaves room for the button to hang outside the
		// container. Without a bitmap both sizes are 0 and no padding is added.
		fl.setPadding(bmW, bmH, bmW, bmH);		
		
		AdView ll = getContainer();
		ll.setId(2);

		ll.setBackgroundColor(Color.WHITE);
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
		// Negative margins of half the button size pull it up and right across the corner. A 40x40
		// button gets top and right margins of -20, so it straddles the container's top-right
		// corner. Child clipping is turned off on the frame, so the part that hangs over stays
		// visible.
		cBLayoutParams.setMargins(0, -bmH/2, -bmW/2, 0);		
		
		this.setContentView(fl);				
		fl.addView(ll, llLayoutParams);		
		fl.addView(cb, cBLayoutParams);
	}
	
	
	@Override
	protected void setupLayout()
	{						
		// When the container has no parent, it is added to the view found by id 2. Otherwise only
		// its layout params are reset to wrap content.
		if(this.getContainer().getParent() == null)
		{
			contentLayout = (RelativeLayout) this.findViewById(2);
			this.getContainer().setBackgroundColor(Color.WHITE);

			RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
			wvLayoutParams.setMargins(0, 0, 0, 0);
		
			contentLayout.addView(this.getContainer(), wvLayoutParams);
		}
		else
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			this.getContainer().setLayoutParams(layoutParams);				
		}
	}


	@Override
	protected ViewGroup getLayoutContainer()
	{
		// Returns whatever setupLayout last stored; the field is assigned only in its parent-less
		// branch.
		return contentLayout;
	}
		
}
