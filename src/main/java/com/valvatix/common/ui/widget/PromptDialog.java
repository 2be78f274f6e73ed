/*
 * Shows a game prompt dialog whose content comes from a byte array and reports the player's choice
 * back to native game code. The constructor parses the array with TDataInput before onCreate runs,
 * so every field onCreate reads is already set. onCreate picks one of two layouts by the first
 * byte and fills in the title, the HTML message and up to two buttons, hiding any button whose
 * label was absent. Each button click dismisses the dialog, sends eventId, eventParam and a choice
 * code through GameUtilJni, and then calls any listener set from outside.
 */
package com.valvatix.common.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasalia.game.ddz.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.cocos2dx.util.GameUtilJni;

public class PromptDialog extends Dialog {
	/**
	 * Indexed by grilId; only indices 1 to 3 are read, because onCreate checks the range first.
	 */
	private int[] image = { R.drawable.prompt_dialog_girl1,
			R.drawable.prompt_dialog_girl1, R.drawable.prompt_dialog_girl2,
			R.drawable.prompt_dialog_girl3 };
	private ImageView ivGril;
	private TextView tvMsg;
	private Button btnConfirm;
	private Button btnCancel;
	private TextView tvTitle;
	private String btnStr1;
	private String btnStr2;
	private int grilId;
	private String msg;
	private int eventId;
	private int eventParam;
	private String titles;

	Context mContext;
	private TDataInput dataInput;

	public PromptDialog(Context context, byte[] data) {
		super(context, com.brasalia.pay.R.style.dialog);
		mContext = context;
		parser(data);
	}

