/*
 * Estimates distance from a signal strength reading.
 */
package one.widebox.wbinventory.internal;

public class RssiUtils {
    private final static double n_Value = 2.5;//介质衰减系数
    private final static double A_Value = 50.0;//发射端和接收端相隔1米时的信号强度
    public static double getDistance(int rssi) {
        //    RSSI = - (10 * n Log10 d + A)
        int iRssi = Math.abs(rssi);
        // For example, rssi -75 gives (75 - 50) / 25 = 1, and 10^1 = 10.
        double power = (iRssi - A_Value) / (10 * n_Value);
        return Math.pow(10, power);
    }
}
