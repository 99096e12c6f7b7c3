/*
 * Holds shared constants: a server mode code, SharedPreferences file names, a cost entity key,
 * plugin states and result codes for processing outcomes. Plugin states are 0, -1 and 2, while the
 * result codes run from 100 to 103, so the two sets never overlap.
 */
package com.cy.hd_card.utils;

public class ConstantStatus {
	public static final String serverMode = "00";
	public final static String SHAREPREFERENCE1 = "sp_admin";
	public final static String SHAREPREFERENCE2 = "sp_device";
	public final static String SHAREPREFERENCE3 = "sp_config";
	public final static String SHAREPREFERENCE4 = "sp_service";
	public final static String COST_ENTY = "CostEntity";

	// 插件状态
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	// 处理结果状态
	public static final int DEAL_SUCCESS = 100;
	public static final int DEAL_ERR = 101;
	public static final int DEAL_CANCLE = 102;
	public static final int DEAL_FAIL = 103;
}