	/**
	 * Fields must be read in this exact order: a one-byte layout id, a title with a one-byte
	 * length, the message with a two-byte length, two button labels with one-byte lengths, then
	 * two four-byte ints. With the default byte order, a two-byte length of 0x10 0x00 reads as 16.
	 */
	private void parser(byte[] data) {
		dataInput = new TDataInput(data);
		grilId = dataInput.readByte();
		String title = dataInput.readUTFByte();
		// A missing or empty title falls back to the default title text.
		if (title != null && title.length() > 0) {
			titles = title;
		} else {
			titles = "提示";
		}
		msg = dataInput.readUTFShort();
		btnStr1 = dataInput.readUTFByte();
		btnStr2 = dataInput.readUTFByte();
		// 用于平台事件带参数
		eventId = dataInput.readInt();
		eventParam = dataInput.readInt();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_prompt_dialog);
		// Layout id 0 uses the rel2 group with its own title view; any other value uses the rel1
		// group, which shows a picture and gets no title.
		if (grilId == 0) {
			findViewById(R.id.rel2).setVisibility(View.VISIBLE);
			findViewById(R.id.rel1).setVisibility(View.INVISIBLE);
			tvTitle = findViewById(com.brasalia.pay.R.id.title);
			tvTitle.setText(titles);
			tvMsg = findViewById(R.id.tvMsg2);
			// Html.fromHtml renders markup in the message; a null message leaves the layout's own
			// text.
			if (msg != null) {
				tvMsg.setText(Html.fromHtml(msg));
			}
			btnConfirm = findViewById(R.id.btnConfir2);
			btnConfirm.setOnClickListener(new ConfirmCallBack());
			// A null label means the field was absent or had zero length in the data, and the
			// button is removed from the layout.
			if (btnStr1 != null) {
				btnConfirm.setText(btnStr1);
			} else {
				btnConfirm.setVisibility(View.GONE);
			}
			btnCancel = findViewById(R.id.btnCancel2);
			btnCancel.setOnClickListener(new CancelCallBack());
			if (btnStr2 != null) {
				btnCancel.setText(btnStr2);
			} else {
				btnCancel.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.rel2).setVisibility(View.INVISIBLE);
			findViewById(R.id.rel1).setVisibility(View.VISIBLE);
			ivGril = findViewById(R.id.common_girl);
			// Out-of-range ids keep the layout's default picture instead of throwing
			// ArrayIndexOutOfBoundsException.
			if (grilId > 0 && grilId < image.length) {
				ivGril.setBackgroundResource(image[grilId]);
			}
			tvMsg = findViewById(R.id.tvMsg);
			if (msg != null) {
				tvMsg.setText(Html.fromHtml(msg));
			}
			btnConfirm = findViewById(R.id.btnConfir);
			btnConfirm.setOnClickListener(new ConfirmCallBack());
			if (btnStr1 != null) {
				btnConfirm.setText(btnStr1);
			} else {
				btnConfirm.setVisibility(View.GONE);
			}
			btnCancel = findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new CancelCallBack());
			if (btnStr2 != null) {
				btnCancel.setText(btnStr2);
			} else {
				btnCancel.setVisibility(View.GONE);
			}
		}
	}

	public void setBtnCancelGone() {
		// Has effect only after onCreate, since btnCancel is null until the layout is inflated.
		if (btnCancel != null) {
			btnCancel.setVisibility(View.GONE);
		}
	}

	View.OnClickListener confirmCallBack;

	public void setConfirmCallBack(View.OnClickListener listener) {
		confirmCallBack = listener;
	}

	View.OnClickListener cancelCallBack;

	public void setCancelCallBack(View.OnClickListener listener) {
		cancelCallBack = listener;
	}

	@Override
	public void onBackPressed() {
		// The superclass closes the dialog first; then only the outside cancel listener runs, with
		// a throwaway View, and no native prompt event is sent on this path.
		super.onBackPressed();
		if (cancelCallBack != null) {
			cancelCallBack.onClick(new View(mContext));
		}
	}

	private class ConfirmCallBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PromptDialog.this.dismiss();
			// Choice code 1 marks confirm; CancelCallBack sends 2 for the same event.
			GameUtilJni.onPlatPromptEvent(eventId, eventParam, 1);
			if (confirmCallBack != null) {
				confirmCallBack.onClick(v);
			}
		}
	}

	private class CancelCallBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PromptDialog.this.dismiss();
			GameUtilJni.onPlatPromptEvent(eventId, eventParam, 2);
			if (cancelCallBack != null) {
				cancelCallBack.onClick(v);
			}
		}
	}

	@Override
	public void show() {
		// Exceptions from showing the window are printed and swallowed, so callers never see a
		// failure from show().
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 字节乱序 读 */
	class TDataInput extends ByteArrayInputStream {

		public static final String normalEnc = "UTF-8";
		/**
		 * When false, multi-byte values are read least significant byte first; when true, most
		 * significant byte first.
		 */
		private boolean isFront = false;

		/**
		 * _frontMark is the outermost active region and _curMark the innermost one, which
		 * isCanRead checks.
		 */
		private MDataMark _frontMark = null;
		private MDataMark _curMark = null;
		private boolean isMarkLen = false;
		private long markLen = 0;

		/**
		 * 根据 通用格式读取
		 * 
		 * @param buf
		 */
		public TDataInput(final byte[] buf) {
			super(buf);
		}

		/**
		 * 根据格式来读取
		 * 
		 * @param buf
		 * @param _isFront
		 */
		public TDataInput(final byte[] buf, boolean _isFront) {
			super(buf);
			this.isFront = _isFront;
		}

		/**
		 * 当通用Enc读取数据时,强制指定顺序
		 * 
		 * @param _isFront
		 */
		public void setFront(boolean _isFront) {
			this.isFront = _isFront;
		}

		public boolean isFront() {
			return this.isFront;
		}

		public int readInt() {
			return readInt(isFront());
		}

		public short readShort() {
			return readShort(isFront());
		}

		public byte readByte() {
			// With no active region isCanRead is always true, so at the end of the data read()
			// returns -1 and this yields -1 rather than 0.
			if (!isCanRead(1)) {
				return 0;
			} else {
				return (byte) (this.read());
			}
		}

		public int readInt(boolean isFront) {
			if (!isCanRead(4))
				return 0;
			byte[] data = new byte[4];
			this.read(data, 0, data.length);
			return getIntByBytes(data, isFront);
		}

		public short readShort(boolean isFront) {
			if (!isCanRead(2))
				return 0;
			byte[] data = new byte[2];
			this.read(data, 0, data.length);
			return getShortByBytes(data, isFront);
		}

		public String readUTFShort() {
			if (!isCanRead(2))
				return null;
			// readShort is signed, so a length above 32767 turns negative and readUTFData returns
			// null without consuming the text bytes.
			short _len = readShort();
			return readUTFData(_len);
		}

		public String readUTFByte() {
			if (!isCanRead(1))
				return null;
			// 长度按无符号字节读取
			short _len = (short) this.read();
			return readUTFData(_len);
		}

		private String readUTFData(short len) {
			if (!isCanRead(len))
				return null;
			String _s = null;
			// A zero or negative length reads nothing and gives null, so an empty string is never
			// returned.
			if (len > 0) {
				byte bits[] = new byte[len];
				this.read(bits, 0, bits.length);

				_s = getUTF8String(bits);
			}
			return _s;
		}

		// UTF-8 读指定长度字节
		public String readUTF(int len) {
			return readUTFData((short) len);
		}

		public String getUTF8String(byte[] _bits) {
			String _s = null;
			if (_bits != null && _bits.length > 0) {
				int _len = -1;
				for (int i = 0; i < _bits.length; i++) { // 找出最后一个 0 字节的位置
					if (_bits[i] == 0) {
						_len = i;
					}
				}
				try {
					// Example: bytes 'a','b',0,'c' have their last zero at index 2, giving "ab";
					// with no zero the whole array is decoded, and a last zero at index 0 gives
					// null.
					if (_len != 0) {
						if (_len == -1) {
							_len = _bits.length;
						}
						_s = new String(_bits, 0, _len, normalEnc).trim();
					}
				} catch (Exception e) {
					// If decoding fails, the whole array is decoded with the platform default
					// charset instead.
					_s = new String(_bits).trim();
				}
			}
			return _s;
		}

		public boolean readBoolean() {
			byte b = readByte();
			// Only the byte value 1 is true; 0, a failed read and any other value are false.
			if (b == 1) {
				return true;
			} else {
				return false;
			}
		}

		public long getLongByBytes(byte[] data, boolean front) {
			if (data == null)
				return -1;
			return getDataByBytes(data, front);
		}

		public int getIntByBytes(byte[] data, boolean front) {
			if (data == null)
				return -1;
			return (int) getDataByBytes(data, front);
		}

		public short getShortByBytes(byte[] data, boolean front) {
			if (data == null)
				return -1;
			return (short) getDataByBytes(data, front);
		}

		/**
		 * Byte i is shifted left by 8*i, counting from the end that front picks. Example: bytes
		 * 0x01 0x02 give 0x0201 = 513 when front is false and 0x0102 = 258 when it is true.
		 */
		public long getDataByBytes(byte[] data, boolean front) {
			if (data == null)
				return 0;
			long result = 0;
			long temp;
			for (int i = 0; i < data.length; i++) {
				temp = data[front ? (data.length - 1 - i) : i];
				// Masking to 0xFF stops a negative byte from sign-extending over the higher bits
				// already set.
				temp = (temp & 0xFF);
				temp = temp << i * 8;
				result = result | temp;
			}
			return result;
		}

		public byte[] readBytes(int headStart, int len) {
			byte[] data = null;
			if (!isCanRead(len))
				return null;
			if (len < 0 || len > buf.length || headStart >= buf.length
					|| headStart < 0)
				return null;
			try {
				// The read starts at the absolute offset headStart and pos is restored afterwards,
				// so the stream position does not move.
				int _pos = pos;
				data = new byte[len];
				pos = headStart;
				this.read(data);
				pos = _pos;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return data;
		}

		public byte[] readBytes(int len) {
			if (len < 0 || !isCanRead(len))
				return null;
			byte[] data = new byte[len];
			try {
				this.read(data);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return data;
		}

		public byte[] readBytes() {
			if (!isCanRead(1))
				return null;
			// available() counts from pos to the end of the buffer, so this returns every unread
			// byte.
			byte[] data = new byte[this.available()];
			try {
				this.read(data);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return data;
		}

		// 检查是否可读
		public boolean isCanRead(int len) {
			boolean isCan = true;
			// The room left is the region length minus the bytes read since its start; with no
			// active region any length passes.
			if (_curMark != null && _curMark._isMarkData) {
				long _len = _curMark._markLen
						- getMarkBytes(_curMark._pos);
				if (_len < len) {
					isCan = false;
				}
			}
			return isCan;
		}

		// 标记读取长度
		public int markLen(int len) {
			MDataMark mark = new MDataMark();
			mark._isMarkData = true;
			mark._markLen = len;
			mark._pos = pos;
			// Only isMarkLen and markLen are kept; getMarkLen reports this length and unMark(long,
			// long) clears it.
			isMarkLen = true;
			markLen = len;
			return this.pos;
		}

		// 标记 当前读取数据区
		public MDataMark markData(long len) {
			if (len <= 0) {
				return null;
			}
			MDataMark mark = new MDataMark();
			mark._isMarkData = true;
			mark._markLen = len;
			mark._pos = pos;
			// If an outer region is active, its remaining length at this point is saved so unMark
			// can restore it later.
			if (_frontMark != null && _frontMark._isMarkData) {
				long _len = _frontMark._markLen
						- getMarkBytes(_frontMark._pos);
				mark._frontMarkLen = (_len);
			}
			_curMark = mark;
			// The first region stays as _frontMark; later ones become only _curMark.
			if (_frontMark == null) {
				_frontMark = mark;
			}
			return mark;
		}

		public long unMark(MDataMark mark) {
			if (mark == null) {
				return 0;
			}
			long _len = mark._markLen
					- getMarkBytes(mark._pos);
			// Skips whatever the region has left unread, so the next read starts right after it.
			long _l = skip(_len);
			if (mark._isMarkData) { // 数据
				mark._isMarkData = false;
				_curMark = null;
				if (_frontMark == mark) {
					_frontMark = null;
				} else if (mark._frontMarkLen > 0) {
					// Example: an outer region of 10 bytes with 2 read leaves 8; an inner 5-byte
					// region, once unmarked, leaves 8 - 5 = 3, and a new 3-byte region's values
					// are copied into the outer mark.
					MDataMark fmark = markData(mark._frontMarkLen - mark._markLen);
					if (_frontMark != null) {
						_frontMark.copy(fmark);
					}
				}
				mark._markLen = 0;
			} else {
				_l = 0;
			}
			return _l;
		}

		public long getMarkLen() {
			if (isMarkLen) {
				return markLen;
			} else {
				// With no recorded length, the limit is effectively unbounded.
				return Integer.MAX_VALUE;
			}
		}

		public long unMark(long _mark, long position) {
			long _len = _mark
					- getMarkBytes(position);
			long _l = 0;
			// Skipping happens only while a length mark is set; it also moves the stream's reset
			// point to the start of the buffer.
			if (this.isMarkLen) {
				this.markLen = 0;
				this.isMarkLen = false;
				this.mark = 0;
				_l = skip(_len);
			}
			return _l;
		}

		public int mark() {
			// Stores pos in the stream's mark field, so reset() returns here.
			this.mark = this.pos;
			return mark;
		}

		/**
		 * 从start到当前位置已读的字节数
		 * 
		 * @param start
		 * @return
		 */
		public long getMarkBytes(long start) {
			// Example: a region that started at 4 with pos now at 9 has read 5 bytes.
			return pos - start;
		}

		public int getPos() {
			return pos;
		}

		public int getMark() {
			return mark;
		}

		public class MDataMark {
			long _markLen = 0; // 读取的数据长度
			long _pos = 0; // 开始读的位置
			long _frontMarkLen = 0; // 该块之前的块长度
			boolean _isMarkData = false;

			public void copy(MDataMark fmark) {
				if (fmark != null) {
					_markLen = fmark._markLen;
					_pos = fmark._pos;
					_frontMarkLen = fmark._frontMarkLen;
					_isMarkData = fmark._isMarkData;
				}
			}
		}

	}
}
