/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier, grouped into nested
 * classes by the resource type each passes in. init must run first, because each nested class
 * computes its static fields once, when it is first touched, from the stored context and package
 * name.
 */
package com.ixlalia.hotupdate;

import android.content.Context;
import android.content.res.Resources;

public class WthuRes {

	private static Context mContext;
	private static String mPackageName;

	//根据资源类型和资源名获取(int)Id
	private static int getId(String sort,String name){
		// getIdentifier returns 0 when the package has no resource of that type and name, so a
		// misspelt name shows up as id 0 rather than an exception; before init, mContext is null
		// and this throws.
		Resources r = mContext.getResources();
		return r.getIdentifier(name,sort,mPackageName);
	}

	//初始化
	public static void init(Context context){
		// Stores the context and its package name for all later lookups; calling it again does not
		// change fields of nested classes that are already initialised.
		mContext = context;
		mPackageName = mContext.getPackageName();
	}

	//name:文件名
	public static final class xml {
		
		private static int id(String name){ return getId("xml", name); }
	}

	//name:文件名
	public static final class layout {
		/**
		 * Resolved when layout is first accessed; if init has not run by then, the lookup throws
		 * and the class fails to initialise.
		 */
		public static int ixlalia_wthu_activity = id("ixlalia_wthu_activity");
		
		private static int id(String name){ return getId("layout", name); }
	}

	//name:ID名
	public static final class id {
		/**
		 * Each view id is resolved once, at first access of this class, using the same name as its
		 * field.
		 */
		public static int ixlalia_wthu_tips = id("ixlalia_wthu_tips");
		public static int ixlalia_wthu_speed = id("ixlalia_wthu_speed");
		public static int ixlalia_wthu_file_bar = id("ixlalia_wthu_file_bar");
		public static int ixlalia_wthu_file_num = id("ixlalia_wthu_file_num");
		public static int ixlalia_wthu_size_bar = id("ixlalia_wthu_size_bar");
		public static int ixlalia_wthu_size_num = id("ixlalia_wthu_size_num");
		public static int ixlalia_wthu_progress_view = id("ixlalia_wthu_progress_view");
		public static int ixlalia_wthu_progress_tips = id("ixlalia_wthu_progress_tips");
		
		private static int id(String name){ return getId("id", name); }
	}

	//name:style名
	public static final class style {
		
		private static int id(String name){ return getId("style", name); }
	}

	//name:mipmap名
	public static final class mipmap {
		
		private static int id(String name){ return getId("mipmap", name); }
	}

	//name:drawable名
	public static final class drawable {
		
		private static int id(String name){ return getId("drawable", name); }
	}

	//name:color名
	public static final class color {
		
		private static int id(String name){ return getId("color", name); }
	}

	//name:字符串名
	public static final class string{
		/**
		 * String ids follow the same one-time lookup, and a name absent from the package leaves
		 * its field 0.
		 */
		public static int ixlalia_wthu_sure = id("ixlalia_wthu_sure");
		public static int ixlalia_wthu_cancel = id("ixlalia_wthu_cancel");
		public static int ixlalia_wthu_net_tips = id("ixlalia_wthu_net_tips");
		public static int ixlalia_wthu_ver_tips = id("ixlalia_wthu_ver_tips");
		public static int ixlalia_wthu_exit_tips = id("ixlalia_wthu_exit_tips");
		public static int ixlalia_wthu_update_tips = id("ixlalia_wthu_update_tips");
		public static int ixlalia_wthu_update_end_tips = id("ixlalia_wthu_update_end_tips");
		public static int ixlalia_wthu_update_describe = id("ixlalia_wthu_update_describe");
		public static int ixlalia_wthu_update_progress_tips = id("ixlalia_wthu_update_progress_tips");
		public static int ixlalia_wthu_update_notification_finish = id("ixlalia_wthu_update_notification_finish");
		public static int ixlalia_wthu_update_notification_file_num = id("ixlalia_wthu_update_notification_file_num");
		public static int ixlalia_wthu_update_notification_size_num = id("ixlalia_wthu_update_notification_size_num");
		public static int ixlalia_wthu_update_notification_touch_start = id("ixlalia_wthu_update_notification_touch_start");
		public static int ixlalia_wthu_update_notification_channel_name = id("ixlalia_wthu_update_notification_channel_name");
		
		private static int id(String name){ return getId("string", name); }
	}
}
