package net.solvonix;

import codec.FrameEncoder;

import org.apache.mina.filter.codec.j_2;
import org.apache.mina.filter.codec.k.g_2;

public class StringEncoderFactory extends org.apache.mina.filter.codec.k.b_2 {

    public StringEncoderFactory() {
		super();
        // Only StringMessage is registered. Its text goes out as UTF-8 when isPlainText is true,
        // otherwise as the bytes from FrameEncoder.encode.
        a(StringMessage.class, new StringMessageEncoder());
	}
    
    class StringMessageEncoder implements g_2<StringMessage>
    {

		@Override
		public void a(org.apache.mina.core.session.e_2 session,
				StringMessage message, j_2 out) throws Exception {
			byte[] b ;
			
			if (message.isPlainText())// 明文直接发送字符串
            {
                b = message.getText().getBytes("UTF-8");
            }
            else
            {
                b = FrameEncoder.encode(message.getText());
            }
			org.apache.mina.core.a.b_2 buffer = org.apache.mina.core.a.b_2.d(b.length);
			buffer.b(b);
			buffer.d(); // 把IoBuffer辅助属性都归原位
            out.write(buffer); // 输出消息
			
		}
    	
    }

	
}
