/*
 * Holds the role and server data a game reports through uploadGame, tagged by a dataType code.
 * Values come in two ways. The constructor and the setters store whatever they are given, null
 * included. The nested Builder starts every field at "" and hands the fields to the constructor in
 * build(). Only objects made through the Builder are sure to return no null from their getters.
 */
package com.veldanix.unionSdk.union.param;

public class UploadGameParams{

	/**
	 * 创建角色
	 */
	public static final String CREATE_ROLE= "1";

	/**
	 * 进入游戏
	 */
	public static final String ENTER_GAME = "2";

	/**
	 * 等级提升
	 */
	public static final String LEVEL_UP = "3";

	/**
	 * No check ties this to CREATE_ROLE, ENTER_GAME or LEVEL_UP, and any string, null included, is
	 * stored as given.
	 */
	private String dataType;
	private String extension;
	private String payLevel;
	private String roleID;
	private String roleLevel;
	private String roleName;
	private String roleTime;
	private String serverID;
	private String serverName;
	private String userID;
	private String userName;

	/**
	 * Arguments are all String and positional, so a swapped pair still compiles. Their order
	 * (dataType, serverID, serverName, userID, userName, payLevel, roleID, roleName, roleLevel,
	 * roleTime, extension) is not the field declaration order.
	 */
	public UploadGameParams(String dataType, String serverID, String serverName, String userID, String userName, String payLevel, String roleID, String roleName, String roleLevel, String roleTime, String extension) {
		this.dataType = dataType;
		this.serverID = serverID;
		this.serverName = serverName;
		this.userID = userID;
		this.userName = userName;
		this.payLevel = payLevel;
		this.roleID = roleID;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.roleTime = roleTime;
		this.extension = extension;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getExtension()
	{
		return extension;
	}

	public String getPayLevel()
	{
		return payLevel;
	}

	public String getRoleID()
	{
		return roleID;
	}

	public String getRoleLevel()
	{
		return roleLevel;
	}

	public String getRoleName()
	{
		return roleName;
	}

	public String getRoleTime()
	{
		return roleTime;
	}

	public String getServerID()
	{

		return serverID;
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getUserID()
	{
		return userID;
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * Each setter overwrites one field with no checks, so calling one after the Builder can put
	 * null back into an object the Builder filled with non-null values.
	 */
	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public void setPayLevel(String payLevel)
	{
		this.payLevel = payLevel;
	}

	public void setRoleID(String roleID)
	{
		this.roleID = roleID;
	}

	public void setRoleLevel(String roleLevel)
	{
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public void setRoleTime(String roleTime)
	{
		this.roleTime = roleTime;
	}

	public void setServerID(String serverID)
	{
		this.serverID = serverID;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Every field starts at "", so a field never set reaches the built object as an empty string
	 * rather than null. Setters return this for chaining, as in new
	 * Builder().setDataType(ENTER_GAME).setRoleName("A").build().
	 */
	public static final class Builder {
		private String buildDataType = "";
		private String buildExtension = "";
		private String buildPayLevel = "";
		private String buildRoleID = "";
		private String buildRoleLevel = "";
		private String buildRoleName = "";
		private String buildRoleTime = "";
		private String buildServerID = "";
		private String buildServerName = "";
		private String buildUserID = "";
		private String buildUserName = "";

		/**
		 * Each check turns a null field into "", and an empty field is rewritten to the same "",
		 * so in effect only null changes. For example, setRoleLevel(null) followed by build()
		 * gives getRoleLevel() equal to "". The builder's own fields are normalized in place, and
		 * each call creates a new UploadGameParams, so the same builder can build again.
		 */
		public UploadGameParams build() {
			if (this.buildDataType == null || buildDataType.isEmpty())
			{
				this.buildDataType = "";
			}
			if (this.buildServerID == null || buildServerID.isEmpty())
			{
				this.buildServerID = "";
			}
			if (this.buildServerName == null || buildServerName.isEmpty())
			{
				this.buildServerName = "";
			}
			if (this.buildUserID == null || buildUserID.isEmpty())
			{
				this.buildUserID = "";
			}
			if (this.buildUserName == null || buildUserName.isEmpty())
			{
				this.buildUserName = "";
			}
			if (this.buildPayLevel == null || buildPayLevel.isEmpty())
			{
				this.buildPayLevel = "";
			}
			if (this.buildRoleID == null || buildRoleID.isEmpty())
			{
				this.buildRoleID = "";
			}
			if (this.buildRoleName == null || buildRoleName.isEmpty())
			{
				this.buildRoleName = "";
			}
			if (this.buildRoleLevel == null || buildRoleLevel.isEmpty())
			{
				this.buildRoleLevel = "";
			}
			if (this.buildRoleTime == null || buildRoleTime.isEmpty())
			{
				this.buildRoleTime = "";
			}
			if (this.buildExtension == null || buildExtension.isEmpty())
			{
				this.buildExtension = "";
			}
			// These arguments follow the constructor's order, not the field order above. Changing
			// one list without the other still compiles but stores values in the wrong fields.
			return new UploadGameParams(this.buildDataType, this.buildServerID, this.buildServerName, this.buildUserID, this.buildUserName, this.buildPayLevel, this.buildRoleID, this.buildRoleName, this.buildRoleLevel, this.buildRoleTime, this.buildExtension);
		}

		public Builder setDataType(String dataType)
		{
			this.buildDataType = dataType;
			return this;
		}

		public Builder setExtension(String extension)
		{
			this.buildExtension = extension;
			return this;
		}

		public Builder setPayLevel(String payLevel)
		{
			this.buildPayLevel = payLevel;
			return this;
		}

		public Builder setRoleID(String roleID)
		{
			this.buildRoleID = roleID;
			return this;
		}

		public Builder setRoleLevel(String roleLevel)
		{
			this.buildRoleLevel = roleLevel;
			return this;
		}

		public Builder setRoleName(String roleName)
		{
			this.buildRoleName = roleName;
			return this;
		}

		public Builder setRoleTime(String roleTime)
		{
			this.buildRoleTime = roleTime;
			return this;
		}

		public Builder setServerID(String serverID)
		{
			this.buildServerID = serverID;
			return this;
		}

		public Builder setServerName(String serverName)
		{
			this.buildServerName = serverName;
			return this;
		}

		public Builder setUserID(String userID)
		{
			this.buildUserID = userID;
			return this;
		}

		public Builder setUserName(String userName)
		{
			this.buildUserName = userName;
			return this;
		}
	}
}
