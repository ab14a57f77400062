/*
 * Finds the region for a free-text address by matching it against a fixed series of regular
 * expressions. The captured city name is then looked up in an index keyed by region name. That
 * index is rebuilt from the city list source on every findCityByAddress call, preferring a
 * citylist_*dat file in the app's files directory over the bundled raw resource.
 */
package com.evleria.tools;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.RegionNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityLookup
{
    /**
     * Replaced with a fresh table on every load. Entries with the same name overwrite earlier
     * ones, so the last line read wins.
     */
    private static Hashtable<String, RegionNode> cityIndex = new Hashtable<String, RegionNode>();

    /**
     * 构造根据城市名快速检索城市信息的索引
     */
    private static void loadCityIndex()
    {
        cityIndex = new Hashtable<String, RegionNode>();
        try
        {
            // 直接从Resource文件读取
            InputStream fIn = NaviManager.getInstance().getContext()
                    .getResources().openRawResource(R.raw.citylist);
            String pkgdir = NaviManager.getInstance().getContext().getFilesDir()
                    .getAbsolutePath()
                    + "/enavi/citylist/";

            File dir = new File(pkgdir);
            File[] files = dir.listFiles();
            // A missing directory makes listFiles return null. The resulting exception is caught,
            // and the raw resource stays the input.
            try
            {
                for (int i = 0; i < files.length; i++)
                {
                    String fname = files[i].getName().toLowerCase();
                    if (fname.startsWith("citylist_") && fname.endsWith("dat"))
                    {
                        fIn = new FileInputStream(pkgdir + files[i].getName());
                        break;
                    }
                }
            }
            catch (RuntimeException re)
            {
                // 文件不存在，则打开应用的内置城市列表
            }

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(
                    fIn, "UTF-8"));

            String tmpstring = null;
            while ((tmpstring = stdInput.readLine()) != null)
            {
                // Lines are not trimmed here. The field layout and the degree scaling by 3,600,000
                // match CityList.
                StringTokenizer st = new StringTokenizer(tmpstring, ",");
                RegionNode city = new RegionNode(
                        Byte.parseByte(st.nextToken()),
                        new String(st.nextToken().getBytes(), "utf8"),
                        new String(st.nextToken().getBytes(), "utf8"),
                        st.nextToken(),
                        Integer.parseInt(st.nextToken()),
                        new int[]
                        {
                                (int) (Double.parseDouble(st.nextToken()) * (1000 * 3600)),
                                (int) (Double.parseDouble(st.nextToken()) * (1000 * 3600)) },
                        Short.parseShort(st.nextToken()), Byte.parseByte(st
                                .nextToken()),
                        Byte.parseByte(st.nextToken()),
                        Byte.parseByte(st.nextToken()));
                cityIndex.put(city.name, city);
            }
            stdInput.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tried in order by findCityByAddress. Only the index of the first pattern that finds a match
     * decides which group is taken as the city name.
     */
    static String addressPatterns[] =
    {
            "(.+)省\\s*\\+*\\s*(.+)市(.+)",
            "(.+)自治区\\s*\\+*\\s*(.+)市(.+)",
            "\\s*\\+*\\s*(.+)市(.+)区(.+)", "\\s*\\+*\\s*(.+)市",
            "\\s*\\+*\\s*(.+)市(.+)街|道|弄|里|院(.+)" };

    /**
     * 先判断文本中有没有省份，如果有则，肯定有市
     * 
     * @param address
     * @return
     */
    public static RegionNode findCityByAddress(String address)
    {
        loadCityIndex();
        if (cityIndex == null)
        {
            return null;
        }

        for (int x = 0; x < addressPatterns.length; x++)
        {
            Pattern p = Pattern.compile(addressPatterns[x]);
            Matcher m = p.matcher(address);

            // The first matching pattern ends the search, even when the lookup finds nothing. For
            // the address 广东省广州市天河区, pattern 0 matches and group 2 is 广州, so the key looked up is
            // 广州市. Only index names ending in 市 can match.
            if (m.find())
            {
                switch (x)
                {
                    case 0:
                        return (RegionNode) cityIndex.get(m.group(2) + "市");// 省
                    case 1:
                        return (RegionNode) cityIndex.get(m.group(2) + "市");// 自治区
                    case 2:
                        return (RegionNode) cityIndex.get(m.group(1) + "市");// 区
                    case 3:
                        return (RegionNode) cityIndex.get(m.group(1) + "市");// 市
                    case 4:
                        return (RegionNode) cityIndex.get(m.group(1) + "市");// 街
                }
            }
        }
        // Null when no pattern finds a match.
        return null;
    }
}
