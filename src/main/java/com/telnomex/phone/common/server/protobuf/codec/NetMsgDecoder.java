/*
 * Splits an inbound byte stream into ProtobufMessage objects. Each frame is a four-byte marker
 * int, a length field that counts itself, and then the body. decode scans for the marker one byte
 * at a time and reads the length through BigEndianUtil. Only when the whole body is buffered does
 * it wrap the body, emit it and report the frame size to the NetworkTrafficStat passed in at
 * construction. An incomplete frame rewinds to the last mark and returns, so Netty calls decode
 * again once more bytes arrive.
 */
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
    private static final int WARN_MESSAGE_LENGTH = 30*1024*1024;//警告 消息长度 30M
    /**
     * The four-byte marker plus the four-byte length that NetMsgEncoder writes with writeInt;
     * fewer buffered bytes cannot hold a frame header.
     */
    private static final int MIN_MESSAGE_LENGTH = 8;//最小消息

    NetworkTrafficStat networkTrafficStat;
    public NetMsgDecoder(NetworkTrafficStat networkTrafficStat){
        this.networkTrafficStat = networkTrafficStat;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if(in.readableBytes() < MIN_MESSAGE_LENGTH){return;}
        // Remembers where the current frame starts, so an incomplete frame can be rewound instead
        // of consumed.
        in.markReaderIndex();
        while(in.readableBytes() >= MIN_MESSAGE_LENGTH){
            int header = in.readInt();
            if (header != ProtobufMessage.MSOI){//消息头标识
                // Four bytes were read and did not match, so stepping back three starts the next
                // attempt one byte later. Marking and discarding then drops the single skipped
                // byte.
                in.readerIndex(in.readerIndex() - 3);//退回到下一个字节,逐字节查找消息头
                in.markReaderIndex();
                in.discardReadBytes();//丢包
                continue;
            }
            byte[] lenBuf = new byte[ProtobufMessage.MSG_LEN];
            in.readBytes(lenBuf);
            int length = BigEndianUtil.bytesToInt(lenBuf,0,lenBuf.length);
            // The body size is the length minus the length field itself. For example, a length of
            // 104 with a 4-byte field needs 100 readable body bytes.
            if(length - lenBuf.length <=in.readableBytes()){
                byte[] bodyBuf = null;
                // A length equal to the field size means an empty body, and the message is then
                // built with a null array.
                if(length - lenBuf.length > 0) {
                    bodyBuf = new byte[length - lenBuf.length];
                    in.readBytes(bodyBuf);
                }

                logger.debug("decode len="+length+ " lenBuf.length=" + lenBuf.length);

                ProtobufMessage message = new ProtobufMessage(bodyBuf);
                out.add(message);
                // The extra 4 counts the marker int, so inbound totals match what NetMsgEncoder
                // reports as outbound.
                networkTrafficStat.inBound(length+4);
                in.discardReadBytes();
                continue;
            }else if(length - lenBuf.length > MAX_MESSAGE_LENGTH){
                in.discardReadBytes();
                logger.error("length-lenBuf.length > MAX_MESSAGE_LENGTH length="+length+" lenBuf.length="+lenBuf.length);
                continue;
            }else if(length - lenBuf.length > WARN_MESSAGE_LENGTH){
                logger.warn("length-lenBuf.length > WARN_MESSAGE_LENGTH length="+length+" lenBuf.length="+lenBuf.length+",WARN_MESSAGE_LENGTH="+WARN_MESSAGE_LENGTH+", buf length="+in.readableBytes());

            }
            // The frame is not complete yet, so the reader goes back to the last mark and waits
            // for the next decode call.
            in.resetReaderIndex();
            return;
        }
    }
}
