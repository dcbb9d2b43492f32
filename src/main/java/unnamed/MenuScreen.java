package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of stacked items under a header, with a soft-key bar at the bottom, an optional popup
 * and a stack of sub-panels. Keys go to the newest sub-panel first, then to an open popup, and
 * only then to the items.
 */
public class MenuScreen extends Panel implements Scrollable, CommandListener {
	/** popup panel with the screen's actions; when open it is drawn over the lower half of the screen */
	public Panel popup;
	/** set while several changes are made to this menu in a row */
	public boolean suppressUpdate=false;
	/** whether or not the display needs updating */
	public boolean needsRepaint=false;
	
	/** the device canvas this screen is shown on */
	private Device display = null;
	/** list of contextual panels opened on top of this menu */ 
	public Vector subPanels;
	/** the screen's title */
	public TextItem title = new TextItem("");
		
	public Image leftIcon = Device.getInstance().leftIconImage;
	public Image rightIcon = Device.getInstance().rightIconImage;
	
	public Separator headerLayout = new Separator(1); 
	public VerticalContainer header=null;
	public HorizontalContainer softKeys = new HorizontalContainer(2);
	public TextItem leftLabel = new TextItem(""),
					rightLabel = new TextItem("");

	public MenuScreen parent = null;
	
	public Graphics graphics;
	public Vector recentItems = new Vector(10);
	
	public boolean visible = true;
	
	private boolean updating = false, pending = false;
	
	public void onShow() {} 
	public void onHide() {}
	
	// constructor for standalone screen
	public MenuScreen(){		
		super("Screen" );
		
		leftLabel.focusable = true;
		rightLabel.focusable = true;
		title.focusable = true;
		scrollY = 0;

		// The header's height comes from the left icon plus 2, and paint centres both icons
		// vertically in it.
		int headerH = leftIcon.getHeight()+2;
		header = new VerticalContainer( 2, headerH ); 

		headerLayout.setAlign(0);
		header.addItem(headerLayout, 0, 1, 0);	
		
		header.addItem(title, 1, headerH, 0);			
		title.setParent(this);
		title.setBgColor(Theme.colorLink);
		title.setHoverColor(Theme.colorPaleAlt);
		title.font=Theme.smallFont;
		title.anchor=1;
		
		items = new Vector();
		subPanels = new Vector();
			
		display = Device.getInstance();	
		focusIndex = -1;
		
		width = Device.getInstance().getWidth();
		cachedHeight = Device.getInstance().height;
		
		// the soft key bar neither expands nor takes focus
		softKeys.fill = false;
		softKeys.focusable = false;
		softKeys.addItem(leftLabel, 0, 50, 0x01);
		softKeys.addItem(rightLabel, 1, 50, 0x01);
		leftLabel.setParent(this);
		rightLabel.setParent(this);
		leftLabel.setBgColor(Theme.colorLink);
		leftLabel.setHoverColor(Theme.colorPaleAlt);
		leftLabel.font=Theme.smallFont;
		leftLabel.anchor=4;

		rightLabel.setBgColor(Theme.colorLink);
		rightLabel.setHoverColor(Theme.colorPaleAlt);
		rightLabel.font=Theme.smallFont;
		rightLabel.anchor=8;
	
		listener = this;
	}	

	/** add an item to the end of this menu */
    public final int addWidget(Widget item){		
		super.items.addElement(item);
    	item.setParent(this);
		
    	item.setListener(this);
		item.setVisible(true);

        refresh();
        return super.items.size()-1;
    }
    
    public final void addSubPanel(Panel panel) {
    	subPanels.addElement(panel);
    	panel.setVisible(true);
    	panel.setParent(this);
    	refresh();
    }
    
