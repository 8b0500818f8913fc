/*
 * Holds configuration as public mutable fields with no logic; each starts at Java's default (null,
 * 0 or false) until assigned.
 */
package com.ixlalia.hotupdate;

import java.util.List;

public class WthuConfig {
	public String TAG;
	public List<String> ClientIgnoreFiles;
	public String ResHost;
	public String VerHost;
	public String ResDir;
	public String Gid;
	public String Res;
	public String PackVer;
	public String Test;
	public int IconId;
	public int NotificationId;
	public boolean RealTimeVer;
}
