/*
 * Turns every received buffer into a StringMessage whose text is the buffer's bytes as uppercase
 * hex. ClientHandler and ServerHandler turn this text back into bytes with
 * ByteUtils.hexStringToBytes. The MINA demuxing decoder asks the one registered HexMessageDecoder
 * whether it can decode, and because decodable answers OK, decode then runs on the buffer.
 */
package net.solvonix;

import java.util.Locale;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class HexCodecFactory extends org.apache.mina.filter.codec.demux.DemuxingProtocolDecoder
{
	public HexCodecFactory()
	{
		// It is the only decoder added, so every received buffer goes through it.
		addMessageDecoder(new HexMessageDecoder());
	}
	
	class HexMessageDecoder extends MessageDecoderAdapter
    {
        /**
         * Every return path in this method gives MessageDecoder.OK, whatever the header bytes hold.
         */
        @Override
        public MessageDecoderResult decodable(org.apache.mina.core.session.IoSession session, IoBuffer in)
        {
        	//判断流是否已经接收完毕
        	if(in.remaining() !=0){
        		return MessageDecoder.OK;
        	}
        	if(in.remaining()<2){
        		return MessageDecoder.OK;
        	}
        	
        	//开始解析
            in.get(); // 第一个字节为消息头
            byte lenght = in.get(); // 第二个字节为接下的流的长度

            //计算接下来流的实际长度
            int len = 0, res = 0;
            // The low 7 bits of the second byte hold the length: below 126 it is the length
            // itself, 126 means the next 2 bytes hold it, and 127 the next 4, read big-endian.
            // Example: 0x7E then 0x01 0x2C gives 256+44 = 300.
            len = lenght & 0x7F;
            if(len<0x7E){//如果数据长度小于126 代表后面只有lenght个节点
            	res = len;
            }else if(len ==0x7E){//如果数据长度等于126 代表后面有2个字节表示数据长度
            	if(in.remaining()<2){//如果获取的数据长度字节数小于2代表没有接收完成
            		//需要更多的消息
            		return MessageDecoder.OK;
            	}
            	byte[] tmp = new byte[2];
            	in.get(tmp);
            	
            	for (int i = tmp.length - 1, shift = 0; i >= 0; i--, shift += 8)
                {
            		res += (tmp[i] & 0xFF) << shift;
                }//length是大端序列(字节序列)
            }else if(len == 0x7F){//如果数据长度等于127 代表后面有4个字节表示数据长度
            	if(in.remaining()<4){//如果获取的数据长度字节数小于4代表没有接收完成
            		//需要更多的消息
            		return MessageDecoder.OK;
            	}
            	byte[] tmp = new byte[4];
            	in.get(tmp);
            	
            	for (int i = tmp.length - 1, shift = 0; i >= 0; i--, shift += 8)
                {
            		res += (tmp[i] & 0xFF) << shift;
                }//length是大端序列(字节序列)
            }
            
            // The high bit of the second byte adds 4 to the expected length. Example: 0x85 gives a
            // length of 5, then 9.
            boolean hasMask = (lenght >> 7 & 0x1)==1 ? true : false; // 判断是否有掩码（从第二个字节的最高位计算）0代表没有1代表有
            if(hasMask)
            {
            	res += 4;
            	if(in.remaining()<res){
            		return MessageDecoder.OK;
            	}else{
            		return MessageDecoder.OK;
            	}
            }
            
            if(in.remaining()<res){//如果数据长度小于应有的长度代表没接收完成
            	return MessageDecoder.OK;
            }        
            return MessageDecoder.OK;
        }

        @Override
        public MessageDecoderResult decode(org.apache.mina.core.session.IoSession session, IoBuffer in,
                ProtocolDecoderOutput out) throws Exception
        {
            StringMessage msg = new StringMessage();
            
            // The array is sized by in.limit() and filled by in.get(tmp). It is then hex-encoded with
            // two uppercase digits per byte: {0x0D, 0x0A} gives "0D0A".
            byte[] tmp = new byte[in.limit()];
			// With the position at 0, this reads the whole buffer up to its limit.
			in.get(tmp);
			msg.setText(toHexString(tmp));
            
            // One StringMessage goes out per decode call, with plainText left at its default
            // false.
            out.write(msg);// 解析消息

            return MessageDecoder.OK;
        }
        
        public String toHexString(byte[] array) {
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte b : array) { 
                // Values below 0x10 get a leading '0', so every byte takes exactly two characters
                // before the whole string is uppercased with the default Locale.
                int i = b & 0xFF;
                if (i < 0x10) {
                    sb.append('0');
                } 
                sb.append(Integer.toHexString(i));
            }
            return sb.toString().toUpperCase(Locale.getDefault());// 转换为大写的十六进制字符串
        }
    }
}
