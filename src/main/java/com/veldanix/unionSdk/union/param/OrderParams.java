/*
 * Mutable order record kept as plain fields and written out as a JSON string by toString(). The
 * no-argument constructor fills every string except payLevel and ysdkLoginData with "" and sets
 * uid 1, money 1.0, nums 1, total 0 and isClientPay "1", so an order with only a few setters
 * called still serialises these defaults. Setters store values without checks, and toString()
 * reads the current fields on each call.
 */
package com.veldanix.unionSdk.union.param;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderParams
{
	private String extension;
	private String gameOrder;
	private String unionOrder;
	private String isClientPay;
	private String notifyUrl;
	private String payLevel;
	private String productID;
	private String productName;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	/**
	 * Not set by the constructor, so it stays null until setYsdkLoginData is called.
	 */
	private String ysdkLoginData;
	/**
	 * money and total are float; toString() widens them to double, so a value like 0.1f is written
	 * as 0.10000000149011612 rather than 0.1.
	 */
	private float money;
	private float total;
	private int nums;
	private int uid;

	private boolean suc;
	private String errorMsg;

	public OrderParams()
	{
		uid = 1;
		money = 1.0f;
		nums = 1;
		total = 0.00f;
		gameOrder = "";
		unionOrder = "";
		productID = "";
		productName = "";
		roleID = "";
		roleName = "";
		roleLevel = "";
		serverID = "";
		serverName = "";
		extension = "";
		notifyUrl = "";
		isClientPay = "1";
		suc = false;
		errorMsg = "";
	}

	public String getExtension()
	{
		return extension;
	}

	public String getGameOrder()
	{
		return gameOrder;
	}

	public String getIsClientPay()
	{
		return isClientPay;
	}

	public float getMoney()
	{
		return money;
	}

	public String getNotifyUrl()
	{
		return notifyUrl;
	}

	public int getNums()
	{
		return nums;
	}

	public String getPayLevel()
	{
		return payLevel;
	}

	public String getProductID()
	{
		return productID;
	}

	public String getProductName()
	{
		return productName;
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

	public String getServerID()
	{
		return serverID;
	}

	public String getServerName()
	{
		return serverName;
	}

	public float getTotal()
	{
		return total;
	}

	public int getUid()
	{
		return uid;
	}

	public String getUnionOrder()
	{
		return unionOrder;
	}


	public String getYsdkLoginData()
	{
		return ysdkLoginData;
	}


	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public void setGameOrder(String gameOrder)
	{
		this.gameOrder = gameOrder;
	}

	public void setIsClientPay(String isClientPay)
	{
		this.isClientPay = isClientPay;
	}

	public void setMoney(float money)
	{
		this.money = money;
	}

	public void setNotifyUrl(String notifyUrl)
	{
		this.notifyUrl = notifyUrl;
	}

	public void setNums(int nums)
	{
		this.nums = nums;
	}

	public void setPayLevel(String payLevel)
	{
		this.payLevel = payLevel;
	}

	public void setProductID(String productID)
	{
		this.productID = productID;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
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

	public void setServerID(String serverID)
	{
		this.serverID = serverID;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public void setTotal(float total)
	{
		this.total = total;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public void setUnionOrder(String unionOrder)
	{
		this.unionOrder = unionOrder;
	}


	public void setYsdkLoginData(String ysdkLoginData)
	{
		this.ysdkLoginData = ysdkLoginData;
	}


	@Override
	public String toString()
	{
		// Built fresh on each call; org.json drops a key whose value is null, so payLevel and
		// ysdkLoginData are absent from the output until set, as is any string field set to null.
		JSONObject jsonObject = new JSONObject();
		// put rejects a non-finite double, so a NaN or infinite money or total throws here; the
		// catch only prints the trace, and the keys added before the failure are still returned.
		try
		{
			jsonObject.put("extension", this.extension);
			jsonObject.put("gameOrder", this.gameOrder);
			jsonObject.put("unionOrder", this.unionOrder);
			jsonObject.put("isClientPay", this.isClientPay);
			jsonObject.put("money", this.money);
			jsonObject.put("notifyUrl", this.notifyUrl);
			jsonObject.put("nums", this.nums);
			jsonObject.put("productID", this.productID);
			jsonObject.put("productName", this.productName);
			jsonObject.put("roleID", this.roleID);
			jsonObject.put("roleName", this.roleName);
			jsonObject.put("roleLevel", this.roleLevel);
			jsonObject.put("serverID", this.serverID);
			jsonObject.put("serverName", this.serverName);
			jsonObject.put("total", this.total);
			// uid is an int, so it is written as a JSON number, while roleID and serverID are
			// written as JSON strings.
			jsonObject.put("uid", this.uid);
			jsonObject.put("ysdkLoginData", this.ysdkLoginData);
			jsonObject.put("payLevel", this.payLevel);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
