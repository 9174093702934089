/*
 * Refreshes app-wall markup by handing itself, the configured site id and its config to a loader,
 * which fills the cache in the background.
 */
package unnamed;

class AppWallCache extends MarkupCache {
	
    private AppWallConfig config;
    private AppWallLoader loader;
    
    @Override
    public void refresh() {
    	if (loader == null) {
    		throw new IllegalStateException("AppWallHelper is missing!");
    	}
    	loader.setCache(this);
    	loader.setSiteId(config.getSiteId());
        loader.startLoad(config);
    }
}
