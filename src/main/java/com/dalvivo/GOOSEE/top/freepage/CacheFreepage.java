/*
 * Mutable holder that pairs a freepage number with a project id and a project shop number. The
 * constructor stores all three as given, and each has a plain getter and setter with no checks, so
 * any of them may be null.
 */
package com.dalvivo.GOOSEE.top.freepage;

/**
 * 缓存展示插播
 *
 */
public class CacheFreepage {

	private String freepageNum; // 展示插播编号

	private String projectId;

	private String projectShopNum;
	
	public CacheFreepage(String freepageNum, String projectId,String projectShopNum){
		this.freepageNum = freepageNum;
		this.projectId = projectId;
		this.projectShopNum = projectShopNum;
	}

	public String getFreepageNum() {
		return freepageNum;
	}

	public void setFreepageNum(String freepageNum) {
		this.freepageNum = freepageNum;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectShopNum() {
		return projectShopNum;
	}

	public void setProjectShopNum(String projectShopNum) {
		this.projectShopNum = projectShopNum;
	}


}
