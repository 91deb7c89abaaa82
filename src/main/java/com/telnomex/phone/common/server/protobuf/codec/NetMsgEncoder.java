/*
 * Writes each outbound ProtobufMessage in the frame layout NetMsgDecoder reads: the marker int, an
 * int length that includes the length field, then the raw body bytes. Frames whose length exceeds
 * 32 MB raise CorruptedFrameException. Sizes including the marker go to the NetworkTrafficStat
 * passed in at construction. The Sharable annotation lets one instance be added to many pipelines.
 */
package com.telnomex.phone.common.server.protobuf.codec;

import com.telnomex.phone.common.misc.NetworkTrafficStat;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class NetMsgEncoder extends MessageToByteEncoder<ProtobufMessage> {

    private static Logger logger = LoggerFactory.getLogger(NetMsgEncoder.class);

    private static final int MAX_MESSAGE_LENGTH = 32*1024*1024;//最大消息长度 32M

    NetworkTrafficStat networkTrafficStat;
    public NetMsgEncoder(NetworkTrafficStat networkTrafficStat){
        this.networkTrafficStat = networkTrafficStat;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, ProtobufMessage msg, ByteBuf out) throws Exception {

        out.writeInt(ProtobufMessage.MSOI);//消息头标识
        ByteArrayOutputStream outputStream = msg.getSendRawData();
        int dataLength = outputStream.size();
        // For example, a 100-byte body with a 4-byte length field gives len 104.
        int len =  ProtobufMessage.MSG_LEN+dataLength;
        out.writeInt(len);//长度字段本身也计入长度
        if(logger.isDebugEnabled()){
            logger.debug("encode message length:{}",dataLength);
        }
        // The limit applies to len, which is the body plus the length field, not to the body
        // alone.
        if(len > MAX_MESSAGE_LENGTH){
            throw new CorruptedFrameException("message too long"+dataLength+"/"+MAX_MESSAGE_LENGTH);
        }
        // The extra 4 counts the marker int written first.
        networkTrafficStat.outBound(len+4);
        out.writeBytes(outputStream.toByteArray());
    }
}
