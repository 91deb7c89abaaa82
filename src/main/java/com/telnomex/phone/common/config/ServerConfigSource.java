/*
 * Loads the property map from a server over a network session when built and again on each reload,
 * then answers lookups from it. Both paths send the same request. When no map comes back, both
 * fall back to an empty map.
 */
package com.telnomex.phone.common.config;

import com.google.protobuf.ByteString;
import com.telnomex.phone.common.protobuf.ConfigProto;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerConfigSource implements ConfigSource {

    private static Logger logger = LoggerFactory.getLogger(ServerConfigSource.class);

    private NetMsgSession clientSession;

    private Map<String, String> valueMap;

    /**
     * The session must not be null, because the fetch runs at once and calls it. Construction
     * blocks until the reply arrives or the wait ends.
     */
    public ServerConfigSource(NetMsgSession clientSession){
        this.clientSession = clientSession;
        ConfigProto.PropertyMap propertyMap = sendGetConfigProperties();
        if(propertyMap != null) {
            this.valueMap = propertyMap.getValuesMap();
        } else {
            this.valueMap = new HashMap<>();
        }
    }

    @Override
    public String getProperty(String key) {
        return valueMap.get(key);
    }

    @Override
    public void reloadConfig(NetMsgSession clientSession) {
        this.clientSession = clientSession;
        ConfigProto.PropertyMap propertyMap = sendGetConfigProperties();
        if(propertyMap != null) {
            this.valueMap = propertyMap.getValuesMap();
        } else {
            this.valueMap = new HashMap<>();
        }

    }

    @Override
    public Map<String, String> getProperties() {
        // Hands out a copy so callers cannot change the stored map.
        return new HashMap<>(this.valueMap);
    }


    /**
     * Returns null on no reply, a nonzero error code, or a parse failure, logging each case.
     */
    public ConfigProto.PropertyMap sendGetConfigProperties() {
        ProtobufMessage message = new ProtobufMessage();
        message.setMsgId(5001);
        logger.info("sending get config properties message");
        ConfigProto.PropertyMap resp = null;
        ProtobufMessage rcv = clientSession.sendWaitNetMsg(message, 10);
        if (rcv != null) {
            logger.debug("get config properties, rcv = " + rcv.toString());
            try {
                if (rcv.getErrorCode() == 0) {
                    ByteString pb = rcv.getProtobuf();
                    resp = ConfigProto.PropertyMap.parseFrom(pb);
                    logger.info("get config properties succeed.");
                } else {
                    logger.error("get config properties, recv, error code: " + rcv.getErrorCode() + " " + rcv.getErrorExplain());
                }
            } catch (Exception e) {
                logger.error("", e);
            }
        } else {
            logger.error("get config properties returned null message.");
        }
        return resp;
    }
}
