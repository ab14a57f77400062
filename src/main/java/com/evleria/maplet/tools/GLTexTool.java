/*
 * Uploads Android bitmaps into OpenGL ES 1.0 textures through one static GL10 context, so
 * glToolSetContext must run before any other call. The loaders take a bitmap from a file, a byte
 * buffer, a pending resource bitmap or the shared background and traffic bitmaps. They generate or
 * reuse a texture name and all go through glToolBindTexture, which sets linear filtering and
 * repeat wrapping and uploads level 0. Bitmaps decoded here are recycled after upload; a caller's
 * bitmap is recycled only by glToolBindTextureAndRecycle and glToolTexLoadImage.
 */
package com.evleria.maplet.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLTexTool {
	/**
	 * Null until glToolSetContext runs; every GL call below goes through it, so an earlier call
	 * throws NullPointerException.
	 */
	private static GL10 gl = null;
	/**
	 * Pending bitmap set by glToolTexSetResBitmap and consumed by glToolTexLoadImage, which
	 * uploads, recycles and clears it.
	 */
	private static Bitmap resBitmap = null;
	
    /**
     * Shared bitmaps picked by glToolBindTextureEx: bgBitmap for layer 0 and trafBitmap for any
     * positive layer; nothing here recycles them.
     */
    public static Bitmap bgBitmap = null;
    public static Bitmap trafBitmap = null;

	public static void glToolSetContext(GL10 gl){
        GLTexTool.gl = gl;
    }
	/**
	 * Returns 0 when the config, internal format and type are accepted, else -1. For example,
	 * ARGB_8888 with GL_UNSIGNED_BYTE returns 0 at once, RGB_565 with GL_UNSIGNED_SHORT_5_6_5
	 * reaches the second switch and returns 0, and any other config returns -1.
	 */
	public static int glToolCheckFormat(Bitmap.Config config, int internalFormat, int type)  {
      switch(config) {
          case ARGB_8888:
          case ALPHA_8:
              if(type == GL10.GL_UNSIGNED_BYTE) {
                  return 0;
              }
          break;
          case ARGB_4444:
          case RGB_565:
          break;
          default: return -1;
      }
      // Configs that did not return above land here, where the type decides alone, except that
      // GL_UNSIGNED_BYTE also needs GL_LUMINANCE_ALPHA.
      switch(type) {
          case GL10.GL_UNSIGNED_BYTE: if(internalFormat == GL10.GL_LUMINANCE_ALPHA) { return 0; }
          break;
          case GL10.GL_UNSIGNED_SHORT_4_4_4_4:
          case GL10.GL_UNSIGNED_SHORT_5_5_5_1:
          case GL10.GL_UNSIGNED_SHORT_5_6_5: return 0;
      }
      return -1;		
	}
	
    /**
     * Uploads the bitmap into texIndex as mip level 0 in the bitmap's own format. The caller keeps
     * the bitmap, and the result is always 1.
     */
    public static int glToolBindTexture(Bitmap bitmap, int texIndex) {
        gl.glBindTexture(GLES10.GL_TEXTURE_2D, texIndex);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_REPEAT);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_REPEAT);
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0 );
        return 1;
    }
   
    public static int glToolBindTextureAndRecycle(Bitmap bitmap, int texIndex) {
        gl.glBindTexture(GLES10.GL_TEXTURE_2D, texIndex);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_REPEAT);
        gl.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_REPEAT);
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0 );
        // Recycled after upload because texImage2D has copied the pixels into GL; the caller must
        // not reuse the bitmap afterwards.
        bitmap.recycle();
        return 1;
    }
   

    /**
     * A negative layer or a null chosen bitmap leaves the result at -1.
     */
    public static int glToolBindTextureEx(int layer, int texIndex) {
        int nRes = -1;

        if (layer == 0) {
            if (null != bgBitmap) {
                nRes = glToolBindTexture(bgBitmap, texIndex);
            }
        } else if (layer > 0){
            if (null != trafBitmap) {
                nRes = glToolBindTexture(trafBitmap, texIndex);
            }
        }

        return nRes;
    }

    public static int glToolBindTextureDecodeByteArray(byte[] buffer, int buffLen, int texIndex) {

        int nRes = -1;

        // Rejects a null buffer, a non-positive length or more than 100000 bytes before decoding;
        // a failed decode also gives -1.
        if (null != buffer && buffLen > 0 && (buffLen <= 100000)) {

            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffLen);

            if (null != bitmap) {
                nRes = glToolBindTexture(bitmap, texIndex);
                bitmap.recycle();
            }
        }

        return nRes;
    }
	public static void glToolDeleteTexture(int texId) {
		int []idArray = new int [1];
		idArray[0] = texId;
		gl.glDeleteTextures(1, idArray, 0);		
	}
	
    /**
     * Must follow glToolTexSetResBitmap. Clearing resBitmap makes a second call without a new
     * bitmap return -1 instead of uploading a recycled one.
     */
    public static int glToolTexLoadImage() {

        int texIndex = -1;
        if (null != resBitmap) {

            int []tIndex = new int [1];
            gl.glGenTextures(1, tIndex, 0);

            glToolBindTexture(resBitmap, tIndex[0]);
            resBitmap.recycle();
            resBitmap = null;
            texIndex = tIndex[0];
        }

        return texIndex;
    }
    /*
    * @Des 在本地文件中加载纹理图片
    */
    public static int glToolTexLoadFile(String path) {
        int texIndex = -1;
        Bitmap bitmap = null;

        bitmap = BitmapFactory.decodeFile(path);

        if (null == bitmap) {
            return texIndex;
        }

        int []tIndex = new int [1];
        // Each load generates a fresh texture name, which the caller later frees with
        // glToolDeleteTexture.
        gl.glGenTextures(1, tIndex, 0);

        glToolBindTexture(bitmap, tIndex[0]);
        bitmap.recycle();
        texIndex = tIndex[0];

        return texIndex;
    }
    
    public static int glToolTexLoadDir(String dirPath, String tileName) {
		int texIndex = -1;
		Bitmap bitmap = null;
		
		// The strings are joined with no separator, so dirPath must end with one, e.g. "tiles/" +
		// "12.png".
		String path = new String(dirPath + tileName);
		bitmap = BitmapFactory.decodeFile(path);
		
		if (null == bitmap) {
			return texIndex;
		}
		
		int []tIndex = new int [1];
		gl.glGenTextures(1, tIndex, 0);
		
		glToolBindTexture(bitmap, tIndex[0]);
		bitmap.recycle();
		texIndex = tIndex[0];
		return texIndex;
	}

    /**
     * Enables 2D texturing, uploads into a new name and returns it. The parameter hides the static
     * resBitmap, and this bitmap is not recycled.
     */
    public static int glToolTexLabelImage(Bitmap resBitmap) {

        int [] texIndex = new int[1];

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, texIndex, 0);
        if( -1 != glToolBindTexture(resBitmap, texIndex[0]) ){
            return texIndex[0];
        }

        return -1;
    }

    /*
    * @Des 设置资源bitmap
    * @Paramters Bitmap rsBitmap 待设置的bitmap
    * @Return VOID
    */
    public static void glToolTexSetResBitmap(Bitmap rsBitmap) {
        // Stores only the reference; nothing is uploaded until glToolTexLoadImage runs.
        resBitmap = rsBitmap;
    }
}
