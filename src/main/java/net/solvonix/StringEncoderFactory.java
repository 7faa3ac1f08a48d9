/*
 * Encodes outgoing StringMessage objects for MINA: when isPlainText() is true the text is sent as
 * UTF-8 bytes, otherwise it is passed to FrameEncoder.encode, and the resulting bytes go out in
 * one buffer.
 */
package net.solvonix;

import codec.FrameEncoder;

import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class StringEncoderFactory extends org.apache.mina.filter.codec.demux.DemuxingProtocolEncoder {

    public StringEncoderFactory() {
		super();
        addMessageEncoder(StringMessage.class, new StringMessageEncoder());
	}
    
    class StringMessageEncoder implements MessageEncoder<StringMessage>
    {

		@Override
		public void encode(org.apache.mina.core.session.IoSession session,
				StringMessage message, ProtocolEncoderOutput out) throws Exception {
			byte[] b ;
			
			if (message.isPlainText())// 明文直接发送字符串
            {
                b = message.getText().getBytes("UTF-8");
            }
            else
            {
                b = FrameEncoder.encode(message.getText());
            }
			org.apache.mina.core.buffer.IoBuffer buffer = org.apache.mina.core.buffer.IoBuffer.allocate(b.length);
			buffer.put(b);
			// flip sets the limit to b.length and the position to 0, so the whole array is
			// written.
			buffer.flip(); // 把IoBuffer辅助属性都归原位
            out.write(buffer); // 输出消息
			
		}
    	
    }

	
}
