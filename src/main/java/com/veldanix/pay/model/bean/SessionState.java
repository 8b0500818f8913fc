/*
 * Mutable per-session login state. It holds logged-in and auto-login flags, both false at first,
 * and a user id and token that stay null until their setters run.
 */
package com.veldanix.pay.model.bean;

public class SessionState {
	private boolean loggedIn = false;
	private boolean autoLogin = false;
	private String userId;
	private String token;

	public String getUserId() {
		return this.userId;
	}

	public void setLastError(String errorMessage) {
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getToken() {
		return this.token;
	}

	public void setSessionKey(String sessionKey) {
	}

	public void setRememberPassword(boolean rememberPassword) {
	}

	public void setDeviceId(String deviceId) {
	}

	/**
	 * Only the flag is assigned, so setting it to false leaves userId and token as they were.
	 */
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isAutoLogin() {
		return this.autoLogin;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGuest(boolean guest) {
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNickname(String nickname) {
	}
}
