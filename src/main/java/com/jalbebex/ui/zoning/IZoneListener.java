package com.jalbebex.ui.zoning;

/**
 * Told how a motion-zone request to the server ended. The status is 1 when it succeeded, 2 when
 * the server refused it and 3 when it could not be reached; a delete reports 4, 5 and 6 the same
 * way.
 */
public interface IZoneListener {

    void onZoneSave(int status, Zone zone);

    void onZoneRetrieve(Zone zone);

    void onZoneUpdate(int status, Zone zone);

    void onZoneDelete(int status);
}
