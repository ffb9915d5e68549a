/*
 * Collects every callback the bike controller sends to its action listener so tests can poll for
 * them. Connection statuses go into one list in arrival order, other events become short text tags
 * in a second list, and only the latest sport data is kept. Copy-on-write lists and a volatile
 * field let the test thread read what the controller's threads write.
 */
package com.cynovia.spinningbike;

import com.cynovia.spinningbike.api.ADSpinningBikeActionListener;
import com.cynovia.spinningbike.api.ADSportData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what the bike controller tells its listener. */
public class BikeRecorder implements ADSpinningBikeActionListener {
    public final List<Integer> connection = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile ADSportData data;

    public int lastConnection() {
        // Returns -1 before any status has arrived, so a wait for a real status keeps waiting.
        return connection.isEmpty() ? -1 : connection.get(connection.size() - 1);
    }

    public void onSpinningBikeConnectionStatusChanged(int s) { connection.add(s); }
    public void onSpinningBikeStatusChanged(int s) { events.add("status" + s); }
    public void onSpinningBikeDidReceiveSportData(ADSportData d) { data = d; }
    public void onSpinningBikeDidReceiveLogo(int id) { events.add("logo"); }
    public void onSpinningBikeHeartRateModeEnableChange(boolean on) { events.add("hr" + on); }
    public void onSpinningBikePlusExceedTargetMinus10() { events.add("near"); }
    public void onSpinningBikePlusExceedTarget() { events.add("over"); }
    public void onSpinningBikePlusLowerThanTargetMinus10() { events.add("below"); }
    public void onSpinningBikePlusLowerThanTarget() { events.add("under"); }
}