    public final void removeSubPanel(Panel panel) {
    	if (panel != null && subPanels.contains(panel)) {
	    	panel.setOpen(false);
	    	panel.owner=null;
	    	subPanels.removeElement(panel);
	    	// Runs after removeElement, so only what lay under the panel is marked for redraw, not
	    	// the panel itself. This needs graphics, which is set only once paint has run.
	    	invalidate( new int[] { panel.originX, panel.originY, panel.originX+panel.width, panel.originY+panel.measureHeight(graphics) } );
    	}
    	refresh();
    }

    public final boolean hasSubPanel(Panel panel) {
    	return subPanels.contains(panel);
    }
    	    
    /** insert an item at the specified index */
    public final void insertItem(int ind, Widget item)
    {
        // An index equal to size() is allowed and appends.
        if(ind < 0 || ind > super.items.size()) {
            throw new ArrayIndexOutOfBoundsException("Invalid menu pos: " + ind + ", " + super.items.size());
        }

        int oldFocusIndex = focusIndex;
        super.items.insertElementAt(item, ind);
	
        // keep the focus index in sync
        if(ind <= oldFocusIndex) {
        	setBottomIndex(++oldFocusIndex);
        } 
 
    	item.setParent(this);
    	item.setListener(this);
        item.setVisible(true);
		// Every item from ind on has moved down, so all of them are redrawn.
		for( int i=ind; i<super.items.size(); i++ ) {
			( (Widget) super.items.elementAt(i) ).setVisible(true);
		}
        refresh();        
    }

    /** removes the item at the specified index */
	public final Widget removeItemAt(int pos) {
		Widget item = super.removeItemAt(pos);
		for( int i=pos; i<super.items.size(); i++ ) {
			( (Widget) super.items.elementAt(i) ).setVisible(true);
		}
		// Removing the focused item moves focus to the one before it. Removing item 0 while it has
		// focus leaves -1, meaning no focus.
		if (focusIndex>=pos) {
			focusIndex--;
		}
		if (firstVisible>super.items.size()-1) {
			firstVisible=0;
		}
		// On an empty list this leaves lastVisible at -1.
		if (lastVisible > super.items.size()-1) {
			lastVisible = super.items.size()-1;
		}
		
		refresh();
		return item;
    }	
	/** removes the specified item from this screen */
	public final boolean removeItem(Widget item) {
        int ind;
        if((ind = indexOf(item)) >= 0) {
            removeItemAt(ind);
            return true;
        }
        return false;
    }
	
	/** removes all items from this screen */
	public final void reset() {
		super.reset();
		firstVisible=0;
		lastVisible=0;
		refresh();
	}

    public final Widget replaceItem(int replace, Widget replacement) {
        // The previous flag is put back rather than cleared, so an outer batch of changes stays in
        // effect. One refresh follows the swap.
        boolean oldSuppressUpdate = suppressUpdate;
        suppressUpdate = true;
        Widget old = super.replaceItem(replace, replacement);
        
        suppressUpdate = oldSuppressUpdate;

        replacement.setParent(this);
    	replacement.setListener(this);
        refresh();
        return old;
    }    

    /** set the popup menu for this screen */
    public final void setPopup(Panel panel) {
		popup = panel; 		
		// set parent for coordinate mapping
		if (popup!=null) popup.setParent(this);
    }

    /** an edit of item has ended: a panel that holds it closes */
    public final void closeEditor(TextInputItem item) {
    	for (int i = subPanels.size() - 1; i >= 0; i--) {
    		Panel panel = (Panel) subPanels.elementAt(i);
    		if (panel.contains(item)) removeSubPanel(panel);
    	}
    	setVisible(true);
    }

    /** an item changed: repaint what changed */
    public final boolean notifyParent() {
    	return refresh();
    }
    
    public void onItemSelected( Widget item ) {	}
    
    public void onUpdate() {} 	

