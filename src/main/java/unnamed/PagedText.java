/*
 * Splits a string into lines that fit a pixel width and draws them inside a clipped box, either
 * all at once or revealed a step per paint. layoutText must run first: it clears any reveal,
 * rebuilds the lines and sets the scroll limit, and paint does nothing until it has. scrollUp and
 * scrollDown move firstLine between 0 and maxFirstLine. In modes 1 and 2, chosen by startTyping,
 * curX and curY track how much of the box has been revealed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 分页文本
public final class PagedText {
	
	/**
	 * 当前显示的第一行
	 */
	private int firstLine = 0;
	
	/**
	 * Set when firstLine moves and cleared by paint. In reveal modes scrollUp also restarts the
	 * current row while it is still set.
	 */
	private boolean dirty = false;
	
	// 文本内容
	private String text;
	// 文本位置和宽高
	private int x;
	private int y;
	private int width;
	private int height;
	// 行高和行间距
	private int lineHeight;
	private int lineGap;
	// 分行后的文本行，最大行数和最大第一行
	private Vector lines;
	private int lineCount;
	private int maxFirstLine = 0;
	// 默认字体和颜色
	private Font font;
	private int color;
	
	// 对齐方式：0-左对齐，1-右对齐，2-居中
	private int align = 0;
	
	/**
	 * 渲染模式：0-全部显示，1、2-逐字显示
	 */
	private byte mode = 0;
	private boolean started = false;
	/**
	 * 逐字显示模式下当前行的X值
	 */
	private int curX = 0;
	/**
	 * 逐字显示模式下当前行的Y值
	 */
	private int curY = 0;
	
	/**
	 * 向后滚动一行
	 */
	public final void scrollUp() {
		switch (mode) {
			case 2:
			case 1:
				if (!isAtEnd()) {
					firstLine++;
					dirty = true;
				}
				// A dirty flag left from a scroll not yet painted also restarts the row, even when
				// firstLine could not move.
				if (dirty) {
					if (curY < 0) {
						curY = 0;
					}
					curX = 0;
				}
				break;
			default:
				if (!isAtEnd()) {
					firstLine++;
					dirty = true;
				}
				break;
		}
	}
	
	/**
	 * 正文滚动，向下，视野向上
	 */
	public final void scrollDown() {
		if (canScrollUp()) {
			firstLine--;
			dirty = true;
		}
	}
	
	public final boolean canScrollUp() {
		if (firstLine > 0) {
			return true;
		}
		return false;
	}
	
	public final boolean canScrollDown() {
		if (isAtEnd()) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 当正文需要使用特定的渲染颜色而不是使用显示字体默认的渲染颜色时使用
	 * 
	 * @param color 渲染颜色
	 */
	public final void setColor(int color) {
		this.color = color;
	}
	
	public final void reset(){
		text = null;
		lines = null;
		mode = 0;
		curX = 0;
		curY = 0;
	}
	
	/**
	 * 根据文本创建分页文本，返回分行后的文本行
	 */
	public final Vector layoutText(String text, Font font, int x, int y,
			int width, int height, int lineGap) {
		reset();
		this.text = text;
		firstLine = 0;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.lineGap = lineGap;
		this.font = font;
		// 行高为字体高度
		lineHeight = font.getHeight();
		String lineWithChar = "";
		String lineBeforeChar = "";
		// 文本行数
		lineCount = 0;
		// 实际分页后的行数
		this.lines = new Vector(5, 2);
		// For "ab\ncd", the '\n' at index 2 adds "ab" and moves startIndex to 3, and the last
		// index adds "cd". Text ending in '\n' also gets an empty final line.
		int startIndex = 0;
		char ch;
		// lineWithChar includes ch and lineBeforeChar excludes it. When ch reaches the width, the
		// line ends before ch and ch starts the next line. A '\n' ends the line and is dropped.
		// Empty text adds no lines.
		for (int i = 0; i < this.text.length(); ++i) {
			ch = this.text.charAt(i);
			lineWithChar = this.text.substring(startIndex, i + 1);
			lineBeforeChar = this.text.substring(startIndex, i);
			if (ch == '\n' || font.stringWidth(lineWithChar) >= this.width) {
				this.lines.addElement(lineBeforeChar);
				if (ch == '\n') {
					startIndex = i + 1;
				} else {
					startIndex = i;
				}
				++lineCount;
			}
			if (i == this.text.length() - 1) {
				this.lines.addElement(this.text.substring(startIndex, i + 1));
				++lineCount;
			}
		}
		// From here lineCount holds the index of the last line, not the count. Empty text leaves
		// it at -1.
		--lineCount;
		maxFirstLine = lineCount - (height / (lineHeight + this.lineGap)) + 1;
		if (maxFirstLine < 0) {
			maxFirstLine = 0;
		}
		return this.lines;
	}
	
	/**
	 * 渲染文本
	 * 
	 * @param g
	 */
	public final void paint(Graphics g) {
		if (text == null) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		String line = null;
		int i = 0;
		
		switch (mode) {
			case 2:
			case 1:
				i = firstLine;
				// Both values at their limits means the reveal has finished, so every line from
				// firstLine is drawn normally.
				if (curX == width && curY == height) {
					paintAll(g);
				} else {
					// 逐字显示，未全部渲染，分两步：
					if (curY != height && curY != 0) {
						// 一、渲染上部分（已经显示过的部分，这部分可通过纵坐标curY获得）
						g.setClip(x, y, width, curY);
						g.setColor(color);
						g.setFont(font);
						// Rows above curY were revealed earlier, and the loop leaves i at the row
						// now being revealed. With curY 0 the loop is skipped and i stays at
						// firstLine.
						for (i = firstLine; i < lines.size(); ++i) {
							if ((i - firstLine) * (lineHeight + lineGap) >= curY) {
								break;
							}
							paintLine(g, (String) lines.elementAt(i), i);
						}
					}
				}
				int revealStep;
				// Mode 1 widens the reveal by the width of one full-width character per paint.
				// Mode 2 reveals a whole row at once.
				if (mode == 1) {
					revealStep = font.stringWidth("九");
				} else {
					revealStep = width;
				}
				// 二、显示当前行的部分文本
				if (curX != width) {
					if (i < lines.size()) {
						int remainingHeight = height - curY;
						// The clip grows from the box's left edge by curX, whatever the alignment,
						// and is at least one line high. The first paint of a row has curX 0 and
						// shows nothing.
						g.setClip(x, y + curY, curX, remainingHeight < (lineHeight) ? lineHeight : remainingHeight);
						g.setColor(color);
						g.setFont(font);
						line = (String) lines.elementAt(i);
						switch (align) {
							case 1:
								g.drawString(line, x + width, y + curY, Graphics.RIGHT | Graphics.TOP);
								break;
							case 2:
								g.drawString(line, x + (width >> 1), y + curY, Graphics.HCENTER | Graphics.TOP);
								break;
							default:
								g.drawString(line, x, y + curY, 0);
						}
						curX += revealStep;
						if (curX >= width) {
							// 显示完一行则跳转下一行
							if (i + 1 == lines.size()) {
								curX = width;
								curY = height;
							} else {
								// Moves down only if the next line fits entirely. Otherwise the
								// reveal waits on this row until scrollUp resets curX.
								if (curY + (lineHeight + lineGap) * 2 <= height) {
									// 下一行没有超出显示区域，才能跳到下一行
									// 所以先判断一下
									curY += lineHeight + lineGap;
									curX = 0;
								}
							}
						}
					}
				}
				break;
			default:
				paintAll(g);
		}
		// 复原图形区域
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		dirty = false;
	}
	
	private void paintAll(Graphics g) {
		int lineIndex;
		g.setClip(x, y, width, height);
		g.setColor(color);
		g.setFont(font);
		lineIndex = firstLine;
		while (lineIndex < lines.size()) {
			paintLine(g, (String) lines.elementAt(lineIndex), lineIndex);
			++lineIndex;
		}
	}
	
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The line's y offset counts from firstLine.
	 */
	private void paintLine(Graphics g, String text, int lineIndex) {
		// With firstLine 5, lineIndex 7, 16-pixel lines and gap 4, the text is drawn 40 pixels
		// below y.
		switch (align) {
			case 1:
				g.drawString(text, x + width,
						y + (lineIndex - firstLine) * (lineHeight + lineGap),
						Graphics.RIGHT | Graphics.TOP);
				break;
			case 2:
				g.drawString(text, x + (width >> 1),
						y + (lineIndex - firstLine) * (lineHeight + lineGap),
						Graphics.HCENTER | Graphics.TOP);
				break;
			default:
				g.drawString(text, x, y + (lineIndex - firstLine) * (lineHeight + lineGap),
						0);
				break;
		}
	}
	
	public final void startTyping(byte typingMode) {
		// Call this after layoutText, because its reset sets mode back to 0.
		mode = typingMode;
		curX = 0;
		curY = 0;
	}
	
	private boolean isAtEnd() {
		// Either limit stops forward scrolling. With maxFirstLine clamped to 0, text that fits the
		// box never scrolls.
		if (firstLine >= lineCount || firstLine >= maxFirstLine) {
			return true;
		}
		return false;
	}
	
	public final void setAlign(int align) {
		this.align = align;
	}
	
}
