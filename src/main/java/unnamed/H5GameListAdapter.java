/*
 * Binds game rows that may carry an optional list ad and an optional promoted game, and that
 * change shape by the bean's cp flag. A flag of 1 hides rating, file size and download button and
 * shows tip text and an image overlay. Any other value shows the rating, size and download state
 * instead. The ad and promoted blocks have their own click listeners that open links or catalog
 * screens, while the rest of the row opens the game's info screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.AdBean;
import com.beldafen.mobile.client.beans.H5GameAd;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.CatalogDetailActivity;
import com.beldafen.mobile.client.uis.widgets.DownloadButton;
import com.squareup.picasso.Picasso;

public class H5GameListAdapter extends GameListAdapterBase {

    public H5GameListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every item must be an H5GameBean; getView casts without checking.
        final H5GameBean bean = (H5GameBean) items.get(position);
        int isCpGame = bean.getIsCpGame();
        final ViewHolder viewholder;
        // Views are looked up once per inflated row and kept in the holder, so reused rows skip
        // the findViewById calls.
        if (convertView == null) {
            convertView = UiUtils.inflateView(context,
                    R.layout.h5gamelist_item_shendu, parent, false);
            viewholder = new ViewHolder();
            viewholder.image = (ImageView) convertView.findViewById(R.id.image);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.playNumText = (TextView) convertView
                    .findViewById(R.id.playNum);
            viewholder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.ratingbar);
            viewholder.downloadButton = (DownloadButton) convertView.findViewById(R.id.download);
            viewholder.fileSizeText = (TextView) convertView.findViewById(R.id.filesize);
            viewholder.tipText = (TextView) convertView.findViewById(R.id.gametip);
            viewholder.ratingBox = (LinearLayout) convertView
                    .findViewById(R.id.ratingbarbox);
            viewholder.fileSizeBox = (LinearLayout) convertView
                    .findViewById(R.id.filesizebox);

            // 游戏讯广告
            viewholder.adLayout = (ViewGroup) convertView.findViewById(R.id.list_ad);
            viewholder.adImage = (ImageView) convertView.findViewById(R.id.list_ad_img);

            viewholder.promotionLayout = (ViewGroup) convertView.findViewById(R.id.promotion_container);
            // The promotion icon is the image view nested inside promotion_img, not a view with
            // that id.
            viewholder.promotionImage = (ImageView) convertView.findViewById(R.id.promotion_img).findViewById(R.id.image);
            viewholder.promotionTitle = (TextView) convertView.findViewById(R.id.promotion_title);
            viewholder.promotionRating = (RatingBar) convertView.findViewById(R.id.promotion_ratingbar);
            viewholder.promotionIntro = (TextView) convertView.findViewById(R.id.promotion_intro);
            viewholder.promotionLayout = (ViewGroup) convertView.findViewById(R.id.promotion_container);

            // for cp
            viewholder.overlayText = (TextView) convertView.findViewById(R.id.imgoverlaytext);
            viewholder.overlayImage = (ImageView) convertView.findViewById(R.id.imgoverlay);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // bean is reassigned on every bind so download-button clicks act on the row's current
        // game.
        viewholder.bean = bean;

        Picasso.with(context).load(bean.getImage()).fit()
                .centerCrop().into(viewholder.image);

        viewholder.title.setText(bean.getName());
        viewholder.playNumText.setText(bean.getPlayNum());
        viewholder.tipText.setText(bean.getTips());
        // 游戏讯广告
        if (bean.ad != null) {
            viewholder.adLayout.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(bean.ad.image)
                    .fit()
                    .centerCrop()
                    .into(viewholder.adImage);

            viewholder.adLayout.setOnClickListener(new H5GameAdClickListener(bean.ad, position));
        } else {
            // Hidden when the bean has no ad, which also hides an ad block left visible on a
            // reused row.
            viewholder.adLayout.setVisibility(View.GONE);
        }
      
        //游戏广告位投放
        if (bean.gameLikeAd!=null) {
        	viewholder.promotionLayout.setVisibility(View.VISIBLE);
        	viewholder.promotionTitle.setText(bean.gameLikeAd.name);
        	// Falls back to 3.5 stars when the score does not parse, such as null or non-numeric
        	// text. A score of "4" gives 4 stars, with no halving as there is for the main rating.
        	float score = 3.5f;
        	try {
        		score = Float.parseFloat(bean.gameLikeAd.score);
        	} catch(Exception e) {
        	}
        	viewholder.promotionRating.setRating(score);
        	viewholder.promotionIntro.setText(bean.gameLikeAd.intro);
        	
        	// The icon is loaded only for a non-empty URL.
        	if (!TextUtils.isEmpty(bean.gameLikeAd.icon_image_url)) {
	            Picasso.with(context)
	                    .load(bean.gameLikeAd.icon_image_url)
	                    .fit()
	                    .centerCrop()
	                    .into(viewholder.promotionImage);
        	}
        	
        	viewholder.promotionLayout.setOnClickListener(new AdBeanClickListener(bean.gameLikeAd, position));
        } else {
        	// Hidden when there is no promoted game, as with the list ad above.
        	viewholder.promotionLayout.setVisibility(View.GONE);
        }
        
        // cp rows get no rating, size or download binding; their tip text is set again here.
        if (isCpGame == 1) {
            viewholder.ratingBox.setVisibility(View.GONE);
            viewholder.fileSizeBox.setVisibility(View.GONE);
            viewholder.downloadButton.setVisibility(View.GONE);
            viewholder.tipText.setVisibility(View.VISIBLE);
            viewholder.overlayText.setVisibility(View.VISIBLE);
            viewholder.overlayImage.setVisibility(View.VISIBLE);
            viewholder.tipText.setText(bean.getTips());
        } else {
            viewholder.downloadButton.setVisibility(View.VISIBLE);
            viewholder.ratingBox.setVisibility(View.VISIBLE);
            viewholder.fileSizeBox.setVisibility(View.VISIBLE);

            // The score is a float, so halves are kept: a score of 7 gives 3.5 stars.
            viewholder.ratingBar.setRating(bean.getScore() / 2);
            viewholder.fileSizeText.setText(bean.getFileSize());
            viewholder.tipText.setVisibility(View.GONE);
            viewholder.overlayText.setVisibility(View.GONE);
            viewholder.overlayImage.setVisibility(View.GONE);

            // Picks the button state from DownloadManager for this game's id.
            bindDownloadState(viewholder);
        }

        // Set on every bind for both kinds of row; the ad and promotion blocks keep their own
        // listeners.
        bindPlayClick(convertView, bean, position);

        return convertView;
    }

    /**
     * Opens an ad by its type: "link" views the link URL, while "tag" and "theme" open the catalog
     * screen with 0 and 1 as its first argument. Any other type does nothing. Each handled type
     * logs the click with the page name and row position.
     */
    class H5GameAdClickListener implements View.OnClickListener {
        H5GameAd ad;
        int position;

        public H5GameAdClickListener(H5GameAd ad, int position) {
            this.ad = ad;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (ad != null) {
                if (ad.type.equals("link")) {
                    // The link is parsed as a URI and started with the adapter's context.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.link));
                    context.startActivity(intent);
                    Analytics.getInstance().logClick(context, getPageName(), "list_ad",
                            "link", ad.link, String.valueOf(position));
                } else if (ad.type.equals("tag")) {
                    CatalogDetailActivity.start(context, 0, ad.link,
                            ad.content);
                    Analytics.getInstance().logClick(context, getPageName(), "list_ad",
                            "tag", ad.link, String.valueOf(position));
                } else if (ad.type.equals("theme")) {
                    CatalogDetailActivity.start(context, 1, ad.link,
                            ad.content);
                    Analytics.getInstance().logClick(context, getPageName(), "list_ad",
                            "theme", ad.link, String.valueOf(position));
                }
            }
        }
    }
    
    class AdBeanClickListener implements View.OnClickListener {
    	/**
    	 * Opens the url with an ACTION_VIEW intent and, unlike the list-ad listener, logs no
    	 * click.
    	 */
    	AdBean ad;
    	int position;
    	public AdBeanClickListener(AdBean ad, int position) {
    		this.ad = ad;
	    	this.position = position;
    	}
		@Override
		public void onClick(View v) {
			if (ad != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(ad.url));
	            context.startActivity(intent);
			}
			
		}
    	
    }

}
