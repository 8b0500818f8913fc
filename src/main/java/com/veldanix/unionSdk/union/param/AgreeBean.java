/*
 * Mutable holder for agreement settings: an int flag, three agreement sections kept as org.json
 * JSONObject values, and plain strings for content, a URL text and contact names. Each field has
 * one getter and one setter, and nothing is computed.
 */
package com.veldanix.unionSdk.union.param;

import org.json.JSONObject;

public class AgreeBean
{

	private int agreement;
	/**
	 * Unlike the other fields this one starts with a capital letter, which lets
	 * setChildrenAgreement assign it without this. even though the parameter differs only by case.
	 */
	private JSONObject ChildrenAgreement;
	private String content;
	private JSONObject privacyAgreement;
	private String qq;
	private String urlContent;
	private JSONObject userAgreement;
	private String wechatName;
	
	public int getAgreement()
	{
		return agreement;
	}
	
	
	/**
	 * Returns the stored JSONObject itself, so a caller that edits it changes what this bean
	 * holds.
	 */
	public JSONObject getChildrenAgreement()
	{
		return ChildrenAgreement;
	}
	
	
	public String getContent()
	{
		return content;
	}
	
	
	public JSONObject getPrivacyAgreement()
	{
		return privacyAgreement;
	}
	
	
	public String getQq()
	{
		return qq;
	}
	
	
	public String getUrlContent()
	{
		return urlContent;
	}
	
	
	public JSONObject getUserAgreement()
	{
		return userAgreement;
	}
	
	
	public String getWechatName()
	{
		return wechatName;
	}
	
	
	public void setAgreement(int agreement)
	{
		this.agreement = agreement;
	}
	
	
	public void setChildrenAgreement(JSONObject childrenAgreement)
	{
		ChildrenAgreement = childrenAgreement;
	}
	
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	
	public void setPrivacyAgreement(JSONObject privacyAgreement)
	{
		this.privacyAgreement = privacyAgreement;
	}
	
	
	public void setQq(String qq)
	{
		this.qq = qq;
	}
	
	
	public void setUrlContent(String urlContent)
	{
		this.urlContent = urlContent;
	}
	
	
	public void setUserAgreement(JSONObject userAgreement)
	{
		this.userAgreement = userAgreement;
	}
	
	
	public void setWechatName(String wechatName)
	{
		this.wechatName = wechatName;
	}
}
