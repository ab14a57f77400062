/*
 * Gives a lazily created shared instance with two checks over sound-code lists. IsSoundToTurn
 * looks for code 51 in a segment's list, and IsSoundToCLZX matches a few fixed code patterns.
 */
package com.evleria.navi.dataprocessing;

/**
 * Func: 导航小工具
 */
public class NaviTools {
	private static NaviTools navitools = null;
	
	public static NaviTools getInterface(){
		if(navitools ==null){
			navitools = new NaviTools(); 
		}
		return navitools; 
	}
	
	/**
	 *   判断沿途是否有掉头提示 
	 */
	public boolean IsSoundToTurn(Route pSubWay){
		if(pSubWay == null){
			return false;
		}
		boolean bToTurn = false;
		// Only the first m_nLength entries are scanned; a null route, a zero length or a null list
		// gives false.
		if(pSubWay.m_nLength >0 && pSubWay.m_pSoundList != null){
			for (int i =0; i < pSubWay.m_nLength; i++) {
				if(pSubWay.m_pSoundList[i] == 51){
					bToTurn = true;
					break;
				}
			}
		}
		return bToTurn;
	}
	
	
	/**
	 * 判断沿途是否有穿越中心提示
	 */
	public boolean IsSoundToCLZX(int nSoundNum, int nManuever, int[] pSoundName){
		boolean bToCenter = false;

		if (null != pSoundName){
			// A two-code list starting with 77 or 581 matches when nManuever is 1, without the
			// scan below.
			if(nSoundNum == 2 && (pSoundName[0] == 77 || pSoundName[0] == 581) && nManuever == 1){
				bToCenter = true;
			}else{
				// nSoundNum must not exceed the array length; code 20 ends the scan with false,
				// 44, 204 or 615 give true, and 616 followed by 618 or 619 gives true when at
				// least three codes remain from i.
				for(int i = 0; i < nSoundNum; i++){
					if(pSoundName[i] == 20){
						break;
					}
					if(pSoundName[i] == 44 ||
					   pSoundName[i] == 204 ||
					   pSoundName[i] == 615){
						bToCenter = true;
						break;
					}

					if (nSoundNum-i >= 3 && pSoundName[i] == 616){
						if ((pSoundName[i + 1] == 618) || (pSoundName[i + 1] == 619))
						{
							bToCenter = true;
							break;
						}
					}
				}
			}
		}
		return bToCenter;
	}
}
