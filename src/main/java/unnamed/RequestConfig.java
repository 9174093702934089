/*
 * Holds a request URL, its post data and a version, either given directly or parsed from key=value
 * text.
 */
package unnamed;

import java.util.Scanner;

public class RequestConfig {

	private String url;
	private String version;
	private String postData;
	
	private String cacheKey;

	public RequestConfig(String url, String postData, String version) {
		this.url = url;
		this.postData = postData;
		this.version = version;
	}

	/**
	 * Each line that starts exactly with url=, version= or data= sets that field to the trimmed
	 * rest of the line. Other lines are skipped, a repeated key keeps its last value and a missing
	 * key stays null. For example, "version= 2 " gives version "2".
	 */
	public RequestConfig(char[] chars) {
		String text = new String(chars);
		Scanner scanner = new Scanner(text); // note: newline is not necessary
		String urlPrefix = "url=";
		String versionPrefix = "version=";
		String dataPrefix = "data=";
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			if (line.startsWith(urlPrefix)) {
				this.url = line.substring(urlPrefix.length()).trim();
			} else if (line.startsWith(versionPrefix)) {
				this.version = line.substring(versionPrefix.length()).trim();
			} else if (line.startsWith(dataPrefix)) {
				this.postData = line.substring(dataPrefix.length()).trim();
			}
		}
		scanner.close();
	}

	public String getVersion() {
		return version;
	}

	public String getPostData() {
		return postData;
	}

	public String getUrl() {
		return url;
	}
	
	public void setCacheKey(String cacheKey){
		this.cacheKey = cacheKey;
	}
	
	public String getCacheKey(){
		return cacheKey;
	}

}
