/*
 * Key-value settings source with a reload that takes a network session.
 */
package com.telnomex.phone.common.config;

import com.telnomex.phone.common.server.protobuf.NetMsgSession;

import java.util.Map;

public interface ConfigSource {

	String getProperty(String key);

	void reloadConfig(NetMsgSession session);

	Map<String,String> getProperties();

}