    /** handle keystroke dynamics for this menu */
	public boolean handleKey(int keyCode) {
		boolean consumed = false;
		try {
			if (subPanels.size()>0) {
			// The last element of subPanels is the topmost panel and the only one that receives
			// keys.
			dispatchKey( (Panel) subPanels.elementAt( subPanels.size()-1 ), keyCode );
			consumed = true;
			needsRepaint = true;
		} else
		if (popup !=null && popup.open) {
			dispatchKey( popup, keyCode );
			consumed = true;
			needsRepaint = true;
		} else {
			// open the popup, or run its action directly
			if (keyCode == -7 ) {
				if (popup!=null) {
					int size = popup.items.size();
					
					Panel panel = null;
					Widget item=null;
					if (focusIndex >= 0 && focusIndex < items.size()) {
						item = ((Widget) items.elementAt(focusIndex)).getSelf(); // check for delegation
					} 
					if (item!=null) {
						panel = item.getContent(); // check for subpanels
					} else if (focusIndex >= 0 && focusIndex < items.size()) {
						panel = ((Widget) items.elementAt(focusIndex)).getContent(); // check for subpanels
					}
					// With exactly two popup actions and no content panel on the focused item,
					// this key runs action 0 directly. paint shows action 0 on the right label in
					// this same case, and key -6 runs action 1, which paint shows on the left
					// label.
					if (size==2 && panel==null){
						onItemActivated( (Widget) popup.items.elementAt( 0 ) );
					} else
					if (size>1) {
						 // one or more actions for the selected item
							popup.setOpen(true);
							refresh();
					} else if (size==1) {
						onItemActivated( (Widget) popup.items.elementAt( 0 ) );
					}
				}
				consumed = true;
			} else 
			// open the selected item's sub-panel, otherwise run the popup's second action
			if (keyCode == -6) {
				if (focusIndex>=0 && focusIndex < items.size()) {
					Panel panel = null;
					Widget item = ((Widget) items.elementAt(focusIndex)).getSelf(); // check for delegation
					if (item!=null) {
						panel = item.getContent(); // check for subpanels
					} else {
						panel = ((Widget) items.elementAt(focusIndex)).getContent(); // check for subpanels
					}
					if (focusIndex >= 0 && panel != null) {
						// A width of 0 marks an unsized panel, so it gets equal side margins, e.g.
						// screen 176, originX 10 gives width 156.
						if (panel.width==0) panel.width = Device.getInstance().getWidth()-panel.originX*2;
						if (panel.items.size()>1) {
							 // one or more actions for the selected item
							 addSubPanel(panel);
						} else if (panel.items.size()==1) {
							onItemActivated( (Widget) panel.items.elementAt( 0 ) );
						}
					} else {
						if (popup != null) {
							int size = popup.items.size();
							if (size == 2) {
								onItemActivated( (Widget) popup.items.elementAt( 1 ) );
							}
						}
					}
				} else {
					if (popup != null) {
						int size = popup.items.size();
						if (size == 2) {
							onItemActivated( (Widget) popup.items.elementAt( 1 ) );
						}
					}
				}
			}
			
			// The focused item still sees every key, including the two soft-key codes above. Its
			// result replaces consumed, and only an unconsumed key moves focus up or down.
			if (focusIndex >= 0) {
				consumed = 	((Widget) items.elementAt(focusIndex)).handleKey(keyCode);
			}
			
			int keyPress = display.getGameAction(keyCode);
			if (!consumed) {
			switch (keyPress) {
				case Canvas.UP: {
					if (this.focusIndex!=0) {
						int ind = 0;
						{            
						   if (this.focusIndex>=0) {                 	
									ind = this.focusIndex-1;
						   }
						}
						// skip non-selectable items
						ind = findSelectable( ind, false );
						if (ind >=0 && ind < this.items.size()) {
							// If the next selectable is already 'hoverable' then simply hover it; otherwise scroll until the next item is visible
							if ( ( (Widget) items.elementAt( ind ) ).isInteractive()) {
								if (this.focusIndex>=0) ((Widget) items.elementAt(this.focusIndex)).updateFocus(false);
								this.focusIndex = ind;
								((Widget) items.elementAt(this.focusIndex)).updateFocus(true);
								
							} else {
								// When the target can't take focus, the list jumps back to the top
								// and everything up to lastVisible is redrawn.
								this.firstVisible=0;
								for( int i=0; i<= lastVisible; i++ )
									( (Widget) items.elementAt(i) ).setVisible(true);
							}
						}
						refresh();
					}
					break;
				}
				case Canvas.DOWN: {
					if (this.focusIndex!=this.items.size()-1) {
						int ind = 0;
						{            
						   if (this.focusIndex>=0) {                 	
							   ind = this.focusIndex+1;
						   }
						}
						ind = findSelectable( ind, true );
						if (ind >= 0 && ind < this.items.size()) {
							// If the next selectable is already 'hoverable' then simply hover it; otherwise scroll until the next item is visible
							if ( ( (Widget) items.elementAt( ind ) ).isInteractive()) {
								if (this.focusIndex>=0) {
									( (Widget) items.elementAt(this.focusIndex) ).updateFocus(false);
								}
								this.focusIndex = ind;
								
								((Widget) items.elementAt(this.focusIndex)).updateFocus(true);
							} else if (lastVisible< items.size()-1) {
								// Sums the height of the items below lastVisible, then drops items
								// off the top until at least that much height is gone. For
								// example, 30 below with top items of 20 and 15 advances
								// firstVisible by 2. The do-while always advances at least one.
								int scrollAmount = 0;
								for( int i= lastVisible+1;  i<items.size(); i++) {
									scrollAmount += ( (Widget) items.elementAt(i) ).measureHeight(graphics);
								}
								do {
									scrollAmount -= ( (Widget) items.elementAt(firstVisible) ).measureHeight(graphics);				
									firstVisible++;	
								} while (scrollAmount > 0 );
								for( int i=firstVisible; i< items.size(); i++)
									( (Widget) items.elementAt(i) ).setVisible(true);
							} 
						}
						refresh();
					}
					break;
				}
			}
			}
			// the fire key activates the focused item's delegate
			if (keyPress==Canvas.FIRE ) {
				if ( focusIndex >=0 ) {
					Widget selected = ((Widget) items.elementAt(focusIndex)).getSelf();
					if (selected!=null) {
						onItemChanged( selected );
					}
					consumed = true;
				}
			}
		} // done with default behavior
		} catch (Exception e) {
		}
		return consumed;
	}
    
