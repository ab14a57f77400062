/*
 * Holds a block of camera points (CamPoint) that is either parsed from a little-endian buffer by
 * Analytical or built up with putCamera, then written back by getResult. The serialized form is
 * one type byte, a 16-bit count, then each point's own bytes. getLength sizes that exactly, so
 * getResult can fill a fixed array. m_nSize is the count that gets written out, so it has to track
 * the list: Analytical sets it from the buffer and putCamera increments it.
 */
package com.evleria.navi.newClass;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.CamPoint;

import java.util.ArrayList;
import java.util.List;

public class CameraInfo
{
    public CameraInfo()
    {
        m_poArrayCamera = new ArrayList<CamPoint>();
    }

    public void Free()
    {
        m_bDataType = 0;
        m_nSize = 0;
        // The loop indexes by the list size, so a short list or a second Free is safe. After Free the
        // list is null, so putCamera needs a new instance or a call to Analytical first.
        for (int i = 0; m_poArrayCamera != null && i < m_poArrayCamera.size(); i++)
        {
            m_poArrayCamera.get(i).Free();
        }
        if (m_poArrayCamera != null)
        {
            m_poArrayCamera.clear();
        }
        m_poArrayCamera = null;
    }

    public void putCamera(CamPoint poPoint)
    {
        m_poArrayCamera.add(poPoint);
        // Keeps the written count equal to the list size, because a reader of getResult's output
        // uses that count to know how many points follow.
        m_nSize++;
    }

    public int getLength()
    {
        // Three header bytes are the type byte plus the 16-bit count, so two points of 10 and 12
        // bytes give 3 + 10 + 12 = 25.
        int nLen = 3;
        if (null != m_poArrayCamera)
        {
            for (int i = 0; i < m_poArrayCamera.size(); i++)
            {
                nLen += m_poArrayCamera.get(i).getLength();
            }
        }
        return nLen;
    }

    public boolean Analytical(ByteBuffer byteBuffer, NaviEngineInterface pCalc)
    {

        CamPoint poSinglePoint = null;
        try
        {
            m_poArrayCamera = new ArrayList<CamPoint>(4);
            // Only the count is read here, not the type byte. A zero or negative count skips the
            // loop and returns true with an empty list.
            m_nSize = (short) byteBuffer.getShort();
            for (int i = 0; i < m_nSize; i++)
            {
                poSinglePoint = new CamPoint();
                if (poSinglePoint.Analytical(byteBuffer, pCalc))
                {
                    m_poArrayCamera.add(poSinglePoint);
                }
                else
                {
                    // Stops at the first point that fails to parse. Points already parsed stay in
                    // the list, and m_nSize still holds the count read from the buffer.
                    return false;
                }
            }

            return true;
        }
        catch (Exception ex)
        {
            NaviManager.getInstance().writeNaviPathLog("CameraInfo toMath Analytical NO.0 ");
            ex.printStackTrace();
        }
        return false;

    }

    public byte[] getResult()
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[getLength()]);
        // Little-endian output, so a count of 2 is written as the bytes 0x02 0x00.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(m_bDataType);
        byteBuffer.putShort(m_nSize);
        if (null != m_poArrayCamera)
        {
            for (int i = 0; i < m_poArrayCamera.size(); i++)
            {
                byteBuffer.put(m_poArrayCamera.get(i).getResult());
            }
        }

        return ByteTools.ByteBufferToByte(byteBuffer);
    }

    public byte m_bDataType = 0x5; // the block type LineInfo reads before the count
    public short m_nSize;
    public List<CamPoint> m_poArrayCamera;
}
