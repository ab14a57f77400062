/*
 * A MenuEntry that also carries a checked flag and a highlighted flag, both set at construction.
 * checked has package visibility, so CheckListAdapter in the same package reads it directly; other
 * code uses isChecked and setChecked.
 */
package com.evleria.widget;

import android.graphics.drawable.Drawable;

public class CheckableItem extends MenuEntry {
	
	boolean checked;
	public boolean highlighted;
	
	public CheckableItem( int id, Drawable imgId, String title, String notice, boolean checked, boolean highlighted ) {
		super( id, imgId, title, notice );
		this.checked = checked;
		this.highlighted = highlighted;
	}
	
	public CheckableItem( int id, Drawable imgId, String title, String notice, boolean checked, boolean highlighted, int titleId ) {
		super( id, imgId, title, notice, titleId );
		this.checked = checked;
		this.highlighted = highlighted;
	}
	
	public void setChecked( boolean checked ){
		this.checked = checked;
	}
	
	public boolean isChecked(){
		return checked;
	}
}