    /** pass a keystroke to an open sub-panel or to the popup */
    public final void dispatchKey(Panel subPanel, int keyCode) {
			if (keyCode==-6 || display.getGameAction(keyCode)==Canvas.FIRE) {
			// selection keys are handled below
			} else if (keyCode == -7) {
				subPanel.setOpen(false);		
				if (subPanel !=null ) {
		    		int x1 = subPanel.originX;
		    		int y1 = subPanel.originY;
		    		int x2 = x1 + subPanel.width;
		    		int y2 = y1 + subPanel.measureHeight(graphics);
		    		invalidate( new int[] { x1, y1, x2, y2 } );
				}
				if (subPanel.link!=null) subPanel.link.owner=null;
				removeSubPanel(subPanel);
				refresh();
			return;
			}
			// Key -6 is turned into -7 so that the activation test further down treats it like
			// FIRE.
			if (keyCode==-6) keyCode=-7;
			
			int keyPress = display.getGameAction(keyCode);
			
			Widget item = subPanel.itemForKey(keyCode, keyPress);
			if (item!=null) {
				
				if (item.getContent()==null) {
					// implicit in this case that user has clicked on an item from the popup panel
					if (subPanel.closeOnSelect) {
						subPanel.setOpen(false);
		
						// Items whose bottom edge reaches the closed panel's top are redrawn. y
						// starts at the header's height, so it is in the same screen coordinates
						// as originY.
						int popupTrigger=subPanel.originY;
						// determine current screen position relative to the menu's contents
						int y = header.measureHeight(graphics);
						for( int i=firstVisible; i< items.size(); i++) {
							Widget _item = (Widget) items.elementAt(i);
							y+=_item.measureHeight(graphics);
							if (y>=popupTrigger) {
								_item.setVisible(true);
							}
						}
						if (popup!=null) {
							popup.setOpen(false);
							popup.owner=null;
						}
					}
					refresh();
				}
				if (keyCode==-7 || keyPress==Canvas.FIRE) {
					onItemActivated(item); // notify delegate of item activation
				}
				if (item.getContent()==null) {
					// Removal happens after onItemActivated, so the handler runs while the panel
					// is still in subPanels.
					if (subPanel.closeOnSelect) removeSubPanel( subPanel );
					refresh();
				}
				
			} 
	}

