/*
 * Same pattern as BaoCmsInfo but under its own key "baocms_usermsg", so the two stored MsgInfos
 * never overwrite each other. The shared instance is created on the first getInstance call, and
 * all data lives in Hawk, not in the object.
 */
package com.belvatix.baocms.model;

import com.orhanobut.hawk.Hawk;

public class UserInfos {
    private static UserInfos instance = null;
    private static final String KEY_USERMSG = "baocms_usermsg";

    public static UserInfos getInstance() {
        if (instance == null) {
            instance = new UserInfos();
        }
        return instance;
    }

    public void saveAccount(MsgInfos account) {
        Hawk.put(KEY_USERMSG, account);
    }

    public MsgInfos loadAccount() {
        return Hawk.get(KEY_USERMSG);
    }

    public void clearAccount() {
        Hawk.delete(KEY_USERMSG);
    }

    public boolean isExist() {
        if (loadAccount() == null) {
            return false;
        } else {
            return true;
        }
    }


}
