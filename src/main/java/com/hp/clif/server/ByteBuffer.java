package com.hp.clif.server;

/**
 * This buffer allows for us to write an array of bytes, and then read them
 * from another thread. When the buffer is marked as "closed", any attempt to
 * insert characters will result in an exception. This design is not intended
 * to be perfect. It exists to act as a synchronization medium; one thread
 * writes to the buffer, and another reads the output. The characters are never
 * deleted, but are instead masked by the length. A length of zero is used by
 * the "read" thread to know nothing has changed.
 * 
 */
public class ByteBuffer
{
	/**
	 * The byte buffer; initially 512 characters.
	 */
	private byte[] buffer;



	/**
	 * The length. Indicates the index to stop reading the bytes.
	 */
	private int length;



	/**
	 * Is the buffer stopping bytes from being added.
	 */
	private boolean isClosed;



	/**
	 * Constructs the byte buffer.
	 */
	public ByteBuffer()
	{
		// Starting capacity is 512 bytes, and write grows it as needed.
		this.buffer = new byte[512];
		this.length = 0;
		this.isClosed = false;
	}



	/**
	 * Marks the buffer so that new values can not be written.
	 */
	public synchronized void close()
	{
		this.isClosed = true;
	}



	/**
	 * Indicates if the buffer is closed.
	 * 
	 * @return True is closed; false otherwise.
	 */
	public synchronized boolean isClosed()
	{
		return this.isClosed;
	}



	/**
	 * Reads the byte buffer from position zero to the length, then resets the
	 * length to zero.
	 * 
	 * @return The byte array read.
	 */
	public synchronized byte[] read()
	{
		// Returns a copy and resets length to zero, so each byte is handed out once. An empty
		// array means nothing was written since the last read. Old bytes stay in the array until
		// overwritten.
		byte[] temp = new byte[this.length];
		System.arraycopy(this.buffer, 0, temp, 0, this.length);
		this.length = 0;
		return temp;
	}



	/**
	 * <p>
	 * Resizes the buffer to the given size, keeping its current contents.
	 * </p>
	 * 
	 * @param size
	 *            The new size of the buffer.
	 */
	private void resize(int size)
	{
		byte[] temp = new byte[size];
		// Callers always pass a size larger than the current array, so the whole old array fits.
		System.arraycopy(this.buffer, 0, temp, 0, this.buffer.length);
		this.buffer = temp;
	}



	/**
	 * <p>
	 * Writes the data to the buffer.
	 * </p>
	 * 
	 * @param data
	 *            The data written to the buffer.
	 * @throws IllegalStateException
	 *            If the buffer is marked as closed.
	 */
	public synchronized void write(byte[] data)
	throws IllegalStateException
	{
		// Only writes are refused; read still drains what was written before close.
		if(this.isClosed)
			throw new IllegalStateException("Buffered closed.");

		// Grows to twice the needed size. For example, a length of 500 plus 20 new bytes gives
		// 1040. The >= means filling the array exactly also grows it.
		if((data.length + this.length) >= this.buffer.length)
			this.resize((data.length + this.length) * 2);

		System.arraycopy(data, 0, this.buffer, this.length, data.length);
		this.length = this.length + data.length;
	}



	/**
	 * <p>
	 * The <code>toString</code> method is overridden to allow an easier
	 * visualization of the buffer.
	 * </p>
	 * 
	 * @return String representation of the buffer.
	 */
	@Override
	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Length: " + this.length + " Closed: " + this.isClosed + "\n");
		if(this.buffer != null)
			stringBuffer.append("Buffer '" + new String(this.buffer) + "'\n");
		else
			stringBuffer.append("Buffer is empty");
		return stringBuffer.toString();
	}
}
