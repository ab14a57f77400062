/*
 * Asks the route server for path data between two points and reads the whole binary response into
 * a byte array. It stores that array in the navigation interface under the POI id and then
 * messages a Handler. The request goes on the application's request queue, so onResponse runs
 * after fetchNaviPath returns. createNaviBeamView reads the stored path back by the same id to
 * build a horizontal beam panel.
 */
package com.evleria.tools;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.panels.MapPanelNaviBeam;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.GemoPoint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import unnamed.LoginRequiredException;
import unnamed.RequestError;
import unnamed.Response2;
import unnamed.StreamRequest;

public class NaviPathFetcher {
    public void fetchNaviPath(final Handler handler, final String fromPoiId,
                              final GemoPoint sp, final GemoPoint ep)
    {

        // The query holds the x and y values of sp and ep, fixed datatype and pathType values, and
        // the navigation interface's data version.
        StringBuffer naviServerurl = new StringBuffer();

        naviServerurl.append(ServerUrls.getInstance().getRouteServer()
                + "/VNavi4WDPathList?");
        naviServerurl.append("&X1=" + sp.x);
        naviServerurl.append("&Y1=" + sp.y);
        naviServerurl.append("&X2=" + ep.x);
        naviServerurl.append("&Y2=" + ep.y);
        naviServerurl.append("&datatype=3");
        naviServerurl.append("&pathType=0");
        String vnaviDataVer = NaviManager.getInstance().getNaviInterface().getVNaviDataVersion();
        naviServerurl.append("&dataver=" + vnaviDataVer);

        final GemoPoint fsp = sp;
        final GemoPoint fep = ep;
        final String fFromPoiId = fromPoiId;

        StreamRequest request = new StreamRequest(
                0, naviServerurl.toString(),
                new Response2.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        InputStream istream = (InputStream) response;
                        if (istream != null) {

                            try {
                                BufferedInputStream bis = new BufferedInputStream(
                                        istream, 8192);

                                byte[] bytes = new byte[8192];
                                byte[] tmp = null;
                                byte[] tp = bytes;
                                int count = 0;
                                int len = 4096;
                                // tp starts at 8192 bytes and count is how many bytes are already
                                // filled.
                                int ev = bis.read(tp, count, tp.length - count);

                                // grow the buffer by 4096 bytes whenever it fills up
                                while (ev != -1) {
                                    count += ev;
                                    // The buffer grows only when it is full, so the next read
                                    // always has at least 4096 free bytes; a 10000-byte response
                                    // fills 8192, grows to 12288, reads the last 1808 and ends
                                    // with count 10000.
                                    if (count >= tp.length) {
                                        tmp = new byte[tp.length + len];
                                        ByteBuffer.wrap(tmp).put(tp, 0, count);
                                        tp = tmp;
                                    }

                                    ev = bis.read(tp, count, tp.length - count);
                                }
                                byte[] bToSend = null;
                                // Below 8192 bytes the data is copied into an exact-size array.
                                // From 8192 up the grown buffer is trimmed to exactly count bytes.
                                if (count < 8192) {
                                    // An empty response gives a zero-length array, which is still
                                    // stored and signalled.
                                    bToSend = new byte[count];
                                    com.evleria.navi.pub.ByteBuffer buf = com.evleria.navi.pub.ByteBuffer.wrap(bToSend);
                                    buf.order(ByteOrder.LITTLE_ENDIAN);
                                    buf.put(tp, 0, count);
                                }
                                else {
                                    bToSend = java.util.Arrays.copyOf(tp, count);
                                }
                                istream.close();
                                bis.close();
                                // The data is stored and message 3879 is sent only after a
                                // complete read; an IOException skips both.
                                NaviManager.getInstance().getNaviInterface().VNInterfaceSetVNaviPathData(fFromPoiId,
                                        fsp, fep, bToSend);
                                handler.sendEmptyMessage(3879);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response2.ErrorListener() {

                    @Override
                    public void onErrorResponse(RequestError error) {
                    }
                }) {
            @Override
            public Map<String, String> getHeaders()
                    throws LoginRequiredException {
                // The GZ header is forced to "0" on every request, whatever value the interface's
                // header map held.
                Map<String, String> headers = NaviManager.getInstance().getNaviInterface().GetNetHeader();
                if (headers.containsKey("GZ")) {
                    headers.remove("GZ");
                }
                headers.put("GZ", "0");
                return headers;
            }
        };
        EnaviAplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Builds an inactive, horizontal beam from the path stored for fromPosid. If updateSegments
     * rejects that path, the stored data is deleted and null is returned, so callers must handle
     * null.
     */
    public View createNaviBeamView(Context ctx, String fromPosid) {
        MapPanelNaviBeam beam = new MapPanelNaviBeam(ctx);
        beam.setActive(false);
        beam.setHorizontal(true);
        if (!beam.updateSegments(NaviManager.getInstance().getNaviInterface()
                .VNInterfaceGetVNaviPath(fromPosid))) {
            NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteVNaviPathData(fromPosid);
            beam = null;
        }
        return beam;
    }
}
