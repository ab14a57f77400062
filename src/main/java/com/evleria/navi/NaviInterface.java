/*
 * Abstract hooks for fetching PNG image data by image info and for starting or stopping an image
 * manager.
 */
package com.evleria.navi;

import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImagePngData;

public abstract class NaviInterface
{
	public  abstract ImagePngData GetImagePngData(ImageInfo data);//获取图片数据
	
	public abstract void ImageManagerStart();
	
	public abstract void ImageManagerStop();
	
}
