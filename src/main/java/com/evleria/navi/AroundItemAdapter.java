/*
 * Supplies list rows that each show an optional left icon, a text label and an optional right
 * icon. Callers create items through the inner item class, which needs an adapter instance, add
 * them with addItem, and then attach the adapter to a list. The list reads the count and items,
 * and getView turns each item into a freshly inflated row, leaving out any part whose value is
 * missing.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

public class AroundItemAdapter extends BaseAdapter {
	 private Context m_Context;  
	 private ArrayList<AroundItem>m_Items;  
	        /**
	         * Starts with an empty list, so getCount is 0 until items are added or a list is set.
	         */
	        public AroundItemAdapter(Context context){  
	         m_Context = context;  
	            m_Items  = new ArrayList<AroundItem>(); 
	        }  
	        
	       
	         public ArrayList<AroundItem> getItemList() {  
	             return m_Items;  
	         }    
	         /**
	          * Keeps the given list itself, not a copy, so later changes the caller makes show
	          * through getCount and getView; a null list makes getCount throw.
	          */
	         public void setItemList(ArrayList<AroundItem> mItems) {  
	             m_Items = mItems;  
	         }    
	   
	         @Override
	         public int getCount() {  
	             return m_Items.size();  
	         }    
	   
	         /**
	          * Only appends and does not notify an attached list view, so both callers in this
	          * package add every item before calling setListAdapter.
	          */
	         public void addItem(AroundItem item) {  
	        	
	                m_Items.add(item);  
	         }    
	            
	         public Object getItem(int position) {  
	             return m_Items.get(position);  
	     }    
	   
	     /**
	      * The position doubles as the row id, so ids shift when items are inserted ahead of a
	      * row.
	      */
	     public long getItemId(int position) {  
	         return position;  
	     }    
	        
	     /**
	      * Inflates a new row on each call without reusing convertView, then fills only the parts
	      * the item supplies. A null item, a null icon, or a null or empty name leaves that part
	      * as the layout defines it. A position outside 0..getCount()-1 throws from the list.
	      */
	     public View getView(int position, View convertView, ViewGroup parent) {  
	        	View selectedView = LayoutInflater.from(m_Context).inflate(R.layout.poi_around_list_item, null);  
	              AroundItem item = m_Items.get(position);  
	              if (item != null) {  
	                   if (item.getLeftIcon()!=null) {  
	                       ImageView icon_left = (ImageView) selectedView.findViewById(R.id.icon_left);  
	                       icon_left.setImageDrawable(item.getLeftIcon());  
	                   }  
	                   if (item.getItemName()!= null&&!item.getItemName().equals("")) {  
	                       TextView itemName = (TextView) selectedView.findViewById(R.id.itemName);  
	                       itemName.setText(item.getItemName());  
	                       // A named row gets a minimum height of 90 pixels and the large text
	                       // size from FontSizeManager.
	                       itemName.setMinHeight(90);
	                       itemName.setTextSize(FontSizeManager.LARGESIZE); 
	                   }  
	                   if (item.getRightIcon() != null) {  
	                       ImageView icon_right = (ImageView) selectedView.findViewById(R.id.icon_right);  
	                       
	                       icon_right.setImageDrawable(item.getRightIcon());  
	                   }  
	              }
	              return selectedView;  
	     }    
	   
	     /**
	      * A non-static inner class, so each instance needs an enclosing adapter, hence the
	      * adapter.new AroundItem(...) form in callers. Either icon may be null.
	      */
	     class AroundItem{  
	         private Drawable leftIcon;     
	         private String itemName ;     
	         private Drawable rightIcon;  
	         
	         public AroundItem(Drawable leftIcon, String itemName,  
	                Drawable rightIcon) {  
	           this.leftIcon = leftIcon;  
	           this.itemName =itemName;  
	           this.rightIcon = rightIcon;  
	         }  
	         
	         public Drawable getLeftIcon() { 
	        	 return leftIcon;  
	          }
	          
	          public void setLeftIcon(Drawable leftIcon) {  
	        	  this.leftIcon = leftIcon;  
	          }  
	          public String getItemName() {  
	              return itemName;  
	          }    
	          
	          public void setItemName(String itemName) {  
	          this.itemName= itemName;  
	          }    
	   
	          public Drawable getRightIcon() {  
	              return rightIcon;  
	          }    
	   
	          public void setRightIcon(Drawable rightIcon) {  
	              this.rightIcon = rightIcon;  
	          }  
	     }
}
