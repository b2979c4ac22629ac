/*
 * Builds the feedback page address through UPServer, including the access token when one is held.
 */
package com.up91.android.connect;

import com.up91.android.domain.config.Protocol.Commands;

public class OnHandleHeaderParamsListenerImpl {

	/**
	 * @return 建议交流页面的地址
	 */
	public static String initCommunicateUrl() {
		return UPServer.getServer().getUrl(Commands.FEEDBACK);
	}
}
