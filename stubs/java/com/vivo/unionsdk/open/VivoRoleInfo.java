/*
 * Stand-in for the Vivo union SDK's VivoRoleInfo (the Vivo SDK can't be had here): the role that
 * reportRoleInfo takes.
 */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    private final String roleId;
    private final String roleLevel;
    private final String roleName;
    private final String realmId;
    private final String realmName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String realmId, String realmName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.realmId = realmId;
        this.realmName = realmName;
    }

    @Override
    public String toString() {
        return "roleId=" + roleId + " roleLevel=" + roleLevel + " roleName=" + roleName
                + " realmId=" + realmId + " realmName=" + realmName;
    }
}
