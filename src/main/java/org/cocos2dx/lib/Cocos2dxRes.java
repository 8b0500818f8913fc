/*
 * Looks up Android resource IDs by type and name at runtime through the app's own package, rather
 * than through compiled constants. Nested classes group the lookups by resource type, and each
 * delegates to getId. getId reads the static context and package name stored by init, so init must
 * run before any lookup.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxRes {
	public static final class string {
		private static int id(String name) {
			return getId("string", name);
		}
		
		/**
		 * These values are resolved once, when string is first initialized; if init has not run
		 * yet, getId dereferences a null context and throws.
		 */
		public static int done = id("done");
		public static int next = id("next");
		public static int search = id("search");
		public static int go = id("go");
		public static int send = id("send");
	}
	
	public static final class color {
		private static int id(String name) {
			return getId("color", name);
		}
	}
	
	public static final class drawable {
		private static int id(String name) {
			return getId("drawable", name);
		}
	}
	
	public static final class mipmap {
		private static int id(String name) {
			return getId("mipmap", name);
		}
	}
	
	public static final class style {
		private static int id(String name) {
			return getId("style", name);
		}
	}
	
	public static final class id {
		private static int id(String name) {
			return getId("id", name);
		}
	}
	
	public static final class layout {
		private static int id(String name) {
			return getId("layout", name);
		}
	}
	
	public static final class xml {
		private static int id(String name) {
			return getId("xml", name);
		}
	}
	
	/**
	 * getIdentifier returns 0 when no resource of this type and name exists in the package.
	 */
	private static int getId(String type ,String name) {
		return mContext.getResources().getIdentifier(name, type, mPackageName);
	}
	
	/**
	 * The package name is cached here so each lookup can reuse it.
	 */
	public static void init(Context context) {
		mContext = context;
		mPackageName = mContext.getPackageName();
	}
	
	private static Context mContext;
	private static String mPackageName;
}
