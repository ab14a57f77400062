/*
 * Stores eight file-system path strings keyed by the Path enum in public fields. They are written
 * one at a time or from a map and read back by Path_Get. Values are kept exactly as given, with no
 * checks or normalisation.
 */
package com.evleria.navi.config;

import com.evleria.navi.config.NaviConfigInterface.Path;

import java.util.Map;

public class Navi_PathConfig {
		
		public String NaviPath;
		
		public String NaviLogPath; 
	
		public String ImagePath;
		
		public String PolyPath;
		
		public String UsJspPath;
		
		public String TestPath;
		
		public String ResearchPath;
		
		public String OfflinePath;
		
		/**
		 * Nulls the fields listed below, so Path_Get returns null for those keys afterwards.
		 */
		public void finish()
		{
			NaviPath    =null;
			NaviLogPath =null; 
			ImagePath   =null;
			PolyPath    =null;
			UsJspPath   =null;
			TestPath    =null;
			ResearchPath=null;       
			
			System.gc();
		}
		
		public void Path_Set(Path _type,String _path)
		{
			switch(_type){
			case NaviPath:
				NaviPath=_path;
				break;
			case NaviLogPath:
				NaviLogPath=_path;
				break;
			case ImagePath:
				ImagePath=_path;
				break;
			case PolyPath:
				PolyPath=_path;
				break;
			case UsJspPath:
				UsJspPath=_path;
				break;
			case TestPath:
				TestPath=_path;
				break;
			case ResearchPath:
				ResearchPath=_path;
				break;
			case OfflinePath:
				OfflinePath=_path;
				break;
			}
		}
		
		/**
		 * Each map entry overwrites its field, even with null; keys not in the map keep their
		 * earlier path.
		 */
		public void Path_Set(Map<Path,String> _valueMap)
		{
			for(Map.Entry<Path,String> _entry:_valueMap.entrySet())
			{
				Path _type=_entry.getKey();
				String _path=_entry.getValue();
	
				switch(_type){
				case NaviPath:
					NaviPath=_path;
					break;
				case NaviLogPath:
					NaviLogPath=_path;
					break;
				case ImagePath:
					ImagePath=_path;
					break;
				case PolyPath:
					PolyPath=_path;
					break;
				case UsJspPath:
					UsJspPath=_path;
					break;
				case TestPath:
					TestPath=_path;
					break;
				case ResearchPath:
					ResearchPath=_path;
					break;
				case OfflinePath:
					OfflinePath=_path;
					break;
				}	
			}
		}
		
		/**
		 * A path that was never set comes back null, not empty. The fields start as null and every
		 * enum constant has a case, so the initial "" is replaced on every call.
		 */
		public String Path_Get(Path _type)
		{
			String _path = "";
			switch(_type){
			case NaviPath:
				_path=NaviPath;
				break;
			case NaviLogPath:
				_path=NaviLogPath;
				break;
			case ImagePath:
				_path=ImagePath;
				break;
			case PolyPath:
				_path=PolyPath;
				break;
			case UsJspPath:
				_path=UsJspPath;
				break;
			case TestPath:
				_path=TestPath;
				break;
			case ResearchPath:
				_path=ResearchPath;
				break;
			case OfflinePath:
				_path=OfflinePath;
				break;
			}
			
			return _path;	
		}
}