	/** repaint this screen; a request made during a repaint runs once the repaint is done */
	public boolean refresh() {
		// Guards against re-entry. A refresh asked for while paintScreen is running only sets
		// pending, and one more repaint follows when the current one ends. If painting throws,
		// both flags are cleared and the pending request is dropped.
		if (!updating) {
			try {
				updating = true;
				display.paintScreen(this);
				updating = false;
			} catch (Exception e) {
				updating = false;
				pending = false;
			}
			if (pending) {
				pending = false;
				return refresh();
			}
		} else {
			pending = true;
		}
		return true;
	}
	
	public void onItemActivated(Widget item) {	}
	
    public void onItemChanged(Widget item) {	}
    
	/**
	 * Item rectangles are rebuilt by stacking heights from the header's bottom, starting at
	 * firstVisible. Anything overlapping region is marked visible.
	 */
	public final void invalidate(int[] region) {
		int height = header.measureHeight(graphics);
		for( int i=firstVisible; i< items.size(); i++) {
			height = invalidateItem( (Widget) items.elementAt(i), region, height);
		}				
		Enumeration elements = subPanels.elements();
		while (elements.hasMoreElements()) {
			invalidatePanel( (Panel) elements.nextElement(), region );
		}
		if (popup != null && popup.open) invalidatePanel(popup, region);
	}
	/** invalidate the item if it intersects the region; returns the item's bottom y coordinate */
	private final int invalidateItem( Widget item, int[] region, int bottom ) {
		int w = width;
		int top = bottom;
		
		bottom += item.measureHeight(graphics);
		
		if (intersects( region, new int[] {0,top,w,bottom})) item.setVisible(true);
		return bottom;
	}
	
	/** test whether two bounding rectangles overlap */
	private final static boolean intersects( int[] rect, int[] other )
	{
		int xmin = rect[0], ymin = rect[1], xmax = rect[2], ymax = rect[3];
		int xmin2 = other[0], ymin2 = other[1], xmax2 = other[2], ymax2 = other[3];
		
		// Edges are inclusive, so touching rectangles count as overlapping, e.g. {0,0,10,10} and
		// {10,0,20,10}.
		if ( xmax2 < xmin || xmin2 > xmax || ymax2 < ymin || ymin2 > ymax ) {
			return false;
		} else {
			
			return true;
		}
	}
    /** tests a bounding rectangle so that all UI components are invalidated OTHER then the current or specified for the exception */
	public final void invalidateExcept(Panel except, int region[]  ) {
		// The current clip is saved, opened to the whole screen while measuring and restored at
		// the end. This requires that paint has already set graphics.
		Graphics gr = graphics;
		int width = gr.getClipWidth();
		int height = gr.getClipHeight();
		int x = gr.getClipX();
		int y = gr.getClipY();
		
		gr.setClip( 0, 0, Device.getInstance().getWidth(), Device.getInstance().height);
		int bottom = header.measureHeight(gr);
		
		for( int i= firstVisible; i< items.size(); i++) {
			bottom = invalidateItem( (Widget) items.elementAt(i), region, bottom);
		}				
		if (popup!=null && popup !=except&& popup.open) invalidatePanel(popup, region);
		
		Enumeration elements = subPanels.elements();
		while (elements.hasMoreElements()) {
			Panel sub = (Panel) elements.nextElement();
			if (sub == except) continue;
			invalidatePanel( sub, region );
		}
		gr.setClip(x,y,width, height); // reset
	}
	
