package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream custom-designed for buffering blocks for an FRDB
 * request, then inserting the appropriate header information.
 */
class FrdbBlockOutputStream extends FilterOutputStream implements FrdbConstants {

	/**
	 * Buffer for storing the data as it is initially written to
	 * the output stream. After flush() is called, the data is
	 * copied to "out".
	 */
	private OutputStream buffer = new ByteArrayOutputStream();

	/**
	 * This is the stream that completed requests are written to, bypassing the block buffering.
	 */
	private OutputStream out = null;

	/**
	 * TimeIQ protocol version.
	 */
	private int protocolVersion = 0;

	/**
	 * Sequence number written into the block header. Defaults to 1.
	 */
	private short sequenceNumber = 1;

	/**
	 * Buffer that holds data for each block until it is
	 * written to the output stream.
	 */
	private byte[] block = null;

	/**
	 * Current length of the data in the block buffer, including
	 * the header.
	 */
	private int blockLength = 0;

	/**
	 * Number of blocks that have been written to buffer for the
	 * current request.
	 */
	private int blockCount = 0;

	/**
	 * Holds the header information for the block currently
	 * being executed.
	 */
	private byte[] header = null;

	/**
	 * Header size for this stream, which depends on the protocol
	 * version being used: 3 bytes for protocol version < 5, or
	 * 7 bytes for protocol version >= 5.
	 */
	private int headerSize = 0;

	/**
	 * The flag byte for this block.
	 */
	private byte flags = 0;

	/**
	 * Final flag.
	 */
	private boolean finalFlag = false;

	/**
	 * Signal that this output stream is currently trying to build
	 * an FRDB request. After each call to flush(), the output stream
	 * must be available for another request.
	 */
	private boolean inUse = false;

	/**
	 * Copy of the most recent unit of work, held until it is
	 * flushed to the underlying stream.
	 */
	private byte[] savedUnit = null;

	/**
	 * Constructs an FrdbBlockOutputStream with the given parent stream.
	 * All output on the FrdbBlockOutputStream is buffered in this
	 * object (and not transferred to the underlying output stream)
	 * until flush is called.
	 */
	FrdbBlockOutputStream(OutputStream out, int protocolVersion) {
		super(out);

		this.out = out;
		this.protocolVersion = protocolVersion;

		// headerSize is set differently depending on the protocol version
		if (this.protocolVersion < 5) {
			headerSize = 3;

			if (FrdbHelper.legacyDates)
				headerSize = 7;
		} else {
			headerSize = 7;
		}

		// Allocate 8K block buffer (256 * 32), similar to what
		// BufferedOutputStream uses.
		block = new byte[256 * 32];

		header = new byte[headerSize];
		// The first headerSize bytes are reserved; the header is copied in when the block is
		// written out.
		blockLength = headerSize;
	}

	/**
	 * Flag that signals this is the final request in a stream.
	 */
	void setFinalFlag(boolean finalFlag) {
		// Changes are ignored while a request is being built.
		if (!inUse) {
			this.finalFlag = finalFlag;
		}
	}

	/**
	 * Write to the buffer, breaking the content up into blocks.
	 * The length must be a multiple of the granularity, and the
	 * granularity must not exceed 8.
	 */
	void writeData(byte buf[], int offset, int length, int granularity)
		throws IOException {

		boolean podSwitch = FrdbHelper.legacyDates;
		// Example: length 6 with granularity 4 is rejected. A granularity of 0 throws
		// ArithmeticException from the modulo.
		if ((length % granularity) != 0 ||
		 	granularity > 8) {
			Object[] args = new Object[] {"granularity",
				String.valueOf(granularity),
				"length", String.valueOf(length)};
			throw new IllegalArgumentUchkException(this, "InvalidValuePair", args);
		}

		// Initialize internal variables if this is the first time a
		// block is written to the stream.

		if (!inUse) {
			// The block count is reset only at the start of a new request.
			blockCount = 0;
		}

		inUse = true;

		// Intialize function variables.

		int maxBlockLength = 8192;
		int popSize = 0;

		// The current block is topped up in whole granularity units, so no unit is split across
		// blocks. Example: blockLength 8000 and granularity 8 moves 192 bytes; blockLength 8190
		// and granularity 4 moves none.
		if ((length + blockLength) > maxBlockLength) {
			popSize = maxBlockLength - blockLength;

			// Push data in increments of granularity.
			popSize = (popSize / granularity) * granularity;

			if (popSize > 0) {
				System.arraycopy(buf, offset, block, blockLength, popSize);
				offset += popSize;
				length -= popSize;
				blockLength += popSize;
			}

			// The flags byte is kept only when the block holds more than 50 bytes and flags is
			// nonzero.
			writeHeader((blockLength > 50) && (flags != 0), false);
			System.arraycopy(header, 0, block, 0, headerSize);
			buffer.write(block, 0, blockLength);
			blockCount++;
			blockLength = headerSize;
		}

		while (length > 0) {
			if ((length + headerSize) > maxBlockLength) {
				// Push data in increments of granularity.
				popSize = ((maxBlockLength - headerSize) / granularity)
					* granularity;
				blockLength += popSize;

				boolean isInitializing = (flags != 0);
				writeHeader(isInitializing, false);
				if (isInitializing) {
					System.arraycopy(header, 0, block, 0, headerSize);
					buffer.write(block, 0, blockLength);
					if (podSwitch) {
						buffer.write(header, 0, headerSize);
						buffer.write(buf, offset, popSize);
					}
				} else {
					// A full block is written straight from the caller's array, skipping the block
					// buffer.
					buffer.write(header, 0, headerSize);
					buffer.write(buf, offset, popSize);
				}

				offset += popSize;
				length -= popSize;

				blockLength = headerSize;
				blockCount++;
				if (!podSwitch || (length + headerSize) > maxBlockLength) {
					continue;
				}
			}

			// The remainder stays in the block until the next write or flush.
			System.arraycopy(buf, offset, block, blockLength, length);
			blockLength += length;
			length = 0;
			if (podSwitch) {
				break;
			}
		}
	}

