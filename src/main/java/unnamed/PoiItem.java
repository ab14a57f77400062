/*
 * Serializable point of interest with paired setters and getters for name, address and uid.
 */
package unnamed;

import java.io.Serializable;

public interface PoiItem extends Serializable {
    void setName(String name);
    String getName();
    void setAddress(String address);
    String getAddress();
    void setUid(String uid);
    String getUid();
}
