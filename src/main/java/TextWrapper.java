import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits text into lines no wider than maxWidth and draws up to maxLines of them.
 */
public class TextWrapper {
	int maxWidth = 0;
	int lineGap = 0;
	int maxLines = 2;
	int textColor = 0xFF0000;
	Vector lines = new Vector();
	Font lineFont = null;
	
	public TextWrapper(int maxWidth,int lineGap,int maxLines){
		this.maxLines = maxLines;
		this.maxWidth = maxWidth;
		this.lineGap = lineGap;		
	}
	

	/**
	 * Uses the lineGap argument rather than the field; the line step is the current font height
	 * plus that gap.
	 */
	public void drawLines(int index,Graphics g,int x,int y,int lineGap){
		String str;
		g.setColor(textColor);
		for(int i=index;i<index+maxLines&&i<lines.size();i++){
			str =lines.elementAt(i).toString();
			g.drawString(str,x, y, Graphics.LEFT | Graphics.TOP);
			y+=g.getFont().getHeight() + lineGap;
		}
	}
	
	/**
	 * Each line is the longest prefix that fits maxWidth, or one character when none fits. With
	 * maxWidth 0, nothing happens and the old lines are kept.
	 */
	public void wrap(String str,Font font){
		if(maxWidth ==0)
			return ;
		this.lineFont = font;
		lines.removeAllElements();	
		int left = 0;
		int right = 0;
		int skip = 1;
		int len = 0;
		while(left <str.length())
		{			
			right =left;
			while(right<str.length()){
				len = font.substringWidth(str, left, right-left+skip);	
				if(len <= maxWidth)
					right++;
				else
					break;
			}

			//点到为止
			if(right == left)
				right++;
			String line = str.substring(left,right);
			lines.addElement(line);
			left =right;
		}
	
	}
}
