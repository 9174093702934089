package unnamed;

public class AdHolder {
	
	private AdParameters adParameters = new AdParameters();

	public AdParameters getAdParameters() {
		return adParameters;
	}
	
	public void setAdParameters(AdParameters newParams) {
		// This method copies the parameter maps.
		// This lets the client update the maps passed-in between calls without affecting
		// the ad serving. To actually affect the ad serving you must call setAdParameters()
		// again and pass the AdParameters back in.
		if (newParams == null) {
			adParameters.clear();
		} else {
			adParameters.setObderenParams( newParams.getObderenParams() );
			adParameters.setUserParams( newParams.getUserParams() );
		}
	}
	
	public void onWillAppear() {
		ObderenLog.verbose("obderen.Ad", "willAppear()");
	}
	
	public void onRotate(int toInterfaceOrientation, double duration) {
		ObderenLog.verbose("obderen.Ad", "Rotate " + toInterfaceOrientation);
	}
	
}