	/** if test rectangle intersects a panel, then the panel is invalidated */
	private final void invalidatePanel (Panel panel, int region[] ) {
    	int x1 = panel.originX;
    	int y1 = panel.originY;
    	int x2 = x1 + panel.width;
    	int y2 = y1 + panel.measureHeight(graphics);
		if (intersects( region, new int[] {x1,y1,x2,y2})) {
			panel.setVisible(true);
		}
	}
	
	/** set visibility of this screen and its panels; header and soft keys are always redrawn */
    public final void setVisible(boolean state) {
		super.setVisible(state);
    	Enumeration elements = subPanels.elements();
    	while (elements.hasMoreElements()) {
    		Widget item = (Widget) elements.nextElement();
    		item.setVisible(state);
    	}
    	if (popup!=null) popup.setVisible(state);
    	header.setVisible(true);
    	softKeys.setVisible(true);
		recentItems.removeAllElements();
    }

	/** set the lowest visible screen item to be this index */
	public final void setBottomIndex(int index) {
		super.setBottomIndex(index);
		if (index>lastVisible) lastVisible=index;
	}
	
	/** respond to key strokes for scrolling up and down the field manually */ 
	public final void scrollByKey(int keyCode) {
		switch (Device.getInstance().getGameAction(keyCode)) {
			case Canvas.DOWN:
			case Canvas.UP:
				// scroll by paging through a few items, not the entire screen
				suppressUpdate = true;
				// Runs handleKey five times with suppressUpdate set for the whole loop, then makes
				// one explicit refresh.
				for (int i=0; i< 5; i++) {
					handleKey(keyCode);
				}
				suppressUpdate=false;
				refresh();
				break;
		}
	}
	
	/** keep track of the most recent item selected on this screen */
	public final void rememberRecent(Widget item)	{
		// Newest first with no duplicates, because any earlier entry for the item is removed
		// before it goes in at index 0.
		forgetRecent(item);
		recentItems.insertElementAt(item,0);
	}
	/** remove an item from the recent items */
	public final void forgetRecent( Widget item) {
		recentItems.removeElement(item);
	}
	
