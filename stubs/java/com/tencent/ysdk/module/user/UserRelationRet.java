// Stand-in for YSDK's relation result (sign-in service, not rebuilt).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
    public int flag;
}
