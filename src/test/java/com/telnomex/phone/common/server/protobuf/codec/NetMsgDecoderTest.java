/*
 * Checks that the encoder and decoder agree on the frame format when frames arrive in pieces and
 * with junk bytes between them. Two messages are encoded into one buffer, with 3 junk bytes before
 * the first frame and 7 between the frames. The buffer is then fed to the decoder in three chunks.
 * Each side records its byte counts in its own NetworkTrafficStat, and the two totals are compared
 * at the end.
 */
package com.telnomex.phone.common.server.protobuf.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telnomex.phone.common.misc.NetworkTrafficStat;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.Test;

class NetMsgDecoderTest {

    @Test
    void decodesFramesAfterGarbageAndAcrossReads() {
        NetworkTrafficStat out = new NetworkTrafficStat();
        EmbeddedChannel encoder = new EmbeddedChannel(new NetMsgEncoder(out));
        ProtobufMessage first = new ProtobufMessage();
        first.setMsgId(1001);
        first.setSeq(7);
        first.setErrorExplain("one");
        ProtobufMessage second = new ProtobufMessage();
        second.setMsgId(1003);
        second.setSeq(8);
        encoder.writeOutbound(first, second);
        ByteBuf frames = Unpooled.buffer();
        frames.writeBytes(new byte[] {1, 2, 3});
        frames.writeBytes((ByteBuf) encoder.readOutbound());
        frames.writeBytes(new byte[] {9, 9, 9, 9, 9, 9, 9});
        frames.writeBytes((ByteBuf) encoder.readOutbound());
        // The 10 junk bytes (3 + 7) are subtracted, so the encoder must have counted exactly the
        // bytes of its two frames.
        assertEquals(frames.readableBytes() - 10, out.outBoundBytes.longValue());

        NetworkTrafficStat in = new NetworkTrafficStat();
        EmbeddedChannel decoder = new EmbeddedChannel(new NetMsgDecoder(in));
        // the first frame is split inside its header, the second inside its body
        decoder.writeInbound(frames.readRetainedSlice(5));
        assertNull(decoder.readInbound());
        // Everything but the last 3 bytes: the rest of frame one, the 7 junk bytes and most of
        // frame two.
        decoder.writeInbound(frames.readRetainedSlice(frames.readableBytes() - 3));
        ProtobufMessage decoded = decoder.readInbound();
        assertEquals(1001, decoded.getMsgId());
        assertEquals(7, decoded.getSeq());
        assertEquals("one", decoded.getErrorExplain());
        // Frame two is still short of 3 bytes, so the decoder must hold them rather than emit a
        // message.
        assertNull(decoder.readInbound());
        decoder.writeInbound(frames.readRetainedSlice(3));
        decoded = decoder.readInbound();
        assertEquals(1003, decoded.getMsgId());
        assertEquals(8, decoded.getSeq());
        // Equal totals show that the decoder does not count the skipped junk in its inbound bytes.
        assertEquals(out.outBoundBytes.longValue(), in.inBoundBytes.longValue());
    }
}