	public void commandAction(Command command, Displayable arg1) {
	}
	
/** paint the header, items, open panels and soft key labels; returns whether anything was drawn */
	public final boolean paint(Graphics g) {
		// dirty starts false and is set by each part that draws. Keeping g lets invalidate, resize
		// and removeSubPanel measure items outside paint.
		dirty=false;
		graphics = g;
		cachedHeight = Device.getInstance().height;
		int statusHeight = Theme.smallFont.getHeight()+4;
		int headerHeight = (header != null) ? header.measureHeight(g) : 0;
		
		Font currentFont = g.getFont();
		
		if ( header != null && header.isShown() ) { 
			int oldColor = g.getColor();
			g.setColor( Theme.colorLink  );
			g.fillRect(0, 0, g.getClipWidth(), headerHeight );
			int y = (headerHeight - leftIcon.getHeight())/2;
			
			int w = g.getClipWidth();
			header.render(g, w, headerHeight );
			g.drawImage( leftIcon, 0,y, Graphics.TOP | Graphics.LEFT );
			g.drawImage( rightIcon, g.getClipWidth()-rightIcon.getWidth(),y, Graphics.TOP | Graphics.LEFT );

			g.setColor(oldColor);
			dirty = true; // refresh the header
		}

		// clip to the area between header and soft keys
		int h = display.height - statusHeight;
		int w = display.getWidth();
		g.setClip(0,  headerHeight , w, h - headerHeight );
		
			g.translate(0 ,headerHeight );

		// open panels block the regular item repaint unless one is requested
		boolean modal =  (popup != null && popup.open) || subPanels.size()>0 ? true : false;
		if (!modal || needsRepaint) {
			needsRepaint = false;
			
			render( g, w, h - headerHeight );
			forgetRecent(this);
			if (lastVisible == items.size()-1) {
				// blank the remainder of the field
				int bgColor = this.bgColor >=0 ? this.bgColor : Theme.colorLightText;
				g.setColor( bgColor );
				
				int fieldHeight = h - headerHeight;
				int y = 0;
				for( int i=firstVisible; i<=lastVisible; i++) {
					Widget item = (Widget) items.elementAt(i);
					y += item.measureHeight(g);
				}
				// Moves the origin to screen (0, headerHeight + y), just under the last shown
				// item. The extra 1 in fillHeight also covers the final row.
				g.translate( -g.getTranslateX(), (headerHeight + y) - g.getTranslateY() );
				int fillHeight = 1+(fieldHeight-y);
				
				if (!scrollable) {
					g.fillRect(1, 0, w, fillHeight);
				} else {
					g.fillRect(1, 0, w - Theme.itemGap-1, fillHeight);
				}
					
				if (popup!=null) popup.setVisible(true);
				Enumeration elements = subPanels.elements();
				while (elements.hasMoreElements()) {
					Panel sub = (Panel) elements.nextElement();			
					sub.setVisible(true);
				}
				dirty = true;
			}
		}
		
		// draw the open popup over at most the lower half of the field
		if (popup != null && popup.open ) if ( popup.isShown() ) { 
			popup.setVisible(true);
			
			// The popup is capped at half of h and sits on the field's bottom edge. For example, h
			// 192 and a measured height of 120 give a 96-high popup at y 96. Its origin is stored
			// so invalidatePanel tests the same rectangle.
			int half = h/2;
			
			g.translate(-g.getTranslateX(), -g.getTranslateY() );
			g.setClip( 0, headerHeight, w, h - headerHeight );
			
			int popupHeight =  popup.measureHeight(g);
			if (popupHeight>half) popupHeight=half;
			
			g.translate(29, h - popupHeight );
			
			popup.originX = 29; popup.originY = h - popupHeight;
			popup.render(g, w-29, h-half );
				dirty = true;	
		}
		
		Enumeration elements = subPanels.elements();
		boolean inPanel = false;
		while (elements.hasMoreElements()) {
			inPanel = true;
			dirty = true;		
			int transX = g.getTranslateX();
			int transY = g.getTranslateY();
			
			Panel sub = (Panel) elements.nextElement();
			g.translate(-transX, -transY);
			// Sub-panels are pushed below the header and given the height left down to the
			// soft-key bar.
			if (sub.originY < headerHeight) sub.originY = headerHeight;
			int available = display.height - statusHeight - sub.originY;
			g.setClip(0, headerHeight, w, h - headerHeight );
			g.translate(sub.originX, sub.originY);
					
			if (sub.isShown()) {
				sub.setVisible(true);				
				sub.render(g, sub.width, available);		
				sub.setOpen(true);
			}	
		}	
		g.translate(-g.getTranslateX(), headerHeight-g.getTranslateY() );
		g.setClip(0,  0, display.getWidth(), display.height );
		g.setColor( Theme.colorDark );
		g.drawRect(0, 0, w-1, h-headerHeight);
		
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate( 0-g.getTranslateX(), h+1-g.getTranslateY() ); 
		// set labels for buttons 
		
		String leftAction = "";
		// When a panel is open, its two texts fill the labels crosswise: rightText, the select
		// label, on the left key and leftText, the close label, on the right key. The popup wins
		// over a sub-panel.
		if (inPanel || (popup!=null && popup.open)) {
			if (inPanel) {
				Panel sub = (Panel) subPanels.elementAt( subPanels.size()-1 );
				leftAction = sub.rightText;
			}
			if (popup!=null && popup.open) {
				leftAction = popup.rightText;
			}
		} else if (focusIndex >=0 ){ 
			Widget selectedItem = ( (Widget) items.elementAt(focusIndex) ).getSelf();
			Panel panel = null;
			if (selectedItem!=null) {
				panel = selectedItem.getContent();
			} else {
				panel = ( (Widget) items.elementAt(focusIndex) ).getContent();
			}
				if (panel!=null) {
					if (panel.items.size()==1) {
						selectedItem= (Widget) panel.items.elementAt(0);
						if (selectedItem instanceof TextItem) {
							leftAction = ((TextItem) selectedItem).text;
						} else {
							leftAction = Theme.actionsLabel;
						}
				} else {
					leftAction = Theme.actionsLabel;
				}
			}
		}
		// a single popup item is shown directly, two items fill both soft keys, otherwise the menu label
		String rightAction = "";
		// One popup action is shown directly. Two actions fill both keys, but only when no item
		// action holds the left one, and otherwise the menu label is used.
		if (!inPanel && (popup ==null || !popup.open)) {
			if (popup!=null) {
				if (popup.items.size()==1) {
					// only one popup item, this item can be used directly
					rightAction = ((TextItem) popup.items.elementAt(0)).text; 
				} else if (popup.items.size()==2 && leftAction.length()==0) {
					rightAction = ((TextItem) popup.items.elementAt(0)).text;
					leftAction = ((TextItem) popup.items.elementAt(1)).text;
				} else {
				 	rightAction = Theme.menuLabel;
				}
			} 
			
		} else if ((popup !=null && popup.open ) || inPanel) {
			if (inPanel) {
				Panel sub = (Panel) subPanels.elementAt( subPanels.size()-1 );
				rightAction = sub.leftText;
			}
			if (popup!=null && popup.open) {
				rightAction = popup.leftText;
			}
		}
		// setText runs only on change, so an unchanged label costs no redraw.
		if (rightAction.compareTo(rightLabel.text)!=0) {
				rightLabel.setText( rightAction );
				dirty = true;
			}
			if (leftAction.compareTo(leftLabel.text)!=0) {
				leftLabel.setText( leftAction );
				dirty = true;
			}
			if (softKeys.isShown()) softKeys.render( g, w, softKeys.measureHeight(g) );
		
		g.setFont( currentFont );
		return dirty;
	}

