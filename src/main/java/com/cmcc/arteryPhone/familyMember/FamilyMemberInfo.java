/*
 * Serializable holder for one family member's icon path, nickname, login account, hashed password,
 * id and default flag, passed between screens in a Bundle.
 */
package com.cmcc.arteryPhone.familyMember;

import java.io.Serializable;

public class FamilyMemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mHeaderIconPath = new String();

    public String mNickname = new String();

    public String mLoginAcnt = new String();

    public String mLoginPassword = new String();

    public String memberId = new String();
    
    public boolean mIsDefaultMember = false;

}
