/*
 * Encodes action records and wraps one in a DoAction tag in the SWF binary layout, with a stop
 * record and a GetURL record carrying two zero-terminated strings.
 */
package com.gp.image.graphics.flash.api;

import com.gp.image.graphics.flash.io.FOutputStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class FActionRecord {
	public static final FActionRecord Stop = new StopAction();

	private static final class StopAction extends FActionRecord {
		public int getTag() { return 7; }
		public int getLen() { return 0; }
	}

	
	public static class GetURL extends FActionRecord {
		private static byte none[] = new byte[0];		
		private byte url[], trg[];
		
		/**
		 * Must run before getLen or writeTo, since url and trg start null; a null argument becomes
		 * an empty string written as just its 0 terminator.
		 */
		public void setURL(String url_, String trg_) {
			try {
				url = url_==null ? none : FEncoder.shouldNotEncode(url_) ? url_.getBytes("UTF-8") : FEncoder.escape(url_);
				trg = trg_==null ? none : trg_.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}
		}
		
		public int getTag() { return 3; }
		public int getLen() { return url.length + trg.length + 2; }
		public void writeTo(FOutputStream os) throws IOException {
			super.writeTo(os);			
			os.write(url);
			os.writeUI8(0);			
			os.write(trg);
			os.writeUI8(0);
		}		
	}

	public abstract int getTag();
	public abstract int getLen();

	/**
	 * The tag length counts the action code byte, two length bytes when the action has a length,
	 * the action data, plus one for the trailing 0 end-action byte.
	 */
	public static void writeDoActionTo(FOutputStream os, FActionRecord actions) throws IOException {
		// DoAction tag
		int len = 1
					+ actions.getLen() + (actions.getLen()!=0 ? 2 : 0)
					+ 1
					;

		// The short header holds lengths up to 0x3E, and 0x3F signals a following 32-bit length; a
		// GetURL with a 10-byte URL and no target gives len 16 and header 0x310.
		boolean		isLong = len>0x3E;
		os.writeUI16(0x300
				| (isLong ? 0x3F : len));
		if (isLong) os.writeUI32(len);
		actions.writeTo(os);
		os.writeUI8(0);
	}
	
	public void writeTo(FOutputStream os) throws IOException {
		// Records with data set the high bit and carry a 16-bit length, while dataless ones take
		// one byte.
		if (getLen()!=0) {
				os.writeUI8(0x80 | getTag());
				os.writeUI16(getLen());
		} else {
				os.writeUI8(getTag());
		}
	}
}