	public final String getTitle() {
		return title.text;
	}
	
	public final void setTitle(String title) {
		this.title.setText( title );
	}
	
	/** adjust items and open panels to a new screen size */
	public final void resize(int width, int height) {

		// Available height is measured below the header. A panel whose bottom passes it moves up
		// by the overflow, e.g. originY 150 and height 60 with 180 available gives originY 120.
		// The same rule slides a panel left when it passes the right edge.
		int available = height - header.measureHeight(graphics);
		
		firstVisible=0;
		for( Enumeration elements = items.elements(); elements.hasMoreElements(); ) {
			Widget item = (Widget) elements.nextElement();
			int itemHeight = item.measureHeight(graphics);
		item.setVisible(true);
		}	
		// keep all sub-panels on screen
		Enumeration elements = subPanels.elements();
		while (elements.hasMoreElements()) {
			Panel panel = (Panel) elements.nextElement();
			
			int panelHeight = panel.originY + panel.measureHeight(graphics);
			
			if (panelHeight > available) {
				panel.originY -= panelHeight - available;
			}
			int x = panel.originX+ panel.width;
			if (x > width) {
				// slide to left
				panel.originX -= x - width;				
			}
			if (panel.originX < width || panel.originY < available) {
				panel.setVisible(true);
			}
		}
		header.setVisible(true);
		softKeys.setVisible(true);
		
	}	
}
