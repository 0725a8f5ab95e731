/*
 * List-form response: a ret status code plus a list of MsgInfos entries.
 */
package com.belvatix.baocms.model;

import java.util.List;

public class BaoRepo {
    public int ret;
    public List<MsgInfos> msg;
}
