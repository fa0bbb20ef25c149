/*
 * Plain row holder of four strings with no logic; toString prints all four, each in single quotes.
 */
package one.widebox.wbinventory.dtos;

/**
 * One row of the EPC write list: the code to write (newEpc) and its server and local states.
 */
public class WriteEpcDisplayDto {

    private String oldEpc;
    private String newEpc;
    /**
     * Matches ProductEPC's status, while localStatus matches ProductEPC's localStatus.
     */
    private String status;
    private String localStatus;

    public String getOldEpc() {
        return oldEpc;
    }

    public void setOldEpc(String oldEpc) {
        this.oldEpc = oldEpc;
    }

    public String getNewEpc() {
        return newEpc;
    }

    public void setNewEpc(String newEpc) {
        this.newEpc = newEpc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside its quotes, for example newEpc='null'.
        return "WriteEpcDisplayDto{oldEpc='" + oldEpc + "', newEpc='" + newEpc + "', status='" + status
                + "', localStatus='" + localStatus + "'}";
    }
}
