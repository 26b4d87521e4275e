/*
 * Plain holder of six public String fields with no behaviour.
 */
package com.dalvivo.GOOSEE.bean;

public class UserInfo {
    public String id;
    public String loginType;
    public String memberSex;
    public String email;
    public String birthday;
    public String pwd;
}
