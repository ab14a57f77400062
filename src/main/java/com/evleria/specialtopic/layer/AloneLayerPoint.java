/*
 * Builds a map point from a positional string array. The first 12 fields are required, and further
 * blocks of optional fields are read when the array holds at least 16, 19 or 21 entries. A null or
 * shorter array leaves every field at its default, including poiMaxId.
 */
package com.evleria.specialtopic.layer;

import android.text.TextUtils;

public class AloneLayerPoint
{
    public String poiid;

    public int type;

    public double px;

    public double py;

    public int x;

    public int y;

    public String name;

    public String addr;

    public String phone;

    public int cityCode;

    public String cityName;

    public int poiMaxId;

    public String iconid;

    public String iconurl;

    public String extid;

    public String content;

    public String wapurl;

    public String actname;

    public int poitype;

    public String permanentid = "";

    public int detailtype = -1;

    public int ac = 0;

    // 额外参数的key-value对
    public String extraKey, extraValue;

    public AloneLayerPoint()
    {

    }

    public AloneLayerPoint(int poiMaxId, String[] arrstr)
    {
        if ((arrstr == null) || (arrstr.length < 12))
            return;

        this.poiMaxId = poiMaxId;

        poiid = arrstr[0];

        // Numeric fields 1, 2, 3 and 7 are parsed only when non-empty and otherwise stay 0; text
        // that is not a number throws NumberFormatException out of the constructor.
        if ((arrstr[1] != null) && (!arrstr[1].equals("")))
            type = Integer.parseInt(arrstr[1]);

        if ((arrstr[2] != null) && (!arrstr[2].equals("")))
            px = Double.parseDouble(arrstr[2]);
        if ((arrstr[3] != null) && (!arrstr[3].equals("")))
            py = Double.parseDouble(arrstr[3]);

        // For example, px 116.5 gives x 419400000; the int cast truncates any remaining fraction.
        x = (int) (px * 3600000); // 度转换为1/3600000度
        y = (int) (py * 3600000); // 度转换为1/3600000度

        name = arrstr[4];
        addr = arrstr[5];
        phone = arrstr[6];

        if ((arrstr[7] != null) && (!arrstr[7].equals("")))
            cityCode = Integer.parseInt(arrstr[7]);

        cityName = arrstr[8];
        iconid = arrstr[9];
        extid = arrstr[10];
        iconurl = arrstr[11];

        if (arrstr.length >= 16)
        {
            // 可选的活动属性
            content = arrstr[12];
            actname = arrstr[13];
            // A null or empty field 14 leaves poitype at 0.
            if (!TextUtils.isEmpty(arrstr[14]))
            {
                poitype = Integer.parseInt(arrstr[14]);
            }
            wapurl = arrstr[15];
        }

        if (arrstr.length >= 19)
        {
            // 可选的永久ID、详情类型和区域码
            permanentid = arrstr[16];
            // Unlike the fields above, bad numbers here do not throw: detailtype falls back to 0
            // and ac to -1.
            try
            {
                detailtype = Integer.parseInt(arrstr[17]);
            } catch (Exception e)
            {
                detailtype = 0;
            }

            try
            {
                ac = Integer.parseInt(arrstr[18]);
            } catch (Exception e)
            {
                ac = -1;
            }

        }

        if (arrstr.length >= 21)
        {
            // 检查是否包含extraKey,extraValue。如果包含，则存储这个参数
            extraKey = arrstr[19];
            extraValue = arrstr[20];
        }
    }
}
