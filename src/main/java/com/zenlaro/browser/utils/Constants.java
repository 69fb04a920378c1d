/*
 * Holds the API base URLs, the HTTP status codes the app treats specially, and the server
 * lifecycle states.
 */
package com.zenlaro.browser.utils;

public class Constants {

	public static String API_BASE_URL_TEST = "https://testing.example/api/";
	public static String API_BASE_URL = "https://production.example/api/";

	public static int ERROR_400_UNAUTHORIZED = 400;
	public static int ERROR_401_REFRESH_TOKEN = 401;
	public static int ERROR_403_NOT_SUBSCRIBED = 403;

	public static enum SERVER_STATUS {
		CREATED,
		DEPLOYING,
		REBOOTING,
		NOACCTID,
		RUNNING
	}

}
