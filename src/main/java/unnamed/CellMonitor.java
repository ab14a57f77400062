/*
 * Tracks the device's serving and neighbouring cells through a PhoneStateListener and keeps them
 * in one CellInfoSet that is cleared and refilled in place. Location callbacks rebuild either the
 * GSM list (type 1) or the CDMA list (type 2), putting the serving cell first and capping the list
 * at seven. Signal-strength callbacks only update the shared signal field, which is copied onto
 * each new serving cell and again into the first cell by getCellData. The constructor registers
 * the listener and fills the data once; stop unregisters it, and a later getCellData registers it
 * again.
 */
package unnamed;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public class CellMonitor {
    private Context context;
    private TelephonyManager telephony;

    /**
     * The single instance handed out by getCellData; callers holding it see later callbacks clear
     * and rewrite it.
     */
    private CellInfoSet cellData = new CellInfoSet();

    private PhoneStateListener listener;

    /**
     * Last signal in dBm from onSignalStrengthsChanged; it stays -10 until the first such callback
     * arrives.
     */
    private int signal = -10;

    public CellMonitor(Context context) {
        this.context = context;

        // Failures here are printed, not thrown; refresh, getCellData and stop also catch their
        // own exceptions.
        try {
            createListener();
            telephony = (TelephonyManager) this.context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // 每次调用 listen 会替换之前的监听事件，因此一次注册两种事件
            telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_CELL_LOCATION);

            // Feeds the current location through the listener right away so cellData is filled
            // before the first platform callback.
            if (telephony.getCellLocation() != null) {
                listener.onCellLocationChanged(telephony.getCellLocation());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void createListener() {
        this.listener = new PhoneStateListener() {
            @Override
            public void onCellLocationChanged(CellLocation location) {
                try {
                    // GSM path: the list is emptied first and rebuilt from the serving cell plus
                    // the neighbour list.
                    if (location instanceof GsmCellLocation) {
                        cellData.type = 1;
                        cellData.gsmCells.clear();

                        // 主基站
                        GsmCellInfo mainCell = new GsmCellInfo();
                        mainCell.lac = ((GsmCellLocation) location).getLac();
                        mainCell.cid = ((GsmCellLocation) location).getCid();
                        // mcc and mnc take the first three and the next two characters of the
                        // operator string; a null or shorter string leaves the defaults "460" and
                        // "0".
                        String networkOperator = telephony.getNetworkOperator();
                        if (networkOperator != null
                                && networkOperator.length() >= 5) {
                            mainCell.mcc = networkOperator.substring(0, 3);
                            mainCell.mnc = networkOperator.substring(3, 5);
                        }
                        mainCell.signal = signal;
                        mainCell.timestamp = System.currentTimeMillis();

                        // A lac or cid of -1 keeps the serving cell out of the list, so index 0
                        // then holds the first neighbour added.
                        if (mainCell.lac != -1 && mainCell.cid != -1) {
                            cellData.gsmCells.add(0, mainCell);
                        }

                        // 邻居基站
                        List<NeighboringCellInfo> neighborings = telephony
                                .getNeighboringCellInfo();
                        for (NeighboringCellInfo neighbor : neighborings) {
                            GsmCellInfo pCell = new GsmCellInfo();
                            pCell.cid = neighbor.getCid();
                            pCell.lac = neighbor.getLac();
                            pCell.mcc = networkOperator.substring(0, 3);
                            pCell.mnc = networkOperator.substring(3, 5);
                            // Converts ASU to dBm: an rssi of 20 gives 20 * 2 - 113 = -73.
                            pCell.signal = neighbor.getRssi() * 2 - 113;
                            pCell.timestamp = System.currentTimeMillis();

                            cellData.gsmCells.add(pCell);
                        }

                        // Trims from the end, so the serving cell at index 0 stays and at most six
                        // neighbours remain.
                        while (cellData.gsmCells.size() > 7) {
                            cellData.gsmCells.remove(cellData.gsmCells.size() - 1);
                        }
                    } else {
                        try {
                            // If this class lookup fails, the exception is swallowed below before
                            // the type is set or the list cleared, so cellData keeps its previous
                            // contents.
                            Class.forName("android.telephony.cdma.CdmaCellLocation");
                            cellData.type = 2;
                            cellData.cdmaCells.clear();
                            // 主基站
                            CdmaCellLocation cdmaCl = (CdmaCellLocation) location;
                            CdmaCellInfo mainCell = new CdmaCellInfo();
                            // A negative id from the platform is stored as -1 (unknown).
                            mainCell.stationId = cdmaCl.getBaseStationId() >= 0 ? cdmaCl
                                    .getBaseStationId() : -1;
                            mainCell.networkId = cdmaCl.getNetworkId() >= 0 ? cdmaCl
                                    .getNetworkId() : -1;
                            mainCell.systemId = cdmaCl.getSystemId() >= 0 ? cdmaCl
                                    .getSystemId() : -1;
                            String networkOperator = telephony
                                    .getNetworkOperator();
                            if (networkOperator != null
                                    && networkOperator.length() >= 5) {
                                mainCell.mcc = networkOperator.substring(0, 3);
                                mainCell.mnc = networkOperator.substring(3, 5);
                            }
                            mainCell.signal = signal;
                            mainCell.timestamp = System.currentTimeMillis();
                            int lat = cdmaCl.getBaseStationLatitude(); // 基站位置的纬度
                            int lng = cdmaCl.getBaseStationLongitude(); // 基站位置的经度
                            // Integer.MAX_VALUE marks an unknown coordinate; both must be known,
                            // otherwise the cell keeps latitude and longitude 0.
                            if (lat != Integer.MAX_VALUE
                                    && lng != Integer.MAX_VALUE) {
                                mainCell.latitude = lat;
                                mainCell.longitude = lng;
                            }
                            // The serving cell is stored only when station, network and system ids
                            // are all non-negative.
                            if (!(mainCell.stationId == -1
                                    || mainCell.networkId == -1 || mainCell.systemId == -1)) {
                                cellData.cdmaCells.add(0, mainCell);
                            }

                            // 邻居基站
                            List<NeighboringCellInfo> neighborings = telephony
                                    .getNeighboringCellInfo();
                            if (neighborings != null) {
                                for (NeighboringCellInfo neighbor : neighborings) {
                                    // Neighbours take only the serving cell's systemId plus their
                                    // own lac, cid and signal; mcc, mnc and timestamp keep the
                                    // CdmaCellInfo defaults.
                                    CdmaCellInfo pCell = new CdmaCellInfo();
                                    pCell.systemId = mainCell.systemId;
                                    pCell.lac = neighbor.getLac();
                                    pCell.cid = neighbor.getCid();
                                    pCell.signal = neighbor.getRssi() * 2 - 113;
                                    cellData.cdmaCells.add(pCell);
                                }

                                // Same seven-entry cap as the GSM list, applied only when a
                                // neighbour list was returned.
                                while (cellData.cdmaCells.size() > 7) {
                                    cellData.cdmaCells.remove(cellData.cdmaCells.size() - 1);
                                }
                            }
                        } catch (ClassNotFoundException e) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onCellLocationChanged(location);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {

                super.onServiceStateChanged(serviceState);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                try {
                    // The formula follows the last location type: type 1 converts GSM ASU to dBm
                    // (asu 31 gives -51), while any other type, including before the first
                    // location, takes the CDMA dBm as is.
                    if (cellData.type == 1) {
                        int asu = signalStrength.getGsmSignalStrength();
                        signal = asu * 2 - 113;
                    } else {
                        int signalDbm = signalStrength.getCdmaDbm();
                        signal = signalDbm;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onSignalStrengthsChanged(signalStrength);
            }
        };
    }

    /**
     * Re-reads the current cell location synchronously and rebuilds cellData through the same
     * listener path.
     */
    public void refresh() {
        try {
            if (telephony.getCellLocation() != null) {
                listener.onCellLocationChanged(telephony.getCellLocation());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CellInfoSet getCellData() {
        try {
            // Registering again here resumes updates after stop has been called.
            telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_CELL_LOCATION);

            // Copies the newest signal onto the first cell of whichever list the last location
            // filled.
            if (cellData.type == 1 && cellData.gsmCells.size() > 0) {
                cellData.gsmCells.get(0).signal = signal;
            } else if (cellData.type == 2 && cellData.cdmaCells.size() > 0) {
                cellData.cdmaCells.get(0).signal = signal;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cellData;
    }

    public void stop() {
        try {
            // LISTEN_NONE drops both subscriptions; cellData keeps its last contents.
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
