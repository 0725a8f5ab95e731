/*
 * Keeps one MsgInfos under the fixed Hawk key "baocms_index" through a shared, lazily created
 * instance; saving overwrites and clearing deletes it.
 */
package com.belvatix.baocms.model;

import com.orhanobut.hawk.Hawk;

public class BaoCmsInfo {
    private static BaoCmsInfo instance = null;
    private static final String KEY_BAOCMS = "baocms_index";

    public static BaoCmsInfo getInstance() {
        if (instance == null) {
            instance = new BaoCmsInfo();
        }
        return instance;
    }

    public void saveAccount(MsgInfos account) {
        Hawk.put(KEY_BAOCMS, account);
    }
    public MsgInfos loadAccount() {
        return Hawk.get(KEY_BAOCMS);
    }
    public void clearAccount() {
        Hawk.delete(KEY_BAOCMS);
    }
    /**
     * True only while Hawk holds an object under the key, so false before any save and after
     * clearAccount.
     */
    public boolean isExist() {
        if (loadAccount() == null) {
            return false;
        } else {
            return true;
        }
    }

}
