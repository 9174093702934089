/*
 * Lists the supported banner sizes, each with a width, a height and an ad type id, and lets a size
 * travel inside an Intent or Bundle. Parceling writes only the ordinal, and CREATOR reads it back
 * as an index into values().
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

/**
 * A fixed list of all the possible Banner sizes that Obderen supports.
 * <p>
 * 
 */
public enum BannerAdSize implements Parcelable
{
	SIZE_300x50(300, 50, 4),
	SIZE_320x50(320, 50, 5), 
	SIZE_300x250(300, 250,6),
	SIZE_320x480(320, 480, 7),
	SIZE_480x320(480, 320, 8),
	SIZE_768x1024(768, 1024, 9),
	SIZE_1024x768(1024, 768, 10);  	
	private int adTypeId;
	private int width;
	private int height;
	
	public static final EnumSet<BannerAdSize> ALL_SIZES = EnumSet.of(SIZE_300x50, 
																	SIZE_320x50, 
																	SIZE_300x250,
																	SIZE_320x480,
																	SIZE_480x320,
																	SIZE_768x1024,
																	SIZE_1024x768);
														
	public static final Parcelable.Creator<BannerAdSize> CREATOR = new Parcelable.Creator<BannerAdSize>() 
	{
		@Override
		public BannerAdSize createFromParcel(Parcel source){
			// The int is the ordinal that writeToParcel wrote, so reordering or inserting
			// constants changes which size a parceled value becomes. An out-of-range int throws
			// ArrayIndexOutOfBoundsException.
			return values()[source.readInt()];
		}
		
		@Override
		public BannerAdSize[] newArray(int size){
			return new BannerAdSize[size];
		}
	};
	
	private BannerAdSize(int w, int h, int adTypeId)
	{
		this.width = w;
		this.height = h;
		this.adTypeId = adTypeId;
	}
	 
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public int getAdTypeId(){
		return adTypeId;
	}
	
	@Override
	public String toString()
	{
		return String.format("[BannerAdSize width=%d height=%d adTypeId=%d]", width, height, adTypeId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes the ordinal, not adTypeId. For example, SIZE_300x250 is written as 2 even though
		// its id is 6.
		out.writeInt(ordinal());
	}

};
