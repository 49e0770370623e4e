/*
 * Opens a ZIP archive with RandomAccessFile and either parses its central directory into entries
 * (read mode) or appends members copied byte for byte from another archive and then rewrites the
 * directory (write mode). A read-mode instance is filled by readCentralDir. In write mode, add
 * places each member at the current directory offset and moves that offset past it, and flush then
 * writes all central records and the end record there and truncates the file. The entry list and
 * end record are the shared state; flush closes the instance once it starts writing, and close
 * drops both.
 */
package com.qihoo.jiagu.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class QhZipFile {

	private RandomAccessFile mZipFile;
	//open mode
	private int mMode;
	//EOCD
	private EndOfCentralDir mEOCD;
	//Entries
	private ArrayList<QhZipEntry> mEntries;

	public static final int INVALID_MODE	= -1;
	public static final int READ_MODE		= 1;
	public static final int WRITE_MODE		= 2;
	
	public static final int kOpenTruncate 	= 8;
	public static final int kOpenCreate 	= 4;
	
	/**
	 * The flag must be exactly READ_MODE or WRITE_MODE; the values are not combined as bits. Write
	 * mode opens with "rw", which creates a missing file and keeps existing content. A null file
	 * returns before the end record and entry list are created, leaving them null.
	 */
	public QhZipFile(File archiveFile, int flag) {
		if(archiveFile == null)
			return;
		
		switch(flag) {
			case READ_MODE: {
				try {
					mZipFile = new RandomAccessFile(archiveFile, "r");
					mMode = READ_MODE;
				} catch (FileNotFoundException e) {
					mMode = INVALID_MODE;
					e.printStackTrace();
				}
				break;
			}
			case WRITE_MODE: {
				try {
					mZipFile = new RandomAccessFile(archiveFile, "rw");
					mMode = WRITE_MODE;
				} catch (FileNotFoundException e) {
					mMode = INVALID_MODE;
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
		}

		mEOCD = new EndOfCentralDir();
		mEntries = new ArrayList<QhZipEntry>();
	}
	
	public void close() {
		
		if(mZipFile != null) {
			try {
				mZipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mZipFile = null;
		}
		
		mEOCD = null;
		mEntries = null;
	}
	
	/**
	 * Copies length bytes from srcFp's position to dstFp's in chunks of at most 32768 bytes; 70000
	 * bytes go as 32768, 32768, then 4464. A short read returns -1 without retrying and leaves
	 * dstFp partly written.
	 */
	int copyPartialFpToFp(RandomAccessFile dstFp, RandomAccessFile srcFp, long length) {
		final int kBufSize = 32768;
		byte[] tmpBuf = new byte[kBufSize];
		int readSize;
		
		while(length > 0) {
			readSize = tmpBuf.length;
			if(readSize > length) 
				readSize = (int) length;
			
			try {
				int amountread = srcFp.read(tmpBuf, 0, readSize);
				if(amountread == readSize) {
					dstFp.write(tmpBuf, 0, amountread);
				} else {
					return -1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			
			length -= readSize;
		}
		
		return 0;
	}
	
	/**
	 * Appends addEntry's member from addFile: a new local header is written where the central
	 * directory currently starts, followed by the raw compressed bytes, and the directory offset
	 * then moves to the end of the copied data. Requires write mode and an entry list whose size
	 * equals the end record's total. A nonzero padding adds that many zero bytes to the new local
	 * extra field. The new central record stays in memory until flush.
	 */
	public int add(QhZipFile addFile, QhZipEntry addEntry, long padding) {
		
		if(mMode != WRITE_MODE)
			return -1;
		if(mZipFile == null || mEntries.size() != mEOCD.mTotalNumEntries)
			return -1;
		
		try {
			long lfhPosn, endPosn;
			//old EOCD cdOffset
			mZipFile.seek(mEOCD.mCentralDirOffset);
			QhZipEntry pEntry = new QhZipEntry();
			
			int result = pEntry.initFromExternal(addFile, addEntry);
			if(result != 0)
				return -1;
			
			if(padding != 0) {
				result = pEntry.addPadding((int)padding);
				if(result != 0)
					return -1;
			}
			
			
			// Taken before writing so the central record can point back at this local header.
			lfhPosn = mZipFile.getFilePointer();
			//LFH dump
			pEntry.mLFH.write(mZipFile);
			//将包目录下的ZIP LFH(compressed Data)转到该新包
			
			addFile.mZipFile.seek(addEntry.getFileOffset());
			// Data is read from the source's local data offset; when bit 3 is set the 16-byte data
			// descriptor after the data is copied too, since the new local header keeps the same
			// flag.
			long copyLen = addEntry.getCompressedLen();
			//DataDescriptor here
			if((addEntry.mLFH.mGPBitFlag & QhZipEntry.kUsesDataDescr) != 0) {
				copyLen += QhZipEntry.kDataDescriptorLen;
			}
			if(copyPartialFpToFp(mZipFile, addFile.mZipFile, copyLen) != 0) {
				return -1;
			}
			
			endPosn = mZipFile.getFilePointer();
			
			pEntry.setLFHOffset(lfhPosn);
			
			//central directory is rewritten after the new data
			mEOCD.mNumEntries++;
			mEOCD.mTotalNumEntries++;
			// Zeroed here; flush recomputes it from the bytes it writes.
			mEOCD.mCentralDirSize = 0;
			mEOCD.mCentralDirOffset = endPosn;
			
			mEntries.add(pEntry);
			
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Finds the end record by scanning the last 65557 bytes (or the whole file if shorter)
	 * backwards for its signature, because a comment of up to 65535 bytes may follow it. It then
	 * reads each central record from the stored offset and requires the end record's signature
	 * right after the last one. Only read mode is accepted; spanned archives and differing entry
	 * counts are rejected.
	 */
	public int readCentralDir() throws IOException {
		
		if(mMode != READ_MODE || mZipFile == null) {
			return -1;
		}
		
		int result = 0;
		int scanTmpBuf = EndOfCentralDir.kMaxEOCDSearch;
		long fileLength = mZipFile.length();
		//the file is too short to be a valid zip
		if(fileLength < EndOfCentralDir.kEOCDLen) {
			return -1;
		}
		
		byte[] tmpBuf = new byte[scanTmpBuf];
		
		long searchStart;
		int amountread, searchStartLen;

		if(fileLength > scanTmpBuf) {
			searchStart = fileLength - scanTmpBuf;
			searchStartLen = scanTmpBuf;
		} else {
			searchStart = 0;
			searchStartLen = (int) fileLength;
		}

		mZipFile.seek(searchStart);
		amountread = mZipFile.read(tmpBuf, 0, searchStartLen);

		if(amountread != searchStartLen) {
			//EOCD read problem
			return -1;
		} else {
			
			int i = 0;
			// The scan starts 4 bytes before the end so a whole signature fits; checking the first
			// byte skips the 32-bit decode at most positions.
			int lastScanDist = searchStartLen - 4;
			
			//scan backwards for the EOCD signature
			for(i=lastScanDist; i>=0; i--) {
				if (tmpBuf[i] == 0x50 &&
						QhZipEntry.getLongLE(tmpBuf, i) == EndOfCentralDir.kSignature) {
					break;
				}
			}
			
			if(i < 0) {
				result = -1;
				return result;
			}
			
			// Everything from the signature to the end of the buffer is passed, so the comment
			// length can be checked against it.
			result = mEOCD.readBuf(tmpBuf, i, amountread-i);
			if(result < 0) {
				return -1;
			}
			
			if(mEOCD.mDiskNumber != 0 || mEOCD.mDiskWithCentralDir != 0 ||
					mEOCD.mNumEntries != mEOCD.mTotalNumEntries) {
				result = -1;
				return result;
			}
			
			mZipFile.seek(mEOCD.mCentralDirOffset);
			for(int lcv = 0; lcv < mEOCD.mTotalNumEntries; lcv++) {
				QhZipEntry pEntry = new QhZipEntry();
				result = pEntry.initFromCDE(mZipFile);
				if(result < 0) {
					return -1;
				}
				mEntries.add(pEntry);
			}
			// The directory must end exactly where the end record begins; extra bytes or a missing
			// record fail here.
			byte[] buf = new byte[4];
			amountread = mZipFile.read(buf, 0, 4);
			if(amountread != 4)
				return -1;
			long command = QhZipEntry.getLongLE(buf, 0);
			if(command != EndOfCentralDir.kSignature)
				return -1;
		}		
		
		return 0;
	}

	/**
	 * Writes each entry's central record from the stored directory offset, then the end record
	 * with the size measured from the bytes just written, then truncates the file there, dropping
	 * the old directory and anything after it. Fails in read mode; after writing begins the
	 * instance is closed even on failure, so it cannot be used again.
	 */
	int flush() {
		int result = 0;
		if(mMode == READ_MODE || mZipFile == null) { 
			return -1;
		}
		
		try {
			mZipFile.seek(mEOCD.mCentralDirOffset);
			
			int i, count = mEntries.size();
			for(i = 0; i < count; i++) {
				QhZipEntry pEntry = mEntries.get(i);
				result = pEntry.mCDE.write(mZipFile);
				if(result != 0) 
					return result;
			}
			
			long eocdPosn = mZipFile.getFilePointer();
			mEOCD.mCentralDirSize = eocdPosn - mEOCD.mCentralDirOffset;
			
			result = mEOCD.write(mZipFile);
			if(result != 0) {
				return result;
			}
			mZipFile.setLength(mZipFile.getFilePointer());
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			this.close();
		}
		
		return 0;
	}
	
	public int getNumEntries() {
		if(mEntries != null)
			return mEntries.size();
		
		return 0;
	}
	
	public QhZipEntry getEntryByIndex(int index) {	
		if(mEntries != null && index < mEntries.size()) {
			return mEntries.get(index);
		}	
		
		return null;
	}

	
	/**
	 * End record: 22 fixed bytes plus an optional comment of up to 65535 bytes; entry counts are
	 * 16-bit and directory size and offset are 32-bit.
	 */
	class EndOfCentralDir {
		// EndOfCentralDir constants
		public static final long kSignature = 0x06054b50;
		public static final int kEOCDLen = 22;
		public static final int kMaxCommentLen = 65535;
		/**
		 * Largest distance from the end of the file to the signature: the fixed part plus a
		 * maximum comment, 65557 bytes.
		 */
		public static final int kMaxEOCDSearch = kMaxCommentLen + EndOfCentralDir.kEOCDLen;

		//EndOfCentralDir fields
		int mDiskNumber = 0; // short, unsupported
		int mDiskWithCentralDir = 0; // short, unsupported
		int mNumEntries = 0; // short
		int mTotalNumEntries = 0; // short
		long mCentralDirSize = 0;
		long mCentralDirOffset = 0;	// offset from first disk
		int mCommentLen = 0;	// short
		byte[] mComment = null;		
		
		public EndOfCentralDir() {
		}
		
		// Read an end-of-central-directory entry. 
		//
		// "buf" should be positioned at the EOCD signature, and should contain the entire EOCD area
		// including the comment.	
		int readBuf(byte[] buf, int offset, int len) {
			// don't allow re-use
			if(mComment != null) {
				return -1;
			}
			
			if(len < kEOCDLen) {
				//Looks like ZIP file got truncated.
				return -1;
			}
			
			// check signature
			long cmd = QhZipEntry.getLongLE(buf, offset);
			if(cmd != kSignature) {
				return -1;
			}
			
			//Parse needed fields.
			mDiskNumber = QhZipEntry.getShortLE(buf, offset + 0x04);
			mDiskWithCentralDir = QhZipEntry.getShortLE(buf, offset + 0x06);
			mNumEntries = QhZipEntry.getShortLE(buf, offset + 0x08);
			mTotalNumEntries = QhZipEntry.getShortLE(buf, offset + 0x0a);
			mCentralDirSize = QhZipEntry.getLongLE(buf, offset + 0x0c);
			mCentralDirOffset = QhZipEntry.getLongLE(buf, offset + 0x10);
			mCommentLen = QhZipEntry.getShortLE(buf, offset + 0x14);
			
			if(mCommentLen > 0) {
				// The comment must fit in the bytes after the signature; with 30 bytes available a
				// 10-byte comment fails, since 22 + 10 > 30.
				if(kEOCDLen + mCommentLen > len) {
					return -1;
				}
				mComment = new byte[mCommentLen];
				System.arraycopy(buf, offset + EndOfCentralDir.kEOCDLen, mComment, 0, mCommentLen);
			}
			
			return 0;
		}
			
		/**
		 * Writes the fixed part and, when mCommentLen is positive, the stored comment; a positive
		 * length with no comment buffer returns -1 after the fixed part has already been written.
		 */
		int write(RandomAccessFile zipFile) {
			byte[] buf = new byte[kEOCDLen];
			
			QhZipEntry.putLongLE(buf, 0x00, kSignature);
			QhZipEntry.putShortLE(buf, 0x04, mDiskNumber);
			QhZipEntry.putShortLE(buf, 0x06, mDiskWithCentralDir);
			QhZipEntry.putShortLE(buf, 0x08, mNumEntries);
			QhZipEntry.putShortLE(buf, 0x0a, mTotalNumEntries);
			QhZipEntry.putLongLE(buf, 0x0c, mCentralDirSize);
			QhZipEntry.putLongLE(buf, 0x10, mCentralDirOffset);
			QhZipEntry.putShortLE(buf, 0x14, mCommentLen);
			
			try {
				zipFile.write(buf, 0, kEOCDLen);
				if(mCommentLen <= 0)
					return 0;
				
				if(mComment != null)
					zipFile.write(mComment, 0, mCommentLen);
				else 
					return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			
			return 0;
		}

	}
	
	
}
