/*
 * Reads big-endian numbers, zero-terminated UTF-8 strings and IPv4 addresses from byte arrays and
 * Netty buffers. Every numeric conversion goes through bytesToNumber. It treats the first byte as
 * most significant and clamps the count to both the target width and the end of the array. The
 * ByteBuf readers copy a fixed number of bytes and delegate to those conversions. The hex-text
 * helpers turn text into bytes with HexDumpUtil before decoding them the same way.
 */
package com.telnomex.phone.common.util;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

public class BigEndianUtil {
	// 数字转换，int类型，0~4。long类型0~8
	private static long bytesToNumber(byte[] data, int offset, int count, int bytes) {
		long value = 0;
		if (count > bytes) {
			// 长度不可能高过实际的字节数了。否则移位太大了没有意义
			count = bytes;
		}
		
		// From here on, count is the exclusive end index rather than a count, cut off at the array
		// length.
		count = Math.min(offset + count, data.length);
		
		for (int i = offset; i < count; i ++) {
			// The shift depends on the distance from the end index. For example, {0x01,0x02} from
			// offset 0 gives shifts of 8 and 0, so the value is 0x0102, which is 258.
			value |= (data[i] & 0xffL) << ((count - i - 1) * 8);
		}
		
		return value;
	}
	
	// 字节流转换成int，用于将网络来的int类数据从字节流转换到int标准植，但是长度不固定。
	public static int bytesToInt(byte[] data, int len) {
		// The int cast makes a 4-byte value with its top bit set negative.
		return (int) bytesToNumber(data, 0, len, 4);
	}
	
	// 分段的字节流模式
	public static int bytesToInt(byte[] data, int offset, int count) {
		return (int) bytesToNumber(data, offset, count, 4);
	}
	
	// 字节流转换成无符号int，结果用long表示，最多4字节
	public static long bytesToUnsignedInt(byte[] data, int len) {
		// Capped at 4 bytes, so decoding at 8-byte width yields 0 to 0xFFFFFFFF with no sign.
		if (len > 4) {
			len = 4;
		}
		
		return bytesToLong(data, len);
	}
	
	public static long bytesToLong(byte[] data, int offset, int count) {
		return bytesToNumber(data, offset, count, 8);
	}
	
	public static long bytesToLong(byte[] data, int len) {
		return bytesToNumber(data, 0, len, 8);
	}

	public static int readShort(ByteBuf buf) {
		byte[] bytes = new byte[2];
		buf.readBytes(bytes);

		// Two bytes never reach the sign bit, so the result ranges from 0 to 65535.
		return bytesToInt(bytes, bytes.length);
	}

	public static int readInt(ByteBuf buf) {
		byte[] bytes = new byte[4];
		buf.readBytes(bytes);

		return bytesToInt(bytes, bytes.length);
	}

	public static long readUnsignedInt(ByteBuf buf) {
		byte[] bytes = new byte[4];
		buf.readBytes(bytes);

		return bytesToUnsignedInt(bytes, bytes.length);
	}

	public static long readLong(ByteBuf buf) {
		byte[] bytes = new byte[8];
		buf.readBytes(bytes);

		return bytesToLong(bytes, bytes.length);
	}
	//-----------------------------------------------------------------------------------------------------------

	// 字节流转换成string，用于将网络来的字符串从字节流转换到string植
	public static String bytesToString(byte[] data, int offset, int count) {
		if (data == null) {
			return null;
		}
		
		if (offset >= data.length) {
			return null;
		}
		
		if (offset + count > data.length) {
			count = data.length - offset;
		}
		
		int n = 0;
		// Stops at the first zero byte, and count becomes the number of bytes before it. For
		// example, {'a','b',0,'c'} with count 4 gives "ab".
		for (int i = offset; i < data.length && i < offset + count; i++) {
			if (data[i] == 0) {
				count = n;
				break;
			}
			
			n++;
		}
		
		// A leading zero byte gives "", while null data or an offset past the end gives null.
		if(count == 0)
		{
			return "";
		}

		return new String(data, offset, count, Charset.forName("UTF-8"));
	}

	//-----------------------------------------------------------------------------------------------------------

	public static long hexStringBytesToLong(byte[] data, int offset, int count){
		if (data == null) {
			return 0;
		}

		if (offset >= data.length) {
			return 0;
		}
		// The text is decoded with the platform default charset, and offset+count must lie within
		// data.
		String string = new String(data, offset, count);
		// At most the first 8 bytes produced from the hex text are used.
		return BigEndianUtil.bytesToLong(HexDumpUtil.hexStringToByteArray(string), 8);
	}

	public static long hexStringToLong(String hexString){
		// The width of 16 is clamped to 8 inside bytesToNumber.
		return BigEndianUtil.bytesToLong(HexDumpUtil.hexStringToByteArray(hexString), 16);
	}

	//从hex字符串数据中读取IP信息：8字节hex转换成4字节的ip地址
	public static String hexStringBytesToIPV4AddressStr(byte[] data, int offset, int count){
		// Fewer than 8 hex characters available returns "", and anything beyond 8 is ignored.
		if (data.length - offset < 8 || count < 8){
			return "";
		}

		if (count > 8){
			count = 8;
		}

		String ipInfo = bytesToString(data, offset, count);
		byte[] ipData = HexDumpUtil.hexStringToByteArray(ipInfo);

		return bytesToIPV4AddressStr(ipData, 0);
	}

	public static String bytesToIPV4AddressStr(byte[] data, int offset) {
		if (data == null || data.length - offset < 4) {
			return null;
		}

		StringBuffer stringBuffer = new StringBuffer();
		// Masking with 0xFF prints each byte as 0 to 255 instead of a signed value.
		stringBuffer.append(data[offset] & 0xFF).append('.')
				.append(data[offset + 1] & 0xFF).append('.')
				.append(data[offset + 2] & 0xFF).append('.')
				.append(data[offset + 3] & 0xFF);

		return stringBuffer.toString();
	}

	// 捕获指定的数组内容
	public static byte[] copyOfRange(byte[] original, int from, int length) {
		byte[] copy = new byte[length];
		// The copy always has length bytes. For example, from 3 with length 4 on a 5-byte array
		// copies 2 bytes and leaves the last 2 as zero.
		System.arraycopy(original, from, copy, 0, Math.min(original.length - from, length));

		return copy;
	}
}
