/*
 * Shows wrapped text as a sliding window of rows inside a text-input owner, and lays the text out
 * on paint only when it must. When the lines are not ready, paint wraps the text through
 * TextLines, which uses this object to measure. It then builds as many rows as fit, with topIndex
 * set to 0 and bottomIndex set to the last row. UP and DOWN then slide that window by one line.
 * setText, or a changed anchor, invalidates the layout so the next paint rebuilds it.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows its lines through a window of row widgets, from topIndex to bottomIndex.
 * Scrolling reuses the same row objects instead of creating new ones.
 */
public final  class ListPanel
extends ItemList
implements TextMeasurer
{
 public String text = "";
 public int rowHeight = 20;
 public TextLines lines = new TextLines(this);
 /**
  * topIndex and bottomIndex are the line numbers of the first and last row shown; each scroll step
  * moves both by one, so the row count stays fixed.
  */
 private int topIndex = 0;
 private int bottomIndex = 0;
 public Widget focusItem = null;
 /** whether the rows can be stepped through one by one (TextInputItem's in-place edit) */
 public boolean selectable = true;
 private boolean compact = false;
 private TextInputItem owner;

 public ListPanel(TextInputItem owner) {
  this.focusable = true;
  this.owner = owner;
 }

 public final void setText(String text) {
  this.text = text;
  this.lines.invalidate();
  this.items.removeAllElements();
 }
 public final void setAnchor(int anchor) {
  if (this.anchor != anchor) {
   this.lines.invalidate();
  }
  super.setAnchor(anchor);
 }
 public final int measureHeight(Graphics g) {
  // An anchor other than -1 is a fixed height. Otherwise the height is worked out once and cached:
  // clip bottom minus 7, minus the title height when the title has text. For example, clip y 0,
  // clip height 200 and a title of 20 give 173.
  if (this.anchor != -1) {
   return this.anchor;
  }
  if (this.cachedHeight > 0) {
   return this.cachedHeight;
  }
  int clipY = g.getClipY();
  int clipHeight = g.getClipHeight();
  this.cachedHeight = clipY + clipHeight;
  this.cachedHeight -= 7;
  if (this.owner.title.text.length() > 0) {
   int titleHeight = this.owner.title.measureHeight(g);
   this.cachedHeight -= titleHeight;
  }
  return this.cachedHeight;
 }

 public final void paint(Graphics g, int width, int height) {
  TextItem row = null;
  // The width drops by one pixel, and by itemGap more when the owner is expanded; the text is
  // wrapped 2 pixels narrower again, so a width of 100 that is not expanded wraps at 97.
  int innerWidth = width - 1;
  if (this.owner.expanded) {
   innerWidth -= Theme.itemGap;
  }
  if (!this.lines.ready) {
   this.clear();
   this.lines.layout(g.getFont(), innerWidth - 2);
   int filled = 0;
   // At least one row is always appended, even when lines.count is 0.
   for (int index = 0; ; ++index) {
    if (this.compact) {
     row = new SmileyItem("");
    }
    else {
     row = new TextItem("");
    }
    row.setBgColor(Theme.colorWhite);
    row.setHoverColor(Theme.colorBlack);
    row.fgColor = Theme.colorWhite;
    row.focusable = true;
    row.updateFocus(this.selected);
    String line = this.lines.textAt(index);
    row.setText(line);
    row.anchor = this.rowHeight;
    this.append(row);
    filled += row.measureHeight(g);
    // stop once another row would not fit or every line has a row
    if (filled >= height - row.measureHeight(g) || index + 1 >= this.lines.count) {
     break;
    }
   }
   this.topIndex = 0;
   this.bottomIndex = this.items.size() - 1;
  }
  // Adds up the row heights so the area below the last row can be filled with bgColor after
  // painting.
  int usedHeight = 0;
  Enumeration rows = this.items.elements();
  while (rows.hasMoreElements()) {
   Widget widget = (Widget)rows.nextElement();
   usedHeight += widget.measureHeight(g);
  }
  // scrolled is cleared first; if paintScrollBar runs during super.paint it becomes true, which
  // narrows the fill by itemGap and changes how keys at the edge are handled.
  this.scrolled = false;
  super.paint(g, width, height);
  Enumeration children = this.items.elements();
  while (children.hasMoreElements()) {
   Widget child = (Widget)children.nextElement();
   this.parent.rememberRecent(child);
  }
  g.setColor(this.bgColor);
  innerWidth = width;
  if (this.scrolled) {
   innerWidth -= Theme.itemGap;
  }
  g.fillRect(0, usedHeight, innerWidth, height - usedHeight);
 }
 public final int getTotalHeight(Graphics g) {
  if (this.items.size() == 0) {
   return 0;
  }
  // When expanded, every line is assumed to be as tall as the first row, so 5 lines of 20 give
  // 100; otherwise only one row's height counts.
  if (this.owner.expanded) {
   TextItem first = (TextItem)this.items.elementAt(0);
   return this.lines.count * first.measureHeight(g);
  }
  TextItem first = (TextItem)this.items.elementAt(0);
  return first.measureHeight(g);
 }
 public final boolean handleKey(int keyCode) {
  boolean handled = false;
  int gameAction = Device.current().getGameAction(keyCode);
  // Every key other than DOWN and UP goes to ItemList.
  if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
   if (this.lines.ready) {

    switch (gameAction) {
     case Canvas.DOWN:
      // The first row is reused as the new last row, showing line bottomIndex. At the last line,
      // the key is unhandled unless a scroll bar was drawn; with zero lines, bottomIndex 0 differs
      // from -1, so the key is handled.
      if (this.bottomIndex < this.lines.count-1) {
       ++this.topIndex;
       ++this.bottomIndex;
       TextItem row = (TextItem)this.items.elementAt(0);
       this.items.removeElementAt(0);
       String line = this.lines.textAt(this.bottomIndex);
       row.setText(line);
       this.items.addElement(row);
       this.setVisible(true);
       this.notifyParent();
       handled = true;
      }
      else {
       handled = this.bottomIndex != this.lines.count - 1 || this.scrolled;
      }
      break;
     case Canvas.UP:
      // The last row is reused as the new first row. topIndex never goes below 0, so at the top
      // the result is just scrolled.
      if (this.topIndex > 0) {
       --this.topIndex;
       --this.bottomIndex;
       TextItem row = (TextItem)this.items.elementAt(this.items.size() - 1);
       this.items.removeElementAt(this.items.size() - 1);
       String line = this.lines.textAt(this.topIndex);
       row.setText(line);
       this.items.insertElementAt(row, 0);
       this.setVisible(true);
       this.notifyParent();
       handled = true;
      }
      else {
       handled = this.topIndex != 0 || this.scrolled;
      }
      break;
     default:
      handled = false;
      break;
    }
   }
  }
  else {
   handled = super.handleKey(keyCode);
  }
  return handled;
 }
 public final void paintScrollBar(Graphics g, int x, int y, int height) {
  this.scrolled = true;
  drawScrollBar(g, x, y, height, this.topIndex, this.bottomIndex, this.lines.count);
 }

 public final Widget getSelf() {
  if (this.focusItem != null) {
   return this.focusItem;
  }
  return this;
 }
 public final String getText() {
  return this.text;
 }
 /**
  * Sets the font only on rows that exist now and does not invalidate lines, so the wrapping keeps
  * its old widths.
  */
 public final void setFont(Font font) {
  Enumeration rows = this.items.elements();
  while (rows.hasMoreElements()) {
   TextItem row = (TextItem)rows.nextElement();
   row.font = font;
  }
 }
 /**
  * Passes the selection state to every row and also forces this panel visible.
  */
 public final void updateFocus(boolean selected) {
  this.selected = selected;
  this.visible = true;
  Enumeration children = this.items.elements();
  while (children.hasMoreElements()) {
   Widget child = (Widget)children.nextElement();
   child.updateFocus(selected);
  }
 }
 public final void setParent(MenuScreen parent) {
  this.parent = parent;
  Enumeration children = this.items.elements();
  while (children.hasMoreElements()) {
   Widget child = (Widget)children.nextElement();
   child.setParent(parent);
  }
 }
 public final int measureWidth(String s, Font font, int offset, int length) {
  // The string s is ignored: offset and length are read against this.text.
  return font.substringWidth(this.text, offset, length);
 }
}
