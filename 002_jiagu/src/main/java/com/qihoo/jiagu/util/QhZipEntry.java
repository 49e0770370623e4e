/*
 * Represents one ZIP archive member as two in-memory headers, a central directory record and a
 * local file header, and converts them to and from the little-endian byte layout on disk. Entries
 * are either loaded from an existing archive by initFromCDE, which reads a central record at the
 * current file position and then the local header it points at, or built from another entry by
 * initFromExternal, which copies the central record into the local header and can then be widened
 * by addPadding. The nested header classes refuse to read into an object whose name or extra
 * buffers are already set, so each instance is filled once. The static LE helpers are also used by
 * the archive class for its end record.
 */
package com.qihoo.jiagu.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class QhZipEntry {

	// General Purpose Bit Flags in LocalFileHeader or CentralDirEntry.
	public static final int kUsesDataDescr = 8; // flag bit 3
	// Values for LocalFileHeader or CentralDirEntry.
	public static final int kCompressStored = 0; // no compression
	public static final int kCompressDeflated = 8; // standard deflate
	// Size of the data descriptor structure (bytes).
	public static final int kDataDescriptorLen = 16;
	public static final int kDefaultVersion = 20; // 2.0
	public static final int kDefaultMadeBy = 0x0300 + 23; // UNIX, spec v2.3

	/**
	 * Central record, whose offset field locates the local header; initFromExternal points this at
	 * the source entry's object, so both entries then share one record.
	 */
	CentralDirEntry mCDE;
	LocalFileHeader mLFH;

	public QhZipEntry() {
		mCDE = new CentralDirEntry();
		mLFH = new LocalFileHeader();
	}
	
	/**
	 * True for any method other than stored (0), so deflated and any unknown method both count as
	 * compressed.
	 */
	Boolean isCompressed() {
		if(mCDE.mCompressionMethod != kCompressStored) 
			return true;
		
		return false;
	}
	
	int getCompressionMethod() {
		return mCDE.mCompressionMethod;
	}
	
	long getUncompressedLen() {
		return mCDE.mUncompressedSize;
	}
	
	long getCompressedLen() {
		return mCDE.mCompressedSize;
	}
	
	/**
	 * Start of the member's data: the local header offset plus the fixed 30-byte header plus the
	 * local name and extra lengths, which can differ from the central ones. For example, a header
	 * at 100 with a 10-byte name and a 4-byte extra field gives 144. Meaningful only after the
	 * local header has been read or built.
	 */
	long getFileOffset() {
		return mCDE.mLocalHeaderRelOffset + LocalFileHeader.kLFHLen 
			+ mLFH.mFileNameLength + mLFH.mExtraFieldLength;
	}
	
	long getCRC32() {
		return mCDE.mCRC32;
	}
	
	byte[] getFileName() {
		if(mCDE.mFileName != null) {
			return mCDE.mFileName;
		}
		return null;
	}
	
	//使用ZipFile中的CentralDir来初始化ZipEntry.
	int initFromCDE(RandomAccessFile zipFile) throws IOException {
		// Reads the central record at the current position, then seeks to and reads its local
		// header, then restores the position; returns 0, or the negative result of whichever read
		// failed. The restore is skipped when the local read fails.
		int result = mCDE.read(zipFile);
		if(result < 0) {
			return result;
		}
		
		//暂存当前文件指针位置.
		long posn = zipFile.getFilePointer();
		//读取LFH
		zipFile.seek(mCDE.mLocalHeaderRelOffset);
		result = mLFH.read(zipFile);
		if(result < 0) {
			return result;
		}
		
		// Restoring matters because readCentralDir calls this in a loop and expects the pointer to
		// sit just after the central record read here, including its name, extra field and
		// comment.
		zipFile.seek(posn);
		//Remember if this entry has a data descriptor.
		Boolean hasDD = ((mLFH.mGPBitFlag & kUsesDataDescr) != 0);
		hasDD.booleanValue();
		
		return 0;
	}
	
	/**
	 * Builds a new entry for another archive from srcEntry: the central record is taken by
	 * reference, its fields are copied into this entry's local header, and the source's local
	 * extra field is copied so the new header keeps the same extra bytes. Returns -1 if this local
	 * header already holds an extra field.
	 */
	int initFromExternal(QhZipFile zipFile, QhZipEntry srcEntry) {
		mCDE = srcEntry.mCDE;
		this.copyCDEtoLFH();
		
		//ZipEntry其中的其中的extraField必须先为空才能设置
		if(mLFH.mExtraField != null) {
			return -1;
		}
		
		// The length comes from the source's local header, not the central record, since the two
		// extra fields may differ.
		mLFH.mExtraFieldLength = srcEntry.mLFH.mExtraFieldLength;
		if(mLFH.mExtraFieldLength > 0) {
			mLFH.mExtraField = new byte[mLFH.mExtraFieldLength + 1];
			if(mLFH.mExtraField == null) {
				return -1;
			}
			System.arraycopy(srcEntry.mLFH.mExtraField, 0, mLFH.mExtraField, 0, mLFH.mExtraFieldLength);
		}
		
		return 0;
	}
	
	//size长度对齐端来增加data区域长度
	int addPadding(int size) {
		// Appends size zero bytes to the local extra field, which moves the member's data start
		// forward by size bytes without touching the central record. For example, a 4-byte extra
		// field padded by 3 becomes 7 bytes with the last 3 zero. Returns -1 for a size of 0 or
		// less, 0 otherwise.
		if(size <= 0)
			return -1;
		
		if(mLFH.mExtraFieldLength > 0) {
			//扩展extraField, 新增的size段以0填充.
			byte[] tmpBuf = new byte[mLFH.mExtraFieldLength + size];
	        Arrays.fill(tmpBuf, mLFH.mExtraFieldLength, tmpBuf.length, (byte)0);
	        // Existing extra bytes stay at the front so any fields they hold are unchanged.
	        System.arraycopy(mLFH.mExtraField, 0, tmpBuf, 0, mLFH.mExtraFieldLength);
	        
	        mLFH.mExtraField = tmpBuf;
	        mLFH.mExtraFieldLength += size; 
		} else {
			mLFH.mExtraField = new byte[size];
			Arrays.fill(mLFH.mExtraField, 0, size, (byte)0);
			mLFH.mExtraFieldLength = size;
		}
		
		return 0;
	}
	
	/**
	 * Called after the local header has been written, so the central record that flush writes
	 * points at the new position.
	 */
	void setLFHOffset(long offset) {
		mCDE.mLocalHeaderRelOffset = offset;
	}
	
	/**
	 * Fills the local header from the central record but leaves the local extra field alone, so
	 * callers set it separately. The name copy takes length + 1 bytes and so relies on the central
	 * name buffer carrying the trailing zero byte that CentralDirEntry.read allocates.
	 */
	void copyCDEtoLFH() {
		mLFH.mVersionToExtract = mCDE.mVersionToExtract;
		mLFH.mGPBitFlag = mCDE.mGPBitFlag;
		mLFH.mCompressionMethod = mCDE.mCompressionMethod;
		mLFH.mLastModFileTime = mCDE.mLastModFileTime;
		mLFH.mLastModFileDate = mCDE.mLastModFileDate;
		mLFH.mCRC32 = mCDE.mCRC32;
		mLFH.mCompressedSize = mCDE.mCompressedSize;
		mLFH.mUncompressedSize = mCDE.mUncompressedSize;
		mLFH.mFileNameLength = mCDE.mFileNameLength;
		
		if(mLFH.mFileNameLength > 0) {
			mLFH.mFileName = new byte[mLFH.mFileNameLength + 1];
			System.arraycopy(mCDE.mFileName, 0, mLFH.mFileName, 0, mLFH.mFileNameLength + 1);
		} else {
			mLFH.mFileName = null;
		}
	}
	
	/**
	 * Reads an unsigned 16-bit little-endian value; bytes 0x34, 0x12 give 0x1234. Masking with
	 * 0xff keeps Java's signed bytes from sign-extending.
	 */
	public static int getShortLE(byte[] buf, int offset) {
        return (buf[offset+0] & 0xff) | ((buf[offset+1] & 0xff) << 8);
    }
    
    /**
     * Reads an unsigned 32-bit little-endian value into a long, so values at or above 2^31 stay
     * positive; bytes ff ff ff ff give 4294967295.
     */
    public static long getLongLE(byte[] buf, int offset) {
        return (buf[offset+0] & 0xffL) | ((buf[offset+1] & 0xffL) << 8) |
               ((buf[offset+2] & 0xffL) << 16) | ((buf[offset+3] & 0xffL) << 24);
    }
    
    /**
     * Writes the low 16 bits of val little-endian; higher bits are dropped.
     */
    public static void putShortLE(byte[] buf, int offset, int val) {
        buf[offset+0] = (byte) (val & 0xff);
        buf[offset+1] = (byte) ((val >> 8) & 0xff);
    }
    
    /**
     * Writes the low 32 bits of val little-endian; higher bits are dropped, so values at or beyond
     * 4 GiB wrap around.
     */
    public static void putLongLE(byte[] buf, int offset, long val) {
        buf[offset+0] = (byte) (val & 0xff);
        buf[offset+1] = (byte) ((val >> 8) & 0xff);
        buf[offset+2] = (byte) ((val >> 16) & 0xff);
        buf[offset+3] = (byte) ((val >> 24) & 0xff);
    }	
    
    
    /**
     * Local file header: a fixed 30-byte part followed by the file name and extra field. The class
     * is non-static, so instances exist only within an enclosing entry.
     */
    class LocalFileHeader {
    	// LocalFileHeader constants
        public static final long kSignature = 0x04034b50;
        public static final short kLFHLen = 30;

        int mVersionToExtract = 0;
		int mGPBitFlag = 0;
		int mCompressionMethod = 0;
		int mLastModFileTime = 0;
		int mLastModFileDate = 0;
		
		long mCRC32 = 0;
		long mCompressedSize = 0;
		long mUncompressedSize = 0;
		
		int mFileNameLength = 0;
		int mExtraFieldLength = 0;
		
		byte[] mFileName = null;
		byte[] mExtraField = null;
		
		public LocalFileHeader() {
		}
		
		//Read next LocalFileHeader.
		//Caller must take care to reset the file seek pointer.
		int read(RandomAccessFile zipFile) {
			byte[] buf = new byte[kLFHLen];
			
			// Buffers left by an earlier read are not overwritten, so an instance can be read only
			// once.
			if(this.mFileName != null || this.mExtraField != null) {
				//already have a name or extra field?
				return -1;
			}
			
			try {
				// A single read must return all 30 bytes; a short read counts as failure and is
				// not retried.
				int amountread = zipFile.read(buf, 0, kLFHLen);
				if(amountread != kLFHLen) {
					return -1;
				}
				
				long signature = getLongLE(buf, 0);
				if(signature != kSignature) {
					return -1;
				}
				//Read fields.
				mVersionToExtract = getShortLE(buf, 0x04);
				mGPBitFlag = getShortLE(buf, 0x06);
				mCompressionMethod = getShortLE(buf, 0x08);
				mLastModFileTime = getShortLE(buf, 0x0a);
				mLastModFileDate = getShortLE(buf, 0x0c);
				mCRC32 = getLongLE(buf, 0x0e);
				mCompressedSize = getLongLE(buf, 0x12);
				mUncompressedSize = getLongLE(buf, 0x16);
				mFileNameLength = getShortLE(buf, 0x1a);
				mExtraFieldLength = getShortLE(buf, 0x1c);
				//Read file name.
				if(mFileNameLength != 0) {
					// One extra byte holds a zero after the name; only mFileNameLength bytes are
					// ever written back.
					mFileName = new byte[mFileNameLength + 1];
					if(mFileName == null) {
						return -1;
					}
					amountread = zipFile.read(mFileName, 0, mFileNameLength);
					if(amountread != mFileNameLength) {
						return -1;
					}
					mFileName[mFileNameLength] = 0;
				}
				//Read extra fields.
				if(mExtraFieldLength == 0)	 //No extra field present.
					return 0;
				mExtraField = new byte[mExtraFieldLength + 1];
				if(mExtraField == null)
					return -1;
				amountread = zipFile.read(mExtraField, 0, mExtraFieldLength);
				if(amountread != mExtraFieldLength) {
					return -1;
				}
				mExtraField[mExtraFieldLength] = 0;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			
			return 0;
		}
		
		/**
		 * Serializes the header at the current file position using the same offsets read uses,
		 * followed by the name and extra field; the caller positions the file first. Bytes are
		 * written according to the length fields, so each buffer must be at least that long.
		 */
		int write(RandomAccessFile zipFile) { 
			byte[] buf = new byte[kLFHLen];
			
			putLongLE(buf, 0x00, kSignature);
			putShortLE(buf, 0x04, mVersionToExtract);
			putShortLE(buf, 0x06, mGPBitFlag);
			putShortLE(buf, 0x08, mCompressionMethod);
			putShortLE(buf, 0x0a, mLastModFileTime);
			putShortLE(buf, 0x0c, mLastModFileDate);
			putLongLE(buf, 0x0e, mCRC32);
			putLongLE(buf, 0x12, mCompressedSize);
			putLongLE(buf, 0x16, mUncompressedSize);
			putShortLE(buf, 0x1a, mFileNameLength);
			putShortLE(buf, 0x1c, mExtraFieldLength);
			
			try {
				zipFile.write(buf, 0, kLFHLen);
				if(mFileNameLength != 0)
					zipFile.write(mFileName, 0, mFileNameLength);
				if(mExtraFieldLength != 0)
					zipFile.write(mExtraField, 0, mExtraFieldLength);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			
			return 0;
		}
    }

    /**
     * Central directory record: a fixed 46-byte part followed by name, extra field and comment,
     * adding to the local fields the creator version, comment, attributes and the offset of the
     * local header.
     */
    class CentralDirEntry implements Cloneable {
    	//central contants
        public static final long kSignature = 0x02014b50;
        public static final short kCDELen = 46;
        
    	//CentralDirEntry fields
    	int mVersionMadeBy = 0;
    	int mVersionToExtract = 0;
    	int mGPBitFlag = 0;
    	int mCompressionMethod = 0;
    	int mLastModFileTime = 0;
    	int mLastModFileDate = 0;
    	
    	long mCRC32 = 0;
    	long mCompressedSize = 0;
    	long mUncompressedSize = 0;
    	
    	int mFileNameLength = 0;
    	int mExtraFieldLength = 0;
    	int mFileCommentLength = 0;
    	int mDiskNumberStart = 0;
    	int mInternalAttrs = 0;	//short

    	long mExternalAttrs = 0;
    	long mLocalHeaderRelOffset = 0;
    	
    	byte[] mFileName = null;
    	byte[] mExtraField = null;
    	byte[] mFileComment = null;
    	
    	public CentralDirEntry() {
    	}
    	
    	/**
    	 * Object.clone gives a shallow copy, so the name, extra and comment arrays are shared with
    	 * the clone.
    	 */
    	@Override
    	protected Object clone() throws CloneNotSupportedException {  
    	     return super.clone();  
    	}
    	
    	/**
    	 * Parses one record at the current position and leaves the pointer just after its comment,
    	 * where the next record begins. Returns -1 on a short read, wrong signature, I/O error, or
    	 * if buffers are already filled.
    	 */
    	int read(RandomAccessFile zipFile) {
    		//fileName, extraField, fileComment should be clear
    		if(mFileName != null || mExtraField != null || mFileComment != null) {
    			return -1;
    		}
    		
    		try {
    			byte[] buf = new byte[kCDELen];
    			int amountread = zipFile.read(buf, 0, kCDELen);
    			if(amountread != kCDELen)
    				return -1;
    			//Check signature.
    			long signature = getLongLE(buf, 0);
    			if(signature != kSignature) {
    				return -1;
    			}
    			
    			//Read fields.
    			mVersionMadeBy = getShortLE(buf, 0x04);
    			mVersionToExtract = getShortLE(buf, 0x06);
    			mGPBitFlag = getShortLE(buf, 0x08);
    			mCompressionMethod = getShortLE(buf, 0x0a);
    			mLastModFileTime = getShortLE(buf, 0x0c);
    			mLastModFileDate = getShortLE(buf, 0x0e);
    			mCRC32 = getLongLE(buf, 0x10);
    			mCompressedSize = getLongLE(buf, 0x14);
    			mUncompressedSize = getLongLE(buf, 0x18);
    			mFileNameLength = getShortLE(buf, 0x1c);
    			mExtraFieldLength = getShortLE(buf, 0x1e);
    			mFileCommentLength = getShortLE(buf, 0x20);
    			mDiskNumberStart = getShortLE(buf, 0x22);
    			mInternalAttrs = getShortLE(buf, 0x24);
    			mExternalAttrs = getLongLE(buf, 0x26);
    			// Offset of this member's local header from the start of the archive; initFromCDE
    			// seeks here.
    			mLocalHeaderRelOffset = getLongLE(buf, 0x2a);
    			//Read file name.
    			if(mFileNameLength != 0) {
    				// Each variable field gets a trailing zero byte beyond its length, which
    				// copyCDEtoLFH relies on when it copies the name.
    				mFileName = new byte[mFileNameLength + 1];
    				if(mFileName == null) {
    					return -1;
    				}
    				amountread = zipFile.read(mFileName, 0, mFileNameLength);
    				if(amountread != mFileNameLength)
    					return -1;
    				mFileName[mFileNameLength] = 0;
    			}
    			//Read extra field.
    			if(mExtraFieldLength != 0) {
    				mExtraField = new byte[mExtraFieldLength + 1];
    				if(mExtraField == null) {
    					return -1;
    				}
    				amountread = zipFile.read(mExtraField, 0, mExtraFieldLength);
    				if(amountread != mExtraFieldLength)
    					return -1;
    				mExtraField[mExtraFieldLength] = 0;
    			}
    			//Read file comment.
    			if(mFileCommentLength != 0) {
    				mFileComment = new byte[mFileCommentLength + 1];
    				if(mFileComment == null) {
    					return -1;
    				}
    				amountread = zipFile.read(mFileComment, 0, mFileCommentLength);
    				if(amountread != mFileCommentLength)
    					return -1;
    				mFileComment[mFileCommentLength] = 0;
    			}
    			
    		} catch (IOException e) {
    			e.printStackTrace();
    			return -1;
    		}
    		return 0;
    	}
    	
    	/**
    	 * Writes the record at the current position; flush calls it for each entry in turn so the
    	 * records form one contiguous central directory.
    	 */
    	int write(RandomAccessFile zipFile) {
    		byte[] buf = new byte[kCDELen];
    		
    		putLongLE(buf, 0x00, kSignature);
    		putShortLE(buf, 0x04, mVersionMadeBy);
    		putShortLE(buf, 0x06, mVersionToExtract);
    		putShortLE(buf, 0x08, mGPBitFlag);
    		putShortLE(buf, 0x0a, mCompressionMethod);
    		putShortLE(buf, 0x0c, mLastModFileTime);
    		putShortLE(buf, 0x0e, mLastModFileDate);
    		putLongLE(buf, 0x10, mCRC32);
    		putLongLE(buf, 0x14, mCompressedSize);
    		putLongLE(buf, 0x18, mUncompressedSize);
    		putShortLE(buf, 0x1c, mFileNameLength);
    		putShortLE(buf, 0x1e, mExtraFieldLength);
    		putShortLE(buf, 0x20, mFileCommentLength);
    		putShortLE(buf, 0x22, mDiskNumberStart);
    		putShortLE(buf, 0x24, mInternalAttrs);
    		putLongLE(buf, 0x26, mExternalAttrs);
    		putLongLE(buf, 0x2a, mLocalHeaderRelOffset);
    		
    		try {
    			zipFile.write(buf, 0, kCDELen);
    			if(mFileNameLength != 0)
    				zipFile.write(mFileName, 0, mFileNameLength);
    			if(mExtraFieldLength != 0)
    				zipFile.write(mExtraField, 0, mExtraFieldLength);
    			if(mFileCommentLength != 0)
    				zipFile.write(mFileComment, 0, mFileCommentLength);
    		} catch (IOException e) {
    			e.printStackTrace();
    			return -1;
    		}
    		
    		return 0;
    	}
    }
}
