/*
 * Exports one stored route as a KML file with a single Placemark holding a LineString. The
 * constructor fixes a timestamped file name under the data path's kml folder. createKMLFile then
 * writes the pieces in order: header, name, description, the coordinates opening, one tuple per
 * point read through DBRouteRecoder, and the closing tags. Each write method opens the file in
 * append mode, writes its fragment and closes it. A later piece closes the tags an earlier one
 * left open, so the calls must run in this order.
 */
package com.evleria.navi.routerecoder;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class OutPutKML {

    /**
     * Status of the last step createKMLFile ran, using the codes noted there.
     */
    private int resultValue = 0;
    private String filename;
    private String name;
    private String dec;
    /**
     * Holds only the text of the most recent point written, not the whole line.
     */
    private String coordinates;
    /**
     * Points loaded by getCoordinates; null when no database is available.
     */
    private Vector<MapCoordinate> record;
    private int road_id;
    private DBRouteRecoder dbRouteRecoder;

    /**
     * Sets the default name and description and the output path; the file itself is created by the
     * first write.
     */
    public OutPutKML(Context context, int id) {
        road_id = id;
        dbRouteRecoder = new DBRouteRecoder(context);

        name = "轨迹记录";
        dec = "<![CDATA[距离: 3.8公里 (大约 9 分钟)<br/>地图数据 "
                + context.getString(R.string.bottom_tip) + "]]>";
        coordinates = new String();
        File file1 = new File(MainInfo.GetInstance().GetDataPath() + "kml/");
        // mkdir creates only the last folder, so the data path itself must already exist.
        if (!(file1.exists() && file1.isDirectory())) {
            file1.mkdir();
        }

        Long times = System.currentTimeMillis();
        Date date = new Date(times);
        // The timestamp has one-second resolution. Exports started in the same second get the same
        // name and, since every write appends, share one file.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
        String dateString = formatter1.format(date);
        Environment.getExternalStorageDirectory();
        filename = MainInfo.GetInstance().GetDataPath() + "kml/" + dateString.toString() + ".kml";
    }

    /**
     * Reads the route's points and appends each one as a KML coordinate tuple. It returns 0 when
     * there are none; otherwise it returns the last write's status plus one, for example 2 when
     * the final write succeeds.
     */
    public int getCoordinates() {
        int i = 0;
        int k = 0;
        record = dbRouteRecoder.getRecord(road_id);
        // Locale.US keeps the decimal separator a dot whatever the device locale, with exactly
        // five decimals.
        DecimalFormat df1 = new DecimalFormat("####.00000", new DecimalFormatSymbols(Locale.US));
        if (record == null || record.size() == 0) {
            return k;
        } else {

            int numCount = record.size();
            // For x = 421200000 the tuple starts with 421200000 / 3600000.0 = 117.00000. x is
            // written first, then y, then an altitude of 0 followed by a space.
            for (i = 0; i < numCount; i++) {
                // stored coordinates are in 1/3600000 degree units
                coordinates = new StringBuilder()
                        .append(df1.format(record.get(i).x / 3600000.0)
                                .toString())

                        .append(",")
                        .append(df1.format(record.get(i).y / 3600000.0)
                                .toString()).append(",").append("0 ").toString();

                try {
                    k = writeString(coordinates);
                } catch (IOException e) {
                    k += 4;
                    return k;
                }
            }
            // Only the last tuple is logged.
            Log.d("coordinates", "" + coordinates);
        }
        // After a successful last write this gives 2, which createKMLFile treats neither as an
        // error nor as empty.
        return k + 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    /**
     * Starts the document: the XML declaration, the kml root with its namespaces, and an opened
     * Placemark and name. Returns 1 on success, or 4 if the file could not be written.
     */
    public int writeHead() throws IOException {
        int j = 4;
        File file = new File(filename);
        // true = append file
        FileWriter fw;

        try {
            fw = new FileWriter(file, true);
            PrintWriter out = new PrintWriter(fw);

            out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            out.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\"> \r\n");
            out.append("<Placemark>\r\n");
            out.append("<name>");

            out.flush();
            out.close();
            fw.close();
            j = 1;
        } catch (IOException e) {
        }
        return j;
    }

    /**
     * Closes name and opens description, so it must follow writeString(name).
     */
    public int writeName() throws IOException {
        int j = 4;
        File file = new File(filename);
        // true = append file
        FileWriter fw;

        try {
            fw = new FileWriter(file, true);
            PrintWriter out = new PrintWriter(fw);

            out.append("</name>\r\n<description>");

            out.flush();
            out.close();
            fw.close();
            j = 1;
        } catch (IOException e) {
        }
        return j;
    }

    /**
     * Closes description and opens coordinates inside MultiGeometry and LineString, ready for the
     * tuples.
     */
    public int writeToCor() throws IOException {
        int j = 4;
        File file = new File(filename);
        // true = append file
        FileWriter fw;

        try {
            fw = new FileWriter(file, true);
            PrintWriter out = new PrintWriter(fw);

            out.append("</description>\r\n");
            out.append("<balloonVisibility>1</balloonVisibility>\r\n");
            out.append("<MultiGeometry>\r\n");
            out.append("<LineString>\r\n");
            out.append("<coordinates>");

            out.flush();
            out.close();
            fw.close();
            j = 1;
        } catch (IOException e) {
        }
        return j;
    }

    /**
     * Closes every element the earlier steps left open and ends the document.
     */
    public int writeToEnd() throws IOException {
        int j = 4;
        File file = new File(filename);
        // true = append file
        FileWriter fw;

        try {
            fw = new FileWriter(file, true);
            PrintWriter out = new PrintWriter(fw);

            out.append("</coordinates>\r\n");
            out.append("</LineString>\r\n");
            out.append("</MultiGeometry>\r\n");
            out.append("</Placemark>\r\n");
            out.append("</kml>");

            out.flush();
            out.close();
            fw.close();
            j = 1;
        } catch (IOException e) {
        }
        return j;
    }

    /**
     * Appends the text without escaping. name and dec go in as they are, and dec's CDATA wrapper
     * lets it carry markup such as <br/>.
     */
    public int writeString(String string) throws IOException {
        int j = 4;
        File file = new File(filename);
        // true = append file
        FileWriter fw;

        try {
            fw = new FileWriter(file, true);
            PrintWriter out = new PrintWriter(fw);

            out.append(string);

            out.flush();
            out.close();
            fw.close();
            j = 1;
        } catch (IOException e) {
        }
        return j;
    }

    /**
     * Runs the steps in order and stops at the first one that reports 4. An empty route returns 0
     * after the coordinates opening is written, and writeToEnd is then not called.
     */
    public int createKMLFile() {
        // 4.出错 0.没结果 1.有结果
        try {
            /* Write file */
            resultValue = writeHead();
            if (resultValue == 4) // 4.出错
            {
                return 4;
            }
            resultValue = 0;
            resultValue = writeString(name);
            if (resultValue == 4) {
                return 4;
            }
            resultValue = 0;
            /* Write file */
            resultValue = writeName();
            if (resultValue == 4) // 4.出错
            {
                return 4;
            }
            resultValue = 0;
            resultValue = writeString(dec);
            if (resultValue == 4) {
                return 4;
            }
            resultValue = 0;
            /* Write file */
            resultValue = writeToCor();
            if (resultValue == 4) // 4.出错
            {
                return 4;
            }
            resultValue = 0;
            resultValue = getCoordinates();
            if (resultValue == 4) {
                return 4;
            } else if (resultValue == 0) // 0.没结果
            {
                return 0;
            }
            resultValue = 0;
            /* Write file */
            resultValue = writeToEnd();
            if (resultValue == 4) // 4.出错
            {
                return 4;
            }
        } catch (IOException e) {
            // An IOException is only printed; the method then returns the status stored last.
            e.printStackTrace();
        }
        /* Write file -- end */
        return resultValue;
    }
}
