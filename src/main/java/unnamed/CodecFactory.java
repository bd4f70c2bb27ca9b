/*
 * Supplies the MINA codec filter with one encoder and one decoder, both created in the
 * constructor; every session gets the same two instances, so any state they keep is shared by all
 * sessions.
 */
package unnamed;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 编码解码工厂类
 *
 */
public final class CodecFactory implements ProtocolCodecFactory
{
	private final ChatMessageEncoder encoder;
	private final ChatMessageDecoder decoder;
	
	public CodecFactory()
	{
		this.encoder = new ChatMessageEncoder();
		this.decoder = new ChatMessageDecoder();
	}
	
	public final ProtocolEncoder getEncoder(IoSession session)
	{
		return encoder;
	}
	
	public final ProtocolDecoder getDecoder(IoSession session)
	{
		return decoder;
	}
}
