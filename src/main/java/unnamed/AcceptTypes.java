/*
 * Names the three response formats that a fetch can request from the ad service.
 */
package unnamed;

interface AcceptTypes {
	enum AcceptType {
		XML, HTML, JSON
	}
}
