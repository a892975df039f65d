/*
 * Describes a game role by id, name, level and realm, and also serves as task start info for role
 * reporting: BranelinSDKCore.onRoleLoaded passes it straight to the CmdReportRoleInfo task and
 * reuses the same instance on every retry. The five identity fields are fixed at construction, and
 * the level is kept as a string. The chapter and ext fields stay null unless their setters are
 * called.
 */
package com.branelin.authcore.info;

import android.content.Context;

import com.base.IPublic;
import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.Map;

public class BranelinSDKRoleInfo extends BaseTaskStartInfo implements IPublic {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String realmId;
    private String realmName;
    private String chapter;
    /**
     * Numeric extras keyed by name; setExt stores the caller's map by reference, so later changes
     * to that map show through getExt.
     */
    private Map<String, Number> ext;

    public BranelinSDKRoleInfo(Context context, String roleId, String roleName, String roleLevel, String realmId, String realmName) {
        super(context);
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.realmId = realmId;
        this.realmName = realmName;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setExt(Map<String, Number> ext) {
        this.ext = ext;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRealmId() {
        return realmId;
    }

    public String getRealmName() {
        return realmName;
    }

    public String getChapter() {
        return chapter;
    }

    public Map<String, Number> getExt() {
        return ext;
    }
}
