/*
 * Mutable holder for three string identifiers: a free content number, a project id and a shop
 * number, with plain getters and setters.
 */
package com.dalvivo.GOOSEE.top.freecontent;

public class CacheContent {
  private String projectId;
  private String projectShopNum;
  private String freeContentNum;

  /**
   * freeContentNum comes first here, unlike the field order; all three arguments are Strings, so a
   * swapped call still compiles.
   */
  public CacheContent(String freeContentNum, String projectId,
      String projectShopNum) {
    this.freeContentNum = freeContentNum;
    this.projectId = projectId;
    this.projectShopNum = projectShopNum;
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

  public String getFreeContentNum() {
    return freeContentNum;
  }

  public void setFreeContentNum(String freeContentNum) {
    this.freeContentNum = freeContentNum;
  }
}
