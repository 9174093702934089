/*
 * A MarkupCache that keeps the values it was created with, so refresh can restart its own download
 * through the manager.
 */
package unnamed;

import com.obderen.sdk.BannerAdSize;

class CacheRequestTask extends MarkupCache {

    private AdRequest config;
    private BannerAdSize size;
    private BannerAdCacheManager cacheManager;

    public void setConfig(AdRequest config) {
        this.config = config;
    }

    public void setSize(BannerAdSize size) {
        this.size = size;
    }

    public void setCacheManager(BannerAdCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * setCacheManager must be called first. refresh registers this same object again under its
     * size with a null MarkupListener.
     */
    @Override
    public void refresh() {
        if (cacheManager == null)
            throw new IllegalStateException("Cache Manager is missing!");

        cacheManager.startCaching(config, size, this, null);
    }

}
