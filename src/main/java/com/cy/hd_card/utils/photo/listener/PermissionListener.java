/*
 * Callback for a runtime permission request: onGranted when it is allowed, or onDenied with the
 * list of refused permissions.
 */
package com.cy.hd_card.utils.photo.listener;

import java.util.List;

/**
 * 动态权限申请结果
 */
public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermission);
}
