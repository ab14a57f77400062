/*
 * Loads a comma-separated region list into a static vector shared by all instances and answers
 * queries on it. loadCities fills the vector once, preferring a citylist_*dat file in the app's
 * files directory over the bundled raw resource, and every query method calls it first. Region
 * codes divisible by 10000 with a nonzero zoneid count as provinces, and every other entry is
 * treated as a city. getChildCities groups cities under a province by code / 10000. Instance
 * fields hold derived arrays and the filtered city list, built lazily on first use.
 */
package com.evleria.tools;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.RegionNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class CityList
{
    // byte = 8bits, short=16bits, int=32bits
    public static Vector<RegionNode> cities = null;
    // 名称列表
    private String[] cityNames;
    // 代码列表
    private int[] cityCodes;
    // getCityEntries()的缓存
    // 避免每次搜索城市名时都重新构造集合
    private Vector<RegionNode> cachedCities = null;

    public static void loadCities()
    {
        if (cities != null)
        {
            return;
        }

        // Assigned before any line is read, so a later call keeps whatever was parsed, even if
        // parsing stopped at a bad line.
        cities = new Vector<RegionNode>();
        try
        {
            // 直接从Resource文件读取
            InputStream fIn = NaviManager.getInstance().getContext()
                    .getResources().openRawResource(R.raw.citylist);

            InputStream pkgfIn = openCityListFile();
            if (pkgfIn != null)
            {
                fIn = pkgfIn;
            }

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(
                    fIn, "UTF-8"));

            String tmpstring = null;
            while ((tmpstring = stdInput.readLine()) != null)
            {
                tmpstring = tmpstring.trim();
                StringTokenizer st = new StringTokenizer(tmpstring, ",");
                // Each line needs 11 comma-separated fields: a byte, two strings passed through
                // getBytes and a UTF-8 decode, another string, an int code, two degree values, a
                // short and three bytes. Degrees are multiplied by 3,600,000, so 116.4 becomes
                // 419040000. A short line throws NoSuchElementException, which the outer catch
                // prints, and the load ends with the lines read so far.
                RegionNode city = new RegionNode(
                        Byte.parseByte(st.nextToken()),
                        new String(st.nextToken().getBytes(), "utf8"),
                        new String(st.nextToken().getBytes(), "utf8"),
                        st.nextToken(),
                        Integer.parseInt(st.nextToken()),
                        new int[]
                        { (int) (1000 * 3600 * Double.parseDouble(st.nextToken())),
                                (int) (1000 * 3600 * Double.parseDouble(st.nextToken())) },
                        Short.parseShort(st.nextToken()), Byte.parseByte(st
                                .nextToken()),
                        Byte.parseByte(st.nextToken()),
                        Byte.parseByte(st.nextToken()));
                cities.add(city);
            }

            // 当读取失败，城市列表没有找到时，读取package下的城市列表
            if (cities != null && cities.size() < 1)
            {
                removeStaleCityList();
                fIn = NaviManager.getInstance().getContext().getResources()
                        .openRawResource(R.raw.citylist);
                stdInput = new BufferedReader(new InputStreamReader(fIn,
                        "UTF-8"));
                tmpstring = null;

                while ((tmpstring = stdInput.readLine()) != null)
                {
                    tmpstring = tmpstring.trim();
                    StringTokenizer st = new StringTokenizer(tmpstring, ",");
                    RegionNode city = new RegionNode(
                            Byte.parseByte(st.nextToken()), new String(st
                                    .nextToken().getBytes(), "utf8"),
                            new String(st.nextToken().getBytes(), "utf8"),
                            st.nextToken(), Integer.parseInt(st.nextToken()),
                            new int[]
                            { (int) (1000 * 3600 * Double.parseDouble(st.nextToken())),
                                    (int) (1000 * 3600 * Double.parseDouble(st.nextToken())) },
                            Short.parseShort(st.nextToken()), Byte
                                    .parseByte(st.nextToken()), Byte
                                    .parseByte(st.nextToken()), Byte
                                    .parseByte(st.nextToken()));
                    cities.add(city);
                }
            }

            // 关闭读取流
            stdInput.close();
            if (fIn != null)
            {
                fIn.close();
            }
            if (pkgfIn != null)
            {
                fIn.close();
            }
            if (pkgfIn != null)
            {
                pkgfIn.close();
            }
            stdInput.close();
        }
        catch (IOException ex)
        {
            // An I/O error leaves the list as far as it was filled, and the second catch handles
            // parse errors the same way.
            ex.printStackTrace();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @return null is not found
     */
    private static String findCityListFile()
    {
        // Returns the first match in listing order. The name test ignores case and only requires
        // the name to end in dat. A missing directory makes listFiles return null; the resulting
        // exception is swallowed, and the method returns null.
        String cityListPath = null;
        String pkgdir = NaviManager.getInstance().getContext().getFilesDir()
                .getAbsolutePath()
                + "/enavi/citylist/";
        File dir = new File(pkgdir);
        File[] files = dir.listFiles();
        try
        {
            for (int i = 0; i < files.length; i++)
            {
                String fname = files[i].getName().toLowerCase();

                if (fname.startsWith("citylist_") && fname.endsWith("dat"))
                {
                    cityListPath = pkgdir + files[i].getName();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // 什么都不做
        }

        return cityListPath;
    }

    private static InputStream openCityListFile()
    {
        String cityListPath = findCityListFile();
        if (cityListPath != null)
        {
            try
            {
                // The caller owns the returned stream and must close it. On a missing file the
                // trace is printed and null is returned.
                FileInputStream fIn = new FileInputStream(cityListPath);
                return fIn;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 构造删除本地保存的城市列表的任务，当前并未执行
     */
    static private void removeStaleCityList()
    {
        final String listPath = findCityListFile();
        // 如果没有说明就没有城市列表文件，不需要处理
        Runnable r = new Runnable()
        {
            public void run()
            {
                if (listPath != null)
                {
                    File f = new File(listPath);
                    if (f.exists())
                    {
                        f.delete();
                    }
                }

            }
        };
    }

    public Vector<RegionNode> getProvinceEntries()
    {
        loadCities();
        int cityCount = cities.size();
        RegionNode city = null;
        Vector<RegionNode> result = new Vector<RegionNode>();
        // 首先加入直辖市
        city = new RegionNode("直辖市", 0);
        result.add(city);

        for (int i = 0; i < cityCount; i++)
        {
            city = cities.get(i);
            // Example: code 440000 with a nonzero zoneid is listed. 440100 is not, and neither is
            // 110000 if its zoneid is 0.
            if (city.AC % 10000 == 0 && city.zoneid != Byte.parseByte("0"))
            {
                result.add(city);
            }
        }
        return result;
    }

    /**
     * 
     * @return Vecotr<RegionNode> realCities
     */
    public Vector<RegionNode> getCityEntries()
    {
        loadCities();
        int cityCount = cities.size();
        RegionNode city = null;
        Vector<RegionNode> realCities = new Vector<RegionNode>();
        for (int i = 0; i < cityCount; i++)
        {
            city = cities.get(i);
            // 过滤掉省会
            // code 城市代码
            // level 级别
            if (city.AC % 10000 != 0 || (city.zoneid == Byte.parseByte("0")))
            {
                realCities.add(city);
            }
        }
        return realCities;
    }

    /**
     * 取某个指定市的所有辖区
     * 如果指定的城市代码不是省级的代码，那么返回null,
     * 如果此城市是地区，那么返回空
     * @param code
     * @return
     */
    public Vector<RegionNode> getChildCities(int code)
    {
        Vector<RegionNode> realCities = new Vector<RegionNode>();
        loadCities();
        int cityCount = cities.size();
        RegionNode city = null;
        // 代码为0时，返回级别为0的城市列表
        if (code == 0)
        {
            for (int i = 0; i < cityCount; i++)
            {
                city = cities.get(i);
                if (city.zoneid == Byte.parseByte("0"))
                {
                    realCities.add(city);
                }
            }
        }
        else if (code % 10000 != 0)
        {// 请求的不是省会代码，返回null
            realCities = null;
        }
        else
        {
            // For code 440000 the province is 44, so 440100 and 441300 match while 440000 itself
            // is excluded. The zoneid is not checked on this path.
            int province = code / 10000;
            for (int i = 0; i < cityCount; i++)
            {
                city = cities.get(i);
                if ((city.AC / 10000) == province && city.AC % 10000 != 0)
                {
                    realCities.add(city);
                }
            }
        }

        return realCities;
    }

    /**
     * 取所有城市名列表
     * 
     * @return String[]
     */
    public String[] getCityNames()
    {
        // Built together with cityCodes on the first call to either getter, then reused by both.
        if (this.cityNames == null)
        {
            buildCityArrays();
        }
        return this.cityNames;
    }

    /**
     * fuzzy搜索城市，只要city.name名字中的内容包含input即可
     * 
     * @param input
     * @return ArrayList<RegionNode>
     */
    public ArrayList<RegionNode> searchCities(CharSequence input)
    {
        ArrayList<RegionNode> result = new ArrayList<RegionNode>();
        if (cachedCities == null)
        {
            // Filled once per instance, and later searches scan this copy.
            cachedCities = getCityEntries();
        }
        int cityCount = cachedCities.size();
        for (int i = 0; i < cityCount; i++)
        {
            // Input of length 0 or 1 matches nothing, so the result is empty. Otherwise matching
            // is a case-sensitive substring test on name, in list order.
            if (cachedCities.get(i).name.contains(input) && input.length() > 1)
            {
                result.add(cachedCities.get(i));
            }
        }

        return result;
    }

    /**
     * 省份名称列表，与getProvCodeList()按下标对应
     */
    public String[] getProvList()
    {
        // Index i of this array and of getProvCodeList refer to the same entry, because both
        // rebuild the same province list in the same order.
        Vector<RegionNode> provinces = getProvinceEntries();
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = provinces.get(i).name;
        }
        return names;
    }

    /**
     * 省份代码列表
     */
    public int[] getProvCodeList()
    {
        Vector<RegionNode> provinces = getProvinceEntries();
        int[] codes = new int[provinces.size()];
        for (int i = 0; i < codes.length; i++)
        {
            codes[i] = provinces.get(i).AC;
        }
        return codes;
    }

    /**
     * 取所有城市代码列表
     * 
     * @return
     */
    public int[] getCityCodes()
    {
        if (this.cityCodes == null)
        {
            buildCityArrays();
        }
        return this.cityCodes;
    }

    private void buildCityArrays()
    {
        // Both arrays are one longer than the province list. Index 0 holds the fixed entry 全国 with
        // code 999999, and index i holds province entry i - 1. So with 3 province entries both
        // arrays have length 4, and index 1 is the code-0 placeholder.
        Vector<RegionNode> provinceList = getProvinceEntries();
        this.cityNames = new String[provinceList.size() + 1];
        this.cityCodes = new int[provinceList.size() + 1];

        for (int i = 0, fin = provinceList.size() + 1; i < fin; i++)
        {
            if (i == 0)
            {
                this.cityNames[0] = "全国";
                this.cityCodes[0] = 999999;
            }
            else
            {
                this.cityNames[i] = ((RegionNode) provinceList
                        .get(i - 1)).name;
                this.cityCodes[i] = ((RegionNode) provinceList
                        .get(i - 1)).AC;
            }

        }
    }

    /**
     * 根据city code 返回city 的名字
     * 
     * @param cityCode
     * @return
     */
    public String getCityNameByCode(int cityCode)
    {
        loadCities();
        String cityName = null;
        // A code of zero or below returns null without scanning. Otherwise the first entry with an
        // equal code wins, and no match also gives null.
        if (cityCode <= 0 || cities == null)
        {
            return cityName;
        }
        for (RegionNode city : cities)
        {
            if (city.AC == cityCode)
            {
                cityName = city.name;
                break;
            }
        }
        return cityName;
    }

    /**
     * 根据citycode返回CityInfo
     * 
     * @param cityCode
     * @return
     */
    public RegionNode getCityByCode(int cityCode)
    {
        // Same lookup as getCityNameByCode, but returns the whole node.
        loadCities();
        
        RegionNode cInfo = null;
        if (cityCode <= 0 || cities == null)
        {
            return null;
        }
        for (RegionNode city : cities)
        {
            if (city.AC == cityCode)
            {
                cInfo = city;
                break;
            }
        }
        return cInfo;
    }
}
