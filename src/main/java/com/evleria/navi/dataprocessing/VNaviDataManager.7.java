package com.evleria.navi.dataprocessing;
import android.os.Handler;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.sim.PointGener;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.VNSoundControler;
import java.util.Vector;

/**
 * Simulation, sound playback and route-data access for guidance; the simulated car is advanced by
 * a self-rescheduling Handler task.
 */
public class VNaviDataManager extends NaviInterface implements NaviEngineInterface, NaviVoiceInterface {

    public DataManager m_poDataManager = null;

    boolean isPreNextPoint = false;
    private int m_iSIMTime = 50; //simulation time interval
    public float m_iSIMMultiple = (float) 2;
    public int nSimStepDis = 10; // simulation step size
    private Handler handler = new Handler();
    private Runnable runnable = null;
    boolean simRunState;                            //simulates the running state of the car
    int simRunSpeed;
    int SimStatus;                                  //simulates the operating status of the car
    
    int simSpeedSave;
    
    public  PositionInfo    m_poVNaviPosInfo = null;
    public  VNSoundControler     m_poSoundPlayer  = null;
    public SoundPlayerInfo m_poSoundPlayerInfo = null;

    public int m_nMode;    //working mode
    
    PointGener              m_pPointGener;
    int                     m_nSimStep;
    public  int   m_iSpeed;
    boolean                 m_rotationState;
    boolean                 m_bStop ;
    int                     m_iCurSubIndex;
    int                     m_iCurSegIndex;
    
