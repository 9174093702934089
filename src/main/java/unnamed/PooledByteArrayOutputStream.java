package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import com.android.volley.toolbox.ByteArrayPool;

/**
 * A variation of {@link java.io.ByteArrayOutputStream} that uses a
 * {@link ByteArrayPool} for the underlying byte array. Upon closing, the array
 * is returned back to the pool rather than abandoned.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

	private final ByteArrayPool pool;

	public PooledByteArrayOutputStream(ByteArrayPool pool, int initialCapacity) {
		this.pool = pool;
		// The pool is always asked for at least 256 bytes, even for a smaller capacity.
		buf = pool.getBuf(Math.max(initialCapacity, 256));
	}

	@Override
	public void close() throws IOException {
		pool.returnBuf(buf);
		// The stream must not be written after close, since buf is now null.
		buf = null;
		super.close();
	}

	@Override
	public void finalize() {
        pool.returnBuf(buf); // Return to pool just in case.
	}

	/**
	 * Ensures there is enough space in the buffer for the given number of
	 * additional bytes.
	 */
	private void ensureCapacity(int additionalCapacity) {
		// Check if we have enough space in the buffer.
		if (this.count + additionalCapacity > this.buf.length) {
			// Enlarge the buffer
			byte[] newBuffer = pool.getBuf((count + additionalCapacity) * 2);
			// Copy existing contents into the new buffer
			System.arraycopy(buf, 0, newBuffer, 0, count);
			// Return old buffer to the pool
			pool.returnBuf(buf);
			// Use the new buffer from now on.
			buf = newBuffer;
		}
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int len) {
		// Growing first keeps the superclass from enlarging the array outside the pool. With count
		// 100, len 200 and a 256-byte buffer, the pool is asked for 600 bytes.
		ensureCapacity(len);
		super.write(buffer, offset, len);
	}

	@Override
	public synchronized void write(int oneByte) {
		ensureCapacity(1);
		super.write(oneByte);
	}
}
