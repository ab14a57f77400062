/*
 * Keeps a shared table of 16 zoom level values, the powers of two from 2 to 65536. The table is
 * filled by the first constructed instance, so the static lookups need one instance built before
 * they run.
 */
package com.evleria.maplet.mapex;

public class ZoomLevels {

	private static int MAX_LEVEL_INDEX = 15;
	private static int LEVEL_COUNT = MAX_LEVEL_INDEX + 1;
	
	
	private static int[] levels = null;
	
	public ZoomLevels()
	{
		if(levels == null)
			initLevels();
	}
	
	public static int getMaxLevelValue()
	{
		return levels[levels.length - 1];
	}
	
	private void initLevels()
	{
		LEVEL_COUNT = 16;
		MAX_LEVEL_INDEX = 15;
		levels = new int[LEVEL_COUNT];

		levels[0] = 2;
		levels[1] = 4;
		levels[2] = 8;
		levels[3] = 16;
		levels[4] = 32;
		levels[5] = 64;
		levels[6] = 128;
		levels[7] = 256;
		levels[8] = 512;
		levels[9] = 1024;
		levels[10] = 2048;
		levels[11] = 4096;
		levels[12] = 8192;
		levels[13] = 16384;
		levels[14] = 32768;
		levels[15] = 65536;
		
	}
	
	// index of the level nearest to the value, ties going to the lower one
	public static int findLevelIndex(float value)
	{
		int level = 0;
		for(int i = 0;i < levels.length;++i)
		{
			if(value <= levels[i])
			{
				if(i == 0) {
					level = i;
					break;
				}
				
				
				float lowerLevel = value - (float)levels[i-1];
				float upperLevel = (float)levels[i] - value;
				if(lowerLevel > upperLevel)
					level = i;
				else
					level = i - 1;
				break;					
			}
		}
		
		if(level < 0) level = 0;
		if(level > levels.length)
			level = levels.length -1;
							
		if(value > levels[levels.length-1])
			level = levels.length -1;
		
		return level;
	}
	
	public static int getLevelValue(int index)
	{
		// Out-of-range indexes are clamped, so 20 returns 65536 and -1 returns 2.
		if(index > MAX_LEVEL_INDEX)
			index = MAX_LEVEL_INDEX;
		else if(index < 0)
			index = 0;
		
		return levels[index];
	}
}
