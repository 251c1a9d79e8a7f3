/* Stand-in for the Facebook SDK's graph request methods; the service can't be had here. */
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
