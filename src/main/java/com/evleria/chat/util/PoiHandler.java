/*
 * Updates the PoiBase inside a PoiHolder from incoming messages and calls notifyChanged after each
 * recognised code. The first group of codes replaces placeholder names with the known address.
 * Code 0x203 fills name, address and optional extras from an android.location.Address.
 */
package com.evleria.chat.util;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class PoiHandler extends Handler{
		
		PoiHolder holder;
		
		public PoiHandler(PoiHolder holder){
			this.holder = holder;
		}
		
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0x201:
			case 0x202:
			case 0x204:
			case 0x205:
			case 0x206:
				// The name is replaced only when it is the map-picked placeholder or starts with
				// "我的位置", and only when the address is non-empty. The name must not be null.
				if("地图点选地点".equals(holder.poi.name)||holder.poi.name.startsWith("我的位置")){
					if(holder.poi.address != null && !holder.poi.address.equals("")){
						holder.poi.name = holder.poi.address;
					}
				}
				holder.notifyChanged();
				break;
				
			case 0x203:
				if(msg.obj != null && msg.obj instanceof android.location.Address){
					Address address = (Address)msg.obj;
					// The name falls back from the feature name to the premises to "". The same
					// value is then written to both name and address.
					String name = address.getFeatureName();
					if(name == null){
						name = address.getPremises();
					}
					if(name == null){
						name = "";
					}
					holder.poi.name = name;
					holder.poi.address = name;
					if(address != null && address.getExtras() != null ){
						Bundle bundle = address.getExtras();
						String areacode = bundle.getString("areacode");
						String permanentid = bundle.getString("permanentid");
						String detailtype = bundle.getString("detailtype");

						// Unparseable area codes or detail types are printed and leave the
						// previous values in place. permanentid is copied only when non-empty.
						if(!TextUtils.isEmpty(areacode)){
							try {
								holder.poi.ac = Integer.parseInt(areacode);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						if(!TextUtils.isEmpty(permanentid)){
							holder.poi.permanentid = permanentid;
						}
						if(!TextUtils.isEmpty(detailtype)){
							try {
								holder.poi.type = Integer.parseInt(detailtype);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Called even when obj is missing or is not an Address, in which case nothing was
				// changed.
				holder.notifyChanged();
				break;
				
				// Unrecognised codes are ignored without calling notifyChanged.
				default:
					break;
			}
		}
	}
