/*
 * Starts a background app-wall cache task for a config; setCache and setSiteId must be called
 * before startLoad.
 */
package unnamed;

class AppWallLoader {
	private AppWallCache cache;
    private int siteId;
    
	public void startLoad(AppWallConfig config) throws IllegalStateException {
    	// Zero is the field's default, so a site id that was never set is refused here as well.
    	if(siteId <= 0) {
    		throw new IllegalStateException(
    				"siteId must have a value greater than 0 before AppWall requeset can be created"
    			);
    	}
    	AppWallCacheTask async = new AppWallCacheTask(cache, config);
    	async.execute();
	}

	public void setCache(AppWallCache appWallCache) {
        cache = appWallCache;
	}
	
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
}
