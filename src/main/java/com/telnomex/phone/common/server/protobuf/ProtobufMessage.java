package com.telnomex.phone.common.server.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.telnomex.phone.common.protobuf.ProtocolHeaderProtos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a ProtocolHeader builder. Setters change the header in place, and getSendRawData builds
 * and serializes it.
 */
public class ProtobufMessage
{
	private static Logger logger = LoggerFactory.getLogger(ProtobufMessage.class);

	private ProtocolHeaderProtos.ProtocolHeader.Builder mHeader;

	/* message length */
	public static final int MSG_LEN = 4;

	/* magic sign */
	public static final int MSOI = 1465473367;

	/**
	 * Shared by all instances. incrementAndGet makes the first assigned value 2, and 0 is kept to
	 * mean "not yet assigned".
	 */
	private static AtomicInteger msSeqId = new AtomicInteger(1);

	public ProtobufMessage()
	{
		mHeader = ProtocolHeaderProtos.ProtocolHeader.newBuilder();
	}

	public ProtobufMessage(byte[] dataBuf)
	{
		mHeader = ProtocolHeaderProtos.ProtocolHeader.newBuilder();
		try
		{
			// A null or empty buffer leaves an empty header. A parse failure is only logged, not
			// thrown.
			if (dataBuf != null && dataBuf.length > 0)
			{
				mHeader.mergeFrom(dataBuf);
			}
		} catch (InvalidProtocolBufferException e)
		{
			logger.warn("",e);
		}
	}

	/**
	 * return type
	 * 
	 * @return String
	 */
	public String getType()
	{
		return Long.toString(mHeader.getType());
	}

	/**
	 * return type
	 * 
	 * @return int
	 */
	public int getMsgId()
	{
		if(StringUtils.isEmpty(getType()))
		{
			return 0;
		}
		// Throws NumberFormatException if the stored type does not fit in an int.
		return Integer.parseInt(getType());
	}

	@Deprecated
	public void SetMsgId(int value)
	{
		setMsgId(value);
	}
	public void setMsgId(int value)
	{
		setType( value);
	}
	public boolean isRequest()
	{
		// Odd ids are requests. A negative odd id gives a remainder of -1, so it counts as not a
		// request.
		if((getMsgId()%2)==1)
		{
			return true;
		}else
		{
			return false;
		}
	}
	/**
	 * set type
	 * 
	 * @param value
	 *            type
	 */
	public void setType(int value)
	{
		mHeader.setType( value);
	}

	/**
	 * set message sequence Id
	 * 
	 * @param value
	 *            sequence Id
	 */
	public void setSeq(long value)
	{
		// Passing 0 takes the next value from the shared counter instead of storing 0.
		if (0 == value)
		{
			mHeader.setSeq(msSeqId.incrementAndGet());
		} else
		{
			mHeader.setSeq(value);
		}
	}

	/**
	 * return message sequence Id
	 * 
	 * @return sequence Id
	 */
	public long getSeq()
	{
		return mHeader.getSeq();
	}

	/**
	 * set target address
	 * 
	 * @param value
	 *            target address
	 */
	public void setTargetAddress(String value)
	{
		// Null and empty become "", because generated protobuf setters reject null.
		if(StringUtils.isEmpty(value))
		{
			mHeader.setTargetAddress("");
		}
		else
		{
			mHeader.setTargetAddress(value);
		}
		
	}

	/**
	 * get target address
	 * 
	 * @return target address
	 */
	public String getTargetAddress()
	{
		return mHeader.getTargetAddress();
	}
	public void removeLocalTargetAddress(String localType)
	{
		if(StringUtils.isEmpty(localType))
		{
			return;
		}
		String temp=getSourceAddress();
		if(StringUtils.isEmpty(temp))
		{
			mHeader.setSourceAddress(localType);
		}
		else 
		{
			if(temp.indexOf(localType)<0)
			{
				temp=String.format("%s#%s", localType,temp);
				mHeader.setSourceAddress(temp);
			}
			
		}
	}

	/**
	 * set source address
	 * 
	 * @param value
	 *            source address
	 */
	public void setSourceAddress(String value)
	{
		// Null is ignored and the previous source address is kept.
		if(value!=null)
		{
			mHeader.setSourceAddress(value);
		}
	}
	/**
	 * Prepends localType with '#', e.g. source "gw" plus "api" gives "api#gw". An empty source
	 * becomes just localType.
	 */
	public void addLocalSourceAddress(String localType)
	{
		if(StringUtils.isEmpty(localType))
		{
			return;
		}
		String temp=getSourceAddress();
		if(StringUtils.isEmpty(temp))
		{
			mHeader.setSourceAddress(localType);
		}
		else 
		{
			// This is a substring test, so "ap" counts as present in "api#gw" and nothing is
			// added.
			if(temp.indexOf(localType)<0)
			{
				temp=String.format("%s#%s", localType,temp);
				mHeader.setSourceAddress(temp);
			}
			
		}
	}

	/**
	 * get source address
	 * 
	 * @return source address
	 */
	public String getSourceAddress()
	{
		return mHeader.getSourceAddress();
	}

	/**
	 * set error code
	 * 
	 * @param errorCode
	 *            error code
	 */
	public void setErrorCode(long errorCode)
	{
		mHeader.setError(errorCode);
	}

	/**
	 * get error code
	 * 
	 * @return error code
	 */
	public long getErrorCode()
	{
		return mHeader.getError();
	}

	/**
	 * set error explain
	 * 
	 * @param errorExplain
	 *            error explain
	 */
	public void setErrorExplain(String errorExplain)
	{
		if(errorExplain!=null)
		{
			mHeader.setErrorExplain(errorExplain);
		}
	}

	/**
	 * get error explain
	 * 
	 * @return error explain
	 */
	public String getErrorExplain()
	{
		return mHeader.getErrorExplain();
	}

	/**
	 * set protobuf raw data
	 * 
	 * @param value
	 *            raw data
	 */
	public void setProtobuf(ByteString value)
	{
		mHeader.setProtobuf(value);
	}

	/**
	 * get protobuf raw data
	 * 
	 * @return raw data
	 */
	public ByteString getProtobuf()
	{
		return mHeader.getProtobuf();
	}

	/**
	 * get message buffer for out socket
	 * 
	 * @return ByteArrayOutputStream
	 */
	public ByteArrayOutputStream getSendRawData()
	{

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		try
		{
			// Only ids up to 1 with no sequence get one at send time. Other messages go out with
			// whatever sequence they hold, including 0.
			if (getMsgId() <= 1 && 0 == mHeader.getSeq())
			{
				mHeader.setSeq(msSeqId.incrementAndGet());
			}

			mHeader.build().writeTo(bout);
		} catch (UnsupportedEncodingException e)
		{
			logger.warn("",e);
		} catch (IOException e)
		{
			logger.warn("",e);
		}

		// On an IO error the returned stream holds whatever was written before the failure.
		return bout;
	}
}
