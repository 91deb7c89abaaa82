package com.telnomex.phone.common.server.protobuf.codec;

import com.telnomex.phone.common.misc.NetworkTrafficStat;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;
import com.telnomex.phone.common.util.BigEndianUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetMsgDecoder extends ByteToMessageDecoder {

    private static Logger logger = LoggerFactory.getLogger(NetMsgDecoder.class);
    private static final int MAX_MESSAGE_LENGTH = 32*1024*1024;//最大消息长度 32M
    private static final int WAN_MESSAGE_LENGTH = 30*1024*1024;//警告 消息长度 30M
    private static final int MIN_MESSAGE_LENGIH = 8;//最小消息

    NetworkTrafficStat networkTrafficStat;
    public NetMsgDecoder(NetworkTrafficStat networkTrafficStat){
        this.networkTrafficStat = networkTrafficStat;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if(in.readableBytes() < 8){return;}
        in.markReaderIndex();
        while(in.readableBytes() >= MIN_MESSAGE_LENGIH){
            int header = in.readInt();
            if (header != 1465473367){//消息头标识
                in.readerIndex(in.readerIndex() - 3);//退回到下一个字节,逐字节查找消息头
                in.markReaderIndex();
                in.discardReadBytes();//丢包
                continue;
            }
            byte[] lenBuf = new byte[4];
            in.readBytes(lenBuf);
            int length = BigEndianUtil.bytesToInt(lenBuf,0,4);
            if(length - lenBuf.length <=in.readableBytes()){
                byte[] buf2 = null;
                if(length - lenBuf.length > 0) {
                    buf2 = new byte[length - lenBuf.length];
                    in.readBytes(buf2);
                }

                logger.debug("decode len="+length+ " lenBuf.length=" + lenBuf.length);

                ProtobufMessage message = new ProtobufMessage(buf2);
                out.add(message);
                networkTrafficStat.inBound(length+4);
                in.discardReadBytes();
                continue;
            }else if(length - lenBuf.length > MAX_MESSAGE_LENGTH){
                in.discardReadBytes();
                logger.error("length-lenBuf.length > MAX_MESSAGE_LENGTH length="+length+" lenBuf.length="+lenBuf.length);
                continue;
            }else if(length - lenBuf.length > WAN_MESSAGE_LENGTH){
                logger.warn("length-lenBuf.length > WAN_MESSAGE_LENGTH length="+length+" lenBuf.length="+lenBuf.length+",WAN_MESSAGE_LENGTH="+WAN_MESSAGE_LENGTH+", buf length="+in.readableBytes());

            }
            in.resetReaderIndex();
            return;
        }
    }
}