    // whether the current position is bound near a route segment of property 15 (within 100 units)
    private boolean getBindSc() {
        // Property 15 marks the special segment type; "near" means under 100 units along
        // m_pCurToEndDis, the remaining distance per point.
        boolean bindSc = false;
        int rid = m_poVNaviPosInfo.m_nRID;
        int preRid = m_poVNaviPosInfo.m_nRID - 1;
        // Requires rid >= 2 and rid + 1 < m_nSubNum, so rid + 1 and rid - 1 are valid indices
        // below.
        if (preRid > 0 && rid + 1 < m_poDataManager.getMergeData().m_nSubNum) {
            Route route = m_poDataManager.getMergeData().m_vSubWay.get(rid);
            Route preRoute = m_poDataManager.getMergeData().m_vSubWay.get(preRid);
            if (route.m_iProperty != 15 && preRoute.m_iProperty != 15) {
                // Scans up to three segments on each side. For an earlier segment the gap runs
                // from its end point to the current point; for a later one it runs from the
                // current point to its start point.
                for (int idx = rid > 3 ? rid - 3 : 0; idx < rid + 4
                        && idx < m_poDataManager.getMergeData().m_vSubWay.size(); idx++) {
                    Route nearRoute = m_poDataManager.getMergeData().m_vSubWay.get(idx);
                    // A null entry ends the scan with false.
                    if (nearRoute == null) {
                        return bindSc;
                    }
                    if (nearRoute.m_iProperty == 15 && (idx - rid < 0
                            ? m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nEndPoint]
                            - m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                            : m_poDataManager.getMergeData().m_pCurToEndDis[m_poVNaviPosInfo.m_nPointID]
                            - m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nStartPoint]) < 100) {
                        return true;
                    }
                }
                return bindSc;
            }
            if (route.m_iProperty == 15 && preRoute.m_iProperty == 15) {
                bindSc = true;
            } else if (route.m_iProperty == 15 && preRoute.m_iProperty != 15) {
                if (rid > 0) {
                    Vector<Route> subWay = m_poDataManager.getMergeData().m_vSubWay;
                    rid--;
                    Route nearRoute = subWay.get(rid);
                    // A null neighbour counts as distance 0 and therefore binds.
                    if ((nearRoute != null
                            ? m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nEndPoint]
                            - m_poDataManager.getMergeData().m_pCurToEndDis[route.m_nStartPoint] : 0) < 100) {
                        bindSc = true;
                    }
                }
            } else if (route.m_iProperty != 15 && preRoute.m_iProperty == 15) {
                Vector<Route> subWay = m_poDataManager.getMergeData().m_vSubWay;
                rid++;
                Route nearRoute = subWay.get(rid);
                if ((nearRoute != null
                        ? m_poDataManager.getMergeData().m_pCurToEndDis[route.m_nEndPoint]
                        - m_poDataManager.getMergeData().m_pCurToEndDis[nearRoute.m_nStartPoint] : 0) < 100) {
                    bindSc = true;
                }
            }
        }
        return bindSc;
    }

    // distance between bind point to end point
    public int bindToEndLineDis() {
    	int pointNum = m_poDataManager.getMergeData().m_PointNum;
    	
    	// Needs at least one route point. The result is the straight-line distance to the last
    	// point, truncated to whole units.
    	GemoPoint point = m_poDataManager.getMergeData().m_Point.get(pointNum-1);
    	int dis = (int) GisToolSet.GetLonLatDist(point,m_poVNaviPosInfo.m_bindCoordinate);
    	
    	return dis;
	}

	void SimStart()
    {
    	// Mode 128 simulates the merged drive route, and mode 1024 the first walk route. Other
    	// modes do nothing. An existing generator is reused, so a route change needs SimStop
    	// first.
    	if(128==m_nMode) {
        	m_iSpeed = simSpeedSave;
        	// Restarts at the smallest step multiplier whatever speed was saved. SelectsimStart
        	// restores the saved speed.
        	nSimStepDis = 1;
        	
        	simRunState = true;
	        if(m_pPointGener == null) {
	        	if (m_poDataManager.getMergeData() != null) {
	        		m_pPointGener = new PointGener(m_poDataManager.getMergeData());
	        	}
	        }
	        SimTimerStart();
        	
    	} else if(1024==m_nMode) {
        	m_iSpeed = simSpeedSave;
        	nSimStepDis = 1;
        	
        	simRunState = true;
	        if(m_pPointGener == null) {
	        	if (m_poDataManager.walkManager != null) {
	        		m_pPointGener = new PointGener(m_poDataManager.walkManager.walkRoutes.get(0));
	        	}
	        }
	        SimTimerStart();
    	} 
    }

    public void SimTimer()
    {
        if(m_pPointGener != null) {
        	VLogInterface.getInterface().LogAdd("Timer = 4");

        	if(m_bStop) {
                return;
        	}

        	VLogInterface.getInterface().LogAdd("Timer = 5");
        	
        	if(!m_rotationState&&!simRunState&&!isPreNextPoint) {
                return;
        	}
        	
        	VLogInterface.getInterface().LogAdd("Timer = 6");
        	
        	// A sound jump is allowed one tick even while paused; the flag is cleared so it fires
        	// only once.
        	if(isPreNextPoint)
        	{
        		isPreNextPoint = false;
        	}
            int nStep;
            GemoPoint pGeo = null;
            VLogInterface.getInterface().LogAdd("Timer = 7");
            
            if(m_pPointGener != null) {
            	// The per-tick distance is m_nSimStep * nSimStepDis * m_iSIMMultiple. For example,
            	// 1 * 4 * 2 gives 8; a paused speed of 0 gives 0.
            	nStep = m_nSimStep * nSimStepDis;
            	m_pPointGener.PointGenerSetStep((int) (nStep * m_iSIMMultiple));
                // SimStatus 1 or 2 makes one jump to the next or previous sound point and then
                // returns to 0, the normal stepping mode.
                switch(SimStatus)
                {
                case 1:
                	pGeo = m_pPointGener.PointGenerGetNextSoundPoint();
                	SimStatus = 0;
                	break;
                case 2:
                	pGeo = m_pPointGener.PointGenerGetPreSoundPoint();
                	SimStatus = 0;
                	break;
                case 0:
                	if(simRunState && !m_rotationState)
                		pGeo = m_pPointGener.PointGenerGetNextPoint(m_nMode);
                	else
                	{
                		// When paused or rotating, the step is set to zero. The current point is
                		// still re-emitted, so the position keeps refreshing without moving.
                		nStep = m_nSimStep * 0;
                        m_pPointGener.PointGenerSetStep(nStep);
                        pGeo = m_pPointGener.PointGenerGetNextPoint(m_nMode);
                	}
                		
                	break;
                }
                if(pGeo == null) {
                    if(SimStatus == 2)
                    {
                    	SimStatus = 0;
                    	nSimStepDis = 0;
                    	SimStart();
                        return;
                    }
                    // Running out of points ends the simulation and frees the generator.
                    SimStop();
                    return;
                }
            }
            m_iCurSubIndex = m_pPointGener.getSubIndex();
            m_iCurSegIndex = m_pPointGener.getSoundPoint();

            pGeo.simPoint = true;
            if(1024 == m_nMode) {
            	SetCurrentWalkPos(pGeo);
            }else if(128 == m_nMode) {
            	SetCurrentPos(pGeo);
            }
        }
    }


    /**
     * Levels 0 to 3 map to step multipliers 1, 2, 4 and 8. Any other value leaves the current
     * nSimStepDis and still saves it as the resume speed.
     */
    public void Selectsimspeed(int p) {
        switch (p) {
            case 0:
                nSimStepDis = 1; 
                SimStatus = 0;
                simRunSpeed = 0;
                break;
            case 1:
                nSimStepDis = 2; 
                SimStatus = 0;
                simRunSpeed = 1;
                break;
            case 2:
                nSimStepDis = 4; 
                SimStatus = 0;
                simRunSpeed = 2;
                break;
            case 3:
                nSimStepDis = 8; 
                SimStatus = 0;
                simRunSpeed = 3;
                break;
        }
        simSpeedSave = nSimStepDis;
    }

    public void SelectsimNextSound() {
        nSimStepDis = 0;
        SimStatus = 1;
        simRunState = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        
        isPreNextPoint = true;
    }

    public void SelectsimPause() 
    {
        nSimStepDis = 0;
        SimStatus = 0;
        simRunState = false;
        m_poSoundPlayer.m_bSoundInterrupt = true;
        m_poSoundPlayer.Stop();
    }

    public void SelectsimStart() {
        nSimStepDis = simSpeedSave;
        SimStatus = 0;
        simRunState = true;
        m_poSoundPlayer.m_bSoundGeneration = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        m_poSoundPlayer.isStopSoundPlayer = false;
    }

    public void SelectsimPreSound()
    {
        nSimStepDis = 0;
        SimStatus = 2;
        simRunState = false;
        m_poSoundPlayer.m_bSoundInterrupt = false;
        isPreNextPoint = true;
    }
    
    public boolean simRunState() {
        return simRunState;
    }
    public int simspeedlever() {
        // Returns -1 when no level 0 to 3 is set.
        int level = -1;
        if (simRunSpeed == 0) {
            level = 0;
        } else if (simRunSpeed == 1) {
            level = 1;
        } else if (simRunSpeed == 2) {
            level = 2;
        } else if (simRunSpeed == 3) {
            level = 3;
        }
        return level;
    }
    
    public int getNaviSpeed() {
        int hour = 0;
        // The result is treated as seconds by getHour, getMinute and getSecond. For example, 3725
        // gives 1 h 2 min 5 s.
        hour = (int) (m_poDataManager.getMergeData().m_nDisLeft / m_poVNaviPosInfo.bindDistance);

        return hour;
    }

    public int getHour() {
        int hour = 0;
        hour = (int) (getNaviSpeed() / 3600);

        return hour;
    }

    public int getMinute() {
        int minute = 0;
        minute = (int) ((getNaviSpeed() % 3600) / 60);

        return minute;
    }

    public int getSecond() {
        int second = 0;
        second = (int) (getNaviSpeed() % 3600) % 60;

        return second;
    }

    void SimSuspend()						
    {
        if(m_pPointGener != null) {
            SimTimerCancel();
            m_poVNaviPosInfo.PositionInfoSetPause(true);
        }
    }

    void SimResume()
    {
        if(m_pPointGener != null) {
            SimTimerCancel();
            m_poVNaviPosInfo.PositionInfoSetPause(false);
            SimTimerStart();
        }
    }

    void SimStop()
    {
        if(m_pPointGener != null) {
            SimTimerCancel();
            if(m_pPointGener != null) {
                // After this, SimStart builds a fresh generator from the current route data.
                m_pPointGener.PointGenerFree();
                m_pPointGener = null;
            }
        }
    }

    public void SimSetStep(int nStep)
    {
        m_nSimStep = 1;
    }

    public int SimGetStep()							
    {
        return m_nSimStep;
    }

    /**
     * Only works in mode 128. Steps until SetCurrentPos leaves a non-empty sound list. Hitting the
     * start when going backward restarts the simulation; hitting the end going forward stops it.
     */
    boolean SimSeek(boolean bForward)
    {
        GemoPoint pGeo = null;
        if(m_pPointGener == null || 128!=m_nMode) {
            return false;
        }

        SimTimerCancel();
        
        if(m_poSoundPlayer != null) {
            m_poSoundPlayer.Stop();
        }
        int nStep = m_nSimStep * nSimStepDis;
        m_pPointGener.PointGenerSetStep((int)(nStep*m_iSIMMultiple));
        
        // move until a point with sound information is reached
        do {
            if(bForward) {
                pGeo = m_pPointGener.PointGenerGetNextPoint(m_nMode);
            } else {
                pGeo = m_pPointGener.PointGenerGetPreSoundPoint();
            }
            
            if(pGeo == null) {
                if(!bForward) {
                    SimStart();
                    return true;
                }
                
                SimStop();
                return false;
            }
            
            SetCurrentPos(pGeo);
        } while(m_poSoundPlayerInfo.m_iSoundList == null || m_poSoundPlayerInfo.m_iSoundList.length == 0);

        SimTimerStart();
        return true;
    }

    
    /**
     * Cancels any earlier task first, so that only one task is ever scheduled. The task
     * reschedules itself after each tick, every m_iSIMTime * m_iSIMMultiple ms (50 * 2 = 100 ms by
     * default). It runs on the looper of the thread that built this object.
     */
    void SimTimerStart()
    {
    	SimTimerCancel();

    	try {
    		if (null != runnable) {
    	        try {
    	        	handler.removeCallbacks(runnable);
    	        	runnable = null;
    	        }catch (Exception e){
    	        	
    	        }
    		}

    	    
    	    runnable = new Runnable() {
    		    @Override
    		    public void run() {
    		    	VLogInterface.getInterface().LogAdd(" Runnable ");
    		    	SimTimer();
    		    	handler.postDelayed(this, (int) (m_iSIMTime*m_iSIMMultiple));
    		    }
    		};
    		handler.postDelayed(runnable, (int) (m_iSIMTime*m_iSIMMultiple));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    void SimTimerCancel()
    {
        if(handler!=null && runnable!=null)
        {
        	handler.removeCallbacks(runnable);
        }
    }
    
}