	public void write(byte buf[]) throws IOException {
		writeData(buf, 0, buf.length, 1);
	}

	public void write(int b) throws IOException {
		byte[] bytes = new byte[1];
		bytes[0] = (byte) (b & 0xff);
		writeData(bytes, 0, 1, 1);
	}

	public void flush(short requestType) throws IOException {

		// Outside close(), blockLength is at least headerSize, so this always emits a block,
		// possibly header only, marked as end of block.
		if (blockLength > 0) {
			writeHeader((flags != 0), true);
			System.arraycopy(header, 0, block, 0, headerSize);
			buffer.write(block, 0, blockLength);
			buffer.flush();
			blockCount++;
			blockLength = headerSize;
		}

		// Send the buffered data unless the request type is a special code.
		if (!(FrdbHelper.isSpecialCode(requestType))) {
			((ByteArrayOutputStream)buffer).writeTo(out);
			out.flush();

			// Reset buffer and allow it to be used again.
			((ByteArrayOutputStream)buffer).reset();
			inUse = false;
		}
	}

	/**
	 * Saves a copy of the current unit of work and resets the byte
	 * buffer.
	 */
	public void saveUnitOfWork() {
		// The copy is independent of the buffer, which is cleared for the next request.
		savedUnit = ((ByteArrayOutputStream)buffer).toByteArray();
		((ByteArrayOutputStream)buffer).reset();
	}

	/**
	 * Flushes the saved unit of work to the wire.
	 */
	public void flushUnitOfWork() throws IOException {
		// saveUnitOfWork must have run first, otherwise savedUnit is null.
		out.write(savedUnit);
		savedUnit = null;
		out.flush();

		// Allow the output stream to be used again.
		inUse = false;
	}
	/**
	 * Fills in the header for the current block.
	 */
	void writeHeader(boolean keepGoing, boolean eob) {
		if (finalFlag) {
		}

		// Write the 3-byte header.

		// Header, byte 0 and 1: block length minus the two
		// length bytes.
		short blockSize = (short) (blockLength - 2);

		header[0] = (byte) ((blockSize >>> 8) & 0xff);
		header[1] = (byte) (blockSize & 0xff);

		// Row 2: Flags

		header[2] = (keepGoing ? flags : 0);

		// Rows 3 and 4: sequence number (7-byte header only).

		if (headerSize == 7) {
			// The sequence number is written high byte first.
			header[3] = (byte) ((sequenceNumber >>> 8) & 0xff);
			header[4] = (byte) (sequenceNumber & 0xff);

			// Row 5: end-of-block flag (1 byte).

			header[5] = (eob ? (byte) 1 : (byte) 0);

			// Row 6: always zero (1 byte).

			header[6] = 0;
		}
	}

	/**
	 * Sets a sequence number for an FRDB request.
	 */
	void setSequenceNumber(short sequenceNumber) {
		// The sequence number may change only between requests.
		if (inUse) {
			Object[] args = new Object[] {"setSequenceNumber"};
			throw new InternalErrorUchkException(this, "OutputStreamInUse", args);
		}
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Gets the block count for this output stream.
	 */
	int getBlockCount() {
		return blockCount;
	}

	public void close() throws IOException {
		block = null;
		header = null;
		blockLength = 0;
		super.close();
	}
}
