package net.solvonix;

public class StringMessage 
{
	private String text;
	
	/**
	 * No setter exists, so plainText is always false and the encoder always uses FrameEncoder.
	 */
	private boolean plainText = false;

	/**
	 * @return the text
	 */
	public String getText() 
	{
		return text;
	}


	/**
	 * @return the plainText
	 */
	public boolean isPlainText() 
	{
		return plainText;
	}

	@Override
	public String toString()
	{
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) 
	{
		this.text = text;
	}
}
