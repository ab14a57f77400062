/*
 * Looks in the files directly under root for the first one whose name starts with citycode, and
 * returns {number ending its folder path, number ending its name}. A missing root is created and
 * gives null, as does no match.
 */
package com.evleria.maplet.trafinfo;

import java.io.File;

/** 
 * <p>
 * 帮助类<br>
 * 城市编码-数据版本<br>
 */
public class DataInfo {

  /**
   * 获取数据版本号
   */
  public static int[] getInfo(String root, int citycode) {
    File file = new File(root);
    if (!file.exists()) {// 文件夹不存在 创建文件夹
      file.mkdirs();
    } else {
      File subFile[] = file.listFiles();
      int []temp =null;
      for (int i = 0; i < subFile.length; i++) {// 在文件夹目录下遍历文件
        String[] b = subFile[i].getName().split("\\.");
        String[] fileName = b[0].split("_");// 将文件名按_分割开
        // For example, folder /x/data_5 with file 110000_3.dat gives {5, 3}.
        String[] pathName = subFile[i].getParent().replace(
            File.separatorChar, '_').split("_");
        if (Integer.parseInt(fileName[0]) == citycode) {
         temp = new int[2];
          temp[0] = Integer.parseInt(pathName[pathName.length - 1]);
          temp[1] = Integer.parseInt(fileName[fileName.length - 1]);
          return temp;
        }
      }
    }
    return null;
  }
}
