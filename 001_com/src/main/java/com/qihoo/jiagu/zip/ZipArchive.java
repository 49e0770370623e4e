/*
 * Reads and writes one ZIP entry as a pair of records: a 46-byte central directory header and the
 * 30-byte local header it points to. read() parses the central record at the file pointer, jumps
 * to localOffset to parse the local record, then seeks back so that successive calls walk the
 * central directory. copyFromCentral() and copyFrom() build a local header from central data.
 * growData() lengthens the local extra field, so the offsets that getEntrySize() derives move with
 * it. All multi-byte fields are little-endian and handled by the static get/put helpers.
 */
package com.qihoo.jiagu.zip;

import com.qihoo.jiagu.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class ZipArchive {

	public static final int MIN_HEADER_LENGTH = 16;
	public static final int EOCD_SIZE = 20;
	public static final int VERSION = 0x0317;
	public static final int METHOD_DEFLATED = 8;
	public static final int DEFAULT_METHOD = METHOD_DEFLATED;
	public static final int NONE = 0;

	/**
	 * Holds the central record of this entry; read() fills it first, and its localOffset locates
	 * the local record.
	 */
	Central central = new Central();
	/**
	 * Holds the local record; it is filled either from the file at central.localOffset or from
	 * central by copyFromCentral().
	 */
	Local local = new Local();

	/**
	 * Little-endian 16-bit read: bytes 0x50, 0x4b give 0x4b50; masking with 0xff stops sign
	 * extension of negative bytes.
	 */
	public static int getShort(byte[] buf, int offset) {
		return (0xff & buf[offset+0]) | ((0xff & buf[offset+1]) << 8);
	}

	public static void putShort(byte buf[], int offset, int val) {
		buf[offset+0] = (byte) (val & 0xff);
		buf[offset+1] = (byte) ((val >> 8) & 0xff);
	}

	/**
	 * Builds the value in a long with 0xffL masks, so a field such as 0xffffffff stays positive
	 * instead of wrapping to -1 as an int would.
	 */
	public static long getInt(byte[] buf, int offset) {
		return (0xffL &buf[offset+0]) | ((0xffL &buf[offset+1]) << 8)
				| ((0xffL &buf[offset+2]) << 16) | ((0xffL &buf[offset+3]) << 24);
	}

	/**
	 * Stores only the low 32 bits of val, least significant byte first; higher bits are dropped.
	 */
	public static void putInt(byte buf[], int offset, long val) {
		buf[offset+0] = (byte) (val & 0xff);
		buf[offset+1] = (byte) ((val >> 8) & 0xff);
		buf[offset+2] = (byte) ((val >> 16) & 0xff);
		buf[offset+3] = (byte) ((val >> 24) & 0xff);
	}

	// Decodes an obfuscated string: going backwards from the last character, characters are XORed with two alternating keys
	static final public String decodeString(Object obj) {
		String s = (String) obj;
		int xor1 = 0x7c;
		int xor = 0x4a;
		int len = s.length();
		char[] b = new char[len];
		for (int i = len - 1 ; i >= 0 ; i--) {
			b[i] = (char) (s.charAt(i) ^ xor);
			if (--i < 0) break;
			b[i] = (char) (s.charAt(i) ^ xor1);
		}
		return new String(b);
	}

	// Local header entry
	class Local {
		public static final long LOCAL_SIGNATURE = 0x04034b50;
		public static final short LOCAL_HEADER_LENGTH = 30;
		int versionNeeded = NONE;
		int flags = NONE;
		int method = NONE;
		int modTime = NONE;
		int modDate = NONE;
		long crc = NONE;
		long compressedSize = NONE;
		long uncompressedSize = NONE;
		int nameLength = NONE;
		int extraLength = NONE;
		byte[] nameBytes = null;
		byte[] extraBytes = null;

		/**
		 * Returns -1 when this object already holds name or extra bytes, on a short read, on a
		 * signature mismatch or on an IOException, otherwise 0; the file pointer must be at the
		 * signature.
		 */
		int read(RandomAccessFile f) {
			byte[] headerBytes = new byte[LOCAL_HEADER_LENGTH];

			// if already read
			if (nameBytes != null || extraBytes != null) {
				return -1;
			}
			try {
				if (f.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
					return -1;
				}
				if (getInt(headerBytes, 0) != Local.LOCAL_SIGNATURE) {
					return -1;
				}
				// Field offsets follow the fixed header layout: the signature takes bytes 0-3 and
				// every following field is packed with no padding.
				versionNeeded = getShort(headerBytes, 4);	// min version
				flags = getShort(headerBytes, 6);
				method = getShort(headerBytes, 8);
				modTime = getShort(headerBytes, 10);
				modDate = getShort(headerBytes, 12);
				crc = getInt(headerBytes, 14);
				compressedSize = getInt(headerBytes, 18);
				uncompressedSize = getInt(headerBytes, 22);
				nameLength = getShort(headerBytes, 26);	// path length
				extraLength = getShort(headerBytes, 28);	// extra length

				if (nameLength != 0) {
					// Allocates one byte more than the stored length and sets it to zero;
					// nameLength still counts only the real bytes, so for an 8-byte name the array
					// holds 9.
					nameBytes = new byte[nameLength + 1];
					if (nameBytes == null) return -1;
					if (f.read(nameBytes, 0, nameLength) != nameLength) return -1;
					nameBytes[nameLength] = '\0';
				}
				// Without an extra field the method ends here and extraBytes stays null.
				if (extraLength == 0) {
					return 0;
				}
				extraBytes = new byte[extraLength + 1];
				if (extraBytes == null) return -1;
				if (f.read(extraBytes, 0, extraLength) != extraLength) return -1;
				extraBytes[extraLength] = '\0';
			} catch (IOException e) {
				Log.error("ZPE \u8bfb\u53d6\u5931\u8d25\uff1a" + e.toString());
				return -1;
			}
			return 0;
		}

		/**
		 * Writes the header then exactly nameLength and extraLength bytes, so the trailing zero
		 * byte added by read() is never written; the arrays must hold at least those lengths when
		 * they are nonzero.
		 */
		int write(RandomAccessFile f) {
			byte[] headerBytes = new byte[LOCAL_HEADER_LENGTH];
			putInt(headerBytes, 0, Local.LOCAL_SIGNATURE);
			putShort(headerBytes, 4, versionNeeded);
			putShort(headerBytes, 6, flags);
			putShort(headerBytes, 8, method);
			putShort(headerBytes, 10, modTime);
			putShort(headerBytes, 12, modDate);
			putInt(headerBytes, 14, crc);
			putInt(headerBytes, 18, compressedSize);
			putInt(headerBytes, 22, uncompressedSize);
			putShort(headerBytes, 26, nameLength);
			putShort(headerBytes, 28, extraLength);
			try {
				f.write(headerBytes, 0, LOCAL_HEADER_LENGTH);
				if (nameLength != 0) {
					f.write(nameBytes, 0, nameLength);
				}
				if (extraLength != 0) {
					f.write(extraBytes,0,extraLength);
				}
			} catch (IOException e) {
				Log.error("ZPE \u5199\u5165\u5931\u8d25\uff1a" + e.toString());
				return -1;
			}
			return 0;
		}
	}

	// Central header entry
	class Central implements Cloneable {
		public static final long CENTRAL_SIGNATURE = 0x02014b50;
		public static final short CENTRAL_HEADER_LENGTH = 46;
		int versionMadeBy = NONE;
		int versionNeeded = NONE;
		int flags = NONE;
		int method = NONE;
		int modTime = NONE;
		int modDate = NONE;
		long crc = NONE;
		long compressedSize = NONE;
		long uncompressedSize = NONE;
		int nameLength = NONE;
		int extraLength = NONE;
		int commentLength = NONE;
		int diskStart = NONE;
		int internalAttr = NONE;
		long externalAttr = NONE;
		long localOffset = NONE;
		byte[] nameBytes = null;
		byte[] extraBytes = null;
		byte[] commentBytes = null;

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		/**
		 * Same contract as Local.read(): -1 if any variable field is already loaded, on a short
		 * read, on a bad signature or on an IOException, otherwise 0.
		 */
		int read(RandomAccessFile f) {
			byte[] headerBytes = new byte[CENTRAL_HEADER_LENGTH];

			// if already read
			if (nameBytes != null || extraBytes != null || commentBytes != null) {
				return -1;
			}
			try {
				if (f.read(headerBytes, 0, headerBytes.length) !=
						headerBytes.length) {
					return -1;
				}
				if (getInt(headerBytes, 0) != CENTRAL_SIGNATURE) {
					return -1;
				}
				versionMadeBy = getShort(headerBytes, 4);
				versionNeeded = getShort(headerBytes, 6);	// min version
				flags = getShort(headerBytes, 8);
				method = getShort(headerBytes, 10);
				modTime = getShort(headerBytes, 12);
				modDate = getShort(headerBytes, 14);
				crc = getInt(headerBytes, 16);
				compressedSize = getInt(headerBytes, 20);
				uncompressedSize = getInt(headerBytes, 24);
				nameLength = getShort(headerBytes, 28);	// path length
				extraLength = getShort(headerBytes, 30);	// extra length
				commentLength = getShort(headerBytes, 32);	// file comment length
				diskStart = getShort(headerBytes, 34);
				internalAttr = getShort(headerBytes, 36);
				externalAttr = getInt(headerBytes, 38);
				// localOffset is the absolute file position of this entry's local header;
				// ZipArchive.read() seeks to it.
				localOffset = getInt(headerBytes, 42);

				if (nameLength != 0) {
					nameBytes = new byte[nameLength + 1];
					if (nameBytes == null) return -1;
					if (f.read(nameBytes, 0, nameLength) != nameLength) return -1;
					nameBytes[nameLength] = '\0';
				}

				if (extraLength != 0) {
					extraBytes = new byte[extraLength + 1];
					if (extraBytes == null) return -1;
					if (f.read(extraBytes, 0, extraLength) != extraLength) return -1;
					extraBytes[extraLength] = '\0';
				}

				if (commentLength == 0) {
					return 0;
				}
				commentBytes = new byte[commentLength + 1];
				if (commentBytes == null) return -1;
				if (f.read(commentBytes, 0, commentLength) != commentLength) return -1;
				commentBytes[commentLength] = '\0';
			} catch (IOException e) {
				Log.error("ZPE \u8bfb\u53d6\u5f02\u5e38\uff1a" + e.toString());
				return -1;
			}
			return 0;
		}

		/**
		 * Writes the 46-byte header and then the name, extra and comment bytes, each only when its
		 * length is nonzero.
		 */
		int write(RandomAccessFile f) {
			byte[] headerBytes = new byte[CENTRAL_HEADER_LENGTH];
			putInt(headerBytes, 0, CENTRAL_SIGNATURE);
			putShort(headerBytes, 4, versionMadeBy);
			putShort(headerBytes, 6, versionNeeded);
			putShort(headerBytes, 8, flags);
			putShort(headerBytes, 10, method);
			putShort(headerBytes, 12, modTime);
			putShort(headerBytes, 14, modDate);
			putInt(headerBytes, 16, crc);
			putInt(headerBytes, 20, compressedSize);
			putInt(headerBytes, 24, uncompressedSize);
			putShort(headerBytes, 28, nameLength);
			putShort(headerBytes, 30, extraLength);
			putShort(headerBytes, 32, commentLength);
			putShort(headerBytes, 34, diskStart);
			putShort(headerBytes, 36, internalAttr);
			putInt(headerBytes, 38, externalAttr);
			putInt(headerBytes, 42, localOffset);

			try {
				f.write(headerBytes, 0, Central.CENTRAL_HEADER_LENGTH);
				if (nameLength != 0) {
					f.write(nameBytes, 0, nameLength);
				}
				if (extraLength != 0) {
					f.write(extraBytes,0,extraLength);
				}
				if (commentLength != 0) {
					f.write(commentBytes, 0, commentLength);
				}
			} catch (IOException e) {
				Log.error("ZPE \u5199\u5165\u5f02\u5e38\uff1a" + e.toString());
				return -1;
			}
			return 0;
		}
	}

	long getCompressedSize() {
		return central.compressedSize;
	}

	/**
	 * Returns the name bytes, preferring the central copy; the array carries the extra zero byte
	 * added when it was read.
	 */
	byte[] getData() {
		if (central.nameBytes != null) return central.nameBytes;
		else if (local.nameBytes != null) return local.nameBytes;
		else return null;
	}

	/**
	 * Copies the shared fields into the local header, but leaves the local extra field unchanged.
	 * The name copy takes nameLength + 1 bytes, so central.nameBytes must include the trailing
	 * zero byte that Central.read() adds.
	 */
	void copyFromCentral() {
		local.versionNeeded = central.versionNeeded;
		local.flags = central.flags;
		local.method = central.method;
		local.modTime = central.modTime;
		local.modDate = central.modDate;
		local.crc = central.crc;
		local.compressedSize = central.compressedSize;
		local.uncompressedSize = central.uncompressedSize;
		local.nameLength = central.nameLength;
		if (local.nameLength > 0) {
			local.nameBytes = new byte[local.nameLength + 1];
			System.arraycopy(central.nameBytes, 0, local.nameBytes, 0, local.nameLength + 1);
		} else {
			local.nameBytes = null;
		}
	}

	/**
	 * Gives the file offset just past the local header's name and extra field, where the entry
	 * data begins: localOffset 100, name 10, extra 4 gives 30 + 100 + 4 + 10 = 144.
	 */
	long getEntrySize() {
		return (Local.LOCAL_HEADER_LENGTH + central.localOffset + local.extraLength + local.nameLength);
	}

	int getMethod() {
		return central.method;
	}

	long getCrc() {
		return central.crc;
	}

	void setLocalOffset(long l) {
		central.localOffset = l;
	}

	/**
	 * Treats every method other than 0 as compressed, not only METHOD_DEFLATED.
	 */
	Boolean isDeflated() {
		return (central.method != NONE);
	}

	long getUncompressedSize() {
		return central.uncompressedSize;
	}

	/**
	 * Appends len zero bytes to the local extra field: 4 existing bytes and len 12 give 16 bytes,
	 * with bytes 4 to 15 zero. A len of zero or less returns -1. Unlike read(), the new array has
	 * no trailing zero byte beyond extraLength.
	 */
	int growData(int len) {
		if (len <= 0) return -1;
		if (local.extraLength > 0) {
			byte[] tmp;
			tmp = new byte[local.extraLength + len];
			Arrays.fill(tmp, local.extraLength, tmp.length, (byte) NONE);
			System.arraycopy(local.extraBytes, 0, tmp, 0, local.extraLength);
			local.extraBytes = tmp;
			local.extraLength += len;
		} else {
			local.extraBytes = new byte[len];
			Arrays.fill(local.extraBytes, NONE,len, (byte) NONE);
			local.extraLength = len;
		}
		return 0;
	}

	/**
	 * The file pointer must sit on a central directory record; on success it is left just past
	 * that record's comment.
	 */
	int read(RandomAccessFile f) throws IOException {
		int result;
		// Read and store the central header data
		if ((result = central.read(f)) < 0) {
			return result;
		}
		// Saves the position after the central record so that the seek back lets the next call
		// continue with the following central record.
		long current_offset = f.getFilePointer();
		// go to the local header
		f.seek(central.localOffset);
		// Read and store the local header data
		if ((result = local.read(f)) < 0) {
			return result;
		}
		// return to the old location
		f.seek(current_offset);
		Boolean cmp_local;
		cmp_local = ((local.flags & 0x0008) != NONE);
		if (cmp_local) {
		}
		return 0;
	}

	/**
	 * Shares archive's Central object instead of copying it, so later changes to either entry's
	 * central fields show in both. The extra field comes from archive's local header; -1 is
	 * returned if this local header already has one.
	 */
	int copyFrom(ZipArchive2 archive2, ZipArchive archive) {
		central = archive.central;
		copyFromCentral();
		if (local.extraBytes != null) {
			return -1;
		}
		local.extraLength = archive.local.extraLength;
		if (local.extraLength > 0) {
			local.extraBytes = new byte[local.extraLength + 1];
			if (local.extraBytes == null) {
				return -1;
			}
			System.arraycopy(archive.local.extraBytes, 0, local.extraBytes, 0, local.extraLength);
		}
		return 0;
	}

}
